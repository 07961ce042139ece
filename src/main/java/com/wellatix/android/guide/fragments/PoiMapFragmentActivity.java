/*
 * Shows the point-of-interest map screen by loading a layout and placing either an online or an
 * offline map fragment into it, depending on whether the app is offline. Each creation also
 * reports a screen view to analytics. Pressing the action bar home icon tries up to three ways to
 * start the app's start activity, each clearing the activities above it.
 */
package com.wellatix.android.guide.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.TabletHelper;

public class PoiMapFragmentActivity extends FragmentActivity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
		// init must run after the action bar setup but before anything looks up the map container,
		// since it sets the content view.
		init();

		// Google Analytics
		// Get tracker.
		Tracker t = ((TTG_App) this.getApplication()).getTracker(this);

		// Set screen name.
		t.setScreenName("map");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().setCustomDimension(1, TTG_App.getDID(this)).setCustomDimension(2, TTG_App.getLanguage()).build());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// find the home Intent and go there
			Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
			// The substring keeps the leading dot, so a start class "x.y.StartActivity" gives
			// ".StartActivity", which is then placed under this app's package name.
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
			// CLEAR_TOP removes the activities above the start activity if it is already in the
			// task, rather than stacking a new copy.
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(aIntent);
	    	} catch (Exception e) {
	    		try {
	    			// The second try uses the class exactly as MenuHelper returns it, without
	    			// rewriting its package.
	    			aIntent = new Intent(this, MenuHelper.getStartActivity(this));
	    			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			startActivity(aIntent);
	    		} catch (Exception e1) {
	    			// Last try uses the class in the sibling "ttg" package; an exception here is
	    			// only logged.
	    			classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					Log.e("Package", "classNameFor Intent: " + classNameforIntent);
					// For a package name "a.b.guide" this builds "a.b.ttg.StartActivity".
					aIntent.setClassName(getPackageName(), getPackageName().substring(0,getPackageName().lastIndexOf('.')+1)+ "ttg"+classNameforIntent);
	    			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						startActivity(aIntent);
					} catch (Exception exc) {
						Log.e(getClass().getName(), "failed", exc);
					}
	    		}
	    	}
		}

		// Even after starting the home activity, the item still goes to the superclass, so its
		// return value is used.
		return super.onOptionsItemSelected(item);
	}

	private void init() {
		setContentView(R.layout.poi_map);

		// The choice happens on every creation, and replace drops any fragment already in the map
		// container.
		if (!TabletHelper.isOffline(this.getApplicationContext())) {
			PoiMapFragmentOnline onlineMap = new PoiMapFragmentOnline();
			getSupportFragmentManager().beginTransaction().replace(R.id.mapview, onlineMap).commit();
		} else {
			PoiMapFragmentOffline offlineMap = new PoiMapFragmentOffline();
			getSupportFragmentManager().beginTransaction().replace(R.id.mapview, offlineMap).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
