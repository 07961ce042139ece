package com.google.android.gms.ads.formats;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeAppInstallAdView: the native ad view for a NativeAppInstallAd.
 */
public class NativeAppInstallAdView extends NativeAdView {

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAppInstallAd nativeAd) {
        mNativeAd = nativeAd;
    }
}
