package com.soltebex.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soltebex.sdk.util.MNGAdFormat;
import com.soltebex.sdk.util.MNGDebugLog;
import com.soltebex.sdk.util.MNGUtils;

@SuppressLint("SetJavaScriptEnabled") public class MNGAdView extends FrameLayout implements MNGWebView.WebViewListener {

    private final static String          	TAG              = MNGAdView.class.getSimpleName();
    private MNGAdResponse                mAdResponse;

    /**
     * The listener interface notified of the ad view events.
     */
    public interface AdListener {

        /**
         * On ad clicked.
         */
        public void onAdClicked();

        /**
         * On failed to load ad.
         * 
         * @param error
         *            the error
         */
        public void onFailedToLoad(String error);

        /**
         * On loaded ad succeffuly.
         */
        public void onLoaded();
    }

    private AdListener  mAdListener;

    /**
     * The WebView.
     */
    private MNGWebView mWebView;

    /**
     * Instantiates a new ad view.
     * 
     * @param context
     *            the context
     * @param adResponse
     *            the ad to be preloaded
     * @param adListener
     *            the interface to be notified by the events
     */
    public MNGAdView(Context context, MNGAdResponse adResponse, AdListener adListener) {
        super(context);
        mAdListener = adListener;
        mAdResponse = adResponse;
        initialize();
    }

    /**
     * Initialize the MNGAdView.
     */
    private void initialize() {
        mWebView = new MNGWebView(getContext(), this);
        addView(mWebView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showContent();
    }

    /**
     * Notify to the listener if the ad was clicked.
     */
    private void notifyAdClicked() {
        if (mAdListener != null) {
            MNGDebugLog.d(TAG, "notify ad clicked");
            mAdListener.onAdClicked();
        }
    }

    /**
     * Notify to the listener if the ad succeffuly loaded.
     */
    private void notifyAdLoadded() {
        if (mAdListener != null) {
            MNGDebugLog.d(TAG, "notify load succeeded");
            mAdListener.onLoaded();
        }
    }

    /**
     * Notify to the listener that the ad could not be loaded.
     * 
     * @param error
     *            the error
     */
    private void notifyAdFailed(String error) {
        if (mAdListener != null) {
            MNGDebugLog.d(TAG, "notify ad Failed");
            mAdListener.onFailedToLoad(error);
        }
    }

    /**
     * show the ad Content.
     */
    private void showContent() {
        try {
            // The url is loaded only for HTML format with a non-empty url; every other case falls
            // back to inline content.
            if (mAdResponse.getFormat() == MNGAdFormat.HTML && mAdResponse.getContentUrl() != null && !"".equals(mAdResponse.getContentUrl())) {
                mWebView.loadUrl(mAdResponse.getContentUrl());
                MNGDebugLog.d(TAG, "load url ");
            } else {
                String content = mAdResponse.getContent();
                mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                MNGDebugLog.d(TAG, "load content");
            }
            // Reported as loaded as soon as loading starts, not when the page finishes.
            notifyAdLoadded();
        } catch (Throwable error) {
            MNGDebugLog.e(TAG, "Exception in show content", error);
            notifyAdFailed("Exception in show content");
        }
    }

    /* (non-Javadoc)
     * @see com.soltebex.sdk.MNGWebView.WebViewListener#onClick(java.lang.String)
     */
    @Override
    public void onClick(String url) {
        // Macros are applied again at click time using this response's ad id, click url and
        // request builder.
        MNGUtils.openUrl(MNGUtils.applayMacro(url, mAdResponse.getAdId(), mAdResponse.getUrlClick(), mAdResponse.getRequestBuilder()),
                mAdResponse.getClicktype(), getContext());
        notifyAdClicked();
    }

    /**
     * Destroy the ad view.
     */
    public void destroy() {
        // Nulling the WebView makes destroy safe to call twice; the view then detaches itself from
        // any parent layout.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

}
