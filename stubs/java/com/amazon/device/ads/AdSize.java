package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK's AdSize: width and height in dp.
 */
public class AdSize {

    final int mWidth;
    final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
