package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

import stubs.ads.StandInAds;

/**
 * Stand-in for the SmartAdServer SDK's SASInterstitialView: when the page id gets an ad (see
 * stubs.ads.StandInAds) it shows itself at once as the full-screen placeholder (state 0,
 * expanded); a tap closes it (state 2, default).
 */
public class SASInterstitialView extends SASAdView {

    public SASInterstitialView(Context context) {
        super(context);
    }

    public void displayAndPrefetchAd(int siteId, String pageId, int formatId, boolean master, String target,
                                     AdResponseHandler handler, int timeout) {
        loadAd(siteId, pageId, formatId, master, target, handler, timeout);
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target,
                       AdResponseHandler handler, int timeout) {
        load(pageId, 0, handler, new Runnable() {
            @Override
            public void run() {
                if (StandInAds.showFullScreen(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        fireStateChange(2);
                    }
                })) {
                    fireStateChange(0);
                }
            }
        });
    }
}
