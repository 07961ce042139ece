package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

import stubs.ads.StandInAds;

/**
 * Stand-in for the SmartAdServer SDK's SASBannerView: shows a 50 dp high placeholder ad when the
 * page id gets one (see stubs.ads.StandInAds).
 */
public class SASBannerView extends SASAdView {

    public SASBannerView(Context context) {
        super(context);
    }

    /**
     * The interval is ignored here, so a banner never reloads by itself, whereas the SmartAdServer
     * banner fetches a new ad at this interval.
     */
    public void setRefreshInterval(int refreshInterval) {
    }

    public void displayAndPrefetchAd(int siteId, String pageId, int formatId, boolean master, String target,
                                     AdResponseHandler handler) {
        loadAd(siteId, pageId, formatId, master, target, handler);
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target,
                       AdResponseHandler handler) {
        load(pageId, 50, handler, new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                addView(StandInAds.placeholder(getContext()), StandInAds.sizeDp(getContext(), 0, 50));
            }
        });
    }
}
