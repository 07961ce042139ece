package com.smartadserver.android.library.model;

/**
 * Stand-in for the SmartAdServer SDK's SASAdElement: the heights (dp) of a loaded ad.
 */
public class SASAdElement {

    private final int mPortraitHeight;
    private final int mLandscapeHeight;

    public SASAdElement(int portraitHeight, int landscapeHeight) {
        mPortraitHeight = portraitHeight;
        mLandscapeHeight = landscapeHeight;
    }

    public int getPortraitHeight() {
        return mPortraitHeight;
    }

    public int getLandscapeHeight() {
        return mLandscapeHeight;
    }
}
