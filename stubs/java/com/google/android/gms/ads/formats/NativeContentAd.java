/*
 * No advertiser or logo is ever given.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeContentAd.
 */
public class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd contentAd);
    }

    public NativeContentAd(AdListener adListener) {
        super(adListener);
    }

    public CharSequence getAdvertiser() {
        return null;
    }

    public Image getLogo() {
        return null;
    }
}
