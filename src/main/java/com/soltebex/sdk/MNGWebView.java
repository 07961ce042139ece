/*
 * WebView for ad markup. It enables JavaScript, draws on a transparent background without scroll
 * bars and intercepts every navigation: the URL goes to the listener, and the WebView never loads
 * it itself.
 */
package com.soltebex.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that shows an ad's content and hands every link the user follows to its listener.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MNGWebView extends WebView {

    public interface WebViewListener {
        void onClick(String url);
    }

    public MNGWebView(Context context, final WebViewListener listener) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null) {
                    listener.onClick(url);
                }
                // Returning true tells the WebView the URL was handled, so the page stays as it
                // is; with no listener, the link is simply dropped.
                return true;
            }
        });
    }
}
