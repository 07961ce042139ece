/*
 * Shows one loaded ad response full screen by adding an MNGAFSushiView over the activity's decor
 * view, then fires the impression URL and reports the display. The view's click opens the ad's
 * click URL, and its close reports the dismissal.
 */
package com.soltebex.sdk.nativead;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.appsfire.MNGAFSushiView;
import com.soltebex.sdk.listener.MNGSushiAdListener;
import com.soltebex.sdk.util.MNGDebugLog;
import com.soltebex.sdk.util.MNGUtils;

/**
 * Full-screen native ad: a {@link MNGAFSushiView} laid over the activity's window.
 */
public class MNGSushiAd {

    private static final String TAG = MNGSushiAd.class.getSimpleName();
    private final Context mContext;
    private final MNGAdResponse mAdResponse;
    private final Bitmap mIcon;
    private final Bitmap mScreenshot;
    private MNGSushiAdListener mListener;

    MNGSushiAd(Context context, MNGAdResponse adResponse, Bitmap icon, Bitmap screenshot) {
        mContext = context;
        mAdResponse = adResponse;
        mIcon = icon;
        mScreenshot = screenshot;
    }

    public void setSushiAdListener(MNGSushiAdListener listener) {
        mListener = listener;
    }

    public void showAd() {
        // An Activity is needed to reach its window. With an application context, or an ad that
        // was not loaded when this sushi ad was made, it logs and returns without calling the
        // listener.
        if (!(mContext instanceof Activity) || mAdResponse == null) {
            MNGDebugLog.e(TAG, "a sushi ad needs an activity and a loaded ad");
            return;
        }
        MNGAFSushiView view = new MNGAFSushiView(mContext, mAdResponse, mIcon, mScreenshot,
                new MNGAFSushiView.EventListener() {
                    @Override
                    public void onClick() {
                        MNGUtils.openUrl(mAdResponse.getUrlClick(), mAdResponse.getClicktype(), mContext);
                        if (mListener != null) {
                            mListener.onAdClicked(MNGSushiAd.this);
                        }
                    }

                    @Override
                    public void onClosed() {
                        if (mListener != null) {
                            mListener.onInterstitialDismissed(MNGSushiAd.this);
                        }
                    }
                });
        // The decor view is the window's top view, so the ad is laid over the whole window
        // content; each call adds another view and fires the impression again.
        ViewGroup root = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
        root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The impression is fired once the view is attached, before the app hears of the display.
        mAdResponse.callAdImpressionUrl();
        if (mListener != null) {
            mListener.onInterstitialDisplayed(this);
        }
    }
}
