package com.soltebex.listener;

/**
 * Result of an interstitial request, and its close.
 */
public interface MNGInterstitialListener {
    void interstitialDidLoad();

    void interstitialDidFail(Exception exception);

    void interstitialDisappear();
}
