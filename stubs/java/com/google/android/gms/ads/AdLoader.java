/*
 * Native requests are answered later from the ad unit id's rule, never fetched; when both kinds
 * are asked for, a content ad always comes, whereas the SDK may return either kind.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import stubs.ads.StandInAds;

/**
 * Stand-in for the Google Mobile Ads SDK's AdLoader: a native ad request answered by the ad unit id's
 * rule (see stubs.ads.StandInAds) with a content ad (an app install ad when only that kind is
 * asked for) whose headline is "Ad" and that has no images.
 */
public class AdLoader {

    private final String mAdUnitId;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener mAppInstallListener;
    private final NativeContentAd.OnContentAdLoadedListener mContentListener;
    private final AdListener mAdListener;

    private AdLoader(Builder builder) {
        mAdUnitId = builder.mAdUnitId;
        mAppInstallListener = builder.mAppInstallListener;
        mContentListener = builder.mContentListener;
        mAdListener = builder.mAdListener;
    }

    public void loadAd(PublisherAdRequest request) {
        final StandInAds.Answer answer = StandInAds.answerFor(mAdUnitId);
        StandInAds.later(new Runnable() {
            @Override
            public void run() {
                if (answer == StandInAds.Answer.SILENT) {
                    return;
                }
                if (answer == StandInAds.Answer.NO_FILL || (mContentListener == null && mAppInstallListener == null)) {
                    if (mAdListener != null) {
                        mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                } else if (mContentListener != null) {
                    mContentListener.onContentAdLoaded(new NativeContentAd(mAdListener));
                } else {
                    mAppInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(mAdListener));
                }
            }
        });
    }

    public static class Builder {
        private final String mAdUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener mAppInstallListener;
        private NativeContentAd.OnContentAdLoadedListener mContentListener;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            mAppInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            mContentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        /**
         * Options are ignored here; the SDK applies them to the ads it returns.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
