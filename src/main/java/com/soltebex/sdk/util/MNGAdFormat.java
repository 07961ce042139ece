package com.soltebex.sdk.util;

/**
 * Format of the ad content ("format" of the ad server's answer).
 */
public enum MNGAdFormat {
    IMAGE("IMAGE"),
    HTML("HTML");

    private final String mValue;

    MNGAdFormat(String value) {
        mValue = value;
    }

    public String getFormat() {
        return mValue;
    }
}
