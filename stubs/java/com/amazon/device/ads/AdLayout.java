package com.amazon.device.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import stubs.ads.StandInAds;

/**
 * Stand-in for the Amazon Mobile Ads SDK's AdLayout: a banner view that shows the placeholder ad when
 * the app key gets one (see stubs.ads.StandInAds); a tap expands and collapses it.
 */
public class AdLayout extends FrameLayout implements Ad {

    private AdListener mListener;
    private boolean mDestroyed;

    /**
     * The ad size is ignored here, unlike the SDK, which sizes the banner by it.
     */
    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
    }

    public void setListener(AdListener listener) {
        mListener = listener;
    }

    public boolean loadAd() {
        final StandInAds.Answer answer = StandInAds.answerFor(AdRegistration.sAppKey);
        StandInAds.later(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mListener == null || answer == StandInAds.Answer.SILENT) {
                    return;
                }
                if (answer == StandInAds.Answer.NO_FILL) {
                    mListener.onAdFailedToLoad(AdLayout.this, new AdError("No ad to show"));
                    return;
                }
                removeAllViews();
                View ad = StandInAds.placeholder(getContext());
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap reports expand and collapse at once; the SDK collapses only once
                        // the expanded ad closes.
                        if (mListener != null) {
                            mListener.onAdExpanded(AdLayout.this);
                            mListener.onAdCollapsed(AdLayout.this);
                        }
                    }
                });
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                mListener.onAdLoaded(AdLayout.this, new AdProperties());
            }
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
        removeAllViews();
    }
}
