package com.soltebex.sdk.listener;

import com.soltebex.sdk.MNGAd;

/**
 * Events of an in-house banner or interstitial.
 */
public interface MNGAdListener {
    void onAdLoaded(MNGAd ad);

    void onError(MNGAd ad, Exception exception);

    void onAdClicked(MNGAd ad);
}
