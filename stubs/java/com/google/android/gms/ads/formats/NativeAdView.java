package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeAdView, the base of its native ad views: a frame around
 * the app's view of the ad; a tap on its call-to-action view is the ad's click.
 */
public class NativeAdView extends FrameLayout {

    protected NativeAd mNativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setCallToActionView(View view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNativeAd != null) {
                    mNativeAd.performClick();
                }
            }
        });
    }
}
