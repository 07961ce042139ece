/*
 * Stores the SDK's settings and queued tracking data in one private SharedPreferences file,
 * "mng_ads_file", through typed getters and setters. Every instance opens that same file, so
 * callers can create a new wrapper per use and still see one shared state. Each setter uses
 * commit(), which writes synchronously before returning. Missing string values read as null,
 * except the two tracking queues, which read as an empty string, and missing intervals read as -1.
 */
package com.soltebex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MNGSharedPreferences {

	public static final String TAG = MNGSharedPreferences.class.getSimpleName();
	
	private static final String MNG_FILE_NAME_FLAG = "mng_ads_file";
	
	/**
	 * Preference keys; changing one leaves values saved under the old key unreadable through this
	 * class.
	 */
	private final String MNG_Dispatcher_FLAG  = "mng_dispatcher";
	private final String MNG_Expires_Date_FLAG  = "mng_expire_date";
	private final String MNG_APP_ID_FLAG= "mng_app_id";
	private final String MNG_APP_NAME_FLAG = "mng_app_name";
	private final String MNG_TRACKING_REQUESTS_FLAG = "mng_tracking_requests";
	private final String MNG_TRACKING_EVENTS_FLAG = "mng_tracking_events";
	
	private final String MNG_EVENT_INTERVAL_FLAG = "mng_event_interval";
	private final String MNG_REQUEST_INTERVAL_FLAG= "mng_request_interval";

	private SharedPreferences mSharedPreferences;

	public MNGSharedPreferences(Context context) {
		mSharedPreferences = context.getSharedPreferences(MNG_FILE_NAME_FLAG, Context.MODE_PRIVATE);
	}
	

	public String getDispatcher() {
		return mSharedPreferences.getString(MNG_Dispatcher_FLAG, null);
	}

	public void setDispatcher(String dispatcher) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(MNG_Dispatcher_FLAG, dispatcher);
		editor.commit();
	}

	public String getExpiresDate() {
		return   mSharedPreferences.getString(MNG_Expires_Date_FLAG, null);
	}

	public void setExpiresDate(String expiresdate) {
		 SharedPreferences.Editor editor = mSharedPreferences.edit();
		 editor.putString(MNG_Expires_Date_FLAG, expiresdate);
		 editor.commit();
	}
	
	
	public String getAppId(){

		return   mSharedPreferences.getString(MNG_APP_ID_FLAG, null);
	}
	
	public void setAppId(String appId){
		 SharedPreferences.Editor editor = mSharedPreferences.edit();
		 editor.putString(MNG_APP_ID_FLAG, appId);
		 editor.commit();
	}
	
	public String getAppName(){
		
		return   mSharedPreferences.getString(MNG_APP_NAME_FLAG, null);
	}
	
	/**
	 * Writes the given value under the app-name key.
	 */
	public void setAppName(String appId){
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(MNG_APP_NAME_FLAG , appId);
		editor.commit();
	}
	
	public String getTrackingRequests(){
		// Defaults to an empty string rather than null, so callers can test isEmpty() without a
		// null check.
		return   mSharedPreferences.getString(MNG_TRACKING_REQUESTS_FLAG, "");
	}
	
	public void setTrackingRequests(String data){
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(MNG_TRACKING_REQUESTS_FLAG , data);
		editor.commit();
		
	}
	
	public String getTrackingEvents(){
		return   mSharedPreferences.getString(MNG_TRACKING_EVENTS_FLAG, "");
	}
	
	public void setTrackingEvents(String data){
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(MNG_TRACKING_EVENTS_FLAG , data);
		editor.commit();
	}
	
	
	public void setTrackingRequestsInterval(long interval){
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putLong(MNG_REQUEST_INTERVAL_FLAG , interval);
		editor.commit();
	}
	
	/**
	 * Returned boxed; -1 means no request interval has been saved, which
	 * MNGRequestAnalyticsManager uses to decide whether to broadcast a new interval.
	 */
	public Long getTrackingRequestsInterval(){
		return   mSharedPreferences.getLong(MNG_REQUEST_INTERVAL_FLAG, -1);
	}
	
	public void setTrackingEventsInterval(long interval){
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putLong(MNG_EVENT_INTERVAL_FLAG , interval);
		editor.commit();
	}
	
	/**
	 * Uses a separate key from the request interval, with the same -1 default.
	 */
	public long getTrackingEventsInterval(){
		return mSharedPreferences.getLong(MNG_EVENT_INTERVAL_FLAG, -1);
	}
}
