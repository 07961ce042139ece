/*
 * A load is answered later from the ad unit id's rule instead of an ad server, and the request's
 * targeting is ignored.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import stubs.ads.StandInAds;

/**
 * Stand-in for the Google Mobile Ads SDK's PublisherAdView: a banner view that shows the placeholder
 * ad of its first size when the ad unit id gets one (see stubs.ads.StandInAds); a tap opens it.
 */
public class PublisherAdView extends FrameLayout {

    private AdSize[] mAdSizes = new AdSize[0];
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mDestroyed;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        mAdSizes = adSizes;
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
                if (mDestroyed || mAdListener == null || answer == StandInAds.Answer.SILENT) {
                    return;
                }
                if (answer == StandInAds.Answer.NO_FILL) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                removeAllViews();
                View ad = StandInAds.placeholder(getContext());
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAdListener != null) {
                            mAdListener.onAdOpened();
                        }
                    }
                });
                // Only the first size is used, and 0 by 0 dp is passed when none is set; the SDK
                // may serve any of the sizes set.
                AdSize size = mAdSizes.length > 0 ? mAdSizes[0] : new AdSize(0, 0);
                addView(ad, StandInAds.sizeDp(getContext(), size.getWidth(), size.getHeight()));
                mAdListener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mAdListener = null;
        removeAllViews();
    }
}
