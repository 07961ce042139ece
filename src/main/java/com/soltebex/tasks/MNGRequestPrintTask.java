/*
 * Counts ad requests per placement in shared preferences, as a JSON array of objects {"p":
 * placement id, "n": count}, on a background thread. run holds the request manager's monitor,
 * reads the stored interval and either skips the work (interval 0) or records the request and then
 * starts the analytics service (positive interval, service not running) or uploads immediately
 * when online (interval -1). createData writes a fresh one-entry array; updateData increments the
 * matching entry or appends a new one with count 1. createPlacement builds the entry shape both
 * use.
 */
package com.soltebex.tasks;

import android.content.Context;
import android.content.Intent;

import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGRequestAnalyticsManager;
import com.soltebex.util.MNGSharedPreferences;
import com.soltebex.util.MNGUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MNGRequestPrintTask extends Thread {
    private static final String TAG = MNGRequestPrintTask.class.getSimpleName();
    private MNGRequestAnalyticsManager mMNGRequestManager;
    private String mPlacementId;
    private Context mContext;
    private long mSendDelay;

    public MNGRequestPrintTask(MNGRequestAnalyticsManager manager, String placementId, Context context) {
        mMNGRequestManager = manager;
        mPlacementId = placementId;
        mContext = context;
    }

    @Override
    public void run() {
        super.run();
        // The same monitor is used by the upload path, so counting and uploading cannot overlap on
        // the stored array.
        synchronized (mMNGRequestManager) {
            try {
                MNGSharedPreferences sharedPreferences = new MNGSharedPreferences(mContext);
                mSendDelay = sharedPreferences.getTrackingRequestsInterval();
                // 0 disables tracking, -1 means send immediately when online
                if (mSendDelay == 0L) {
                    MNGDebugLog.d(TAG, "This operation has been cancelled");
                } else {
                    String tracking = sharedPreferences.getTrackingRequests();
                    if (!tracking.isEmpty()) {
                        updateData(tracking, sharedPreferences);
                    } else {
                        createData(mPlacementId, sharedPreferences);
                    }

                    // A positive interval starts the service only when it is not already running;
                    // -1 never satisfies "> 0" and falls through to the immediate send.
                    if (!MNGUtils.isMyServiceRunning() && mSendDelay > 0) {
                        mContext.startService(new Intent(mContext, MNGAnalyticsService.class));
                    } else if (mSendDelay == -1L) {
                        if (MNGUtils.isOnline(mContext)) {
                            mMNGRequestManager.sendAdRequests(mContext);
                        }
                    }
                }
            } catch (JSONException e) {
                MNGDebugLog.e(TAG, e.toString());
            } catch (Exception e) {
                MNGDebugLog.e(TAG, e.toString());
            }
        }
    }

    /**
     * Every new placement entry starts with n = 1, counting the request that created it.
     */
    private JSONObject createPlacement(String placmentId) throws JSONException {
        JSONObject jsonRequestData = new JSONObject();
        jsonRequestData.put("p", placmentId);
        jsonRequestData.put("n", 1);
        return jsonRequestData;
    }

    private void createData(String placmentId, MNGSharedPreferences sharedPreferences)
            throws JSONException {
        JSONArray jsonData = new JSONArray();
        JSONObject jsonRequestData = createPlacement(mPlacementId);
        jsonData.put(jsonRequestData);
        sharedPreferences.setTrackingRequests(jsonData.toString());
    }

    private void updateData(String tracking, MNGSharedPreferences sharedPreferences)
            throws JSONException {
        boolean isFound = false;
        JSONArray jsonData = new JSONArray(tracking);
        // The loop stops at the first matching entry; later entries with the same id are left as
        // they are.
        for (int i = 0; !isFound && i < jsonData.length(); i++) {
            // Each element is re-parsed from its string form, so the object edited here is a copy
            // that must be written back.
            JSONObject jsonRequestData = new JSONObject(jsonData.getString(i));
            // get throws JSONException when an entry lacks "p", which aborts the whole update
            // without saving.
            if (mPlacementId.equals(jsonRequestData.get("p"))) {
                // Example: stored [{"p":"A","n":2}] with placement "A" becomes n = 3; placement
                // "B" leaves that entry and appends {"p":"B","n":1}.
                long count = jsonRequestData.getLong("n");
                count++;
                jsonRequestData.put("p", mPlacementId);
                jsonRequestData.put("n", count);
                // Replaces the element in place so the incremented copy is what gets serialized.
                jsonData.put(i, jsonRequestData);
                isFound = true;
            }
        }
        if (!isFound) {
            JSONObject jsonObject = createPlacement(mPlacementId);
            jsonData.put(jsonObject);
        }
        // The whole array is rewritten each time, not just the changed entry.
        sharedPreferences.setTrackingRequests(jsonData.toString());
    }
}
