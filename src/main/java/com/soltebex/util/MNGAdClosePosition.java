/*
 * Maps close-button position strings such as "top-left" to enum constants and back, with TOPRIGHT
 * as the default.
 */
package com.soltebex.util;

public enum MNGAdClosePosition {
    TOPRIGHT("top-right"),
    TOPLEFT("top-left"),
    BOTTOMRIGHT("bottom-right"),
    BOTTOMLEFT("bottom-left");
    private String mPosition;

    private MNGAdClosePosition(String position) {
        mPosition = position;
    }

    /**
     * TOPRIGHT is never compared explicitly, so "top-right", null and any unknown string all
     * return TOPRIGHT.
     */
    public static MNGAdClosePosition getValueOf(String closePosition) {
        return BOTTOMRIGHT.getPosition().equals(closePosition) ? BOTTOMRIGHT :
                TOPLEFT.getPosition().equals(closePosition) ? TOPLEFT :
                        BOTTOMLEFT.getPosition().equals(closePosition) ? BOTTOMLEFT :
                                TOPRIGHT;
    }

    public String getPosition() {
        return mPosition;
    }
}
