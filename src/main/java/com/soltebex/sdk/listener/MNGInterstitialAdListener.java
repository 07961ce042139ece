package com.soltebex.sdk.listener;

import com.soltebex.sdk.MNGAd;

/**
 * Events of an in-house interstitial: its load, error and click events come through MNGAdListener.
 */
public interface MNGInterstitialAdListener extends MNGAdListener {
    void onInterstitialDisplayed(MNGAd ad);

    void onInterstitialDismissed(MNGAd ad);
}
