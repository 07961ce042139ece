package com.wellatix.android.guide.dst;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
