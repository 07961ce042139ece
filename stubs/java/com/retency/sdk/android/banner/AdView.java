/*
 * The banner's ad is a local placeholder view sized from the ad space, not content fetched from
 * the network as in the real SDK; once release has run, a pending answer is dropped.
 */
package com.retency.sdk.android.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.retency.sdk.android.Ad;
import com.retency.sdk.android.AdListener;

import java.util.List;

import stubs.ads.StandInAds;

/**
 * Stand-in for the Retency SDK's banner AdView: shows the placeholder ad in its ad space when
 * the placement id gets one (see stubs.ads.StandInAds); a tap is a click.
 */
public class AdView extends FrameLayout implements Ad {

    private final String mPlacementId;
    private int mWidthDp;
    private int mHeightDp;
    private AdListener mListener;
    private boolean mReleased;

    public AdView(Context context, String placementId) {
        super(context);
        mPlacementId = placementId;
    }

    public void setAdspaceWidth(int widthDp) {
        mWidthDp = widthDp;
    }

    public void setAdspaceHeight(int heightDp) {
        mHeightDp = heightDp;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void setUserAge(int age) {
    }

    public void setKeywords(List<String> keywords) {
    }

    public void loadNextAd() {
        final StandInAds.Answer answer = StandInAds.answerFor(mPlacementId);
        StandInAds.later(new Runnable() {
            @Override
            public void run() {
                if (mReleased || mListener == null || answer == StandInAds.Answer.SILENT) {
                    return;
                }
                if (answer == StandInAds.Answer.NO_FILL) {
                    mListener.noAdFound();
                    return;
                }
                removeAllViews();
                View ad = StandInAds.placeholder(getContext());
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.adClicked();
                        }
                    }
                });
                addView(ad, StandInAds.sizeDp(getContext(), mWidthDp, mHeightDp));
                mListener.adLoadSucceeded(AdView.this);
            }
        });
    }

    public void release() {
        mReleased = true;
        mListener = null;
        removeAllViews();
    }
}
