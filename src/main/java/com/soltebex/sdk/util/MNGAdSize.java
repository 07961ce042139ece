/*
 * Holds a width and height in dp and is made only through the factories. The views that use it
 * multiply by screen density, so a 320-wide height-50 banner at density 3 becomes 960 by 150
 * pixels.
 */
package com.soltebex.sdk.util;

/**
 * Size in dp of an ad of the in-house ad server.
 */
public class MNGAdSize {

    private final int mWidth;
    private final int mHeight;

    private MNGAdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public static MNGAdSize getSolteBexHeight50Banner(int width) {
        return new MNGAdSize(width, 50);
    }

    public static MNGAdSize getSolteBexHeight90Banner(int width) {
        return new MNGAdSize(width, 90);
    }

    public static MNGAdSize getSolteBexSizeHeight250Rectangle() {
        return new MNGAdSize(300, 250);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
