/*
 * Callbacks that MNGHimonoAd makes to the app: after a loaded ad is shown, when loading fails, and
 * after a click opens its URL.
 */
package com.soltebex.sdk.listener;

import com.soltebex.sdk.nativead.MNGHimonoAd;

/**
 * Events of a himono banner.
 */
public interface MNGHimonoAdListener {
    void himonoBannerViewDidLoadAd(MNGHimonoAd bannerView);

    void himonoBannerViewDidFailToLoadAd(MNGHimonoAd bannerView, Exception exception);

    void himonoBannerViewDidRecordClick(MNGHimonoAd bannerView);
}
