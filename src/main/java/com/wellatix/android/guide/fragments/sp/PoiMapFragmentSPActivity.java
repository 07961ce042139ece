/*
 * Shows the map screen by placing either an online or an offline map fragment into the layout. It
 * reports a "map" screen view to the analytics tracker. Pressing the action-bar home item restarts
 * the app's start activity with the back stack cleared, trying up to three ways of naming that
 * class before giving up.
 */
package com.wellatix.android.guide.fragments.sp;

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
import com.wellatix.android.guide.fragments.PoiMapFragmentOffline;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.TabletHelper;

public class PoiMapFragmentSPActivity extends FragmentActivity {
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enabling home-as-up makes a tap on the app icon arrive in onOptionsItemSelected as
		// android.R.id.home.
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
		
		// init sets the content view, and this must happen before the fragment transaction, which
		// needs the R.id.mapview container to exist.
		init();
		Tracker t = ((TTG_App)this.getApplication()).getTracker(this);
        t.setScreenName("map");
        // Custom dimension 1 carries TTG_App.getDID(this) and dimension 2 carries
        // TTG_App.getLanguage(), so every map view hit is tagged with both.
        t.send(new HitBuilders.AppViewBuilder().setCustomDimension(1, TTG_App.getDID(this)).setCustomDimension(2, TTG_App.getLanguage()).build());
	}
	
	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			if (item.getItemId() == android.R.id.home) {
					Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
					String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// If the package-rebased intent cannot start, the code falls back to the class
					// exactly as MenuHelper returned it. If that also throws, it tries a third
					// variant.
					try{
						startActivity(aIntent);
					} catch(Exception e) {
						try{
							aIntent = new Intent(this, MenuHelper.getStartActivity(this));
							aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(aIntent);
						} catch(Exception e1) {
							classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
							Log.e("Package", "classNameFor Intent: " + classNameforIntent);
							// Replaces the last package segment with "ttg". For example, package
							// "x.y.guide" and ".Start" give "x.y.ttg.Start". Only a failure of
							// this last attempt is logged as an error.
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
			// The super result is returned even for home, so the item is not reported as consumed
			// here.
			return super.onOptionsItemSelected(item);
		}

	
	private void init() {
		
		setContentView(R.layout.poi_map);
		
		// Both branches replace whatever is in R.id.mapview, so the container holds exactly one
		// map fragment, chosen by TabletHelper.isOffline.
		if (!TabletHelper.isOffline(getApplicationContext())) {
			PoiMapFragmentOnlineSP onlineMap = new PoiMapFragmentOnlineSP();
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
