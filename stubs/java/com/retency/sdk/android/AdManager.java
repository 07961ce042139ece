/*
 * Answers come from the placement id and a post to the main thread, with no request to an ad
 * server as the real SDK makes, so each requestAd gives at most one callback.
 */
package com.retency.sdk.android;

import android.content.Context;

import java.util.List;

import stubs.ads.StandInAds;

/**
 * Stand-in for the Retency SDK's AdManager (interstitials): loads by the placement id's
 * rule (see stubs.ads.StandInAds) and shows the full-screen placeholder; a tap closes it.
 */
public class AdManager implements Ad {

    private final Context mContext;
    private final String mPlacementId;
    private AdListener mListener;
    private boolean mLoaded;

    public AdManager(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    public void setListener(AdListener listener) {
        mListener = listener;
    }

    public void setUserAge(int age) {
    }

    public void setKeywords(List<String> keywords) {
    }

    public void requestAd() {
        final StandInAds.Answer answer = StandInAds.answerFor(mPlacementId);
        StandInAds.later(new Runnable() {
            @Override
            public void run() {
                if (mListener == null || answer == StandInAds.Answer.SILENT) {
                    return;
                }
                if (answer == StandInAds.Answer.NO_FILL) {
                    mListener.noAdFound();
                } else {
                    mLoaded = true;
                    mListener.adLoadSucceeded(AdManager.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public void showAd() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        boolean shown = StandInAds.showFullScreen(mContext, new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.adClosed(AdManager.this, true);
                }
            }
        });
        if (mListener != null) {
            mListener.adShown(this, shown);
        }
    }

    public void release() {
        mListener = null;
        mLoaded = false;
    }
}
