/*
 * No store, price or icon; the star rating is always 0.0.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeAppInstallAd.
 */
public class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd);
    }

    public NativeAppInstallAd(AdListener adListener) {
        super(adListener);
    }

    public CharSequence getStore() {
        return null;
    }

    public CharSequence getPrice() {
        return null;
    }

    public Double getStarRating() {
        return 0.0;
    }

    public Image getIcon() {
        return null;
    }
}
