package com.smartadserver.android.library.model;

import android.content.Context;
import android.location.Location;

import stubs.ads.StandInAds;

/**
 * Stand-in for the SmartAdServer SDK's SASNativeAdManager: a native ad request answered by the
 * page id's rule (see stubs.ads.StandInAds).
 */
public class SASNativeAdManager {

    public interface NativeAdResponseHandler {
        void nativeAdLoadingCompleted(SASNativeAdElement nativeAdElement);

        void nativeAdLoadingFailed(Exception exception);
    }

    private final SASNativeAdPlacement mPlacement;
    private boolean mDestroyed;

    public SASNativeAdManager(Context context, SASNativeAdPlacement placement) {
        mPlacement = placement;
    }

    /**
     * The location is dropped in this stub, while the SmartAdServer SDK passes it on with its
     * native ad calls for targeting.
     */
    public void setLocation(Location location) {
    }

    public void requestNativeAd(final NativeAdResponseHandler handler, int timeout) {
        final StandInAds.Answer answer = StandInAds.answerFor(mPlacement.mPageId);
        StandInAds.later(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || answer == StandInAds.Answer.SILENT) {
                    return;
                }
                if (answer == StandInAds.Answer.NO_FILL) {
                    handler.nativeAdLoadingFailed(new Exception("No ad found"));
                } else {
                    handler.nativeAdLoadingCompleted(new SASNativeAdElement(mPlacement.mBaseUrl));
                }
            }
        });
    }

    public void onDestroy() {
        mDestroyed = true;
    }
}
