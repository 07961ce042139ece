package com.smartadserver.android.library.model;

/**
 * Stand-in for the SmartAdServer SDK's SASNativeAdPlacement: where a native ad is asked for.
 */
public class SASNativeAdPlacement {

    final String mBaseUrl;
    final String mPageId;

    public SASNativeAdPlacement(String baseUrl, int siteId, String pageId, int formatId, String target) {
        mBaseUrl = baseUrl;
        mPageId = pageId;
    }
}
