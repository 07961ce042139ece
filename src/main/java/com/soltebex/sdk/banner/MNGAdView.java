/*
 * Container view for one in-house banner. loadAd drops any pending task, starts a request task and
 * posts its result to the main thread. show then swaps in a new inner ad view, whose click,
 * failure and load events go to the MNGAdListener. The Impression object, given to the base
 * container at construction, holds the response being shown and calls its impression URL when the
 * container reports an impression. destroy cancels the task, drops queued posts and the listener,
 * and destroys the inner view.
 */
package com.soltebex.sdk.banner;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGBaseAdContainer;
import com.soltebex.sdk.MNGRequestAdTask;
import com.soltebex.sdk.MNGRequestBuilder;
import com.soltebex.sdk.MNGRequestException;
import com.soltebex.sdk.listener.MNGAdListener;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.sdk.util.MNGAdType;
import com.soltebex.sdk.util.MNGGender;

/**
 * Banner of the in-house ad server: loads one ad for a publisher id and size, shows it in a
 * {@link com.soltebex.sdk.MNGAdView} and fires its impression URLs once it has been seen.
 */
public class MNGAdView extends MNGBaseAdContainer implements MNGAd {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Impression mImpression;
    private final MNGRequestBuilder mRequestBuilder;
    private MNGAdListener mAdListener;
    private MNGRequestAdTask mTask;
    private com.soltebex.sdk.MNGAdView mAdView;

    public MNGAdView(Context context, String adId, MNGAdSize size) {
        // The Impression is made here so the same object can reach both the base container,
        // through super, and the mImpression field.
        this(context, adId, size, new Impression());
    }

    private MNGAdView(Context context, String adId, MNGAdSize size, Impression impression) {
        super(context, impression);
        mImpression = impression;
        mRequestBuilder = new MNGRequestBuilder(context, adId, MNGAdType.BANNER);
        mRequestBuilder.setSize(size);
        float density = context.getResources().getDisplayMetrics().density;
        // The layout size is the ad size in dp times density: 320x50 at density 3.0 gives 960x150
        // px. size must not be null here, even though setSize accepts null.
        setLayoutParams(new ViewGroup.LayoutParams((int) (size.getWidth() * density),
                (int) (size.getHeight() * density)));
    }

    public void setAdListener(MNGAdListener adListener) {
        mAdListener = adListener;
    }

    public void setGender(MNGGender gender) {
        mRequestBuilder.setGender(gender);
    }

    public void setAge(String age) {
        mRequestBuilder.setAge(age);
    }

    public void setLocation(Location location) {
        mRequestBuilder.setLocation(location);
    }

    public void loadAd() {
        // The callback of any earlier task is cancelled before a new task is started.
        cancelTask();
        mTask = new MNGRequestAdTask(mRequestBuilder, new MNGRequestAdTask.TaskListener() {
            @Override
            public void onTaskSucceed(final MNGAdResponse adResponse) {
                // Both task callbacks are posted to the main looper, so show and the listener
                // always run on the UI thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(adResponse);
                    }
                });
            }

            @Override
            public void onTaskFailed(final Exception exception) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdListener != null) {
                            mAdListener.onError(MNGAdView.this, exception);
                        }
                    }
                });
            }
        });
        mTask.start();
    }

    private void show(MNGAdResponse adResponse) {
        // The old inner view is removed and destroyed before the new one is built, and the
        // impression response is switched to the ad now shown.
        removeAllViews();
        if (mAdView != null) {
            mAdView.destroy();
        }
        mImpression.mAdResponse = adResponse;
        mAdView = new com.soltebex.sdk.MNGAdView(getContext(), adResponse, new com.soltebex.sdk.MNGAdView.AdListener() {
            @Override
            public void onAdClicked() {
                if (mAdListener != null) {
                    mAdListener.onAdClicked(MNGAdView.this);
                }
            }

            @Override
            public void onFailedToLoad(String error) {
                if (mAdListener != null) {
                    // A load failure inside the inner view is wrapped in MNGRequestException with
                    // its message, so it reaches the same onError as request failures.
                    mAdListener.onError(MNGAdView.this, new MNGRequestException(error));
                }
            }

            @Override
            public void onLoaded() {
                if (mAdListener != null) {
                    // onAdLoaded waits for the inner view to finish loading, not just for the
                    // server's answer.
                    mAdListener.onAdLoaded(MNGAdView.this);
                }
            }
        });
        addView(mAdView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void cancelTask() {
        if (mTask != null) {
            mTask.cancelCallBack();
            mTask = null;
        }
    }

    @Override
    public void destroy() {
        cancelTask();
        // Queued show or error posts are removed, so none of them runs after destroy.
        mMainHandler.removeCallbacksAndMessages(null);
        mAdListener = null;
        // Clearing the response means a late impression event calls no URL.
        mImpression.mAdResponse = null;
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        super.destroy();
    }

    /** Fires the impression URLs of the ad that is shown. */
    private static class Impression implements MNGBaseAdContainer.ImpressionListener {
        /**
         * Set by show and cleared by destroy; while it is null, onImpression does nothing.
         */
        MNGAdResponse mAdResponse;

        @Override
        public void onImpression() {
            if (mAdResponse != null) {
                mAdResponse.callAdImpressionUrl();
            }
        }
    }
}
