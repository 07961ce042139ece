package com.soltebex.sdk.util;

/**
 * Ad type, sent to the ad server as "type" and read back from its answer.
 */
public enum MNGAdType {
    BANNER("BANNER"),
    INTERSTITIAL("INTERSTITIAL"),
    NATIVE("NATIVE");

    private final String mValue;

    MNGAdType(String value) {
        mValue = value;
    }

    public String getType() {
        return mValue;
    }
}
