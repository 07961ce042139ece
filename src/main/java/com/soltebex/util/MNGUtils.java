/*
 * Static helpers for the mediation code, each independent of the others. They convert units by the
 * display density, render a view offscreen into a bitmap, classify the active network, and format
 * and subtract dates. Others build the device id and user-agent strings and check JSON syntax. The
 * only state is one flag recording whether the analytics service runs; setServiceRunning sets it
 * and isMyServiceRunning reads it, possibly from different threads.
 */
package com.soltebex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the mediation code: dp and pixels, views as bitmaps, network and device facts, times
 * and the analytics service's running flag.
 */
public class MNGUtils {

    /**
     * Volatile so a write from one thread is seen by readers on another without locking; it only
     * mirrors the last value passed to setServiceRunning.
     */
    private static volatile boolean sServiceRunning;

    public static float convertDpToPixel(float dp, Context context) {
        // The result is unrounded: 50 dp on a display of density 2.0 gives 100.0 px, and on
        // density 1.5 gives 75.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float convertPixelsToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** Draws a view that is not laid out yet at its wanted size. */
    public static Bitmap getBitmapFromView(View view) {
        // UNSPECIFIED in both directions lets the view report its own preferred size, since it has
        // no parent to limit it.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Bitmap.createBitmap throws for a zero width or height, so an empty view still yields a
        // 1x1 bitmap.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        // Layout must come before draw so the view and its children have positions to draw at.
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** "wifi", "2g", "3g", "4g", "5g", "offline" or "unknown". */
    @SuppressWarnings("deprecation")
    public static String getNetworkClass(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // No connectivity service, no active network and a network that is not yet connected are
        // all reported as "offline".
        if (info == null || !info.isConnected()) {
            return "offline";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any connected type other than wifi and mobile, such as ethernet, ends here as "unknown".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "unknown";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "unknown";
        }
    }

    /** The date in the pattern; null for no date. */
    public static String getStringTimeStamp(String pattern, Date date) {
        if (date == null) {
            return null;
        }
        // Locale.US keeps digits and month names the same on every device. Each call creates its
        // own SimpleDateFormat, so no formatter instance is shared between threads, as the class
        // is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static long getDateDifferance(Date start, Date end, TimeUnit timeUnit) {
        // convert truncates toward zero: 90,000 ms in MINUTES gives 1. An end before start gives a
        // negative value.
        return timeUnit.convert(end.getTime() - start.getTime(), TimeUnit.MILLISECONDS);
    }

    /** The device's id sent with the analytics: its Android id. */
    public static String getAdvertisingId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Callers get an empty string instead of null when the setting is absent.
        return id != null ? id : "";
    }

    public static String buildUserAgent() {
        String agent = System.getProperty("http.agent");
        // The fallback is built from the OS release and device model when the system property is
        // missing or empty.
        if (agent == null || agent.isEmpty()) {
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        return agent;
    }

    public static boolean isMyServiceRunning() {
        return sServiceRunning;
    }

    /** Kept by MNGAnalyticsService while it runs. */
    public static void setServiceRunning(boolean running) {
        sServiceRunning = running;
    }

    @SuppressWarnings("deprecation")
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** True for a JSON object or array. */
    public static boolean isJSONValid(String text) {
        if (text == null) {
            return false;
        }
        try {
            // The object parse is tried first and the array parse second. "[1,2]" fails as an
            // object but passes as an array; a bare "42" fails both and returns false.
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            try {
                new JSONArray(text);
                return true;
            } catch (JSONException e2) {
                return false;
            }
        }
    }
}
