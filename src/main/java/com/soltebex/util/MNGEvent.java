/*
 * Collects the analytics record for one ad operation: the constructor stamps the start time and
 * captures network class, carrier name and capping values, addStack appends stack entries in call
 * order, onEnd stamps the end time and status, and getJson serializes everything into one object.
 * Until onEnd runs, the end date and status are null.
 */
package com.soltebex.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MNGEvent {
    private static final String TAG = MNGEvent.class.getSimpleName();
    private ArrayList<MNGStack> mngStackList;
    private Date mStart;
    private Date mEnd;
    private String mPlacmentId;
    private String mMethod;
    private String mConnexion;
    private MNGPreference mPreferences;
    private String mCarrierName;
    private String mError;
    private String mCurrentCapping;
    private String mMaxCapping;

    public MNGEvent(Context context, String placmentId, String methode,
                    int currentCapping, int maxCapping, MNGPreference preferences) {
        mngStackList = new ArrayList<MNGStack>();
        mStart = new Date();
        mPlacmentId = placmentId;
        mMethod = methode;
        mConnexion = MNGUtils.getNetworkClass(context);
        // The telephony service is fetched from the application context to read the carrier name.
        TelephonyManager manager =
                (TelephonyManager) context.getApplicationContext().
                        getSystemService(Context.TELEPHONY_SERVICE);
        mCarrierName = manager.getNetworkOperatorName();
        // The maximum is reported one higher than given: 2 becomes "3", and -1 (no capping)
        // becomes "0".
        mMaxCapping = "" + (maxCapping + 1);
        // Negative current capping values are reported as "0".
        if (currentCapping < 0) {
            mCurrentCapping = "0";
        } else {
            mCurrentCapping = "" + currentCapping;
        }
        mPreferences = preferences;
    }

    public void addStack(MNGStack mngStack) {
        mngStackList.add(mngStack);
    }

    public void onEnd(String error) {
        mEnd = new Date();
        mError = error;
    }

    public JSONObject getJson() {
        JSONObject jsonEvent = new JSONObject();
        try {
            // The pattern pads milliseconds with a literal "000" to six fractional digits before
            // the zone offset.
            jsonEvent.put("start",
                    MNGUtils.getStringTimeStamp(
                            "yyyy-MM-dd'T'HH:mm:ss.SSS'000'Z", mStart));
            jsonEvent.put("end",
                    MNGUtils.getStringTimeStamp(
                            "yyyy-MM-dd'T'HH:mm:ss.SSS'000'Z", mEnd));
            jsonEvent.put("placementId", mPlacmentId);
            jsonEvent.put("method", mMethod);
            jsonEvent.put("connexion", mConnexion);
            jsonEvent.put("carrier_name", mCarrierName);
            jsonEvent.put("currentCapping", mCurrentCapping);
            jsonEvent.put("maxCapping", mMaxCapping);
            // The key "status" carries whatever string was passed to onEnd.
            jsonEvent.put("status", mError);
            // An empty object keeps the "preferences" key present when no preferences were given.
            if (mPreferences != null) {
                jsonEvent.put("preferences", mPreferences.getJson());
            } else {
                jsonEvent.put("preferences", new JSONObject());
            }
            JSONArray jsonStack = new JSONArray();
            Iterator<MNGStack> stackIterator = mngStackList.iterator();
            while (stackIterator.hasNext()) {
                MNGStack mngStack = stackIterator.next();
                jsonStack.put(mngStack.getJson());
            }
            jsonEvent.put("stack", jsonStack);
        } catch (JSONException e) {
            MNGDebugLog.e(TAG, e.toString());
        }
        return jsonEvent;
    }
}
