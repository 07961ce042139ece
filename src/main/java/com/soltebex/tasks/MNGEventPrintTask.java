/*
 * Records one ad event on a background thread by appending its JSON to an array kept in shared
 * preferences, then decides how that array gets delivered. run holds the event manager's monitor
 * for the whole read-modify-write, which is the same object the manager locks while sending or
 * reading the store. The stored interval selects the path: 0 stores nothing, a positive value
 * starts the analytics service if it is not running, and -1 uploads at once through the manager
 * when the device is online. createData starts a one-element array; updateData parses the stored
 * array and appends to it.
 */
package com.soltebex.tasks;

import android.content.Context;
import android.content.Intent;

import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGEvent;
import com.soltebex.util.MNGEventAnalyticsManager;
import com.soltebex.util.MNGSharedPreferences;
import com.soltebex.util.MNGUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A specialized thread that helps to create events tracking data on shared preferences.
 */
public class MNGEventPrintTask extends Thread {
    private static final String TAG = MNGEventPrintTask.class.getSimpleName();
    private MNGEventAnalyticsManager mMNGEventManager;
    private MNGEvent mMNGEvent;
    private Context mContext;
    private long mSendDelay;

    public MNGEventPrintTask(MNGEventAnalyticsManager manager, MNGEvent event, Context context) {
        mMNGEventManager = manager;
        mMNGEvent = event;
        mContext = context;
    }

    @Override
    public void run() {
        super.run();
        // Holding this monitor keeps the append from interleaving with an upload that rewrites the
        // stored array; without it an event added between an upload's read and its reset could be
        // lost.
        synchronized (mMNGEventManager) {
            try {
                MNGSharedPreferences sharedPreferences = new MNGSharedPreferences(mContext);
                mSendDelay = sharedPreferences.getTrackingEventsInterval();
                // 0 disables tracking, -1 means send immediately when online
                if (mSendDelay == 0L) {
                    MNGDebugLog.d(TAG, "This operation has been cancelled");
                } else {
                    String tracking = sharedPreferences.getTrackingEvents();
                    // An empty string means nothing has been stored yet; after a successful upload
                    // the store holds "[]", which is not empty and so goes through updateData.
                    if (!tracking.isEmpty()) {
                        updateData(tracking, sharedPreferences, mMNGEvent);
                    } else {
                        createData(mMNGEvent, sharedPreferences);
                    }
                    // With interval 30 and no running service the service is started; with 30 and
                    // the service already running nothing more happens here. -1 fails the "> 0"
                    // test, so it falls to the immediate send, and other negative values only
                    // store the event.
                    if (!MNGUtils.isMyServiceRunning() && mSendDelay > 0) {
                        mContext.startService(new Intent(mContext, MNGAnalyticsService.class));
                    } else if (mSendDelay == -1L) {
                        if (MNGUtils.isOnline(mContext)) {
                            // sendAdEvents takes no lock itself; it runs while this thread already
                            // holds the manager's monitor.
                            mMNGEventManager.sendAdEvents(mContext);
                        }
                    }
                }
            } catch (JSONException e) {
                // Any failure is only logged, and the event is not stored.
                MNGDebugLog.e(TAG, e.toString());
            } catch (Exception e) {
                MNGDebugLog.e(TAG, e.toString());
            }
        }
    }

    private void createData(MNGEvent event, MNGSharedPreferences sharedPreferences)
            throws JSONException {
        sharedPreferences.setTrackingEvents(new JSONArray().put(event.getJson()).toString());
    }

    private void updateData(String tracking, MNGSharedPreferences sharedPreferences,
                            MNGEvent mngEvent) throws JSONException {
        // If the stored text is not a valid JSON array this throws before anything is written, so
        // the new event is dropped.
        JSONArray jsonEvents = new JSONArray(tracking);
        jsonEvents.put(mngEvent.getJson());
        sharedPreferences.setTrackingEvents(jsonEvents.toString());
    }
}
