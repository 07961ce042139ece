/*
 * A width and height in dp that the setters can still change after construction; toString joins
 * them with an x, so the medium rectangle prints as "300x250".
 */
package com.soltebex.util;

/**
 * Width and height in dp of an ad space.
 */
public class MNGFrame {

    private int mWidth;
    private int mHeight;

    public MNGFrame(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
