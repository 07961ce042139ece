package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeContentAdView: a frame around the app's view of the ad;
 * a tap on its call-to-action view is the ad's click.
 */
public class NativeContentAdView extends FrameLayout {

    private NativeAd mNativeAd;

    public NativeContentAdView(Context context) {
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

    public void setNativeAd(NativeContentAd nativeAd) {
        mNativeAd = nativeAd;
    }
}
