/*
 * Common base for the ad network adapters. Its main job is to make sure each request reports
 * exactly one outcome. A network's load or fail call goes through onMainThread, which runs it on
 * the handler's thread. endRequest then lets only the first outcome through and cancels the
 * timeout runnable. scheduleTimer arms that runnable, and when it fires it reports a failure of
 * the requested kind. releaseMemory marks the request ended, so results that arrive late are
 * dropped.
 */
package com.soltebex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;

/**
 * Base of the ad network adapters: keeps the network's parameters from the mediation config and
 * the request's timeout (ms), and turns the network's callbacks into the mediation listeners' calls
 * on the main thread. The first load, failure or timeout ends the request; later ones are dropped.
 */
abstract class SolteBexAdapter extends MNGAdapter {

    /** What the adapter was asked for; set by the factory before it calls a create method. */
    enum SolteBexAdsType {
        SolteBexTypeBanner,
        SolteBexTypeInterstitial,
        SolteBexTypeNative
    }

    /**
     * Never null after construction, so subclasses can look up keys without checking. Values are
     * strings even when the config held numbers.
     */
    protected HashMap<String, String> mParameters;
    protected String TAG;
    /** Height in dp of the banner the network serves. */
    protected int mPreferredHeight;
    /**
     * Defaults to banner, so the timeout reports a banner failure unless the factory sets another
     * type.
     */
    SolteBexAdsType mAdsType = SolteBexAdsType.SolteBexTypeBanner;

    private final Handler mHandler;
    /**
     * False while a request is open, and set by the first load, fail or timeout. Only
     * scheduleTimer sets it back to false.
     */
    private boolean mRequestEnded;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            // The message "timeout" is exactly what the factory checks to log this as a timeout
            // rather than an ordinary failure, so it must stay unchanged.
            Exception timeout = new Exception("timeout");
            switch (mAdsType) {
                case SolteBexTypeInterstitial:
                    interstitialDidFail(timeout);
                    break;
                case SolteBexTypeNative:
                    nativeObjectDidFail(timeout);
                    break;
                // Banner is also the fallback for any other type.
                default:
                    bannerDidFail(timeout);
                    break;
            }
        }
    };

    SolteBexAdapter(HashMap<String, String> parameters, Context context, Handler handler, int timeOut) {
        super(context);
        mParameters = parameters != null ? parameters : new HashMap<String, String>();
        mTimeOut = timeOut;
        // Without a handler, callbacks and the timer use the main looper.
        mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
        TAG = getClass().getSimpleName();
    }

    /** Fails the request after timeOut ms unless it ended before; 0 or less: no timer. */
    void scheduleTimer(int timeOut) {
        mRequestEnded = false;
        // An older timer is removed first, so a timeout left over from a previous request cannot
        // fail the new one. For example, scheduleTimer(5000) fails the request 5 s later unless a
        // result arrives first.
        mHandler.removeCallbacks(mTimeout);
        if (timeOut > 0) {
            mHandler.postDelayed(mTimeout, timeOut);
        }
    }

    private void onMainThread(Runnable runnable) {
        // When the caller is already on the handler's thread, the listener runs at once,
        // synchronously. Otherwise it is posted and runs later, in the order posted.
        if (Looper.myLooper() == mHandler.getLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    /** True the first time only: the request ends here. */
    private boolean endRequest() {
        // For example, if a load arrives first, it ends the request and removes the timer. A
        // failure that arrives after it then gets false and is dropped, and so is a timeout still
        // waiting in the queue.
        if (mRequestEnded) {
            return false;
        }
        mRequestEnded = true;
        mHandler.removeCallbacks(mTimeout);
        return true;
    }

    void bannerDidLoad(final View view, final int preferredHeight) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (endRequest() && mBannerListener != null) {
                    mBannerListener.bannerDidLoad(view, preferredHeight);
                }
            }
        });
    }

    void bannerDidFail(final Exception exception) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (endRequest() && mBannerListener != null) {
                    mBannerListener.bannerDidFail(exception);
                }
            }
        });
    }

    void interstitialDidLoad() {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (endRequest() && mInterstitialListener != null) {
                    mInterstitialListener.interstitialDidLoad();
                }
            }
        });
    }

    void interstitialDidFail(final Exception exception) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (endRequest() && mInterstitialListener != null) {
                    mInterstitialListener.interstitialDidFail(exception);
                }
            }
        });
    }

    /**
     * Not passed through endRequest, since the interstitial closes after its load has already
     * ended the request. The same holds for onAdClicked.
     */
    void interstitialDisappear() {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialListener != null) {
                    mInterstitialListener.interstitialDisappear();
                }
            }
        });
    }

    void nativeObjectDidLoad(final MNGNativeObject nativeObject) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (endRequest() && mNativeListener != null) {
                    mNativeListener.nativeObjectDidLoad(nativeObject);
                }
            }
        });
    }

    void nativeObjectDidFail(final Exception exception) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (endRequest() && mNativeListener != null) {
                    mNativeListener.nativeObjectDidFail(exception);
                }
            }
        });
    }

    void onAdClicked() {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (mClickListener != null) {
                    mClickListener.onAdClicked();
                }
            }
        });
    }

    @Override
    public void releaseMemory() {
        // Marks the request ended, so runnables that were already posted and arrive after release
        // reach no listener. The pending timeout is also cancelled.
        mRequestEnded = true;
        mHandler.removeCallbacks(mTimeout);
        super.releaseMemory();
    }
}
