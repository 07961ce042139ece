package com.google.android.gms.ads.formats;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeContentAdView: the native ad view for a NativeContentAd.
 */
public class NativeContentAdView extends NativeAdView {

    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeContentAd nativeAd) {
        mNativeAd = nativeAd;
    }
}
