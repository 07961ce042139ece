package com.soltebex.sdk.listener;

import com.soltebex.sdk.nativead.MNGSushiAd;

/**
 * Events of a full-screen (sushi) native ad.
 */
public interface MNGSushiAdListener {
    void onAdClicked(MNGSushiAd sushiAd);

    void onInterstitialDisplayed(MNGSushiAd sushiAd);

    void onInterstitialDismissed(MNGSushiAd sushiAd);
}
