/*
 * Wraps one loaded ad response and its two bitmaps as an in-feed view of a fixed type and dp size.
 * getView builds an MNGAFSashimiView on its first call and returns that same view afterwards. Its
 * display, seen and click events reach the sashimi listener; the seen event fires the ad's
 * impression URL and the click opens the view's destination URL. destroy tears the view down, so a
 * later getView builds a fresh one.
 */
package com.soltebex.sdk.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGBaseAdContainer;
import com.soltebex.sdk.appsfire.MNGAFBaseSashimiView;
import com.soltebex.sdk.appsfire.MNGAFSashimiView;
import com.soltebex.sdk.listener.MNGSashimiAdListener;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.sdk.util.MNGUtils;

/**
 * In-feed native ad view of a given size and type (minimal or extended): a {@link MNGAFSashimiView}
 * whose seen check fires the ad's impression URLs.
 */
public class MNGSashimiAd {

    private final Context mContext;
    private final MNGAdResponse mAdResponse;
    private final Bitmap mIcon;
    private final Bitmap mScreenshot;
    private final MNGAFBaseSashimiView.AFAdSDKSashimiAdType mType;
    private final MNGAdSize mSize;
    /**
     * May be set before or after getView, because the event callbacks read this field each time
     * they run.
     */
    private MNGSashimiAdListener mListener;
    private MNGAFSashimiView mView;

    MNGSashimiAd(Context context, MNGAdResponse adResponse, Bitmap icon, Bitmap screenshot,
                 MNGAFBaseSashimiView.AFAdSDKSashimiAdType type, MNGAdSize size) {
        mContext = context;
        mAdResponse = adResponse;
        mIcon = icon;
        mScreenshot = screenshot;
        mType = type;
        mSize = size;
    }

    public void setSashimiAdListener(MNGSashimiAdListener listener) {
        mListener = listener;
    }

    public View getView() {
        if (mView == null) {
            // The impression listener is created before the view, so it finds the view through
            // this one-slot array, set just after the constructor returns; any impression reported
            // before then is skipped.
            final MNGAFSashimiView[] holder = new MNGAFSashimiView[1];
            mView = new MNGAFSashimiView(mContext, new MNGBaseAdContainer.ImpressionListener() {
                @Override
                public void onImpression() {
                    if (holder[0] != null) {
                        holder[0].reportImpression();
                    }
                }
            }, mAdResponse);
            holder[0] = mView;
            mView.setSashimiAdType(mType);
            float density = mContext.getResources().getDisplayMetrics().density;
            // Sizes are in dp; a 300 by 250 rectangle on a density-1.5 screen becomes 450 by 375
            // pixels.
            mView.setLayoutParams(new ViewGroup.LayoutParams((int) (mSize.getWidth() * density),
                    (int) (mSize.getHeight() * density)));
            // assets first, so that setting the listener reports the display
            mView.provideAssets(mIcon, mScreenshot);
            mView.setEventListener(new MNGAFBaseSashimiView.EventListener() {
                @Override
                public void onSashimiDisplayed(MNGAFBaseSashimiView sashimiView) {
                    if (mListener != null) {
                        mListener.onSashimiAdDisplayed(MNGSashimiAd.this);
                    }
                }

                @Override
                public void onSashimiSeen(MNGAFBaseSashimiView sashimiView) {
                    mAdResponse.callAdImpressionUrl();
                    if (mListener != null) {
                        mListener.onSashimiAdSeen(MNGSashimiAd.this);
                    }
                }

                @Override
                public void onSashimiClicked(MNGAFBaseSashimiView sashimiView) {
                    // Uses the view's destination URL with the response's click type;
                    // MNGUtils.openUrl ignores a null or empty URL.
                    MNGUtils.openUrl(sashimiView.getDestinationURL(), mAdResponse.getClicktype(), mContext);
                    if (mListener != null) {
                        mListener.onSashimiAdClicked(MNGSashimiAd.this);
                    }
                }
            });
        }
        return mView;
    }

    public void destroy() {
        // Cleared here so that no later event of this object reaches the old listener; set it
        // again before using a new view.
        mListener = null;
        if (mView != null) {
            mView.finish();
            mView.destroy();
            mView = null;
        }
    }
}
