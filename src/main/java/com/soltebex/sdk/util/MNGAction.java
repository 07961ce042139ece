package com.soltebex.sdk.util;

/**
 * Message that the interstitial activity broadcasts to its ad object (extra "message").
 */
public enum MNGAction {
    ClOSED,
    CLICKED
}
