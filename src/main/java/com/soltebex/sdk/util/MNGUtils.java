package com.soltebex.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.soltebex.sdk.MNGRequestBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Helpers of the in-house ad SDK: URL macros, fire-and-forget calls, stream reading and opening
 * click URLs.
 */
public class MNGUtils {

    private static final String TAG = MNGUtils.class.getSimpleName();

    /** Macros the ad server may put into its URLs and content. */
    public static final String MACRO_AD_ID = "[ADID]";
    public static final String MACRO_CLICK_URL = "[CLICKURL]";
    public static final String MACRO_PUBLISHER_ID = "[PUBLISHERID]";
    public static final String MACRO_TIMESTAMP = "[TIMESTAMP]";

    /**
     * Replaces the macros in text: the ad id, the URL-encoded click URL, the publisher id of the
     * request and the current time in ms. A null text stays null.
     */
    public static String applayMacro(String text, int adId, String clickUrl, MNGRequestBuilder requestBuilder) {
        if (text == null) {
            return null;
        }
        String result = text.replace(MACRO_AD_ID, String.valueOf(adId))
                .replace(MACRO_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        result = result.replace(MACRO_CLICK_URL, clickUrl == null ? "" : encode(clickUrl));
        String publisherId = requestBuilder != null ? requestBuilder.getPublisherId() : null;
        return result.replace(MACRO_PUBLISHER_ID, publisherId == null ? "" : encode(publisherId));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * GETs the url on its own thread and drops the answer (impression and tracking pixels).
     */
    public static void callHttpURLBackground(final String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = MNGHttpUrlConnection.getHttpUrlConnection(url);
                    MNGDebugLog.d(TAG, "call " + url + " : " + connection.getResponseCode());
                    readStream(connection.getInputStream());
                } catch (IOException e) {
                    MNGDebugLog.e(TAG, "call " + url + " failed: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    public static String readStream(InputStream in) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return builder.toString().trim();
    }

    /**
     * Opens a click URL in the browser, in a new task when the context is not an activity. Both
     * click types open it this way: the SDK has no browser screen of its own.
     */
    public static void openUrl(String url, MNGAdClickType clickType, Context context) {
        if (url == null || url.isEmpty() || context == null) {
            return;
        }
        MNGDebugLog.d(TAG, "open " + clickType + " url " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MNGDebugLog.e(TAG, "no activity for " + url);
        }
    }
}
