/*
 * Loads one interstitial ad and shows it in a separate activity. loadAd runs a request task and
 * posts the result to the main thread, where the response is stored and the listener is told.
 * showAd registers a local broadcast receiver filtered on this instance's random id, starts the
 * activity with the response and the id, and clears the response so the ad is shown once. The
 * receiver turns the activity's CLICKED and ClOSED messages into listener calls and unregisters
 * itself on close.
 */
package com.soltebex.sdk.interstitial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGBaseInterstitialActivity;
import com.soltebex.sdk.MNGInterstitialActivity;
import com.soltebex.sdk.MNGRequestAdTask;
import com.soltebex.sdk.MNGRequestBuilder;
import com.soltebex.sdk.listener.MNGInterstitialAdListener;
import com.soltebex.sdk.util.MNGAction;
import com.soltebex.sdk.util.MNGAdType;
import com.soltebex.sdk.util.MNGGender;

import java.util.UUID;

/**
 * Interstitial of the in-house ad server: loads one ad, shows it in {@link MNGInterstitialActivity}
 * and hears the activity's clicks and close through a local broadcast keyed by its own id.
 */
public class MNGInterstitialAd implements MNGAd {

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final MNGRequestBuilder mRequestBuilder;
    /**
     * The random UUID makes the broadcast action unique to this instance, so two interstitials
     * never hear each other's events.
     */
    private final String mListenerId = "mng_interstitial_" + UUID.randomUUID();
    private MNGInterstitialAdListener mListener;
    private MNGRequestAdTask mTask;
    private MNGAdResponse mAdResponse;
    private boolean mReceiverRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Object message = intent.getSerializableExtra("message");
            // Messages other than CLICKED and ClOSED are ignored.
            if (message == MNGAction.CLICKED) {
                if (mListener != null) {
                    mListener.onAdClicked(MNGInterstitialAd.this);
                }
            } else if (message == MNGAction.ClOSED) {
                // Unregistering before the listener call means a listener that loads and shows
                // again gets a fresh registration.
                unregister();
                if (mListener != null) {
                    mListener.onInterstitialDismissed(MNGInterstitialAd.this);
                }
            }
        }
    };

    public MNGInterstitialAd(Context context, String adId) {
        mContext = context;
        mRequestBuilder = new MNGRequestBuilder(context, adId, MNGAdType.INTERSTITIAL);
    }

    public void setInterstitialAdListener(MNGInterstitialAdListener listener) {
        mListener = listener;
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
        cancelTask();
        // The old response is dropped at once, so isAdLoaded stays false until the new one
        // arrives.
        mAdResponse = null;
        mTask = new MNGRequestAdTask(mRequestBuilder, new MNGRequestAdTask.TaskListener() {
            @Override
            public void onTaskSucceed(final MNGAdResponse adResponse) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The response is stored before onAdLoaded, so the listener can call
                        // showAd straight away.
                        mAdResponse = adResponse;
                        if (mListener != null) {
                            mListener.onAdLoaded(MNGInterstitialAd.this);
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
                            mListener.onError(MNGInterstitialAd.this, exception);
                        }
                    }
                });
            }
        });
        mTask.start();
    }

    public boolean isAdLoaded() {
        return mAdResponse != null;
    }

    /**
     * Starts the interstitial activity with the loaded ad; the ad is shown once.
     */
    public void showAd() {
        // Without a loaded ad the call does nothing and no callback is made.
        if (mAdResponse == null) {
            return;
        }
        if (!mReceiverRegistered) {
            // The receiver is registered before the activity starts so that no event is missed.
            // The flag prevents a second registration while an earlier show has not yet closed.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, new IntentFilter(mListenerId));
            mReceiverRegistered = true;
        }
        Intent intent = new Intent(mContext, MNGInterstitialActivity.class);
        intent.putExtra(MNGBaseInterstitialActivity.AD_EXTRA, mAdResponse);
        intent.putExtra(MNGBaseInterstitialActivity.AD_LISTENER_ID, mListenerId);
        if (!(mContext instanceof Activity)) {
            // Starting an activity from a non-Activity context, such as the application context,
            // needs FLAG_ACTIVITY_NEW_TASK; without it Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Clearing the response before starting means the ad is shown once, and another loadAd is
        // needed before the next show.
        mAdResponse = null;
        mContext.startActivity(intent);
        if (mListener != null) {
            // Called right after startActivity returns, so the activity may not be on screen yet.
            mListener.onInterstitialDisplayed(this);
        }
    }

    private void cancelTask() {
        if (mTask != null) {
            mTask.cancelCallBack();
            mTask = null;
        }
    }

    private void unregister() {
        if (mReceiverRegistered) {
            // The flag guards against a double unregister, since both a close message and destroy
            // call this method.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
    }

    public void destroy() {
        cancelTask();
        mMainHandler.removeCallbacksAndMessages(null);
        unregister();
        // With the listener gone, a broadcast that still arrives calls nothing.
        mListener = null;
        mAdResponse = null;
    }
}
