package com.soltebex.sdk.listener;

import com.soltebex.sdk.nativead.MNGSashimiAd;

/**
 * Events of a sashimi (in-feed) native ad view.
 */
public interface MNGSashimiAdListener {
    void onSashimiAdDisplayed(MNGSashimiAd sashimiAd);

    void onSashimiAdSeen(MNGSashimiAd sashimiAd);

    void onSashimiAdClicked(MNGSashimiAd sashimiAd);
}
