/*
 * Records one ad-server attempt (its server, priority, timeout, start and end times, duration and
 * status) and renders it as a JSONObject. Call onStart before onEnd so the duration spans the
 * attempt; the status stays "7" until onEnd replaces it.
 */
package com.soltebex.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MNGStack {

	private final static String TAG = MNGStack.class.getSimpleName();
	private String mAdserver;
	private String mPriority;
	private String mTimeout;
	private String mStatus;
	private String mDuration = "0";
	private Date mStart;
	private Date mEnd;
	
	public MNGStack(String adserver, String priority){
		mAdserver = adserver;
		mPriority = priority;
		mStatus = "7";
	}
	
	public void onStart(){
		// The end time is set equal to the start, so getJson before onEnd reports the same time
		// for both with a duration of "0".
		mStart = new Date();
		mEnd = new Date();
	}
	
	public void onEnd(String status){
		mStatus = status;
		mEnd = new Date();
		mDuration = ""+ MNGUtils.getDateDifferance(mStart, mEnd,TimeUnit.MILLISECONDS);
	}
	
	public void setTimeOut(String timeout){
		mTimeout = timeout;
	}
	
	public JSONObject getJson() {
		
		JSONObject jsonStack = new JSONObject();
		try {
			jsonStack.put("adserver", mAdserver);
			jsonStack.put("priority", mPriority);
			// If setTimeOut was never called the value is null, and JSONObject.put with a null
			// value drops the key instead of writing it.
			jsonStack.put("timeout", mTimeout);
			jsonStack.put("start", MNGUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSS'000'Z", mStart ));
			jsonStack.put("end", MNGUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSS'000'Z", mEnd ));
			jsonStack.put("duration", mDuration);
			jsonStack.put("status", mStatus);
			
		} catch (JSONException e) {
			MNGDebugLog.e(TAG,e.toString());
		}
		return jsonStack;
	}


}
