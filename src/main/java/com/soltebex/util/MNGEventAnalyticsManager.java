/*
 * Coordinates event analytics around one shared instance. printEvent hands an event to
 * MNGEventPrintTask, which stores it; sendAdEvents posts the stored events, wrapped with app and
 * device metadata from getTracking, to the app's event URL. On HTTP 200 it empties the store and
 * turns the returned interval into the next send mode: starting the service, broadcasting the new
 * interval locally, or storing -1 for immediate sends. The print task, sendAdEventsFromThread,
 * getSendInterval and getTrackingLength all synchronize on getInstance(), so storing, sending and
 * reading the store run one at a time.
 */
package com.soltebex.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.soltebex.global.MNGConstants;
import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.tasks.MNGEventPrintTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MNGEventAnalyticsManager {
    public static final String TAG = MNGEventAnalyticsManager.class.getSimpleName();
    private static MNGEventAnalyticsManager mInstance = null;

    /**
     * Every lock in this class and in the print task is taken on this instance, whichever instance
     * a method is called on.
     */
    public static MNGEventAnalyticsManager getInstance() {
        if (mInstance == null) {
            mInstance = new MNGEventAnalyticsManager();
        }
        return mInstance;
    }

    public MNGEventAnalyticsManager() {
    }

    public void printEvent(MNGEvent mngEvent, final Context context) {
        new MNGEventPrintTask(getInstance(), mngEvent, context).start();
    }

    /**
     * Runs the upload off the caller's thread while holding the shared monitor.
     */
    public void sendAdEventsFromThread(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (getInstance()) {
                    sendAdEvents(context);
                }
            }
        }).start();
    }

    /**
     * Takes no lock itself; callers are expected to hold the getInstance() monitor, as the print
     * task and sendAdEventsFromThread do.
     */
    public void sendAdEvents(Context context) {
        try {
            MNGSharedPreferences sharedPreferences = new MNGSharedPreferences(context);
            String tracking = sharedPreferences.getTrackingEvents();

            long sendInterval;

            if (tracking.isEmpty()) {
                MNGDebugLog.e(TAG, "Data not found");
            } else {
                String appId = sharedPreferences.getAppId();
                HashMap<String, String> header = new HashMap<>();
                // The advertising id is sent both in this header and as deviceId in the body.
                header.put("android-id", MNGUtils.getAdvertisingId(context));
                String fullTracking = getTracking(tracking, sharedPreferences, context);
                MNGDebugLog.d(TAG, "Sending data to server " + fullTracking);
                MNGWebClient.ResponseObject responseObject = MNGWebClient.executeHttpPost(
                        MNGConstants.WebService.eventUrl(appId),
                        header,
                        fullTracking,
                        "Event-Rsync-Interval");
                if (responseObject.getResponseCode() == 200) {
                    // The store is reset to "[]" rather than an empty string, so the next stored
                    // event is appended through updateData.
                    sharedPreferences.setTrackingEvents(new JSONArray().toString());
                    String headerValue = responseObject.getExpires();
                    // A missing or non-numeric value throws here and is reported as a failure,
                    // after the store has already been cleared and without changing the interval.
                    sendInterval = Long.parseLong(headerValue);
                    // Example: "30" with the service stopped starts it; "30" with the service
                    // running and a stored interval of -1 broadcasts "mng_local_msg" carrying 30;
                    // "0" becomes -1, so later events are sent immediately instead of tracking
                    // being disabled.
                    if (sendInterval > 0 && !MNGUtils.isMyServiceRunning()) {
                        context.startService(new Intent(context, MNGAnalyticsService.class));
                    } else if (sendInterval > 0 && sharedPreferences.getTrackingEventsInterval()
                            == -1L) {
                        Intent BrodcastIntent = new Intent("mng_local_msg");
                        BrodcastIntent.putExtra("mng_local_brodcast_msg", "mng_local_msg_event");
                        BrodcastIntent.putExtra("mng_local_brodcast_msg_time",
                                sendInterval);
                        LocalBroadcastManager.getInstance(context).
                                sendBroadcast(BrodcastIntent);
                    } else if (sendInterval == 0) {
                        sendInterval = -1L;
                    }
                    // The stored interval drives MNGEventPrintTask's choice on the next event.
                    sharedPreferences.setTrackingEventsInterval(sendInterval);
                    onSendEventsSucceed();
                } else {
                    onSendEventsFailed();
                }
            }
        } catch (JSONException | IOException e) {
            onSendEventsFailed();
        } catch (Exception e) {
            onSendEventsFailed();
        }
    }

    private void onSendEventsFailed() {
        MNGDebugLog.e(TAG, "Send data did fail");
    }

    private void onSendEventsSucceed() {
        MNGDebugLog.d(TAG, "Successfully delivered device data to server");
    }

    public long getSendInterval(Context context) {
        synchronized (getInstance()) {
            MNGSharedPreferences sharedPreferences = new MNGSharedPreferences(context);
            return sharedPreferences.getTrackingEventsInterval();
        }
    }

    /**
     * Returns 0 when the store is empty or does not parse as an array.
     */
    public int getTrackingLength(Context context) {
        synchronized (getInstance()) {
            int lenth = 0;
            MNGSharedPreferences sharedPreferences = new MNGSharedPreferences(context);
            String tracking = sharedPreferences.getTrackingEvents();
            if (!tracking.isEmpty()) {
                try {
                    JSONArray jsonEvents = new JSONArray(tracking);
                    lenth = jsonEvents.length();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return lenth;
        }
    }

    /**
     * Builds the upload body: app and device fields plus the stored events under "event".
     */
    private String getTracking(String events, MNGSharedPreferences sharedPreferences,
                               Context context) throws JSONException {

        JSONObject jsonData = new JSONObject();

        jsonData.put("appid", sharedPreferences.getAppId());
        // Strips the leading "v", so "v2.0.3" is sent as "2.0.3".
        jsonData.put("version",
                "v2.0.3".substring(1, "v2.0.3".length()));
        jsonData.put("appName", sharedPreferences.getAppName());
        jsonData.put("bundleId", context.getPackageName());
        jsonData.put("os", "Android");
        jsonData.put("osVersion", Build.VERSION.RELEASE);
        jsonData.put("ua", MNGUtils.buildUserAgent());
        jsonData.put("deviceId", MNGUtils.getAdvertisingId(context));
        Locale currentLocal = context.getResources().getConfiguration().locale;
        // The Locale is put as an object and serialized through its toString, e.g. "en_US".
        jsonData.put("locale", currentLocal);

        // Re-parsed so the events are embedded as a JSON array rather than as one quoted string.
        JSONArray jsonEvents = new JSONArray(events);
        jsonData.put("event", jsonEvents);

        return jsonData.toString();
    }
}
