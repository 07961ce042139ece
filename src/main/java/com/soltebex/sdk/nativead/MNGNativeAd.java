/*
 * Loads one native ad from the in-house ad server and exposes its fields. loadAd starts an
 * MNGRequestAdTask; on success the prepare hook runs on the request thread, then the response is
 * stored and onAdLoaded is called on the main thread, so until then the getters return null, or 0
 * for the rating. registerViewForInteraction then wires a view's clicks to handleClick and fires
 * the impression URL once per load. destroy cancels the task and drops pending callbacks and the
 * response.
 */
package com.soltebex.sdk.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGRequestAdTask;
import com.soltebex.sdk.MNGRequestBuilder;
import com.soltebex.sdk.listener.MNGNativeAdListener;
import com.soltebex.sdk.util.MNGAdType;
import com.soltebex.sdk.util.MNGDebugLog;
import com.soltebex.sdk.util.MNGHttpUrlConnection;
import com.soltebex.sdk.util.MNGUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Native ad of the in-house ad server: its texts, icon and screenshots; the app draws it and
 * registers the view that takes the click.
 */
public class MNGNativeAd {

    private static final String TAG = MNGNativeAd.class.getSimpleName();

    protected final Context mContext;
    protected final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final MNGRequestBuilder mRequestBuilder;
    private MNGNativeAdListener mListener;
    private MNGRequestAdTask mTask;
    protected MNGAdResponse mAdResponse;
    /**
     * Guards the impression URL so it fires once per loaded response; loadAd resets it.
     */
    private boolean mImpressionSent;

    public MNGNativeAd(Context context, String publisherId) {
        mContext = context;
        mRequestBuilder = new MNGRequestBuilder(context, publisherId, MNGAdType.NATIVE);
    }

    public void setNativeAdListener(MNGNativeAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        // Cancelling first keeps an earlier request from reporting after this one. The response
        // and the impression flag are reset so the old ad no longer counts as loaded while the new
        // request runs.
        cancelTask();
        mAdResponse = null;
        mImpressionSent = false;
        mTask = new MNGRequestAdTask(mRequestBuilder, new MNGRequestAdTask.TaskListener() {
            @Override
            public void onTaskSucceed(final MNGAdResponse adResponse) {
                // still on the request thread: a subclass fetches its images here
                prepare(adResponse);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned on the main thread and only after prepare has returned, so a
                        // subclass's assets are ready by the time the response is visible there.
                        mAdResponse = adResponse;
                        if (mListener != null) {
                            mListener.onAdLoaded(MNGNativeAd.this);
                        }
                    }
                });
            }

            @Override
            public void onTaskFailed(final Exception exception) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onError(MNGNativeAd.this, exception);
                        }
                    }
                });
            }
        });
        mTask.start();
    }

    /** Runs on the request thread before the load is reported. */
    void prepare(MNGAdResponse adResponse) {
    }

    /**
     * The view's clicks open the ad's click URL; registering counts as the impression.
     */
    public void registerViewForInteraction(View view) {
        // Before a load finishes, or after destroy, this does nothing: no click listener is set
        // and no impression is fired.
        if (view == null || mAdResponse == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick();
            }
        });
        // Registering a second view sets its click listener too, but does not fire a second
        // impression for the same load.
        if (!mImpressionSent) {
            mImpressionSent = true;
            mAdResponse.callAdImpressionUrl();
        }
    }

    void handleClick() {
        // A click after destroy, or on a view registered before a reload that has not finished,
        // opens nothing and is not reported.
        if (mAdResponse == null) {
            return;
        }
        MNGUtils.openUrl(mAdResponse.getUrlClick(), mAdResponse.getClicktype(), mContext);
        if (mListener != null) {
            mListener.onAdClicked(this);
        }
    }

    public void destroy() {
        cancelTask();
        // Passing null removes every pending callback and message of this handler, so neither a
        // loaded callback nor an error callback runs after destroy.
        mMainHandler.removeCallbacksAndMessages(null);
        mListener = null;
        mAdResponse = null;
    }

    private void cancelTask() {
        if (mTask != null) {
            mTask.cancelCallBack();
            mTask = null;
        }
    }

    public String getTitle() {
        return mAdResponse != null ? mAdResponse.getTitle() : null;
    }

    public String getCategory() {
        return mAdResponse != null ? mAdResponse.getCategory() : null;
    }

    public String getDescription() {
        return mAdResponse != null ? mAdResponse.getDescription() : null;
    }

    public String getCallToActionButtonText() {
        return mAdResponse != null ? mAdResponse.getCTAText() : null;
    }

    public double getAverageUserRating() {
        return mAdResponse != null ? mAdResponse.getAverageUserRating() : 0;
    }

    public String getIconURL() {
        return mAdResponse != null ? mAdResponse.getIconURL() : null;
    }

    public String getPrice() {
        return mAdResponse != null ? mAdResponse.getPrice() : null;
    }

    /** Free when the ad has no price, or the price "0". */
    public boolean isFree() {
        String price = getPrice();
        // Only the exact text "0" counts as free; "0.00" or "0,00" are read as priced.
        return price == null || price.isEmpty() || price.equals("0");
    }

    public String[] getScreenshotURLs() {
        return mAdResponse != null ? mAdResponse.getScreenshotURLs() : null;
    }

    /** Downloads a bitmap on the calling thread; null when the URL is empty or fails. */
    static Bitmap loadBitmap(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // The connection is returned unopened; getInputStream connects and throws on an HTTP
            // error status or a network failure, which lands in the catch below.
            connection = MNGHttpUrlConnection.getHttpUrlConnection(url);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, so a non-image answer also
                // yields null, without a log line.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            MNGDebugLog.e(TAG, "image " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
