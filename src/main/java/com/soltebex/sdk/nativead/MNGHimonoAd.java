/*
 * Shows a native ad as a banner: loadAd replaces any earlier MNGDisplayableNativeAd with a new
 * one. When that ad reports a load, show builds an MNGAFHimonoSashimiView with its bitmaps and
 * puts it in place of the old child. That view's seen event fires the impression URL, and its
 * click opens the destination URL and reaches the himono listener; load and failure also go to
 * that listener.
 */
package com.soltebex.sdk.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGBaseAdContainer;
import com.soltebex.sdk.appsfire.MNGAFBaseSashimiView;
import com.soltebex.sdk.appsfire.MNGAFHimonoSashimiView;
import com.soltebex.sdk.listener.MNGHimonoAdListener;
import com.soltebex.sdk.listener.MNGNativeAdListener;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.sdk.util.MNGUtils;

/**
 * Banner (50 dp high) that shows a native ad of the in-house ad server in a
 * {@link MNGAFHimonoSashimiView}.
 */
public class MNGHimonoAd extends FrameLayout {

    private MNGHimonoAdListener mListener;
    private MNGDisplayableNativeAd mNativeAd;
    private MNGAFHimonoSashimiView mView;

    public MNGHimonoAd(Context context, MNGAdSize size) {
        super(context);
        // The size is in dp; a 50 dp banner of width 320 on a density-2 screen gets 640 by 100
        // pixels, truncated by the int cast.
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (size.getWidth() * density),
                (int) (size.getHeight() * density)));
    }

    public void setHimonoListener(MNGHimonoAdListener listener) {
        mListener = listener;
    }

    public void loadAd(String publisherId) {
        if (mNativeAd != null) {
            // Destroying the old ad clears its listener and its pending main-thread posts, so a
            // late answer to an earlier request does not call show.
            mNativeAd.destroy();
        }
        mNativeAd = new MNGDisplayableNativeAd(getContext(), publisherId);
        mNativeAd.setNativeAdListener(new MNGNativeAdListener() {
            @Override
            public void onAdLoaded(MNGNativeAd nativeAd) {
                show(mNativeAd);
                if (mListener != null) {
                    mListener.himonoBannerViewDidLoadAd(MNGHimonoAd.this);
                }
            }

            @Override
            public void onError(MNGNativeAd nativeAd, Exception exception) {
                if (mListener != null) {
                    mListener.himonoBannerViewDidFailToLoadAd(MNGHimonoAd.this, exception);
                }
            }

            // Left empty because clicks come from the sashimi view's event listener below; no view
            // is registered for interaction on the native ad.
            @Override
            public void onAdClicked(MNGNativeAd nativeAd) {
            }
        });
        mNativeAd.loadAd();
    }

    private void show(MNGDisplayableNativeAd nativeAd) {
        final MNGAdResponse adResponse = nativeAd.mAdResponse;
        removeAllViews();
        // The impression listener must exist before the view it reports on, so it reads the view
        // from this one-slot array, which is filled right after the constructor returns; an
        // impression reported before then is skipped.
        final MNGAFHimonoSashimiView[] holder = new MNGAFHimonoSashimiView[1];
        mView = new MNGAFHimonoSashimiView(getContext(), new MNGBaseAdContainer.ImpressionListener() {
            @Override
            public void onImpression() {
                if (holder[0] != null) {
                    holder[0].reportImpression();
                }
            }
        }, adResponse);
        holder[0] = mView;
        Bitmap[] assets = nativeAd.getAssets();
        mView.provideAssets(assets[0], assets[1]);
        mView.setEventListener(new MNGAFBaseSashimiView.EventListener() {
            @Override
            public void onSashimiDisplayed(MNGAFBaseSashimiView sashimiView) {
            }

            @Override
            public void onSashimiSeen(MNGAFBaseSashimiView sashimiView) {
                adResponse.callAdImpressionUrl();
            }

            @Override
            public void onSashimiClicked(MNGAFBaseSashimiView sashimiView) {
                MNGUtils.openUrl(sashimiView.getDestinationURL(), adResponse.getClicktype(), getContext());
                if (mListener != null) {
                    mListener.himonoBannerViewDidRecordClick(MNGHimonoAd.this);
                }
            }
        });
        addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
