/*
 * Sets up the application process: at start it initialises an ad SDK with an app id chosen by
 * device type. It offers static helpers that store and read string settings in one private
 * preferences file. It holds three flags in memory for the life of the process, and builds
 * analytics trackers that carry the stored content code and destination name as custom fields.
 * Values saved with saveProp under PROP_CONTENTCODE therefore show up both in the tracker and in
 * getDID.
 */
package com.wellatix.android.guide.gttg;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.soltebex.SolteBexFactory;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.TabletHelper;

import java.util.Locale;

public class TTG_App extends Application {

	 public static String ZIP_DIR_TMP = "tmp_zip_dir";
	
	/**
	 * Contentcode
	 */
	public static String PROP_CONTENTCODE = "contentcode";
	/**
	 * for analytics tracking
	 */
	public static String PROP_DEST_NAME = "destinationname";
	public static String PROP_ISTablet = "isTablet";
	public static String PROP_TimeUsed = "timeUsed";
	public static String PROP_TimeLastInterstitial = "lastInterstitial";
	public static String PROP_USEADMOB = "useAdMob";
	public static String PROP_AR_INFO = "arInfo";

	public static String PROP_DE_ONLY  = "de_only";

	public static String PROP_DEVICE_CODE = "devicecode";
	public static String PROP_HDPI_AND_MORE = "hdpi.more";

	public static String PROP_MENU_IMAGE_PREFIX = "image.prefix";

	/**
	 * for commentfunction
	 */
	public static String PROP_COMMENTS_IS_USER_LOGGED_IN = "commentsIsUserLoggedIn";

	public static String PROP_COMMENTS_USER_URL_PARA = "commentsUserUrlPara";

	/**
	 * latest app version
	 */
	public static String PROP_LATEST_APP_VERSION = "latest.appversion";


	/**
	 * Offmap actitivity property 
	 */
	public static String PROP_OFFMAP_TEXTSIZE ="offmap.textsize";
	
	
	/**
	 * These flags live only in memory on the Application object. They start from these defaults in
	 * each new process and are shared by every component that reads them through this instance.
	 */
	boolean premium = true;
	
	boolean offmaps = true;
	
	boolean isContentAvilable = false;
	
	// mng
	public void onCreate(){
		super.onCreate();
		// Tablets and phones initialize the ad SDK with separate app ids; refreshSolteBexFactory
		// repeats the same choice for any context.
		if(TabletHelper.isTablet(this)){
			Log.i("Wellatix_mng", "SolteBexFactory " + getString(R.string.mng_app_id_tablet));
			SolteBexFactory.initialize(this,getString(R.string.mng_app_id_tablet));
		}else{
			Log.i("Wellatix_mng", "SolteBexFactory " + getString(R.string.mng_app_id));			
			SolteBexFactory.initialize(this, getString(R.string.mng_app_id));
		}
	}
	
	/**
	 * Lets any context redo the initialisation done in onCreate, with the same tablet or phone
	 * choice.
	 */
	public static void refreshSolteBexFactory(Context pContext){
		if(TabletHelper.isTablet(pContext)){
			Log.i("Wellatix_mng", "SolteBexFactory refreshSolteBexFactory " + pContext.getString(R.string.mng_app_id_tablet));
			SolteBexFactory.initialize(pContext,pContext.getString(R.string.mng_app_id_tablet));
		}else{
			Log.i("Wellatix_mng", "SolteBexFactory refreshSolteBexFactory " + pContext.getString(R.string.mng_app_id));
			SolteBexFactory.initialize(pContext, pContext.getString(R.string.mng_app_id));
		}
	}

	/**
	 * Helper fuer Settingsspeicherung / -auslesung
	 * @param pPropName
	 * @param pPropValue
	 */
	public static void saveProp(Context pContext, String pPropName , String pPropValue){
		Log.d("HC", "HC saveProp " + pPropName + "=" + pPropValue);
		// Goes through the application context, so every caller reaches the same APP_SETTINGS file
		// whichever context it passes; commit writes synchronously before returning.
		SharedPreferences appProps=pContext.getApplicationContext().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=appProps.edit();
		edit.putString(pPropName, pPropValue);
		edit.commit();
	}

	public static String loadProp(Context pContext, String pPropName) {
		// Unset keys come back as the string "0" rather than null.
		return pContext.getApplicationContext().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE).getString(pPropName, "0");
	}

	public boolean isContentAvilable() {
		return isContentAvilable;
	}

	public void setContentAvilable(boolean isContentAvilable) {
		this.isContentAvilable = isContentAvilable;
	}

	public boolean isOffmaps() {
		return offmaps;
	}

	public void setOffmaps(boolean offmaps) {
		this.offmaps = offmaps;
	}

	public boolean isPremium() {
		return premium;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}
	
	 /**
	   * Key for the user's tracking preference (disable/enable) for stored preferences.
	   */
	  private static final String TRACKING_PREF_KEY = "trackingPreference";
	
	
	  /**
	   * Gets the default {@link Tracker} for this {@link Application}.
	   * @return tracker
	   */
	  synchronized public Tracker getTracker(Context pContext) {
		  
		  // Uses the default preferences file, which is separate from the APP_SETTINGS file used
		  // by saveProp and loadProp.
		  SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		  
		  
		  Log.i("TOC","userPrefs trackingPreference:" + userPrefs.getBoolean(TRACKING_PREF_KEY, true));
		  
		  // vordefiniert erstmal auf true, aber erst wenn es noch nicht gesetzt wurde!

	      if (!userPrefs.contains(TRACKING_PREF_KEY)) {
	    	  Log.i("TOC", "userPrefs trackingPreference existierte noch nicht, jetzt auf true gesetzt.");
	    	  SharedPreferences.Editor e = userPrefs.edit();
	    	  e.putBoolean(TRACKING_PREF_KEY, true);
	    	  e.commit();
	      
	      }
	    GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	    
	    Log.i("GA","GA ausgeschaltet?:" + analytics.getAppOptOut());
	    
	    
	     analytics.getLogger().setLogLevel(0);
	    
	    // A new tracker is requested on every call, configured from the analytics XML resource;
	    // the method is synchronized, so concurrent callers do not interleave the preference write
	    // and the setup.
	    Tracker tracker = analytics.newTracker(R.xml.analytics);
	    tracker.setAnonymizeIp(true);
	    
	    // hier wird der jeweils aktuelle Stored_Content gespeichert und als Dimension an GA uebermittelt
	    tracker.set("content_code", TTG_App.loadProp(pContext, PROP_CONTENTCODE));
	    // Both custom fields read "0" when the matching setting was never saved.
	    tracker.set("rz", TTG_App.loadProp(pContext, PROP_DEST_NAME));
	    return tracker;
	    
	    
	  }
	  // Teil des Contentcodes nach dem letzten "_"
	  public static String getDID(Context pContext){
		  // With content code abc_12 this yields 12. A code with no underscore, including the
		  // unset value "0", is returned whole, because lastIndexOf gives -1 and the substring
		  // starts at 0.
		  return TTG_App.loadProp(pContext, PROP_CONTENTCODE).substring(TTG_App.loadProp(pContext, PROP_CONTENTCODE).lastIndexOf("_")+1);
	  }
	  public static String getLanguage(){
		  // Only a German default locale yields de; every other language falls back to en.
		  if(Locale.getDefault().getLanguage().equals("de")){
		   return "de";
		  }else{
		   return "en";
		  }
	 }
	
}
