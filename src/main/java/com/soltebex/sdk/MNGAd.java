package com.soltebex.sdk;

/**
 * An ad object of the in-house ad SDK (a banner view or an interstitial), as its listeners get it.
 */
public interface MNGAd {
}
