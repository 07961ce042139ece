/*
 * Runs an augmented-reality screen that shows points of interest gathered from the travel item
 * passed in the intent. onCreate builds a shared toast, sizes the radar from the screen width,
 * loads every location-aware item named by that travel item's contents, and replaces ARData's
 * marker list with markers built from them. onStart reads the current location, warns when no item
 * is within a limit of 200, and reports a screen view to analytics. Menu actions go home or toggle
 * the radar and zoom bar, and touching a marker opens its detail screen.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenbetra.augmented_reality.activity.AugmentedReality;
import com.zenbetra.augmented_reality.data.ARData;
import com.zenbetra.augmented_reality.data.LocalDataSource;
import com.zenbetra.augmented_reality.data.NetworkDataSource;
import com.zenbetra.augmented_reality.ui.Marker;
import com.zenbetra.augmented_reality.ui.Radar;
import com.zenbetra.augmented_reality.widget.VerticalTextView;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ArTmActivity extends AugmentedReality {
  private static final String TAG = "TOC";
  /**
   * Read once when the class loads, so a later change of the device language does not update it.
   */
  private static final String locale = Locale.getDefault().getLanguage();
  private TravelItem mAround;
  private List<TravelItem> mAllItems;
  private static final BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(1);
  /**
   * One worker thread with room for one waiting task; if a task arrives while both are taken, the
   * executor's default policy rejects it.
   */
  private static final ThreadPoolExecutor exeService = new ThreadPoolExecutor(1, 1, 20, TimeUnit.SECONDS, queue);
  private static final Map<String,NetworkDataSource> sources = new ConcurrentHashMap<String,NetworkDataSource>();
  /**
   * These are static and rebuilt on each onCreate, so the newest instance's toast and text view
   * are the ones shared.
   */
  private static Toast myToast = null;
  private static VerticalTextView text = null;

  @SuppressLint("NewApi")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // A toast built with new Toast needs setView before it can be shown, which is why the custom
    // text view is attached below.
    myToast = new Toast(getApplicationContext());
  	myToast.setGravity(Gravity.CENTER,0,0);
  	text = new VerticalTextView(getApplicationContext());
  	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  	text.setLayoutParams(params);
  	text.setBackgroundResource(android.R.drawable.toast_frame);
  	text.setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Small);
  	text.setShadowLayer(2.75f, 0.0f, 0.0f, Color.parseColor("#BB000000"));
  	myToast.setView(text);
  	myToast.setDuration(Toast.LENGTH_SHORT);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActionBar()!=null) {
      getActionBar().setHomeButtonEnabled(true);
      getActionBar().setDisplayHomeAsUpEnabled(true);
      getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
    }
    
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics( metrics );

    // The radar radius is a fifteenth of the screen width; for example, a screen 1080 px wide
    // gives 72.
    Radar.RADIUS=metrics.widthPixels/15;
    
    // load startup items
    this.mAround = (TravelItem) getIntent().getExtras().get("tlc.travelitem");
    mAllItems=loadAllWithLocation(this.getResources());
    LocalDataSource localData=new LocalDataSource(this.getResources(),mAllItems, this);
    // ARData is used through static calls, so clearing first drops markers left from an earlier
    // screen before the new ones are added.
    ARData.clearMarkerList();
    ARData.addMarkers(localData.getMarkers());
    
  }

  /**
   * Each content string is read as name%image.ext; for example, "castle%front.jpg" gives the name
   * "castle" and the image "front". Only names that resolve to a nonzero resource identifier are
   * read, from "castle.tlc" in lowercase, and of their items only those whose isAround is true are
   * kept, each tagged with the source name. Any exception, such as a string with no '%' making
   * substring fail, is logged, and the items collected so far are returned.
   */
  private List<TravelItem> loadAllWithLocation(Resources pResources){
		final List<TravelItem> aLocationAwareItems =  new ArrayList<TravelItem>();
		try {

			final String[] aAroundResources = this.mAround.getContents();
			Log.d(TAG, "AR starts width"+this.mAround.getContent());
			for (int i = 0; i < aAroundResources.length; i++) {
				final String  aAroundResource=aAroundResources[i];
				final String  aResourceName=aAroundResources[i].substring(0,aAroundResource.indexOf("%"));
				final String  aResourceImage=aAroundResources[i].substring(aAroundResource.indexOf("%")+1,aAroundResource.lastIndexOf("."));
				final int resourceId=SearchItems.getResourceIdentifier(pResources, aResourceName, this.getPackageName());
				if(resourceId!=0){
					final TravelContent aTravelContent = TravelContentRepository.readContent(getApplicationContext(), aResourceName.toLowerCase()+".tlc");
					if(aTravelContent.getTravelItems()!=null){
						List<TravelItem>aTravelItems = aTravelContent.getTravelItems();
						for (TravelItem aTravelItem : aTravelItems) {
							if(aTravelItem.isAround()){
								aTravelItem.setFromForPinn(aResourceName);
								aLocationAwareItems.add(aTravelItem);
							}
						}
					}
				}
			}
		}catch(Exception ex){
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}
		return aLocationAwareItems;
	}

  @Override
  public void onStart() {
    super.onStart();
    Location last = ARData.getCurrentLocation();
    updateData(last.getLatitude(), last.getLongitude(), last.getAltitude());
    
    // The limit of 200 is passed to LocationHelper, which decides whether any loaded item is
    // within range; if none is, a long toast says so.
    boolean isOneInRadius = LocationHelper.calculateDistanceForAR(mAllItems, last, 200);
    if (!isOneInRadius) {
    	Toast.makeText(this, R.string.ar_no_pois, Toast.LENGTH_LONG).show();
    }
    //GoogleAnalytics
		Tracker t = ((TTG_App) getApplication()).getTracker(this);
        t.setScreenName("Augmented Reality");
        t.send(new HitBuilders.AppViewBuilder()
                .setCustomDimension(1, TTG_App.getDID(this))
                .setCustomDimension(2, TTG_App.getLanguage()).build());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.ar_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Log.v(TAG, "onOptionsItemSelected() item="+item);
    if (item.getItemId() == android.R.id.home) {
    	Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
		// This keeps the last dot and what follows, so "x.y.HomeActivity" gives ".HomeActivity";
		// the next line rebinds that simple name under this app's package.
		final String classNameforIntent=aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
		aIntent.setClassName(this.getPackageName(), this.getPackageName()+classNameforIntent);
		// CLEAR_TOP returns to an existing instance by removing the activities above it; the
		// fallback intents below are built fresh and carry no such flag.
		aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// First tries the class under this package; if that fails, the original class; if that
		// fails too, the class in the sibling "ttg" package, where a failure is only logged.
		try{
			startActivity(aIntent);

		}catch(Exception ex){
			try {
				aIntent = new Intent(this, MenuHelper.getStartActivity(this));
				startActivity(aIntent);
			} catch (Exception e) {
				final String classNameforIntent2=aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				Log.e("Package", "classNameFor Intent: "+classNameforIntent2);
				// For example, the package "com.wellatix.android.guide" becomes
				// "com.wellatix.android.ttg" followed by the simple name.
				aIntent.setClassName(this.getPackageName(), this.getPackageName().substring(0,this.getPackageName().lastIndexOf('.')+1)+ "ttg"+classNameforIntent2);
				try {
					startActivity(aIntent);
				} catch (Exception exc) {
					Log.e(getClass().getName(), "failed", exc);
				}
			}
		}
    }
    // The home branch does not return, but its id matches neither check below, so the method still
    // ends by returning true.
    if (item.getItemId() == R.id.showRadar) {
      // The flags are static on AugmentedReality, so the choice carries over to later instances;
      // the title then names the action the next tap will take.
      AugmentedReality.showRadar=!AugmentedReality.showRadar;
      item.setTitle(AugmentedReality.showRadar ? getString(R.string.ar_radar_off) : getString(R.string.ar_radar_on));
    }
    else if (item.getItemId() == R.id.showZoomBar) {
      AugmentedReality.showZoomBar=!AugmentedReality.showZoomBar;
      item.setTitle(AugmentedReality.showZoomBar ? getString(R.string.ar_zoom_off) + "" : getString(R.string.ar_zoom_on)+"");
      // zoomLayout comes from the superclass, and its visibility follows the new flag.
      zoomLayout.setVisibility(AugmentedReality.showZoomBar ? View.VISIBLE : View.GONE);
    }
    return true;
  }

  @Override
  public void onLocationChanged(Location location) {
    super.onLocationChanged(location);
    updateData(location.getLatitude(), location.getLongitude(), location.getAltitude());
  }

  @Override
  protected void markerTouched(Marker marker) {
	  
	  // Markers with no travel item are ignored; for one that has an item, the detail screen gets
	  // its category as the title and the item itself under the same key that this activity reads.
	  TravelItem ti = marker.getmTravelItem();
	  if (ti != null) {
			Intent aIntent = new Intent(this, TravelDetailActivity.class);
			aIntent.putExtra("tlc.title", ti.getCat());
			aIntent.putExtra("tlc.travelitem", ti);
			try{
				startActivity(aIntent);
			}catch(Exception ex){
				ex.printStackTrace();
			}
	  }
	 
	  
  }

  @Override
  protected void updateDataOnZoom() {
    super.updateDataOnZoom();
    // After the superclass handles the zoom, the data is updated again from the stored location,
    // in the same way as after a location change.
    Location last = ARData.getCurrentLocation();
    updateData(last.getLatitude(), last.getLongitude(), last.getAltitude());
  }

  private void updateData(double latitude, double longitude, double altitude) {
   
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.d(TAG,"Destroy ArTmActivity");
  }
}
