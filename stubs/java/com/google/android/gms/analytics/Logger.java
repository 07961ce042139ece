// Stand-in for Google Analytics (com.google.android.gms.analytics, part of Play services, which no
// registry serves): the analytics log, which writes at or above its level (0 verbose, 1 info,
// 2 warning, 3 error) to the Android log.
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {
    private static final String TAG = "GoogleAnalytics";
    private int level = 2;

    Logger() {
    }

    public void setLogLevel(int level) {
        this.level = level;
    }

    void info(String message) {
        if (level <= 1) {
            Log.i(TAG, message);
        }
    }
}
