/*
 * Hosts a banner inside a RelativeLayout and swaps in a fresh one on a timer. A Handler posts
 * mRunnable every mRefreshRate milliseconds while the view is attached. Each run checks that the
 * screen is on and that most of the view is visible, then asks mFirstBannerFactory for a new
 * banner with this view as its listener. bannerDidLoad swaps the new view in, resizes the
 * container and moves the loading factory into mSecondBannerFactory, so the factory behind the
 * displayed banner stays alive until the next swap. Both load callbacks post the next run;
 * detaching pauses the loop and releaseMemory ends it.
 */
package com.soltebex;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGUtils;

/**
 * Container view that handles banner refresh
 * 
 */
class MNGContainerView extends RelativeLayout implements MNGBannerListener {

    private final String TAG = MNGContainerView.class.getSimpleName();
    private MNGFrame mMNGFrame;
    private Context mContext;
    private MNGAdapter mInitAdapter;
    private SolteBexFactory mFirstBannerFactory;
    private SolteBexFactory mSecondBannerFactory;
    private String mPlacementId;
    private MNGBannerListener mBannerListener;
    private Handler mHandler;
    private int mRefreshRate;
    private Runnable mRunnable;
    private MNGPreference mMNGPreference;
    private boolean mIsAttachedToWindow = false;
    private MNGClickListener mClickListener;

    public MNGContainerView(Context context, MNGFrame frame, MNGPreference MNGPreference, String placementId, int refreshRate, MNGAdapter mngAdapter, MNGBannerListener listener) {
        super(context);
        this.mMNGFrame = frame;
        this.mContext = context;
        this.mPlacementId = placementId;
        // Held in milliseconds for Handler.postDelayed, so a refreshRate of 30 becomes 30000. With
        // a value of 0 or less, onAttachedToWindow never posts the runnable and refreshing never
        // starts.
        this.mRefreshRate = refreshRate * 1000;
        this.mMNGPreference = MNGPreference;
        this.mInitAdapter = mngAdapter;
        this.mBannerListener = listener;
        // Created on the constructing thread, so refresh runs are delivered through that thread's
        // Looper.
        this.mHandler = new Handler();

        this.mRunnable = new Runnable() {

            @Override
            public void run() {
                refreshBanner();
            }
        };

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MNGDebugLog.d(TAG, "on attached to window");
        this.mIsAttachedToWindow = true;
        if (mRefreshRate > 0 && mHandler != null) {
            // Cleared first so that repeated attach cycles never leave two refresh timers queued.
            mHandler.removeCallbacks(mRunnable);
            // When the pending factory reports busy, no timer is posted here and the next one is
            // left to bannerDidLoad or bannerDidFail.
            if (mFirstBannerFactory == null || !mFirstBannerFactory.isBusy()) {
                mHandler.postDelayed(mRunnable, mRefreshRate);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        MNGDebugLog.d(TAG, "on detattached from window");
        // refreshBanner and both load callbacks check this flag, so nothing reschedules while the
        // view is detached.
        this.mIsAttachedToWindow = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        super.onDetachedFromWindow();
    }

    void releaseMemory() {
        this.removeAllViews();

        // Removing the view from an attached parent detaches it from the window, which also runs
        // onDetachedFromWindow.
        ViewGroup container = (ViewGroup) this.getParent();
        if (container != null) {
            container.removeView(this);
        }

        if (mHandler != null) {
            this.mHandler.removeCallbacks(mRunnable);
            // Once the handler is null, neither the load callbacks nor onAttachedToWindow can post
            // another run, so the refresh loop cannot restart after release.
            this.mHandler = null;
        }
        if (mFirstBannerFactory != null) {
            this.mFirstBannerFactory.releaseMemory();
            this.mFirstBannerFactory = null;
        }
        if (mSecondBannerFactory != null) {
            this.mSecondBannerFactory.releaseMemory();
            this.mSecondBannerFactory = null;
        }
    }

    private void refreshBanner() {
        // When detached or without a placement, the method returns without rescheduling, and the
        // loop resumes only through onAttachedToWindow.
        if (mIsAttachedToWindow && mPlacementId != null) {
            Rect scrollBounds = new Rect();

            // Refreshes only if the screen is on, the view is shown, and its visible rectangle is
            // at least 30x30 pixels and covers at least 60% of the view's area in integer math.
            // For a 320x50 view the threshold is 16000*6/10 = 9600, so a visible 320x30 passes and
            // 320x29 (9280) does not.
            if (isScreenOn(getContext()) && this.isShown()
                    && this.getGlobalVisibleRect(scrollBounds) && scrollBounds.width() >= 30
                    && scrollBounds.height() >= 30
                    && (scrollBounds.width() * scrollBounds.height()) >= (this.getWidth() * this.getHeight()) * 6 / 10) {

                // Created lazily, because each successful load hands the previous instance to
                // mSecondBannerFactory and nulls this field.
                if (mFirstBannerFactory == null) {
                    mFirstBannerFactory = new SolteBexFactory(this.mContext);
                }
                // Reconfigured on every run; the result comes back to bannerDidLoad or
                // bannerDidFail on this view.
                mFirstBannerFactory.setPlacementId(mPlacementId);
                mFirstBannerFactory.setRefreshableBanner(false);
                mFirstBannerFactory.setBannerListener(this);
                mFirstBannerFactory.setClickListener(mClickListener);
                mFirstBannerFactory.createBanner(this.mMNGFrame, this.mMNGPreference);
            } else {
                // Too little of the view is visible, so no banner is loaded and another check
                // follows after one more interval.
                MNGDebugLog.d(TAG, "schedule refresh");
                if (mHandler != null) {
                    mHandler.postDelayed(mRunnable, mRefreshRate);
                }
            }
        }

    }

    @Override
    public void bannerDidLoad(final View mraidView, final int preferredHeight) {
        MNGDebugLog.d(TAG, "banner did refresh");
        // The host hears about a size change only when the new preferred height, converted from dp
        // to pixels, differs from the current height; the width is reported back in dp.
        if (getHeight() != (int) MNGUtils.convertDpToPixel(preferredHeight, this.mContext)
                && this.mBannerListener != null) {
            int widthDP = (int) MNGUtils.convertPixelsToDp(getWidth(), this.mContext);
            this.mBannerListener.bannerResize(new MNGFrame(widthDP, preferredHeight));
        }

        // Requires the view to already have layout params from its parent, since they are
        // dereferenced here.
        this.getLayoutParams().height = (int) MNGUtils.convertDpToPixel(preferredHeight,
                this.mContext);

        this.requestLayout();

        // Old banner views are cleared before the new one is added, so only one banner is shown at
        // a time.
        this.removeAllViews();
        this.addView(mraidView);

        // The adapter that supplied the initial banner is released once the first refreshed banner
        // replaces it, and is then dropped.
        if (this.mInitAdapter != null) {
            this.mInitAdapter.releaseMemory();
            this.mInitAdapter = null;
        }
        // The factory behind the banner just removed is released. The loading factory then becomes
        // the one behind the displayed banner.
        if (this.mSecondBannerFactory != null) {
            this.mSecondBannerFactory.releaseMemory();
        }
        this.mSecondBannerFactory = this.mFirstBannerFactory;
        this.mFirstBannerFactory = null;

        // The next refresh is posted only while attached; otherwise onAttachedToWindow restarts
        // the loop.
        if (mHandler != null && this.mIsAttachedToWindow) {
            mHandler.postDelayed(mRunnable, mRefreshRate);
        }
    }

    @Override
    public void bannerDidFail(Exception e) {
        MNGDebugLog.e(TAG, "banner did fail to refresh " + e.toString());
        // A failed refresh keeps the current banner and tries again after the same interval.
        if (mHandler != null && this.mIsAttachedToWindow) {
            mHandler.postDelayed(mRunnable, mRefreshRate);
        }
    }

    void setClickListener(MNGClickListener listener) {
        this.mClickListener = listener;
    }

    @Override
    public void addView(View view) {
        // Null views are ignored, so a load that returns no view leaves the container empty after
        // bannerDidLoad clears it.
        if (view != null) {
            super.addView(view);
        }
    }

    @Override
    public void bannerResize(final MNGFrame frame) {
        // Resize requests are forwarded unchanged to the host listener, if one was given.
        if (this.mBannerListener != null) {
            this.mBannerListener.bannerResize(frame);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public boolean isScreenOn(Context context) {

        PowerManager powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = true;
        // isInteractive exists from API 20 (KITKAT_WATCH); older devices fall back to isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }
        MNGDebugLog.d(TAG, "screen  " + (isScreenOn ? "on " : "off"));

        return isScreenOn;
    }
}
