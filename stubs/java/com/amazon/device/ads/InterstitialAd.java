/*
 * Load answers come later from a rule on the registered app key instead of the SDK's network
 * request; showAd clears readiness first, so each load can be shown once.
 */
package com.amazon.device.ads;

import android.app.Activity;

import stubs.ads.StandInAds;

/**
 * Stand-in for the Amazon Mobile Ads SDK's InterstitialAd: loads by the app key's rule (see
 * stubs.ads.StandInAds) and shows the full-screen placeholder; a tap dismisses it.
 */
public class InterstitialAd implements Ad {

    private final Activity mActivity;
    private AdListener mListener;
    private boolean mReady;

    public InterstitialAd(Activity activity) {
        mActivity = activity;
    }

    public void setListener(AdListener listener) {
        mListener = listener;
    }

    public boolean loadAd() {
        final StandInAds.Answer answer = StandInAds.answerFor(AdRegistration.sAppKey);
        StandInAds.later(new Runnable() {
            @Override
            public void run() {
                if (mListener == null || answer == StandInAds.Answer.SILENT) {
                    return;
                }
                if (answer == StandInAds.Answer.NO_FILL) {
                    mListener.onAdFailedToLoad(InterstitialAd.this, new AdError("No ad to show"));
                } else {
                    mReady = true;
                    mListener.onAdLoaded(InterstitialAd.this, new AdProperties());
                }
            }
        });
        return true;
    }

    public boolean isReady() {
        return mReady;
    }

    public boolean showAd() {
        if (!mReady) {
            return false;
        }
        mReady = false;
        return StandInAds.showFullScreen(mActivity, new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdDismissed(InterstitialAd.this);
                }
            }
        });
    }
}
