package com.soltebex.sdk.util;

/**
 * How a click URL is opened ("clicktype" of the ad server's answer).
 */
public enum MNGAdClickType {
    EXTERNAL("EXTERNAL"),
    INAPP("INAPP");

    private final String mValue;

    MNGAdClickType(String value) {
        mValue = value;
    }

    public String getType() {
        return mValue;
    }
}
