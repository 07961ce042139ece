/*
 * Uploads queued ad-request tracking data held in MNGSharedPreferences and keeps the upload
 * interval that the server returns. A lazily created shared instance serves callers and is also
 * the lock for background sends and for the interval and queue-length reads, so a threaded send
 * and those reads don't overlap. sendAdRequests posts the stored JSON with MNGWebClient. On HTTP
 * 200 it resets the queue to an empty JSON array and saves the interval header, and it either
 * starts MNGAnalyticsService or tells a running service the interval by local broadcast.
 */
package com.soltebex.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.soltebex.global.MNGConstants;
import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.tasks.MNGRequestPrintTask;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class MNGRequestAnalyticsManager {

	/**
	 * Created on the first getInstance call; its monitor is the lock used by the synchronized
	 * blocks below.
	 */
	private static MNGRequestAnalyticsManager mInstance;
	private final static String TAG = MNGRequestAnalyticsManager.class
			.getSimpleName();

	// singleton getInstance
	public static MNGRequestAnalyticsManager getInstance() {
		if (mInstance == null)
			mInstance = new MNGRequestAnalyticsManager();
		return mInstance;
	}

	public void printRequest(final String placementId, final Context context) {
		MNGRequestPrintTask task = new MNGRequestPrintTask(getInstance(),
				placementId, context);
		task.start();

	}

	public void sendAdRequestsFromThread(final Context context) {
		new Thread(new Runnable() {
			public void run() {
				// Locks on the shared instance, creating it if needed; the same lock guards the
				// interval and length reads below.
				synchronized (getInstance()) {
					sendAdRequests(context);
				}
			}
		}).start();
	}

	// this data will be fired to the server
	public void sendAdRequests(final Context context) {
		try {
			MNGSharedPreferences sp = new MNGSharedPreferences(context);
			String data = sp.getTrackingRequests();
			// The stored default is an empty string; after a successful send the queue holds "[]",
			// which is not empty, so later calls still post an empty array.
			if (data.isEmpty()) {
				MNGDebugLog.e(TAG, "Data not found");
			} else {
				String appId = sp.getAppId();
				HashMap<String, String> headerMap = new HashMap<String,String>();
				headerMap.put("android-id",
						MNGUtils.getAdvertisingId(context));

				MNGDebugLog.d(TAG, "Sending data to server " + data);
				// The last argument names the response header whose value comes back through
				// getExpires(); here it carries the resend interval.
				MNGWebClient.ResponseObject response = MNGWebClient
						.executeHttpPost(MNGConstants.WebService
								.adrequestUrl(appId), headerMap, data,
								"Adrequest-Rsync-Interval");
				if (response.getResponseCode() == 200) {
					// The queue is cleared before the interval is parsed: if the header is missing
					// or not a number, parseLong throws, the generic catch logs a failure, and the
					// queued data is already gone.
					sp.setTrackingRequests(new JSONArray().toString());
					long interval = Long.parseLong(response.getExpires());

					// start the analytics service if it isn't running yet
					if (interval > 0
							&& !MNGUtils.isMyServiceRunning()) {
						context.startService(new Intent(context,
								MNGAnalyticsService.class));
					} else if (interval > 0
							&& sp.getTrackingRequestsInterval() == -1) {
						// notify the service of the interval if none
						// was previously saved
						Intent BrodcastIntent = new Intent("mng_local_msg");
						BrodcastIntent.putExtra("mng_local_brodcast_msg_time",
								interval);
						BrodcastIntent.putExtra("mng_local_brodcast_msg",
								"mng_local_msg_request");
						LocalBroadcastManager.getInstance(context)
							.sendBroadcast(BrodcastIntent);
					}
					// Saved after the checks above, so the -1 test sees the value from before this
					// response; a zero or negative interval is stored too.
					sp.setTrackingRequestsInterval(interval);
					onSendRequestsSucceed();
				} else {
					onSendRequestsFailed();
				}

			}

		} catch (JSONException | IOException e) {
			onSendRequestsFailed();
		} catch (Exception e) {
			onSendRequestsFailed();
		}
	}

	private void onSendRequestsFailed() {
		MNGDebugLog.e(TAG, "Send data did fail");
	}

	private void onSendRequestsSucceed() {
		MNGDebugLog.d(TAG, "Successfully delivered device data to server");
	}


	/**
	 * Returns -1 when no interval has been saved yet.
	 */
	public long getSendInterval(Context context){
		synchronized (getInstance()) {
			MNGSharedPreferences sp = new MNGSharedPreferences(context);
			return sp.getTrackingRequestsInterval();
		}
	}

	/**
	 * Counts entries in the stored JSON array; an empty or unparsable value gives 0.
	 */
	public int getTrackingLength(Context context){
		synchronized (getInstance()) {
			int lenth = 0;
			MNGSharedPreferences sp = new MNGSharedPreferences(context);
			String data = sp.getTrackingRequests();
			if (!data.isEmpty()) {
				try {
					JSONArray jsonData = new JSONArray(data);
					lenth = jsonData.length();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return lenth;
		}
	}
}
