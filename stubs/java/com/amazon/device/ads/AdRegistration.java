package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK's AdRegistration: keeps the app key, whose value decides the
 * stand-in's answers (see stubs.ads.StandInAds).
 */
public class AdRegistration {

    static String sAppKey;

    public static void setAppKey(String appKey) {
        if (appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("no app key");
        }
        sAppKey = appKey;
    }
}
