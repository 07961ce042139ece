package com.soltebex.sdk.util;

/**
 * Gender sent to the in-house ad server ("g" parameter).
 */
public enum MNGGender {
    MALE("m"),
    FEMALE("f");

    private final String mGender;

    MNGGender(String gender) {
        mGender = gender;
    }

    public String getGender() {
        return mGender;
    }
}
