/*
 * Extends the native ad so that, on the request thread and before the load is reported, it
 * downloads the icon and the first screenshot. After the load, each getter call hands both
 * bitmaps, together with the ad response, to a new MNGSushiAd or MNGSashimiAd.
 */
package com.soltebex.sdk.nativead;

import android.content.Context;
import android.graphics.Bitmap;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.appsfire.MNGAFBaseSashimiView;
import com.soltebex.sdk.util.MNGAdSize;

/**
 * Native ad that the SDK draws itself: fetches the icon and first screenshot with the ad, then
 * gives a full-screen (sushi) ad or in-feed (sashimi) views of it.
 */
public class MNGDisplayableNativeAd extends MNGNativeAd {

    private Bitmap mIcon;
    private Bitmap mScreenshot;

    public MNGDisplayableNativeAd(Context context, String publisherId) {
        super(context, publisherId);
    }

    @Override
    void prepare(MNGAdResponse adResponse) {
        mIcon = loadBitmap(adResponse.getIconURL());
        String[] screenshots = adResponse.getScreenshotURLs();
        // Only the first screenshot URL is fetched; a missing or empty list leaves mScreenshot
        // null, and so does a failed download.
        mScreenshot = screenshots != null && screenshots.length > 0 ? loadBitmap(screenshots[0]) : null;
    }

    Bitmap[] getAssets() {
        // The order is icon, then screenshot; MNGHimonoAd reads them as assets[0] and assets[1].
        return new Bitmap[]{mIcon, mScreenshot};
    }

    public boolean isAdLoaded() {
        return mAdResponse != null;
    }

    public MNGSushiAd getSushiAd() {
        return new MNGSushiAd(mContext, mAdResponse, mIcon, mScreenshot);
    }

    public MNGSashimiAd getMinimalSashimiAd(MNGAdSize size) {
        return new MNGSashimiAd(mContext, mAdResponse, mIcon, mScreenshot,
                MNGAFBaseSashimiView.AFAdSDKSashimiAdType.Minimal, size);
    }

    public MNGSashimiAd getExtendedSashimiAd(MNGAdSize size) {
        return new MNGSashimiAd(mContext, mAdResponse, mIcon, mScreenshot,
                MNGAFBaseSashimiView.AFAdSDKSashimiAdType.Extended, size);
    }

    @Override
    public void destroy() {
        super.destroy();
        mIcon = null;
        mScreenshot = null;
    }
}
