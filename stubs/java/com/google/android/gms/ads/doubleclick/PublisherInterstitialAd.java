/*
 * Load results come later from the ad unit id's rule rather than a network request; onAdOpened
 * follows only once the full-screen placeholder is shown.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import stubs.ads.StandInAds;

/**
 * Stand-in for the Google Mobile Ads SDK's PublisherInterstitialAd: loads by the ad unit id's rule
 * (see stubs.ads.StandInAds) and shows the full-screen placeholder; a tap closes it.
 */
public class PublisherInterstitialAd {

    private final Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public PublisherInterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        final StandInAds.Answer answer = StandInAds.answerFor(mAdUnitId);
        StandInAds.later(new Runnable() {
            @Override
            public void run() {
                if (mAdListener == null || answer == StandInAds.Answer.SILENT) {
                    return;
                }
                if (answer == StandInAds.Answer.NO_FILL) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                } else {
                    mLoaded = true;
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        if (StandInAds.showFullScreen(mContext, new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdClosed();
                }
            }
        }) && mAdListener != null) {
            mAdListener.onAdOpened();
        }
    }
}
