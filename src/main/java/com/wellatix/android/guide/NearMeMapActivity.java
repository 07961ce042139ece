/*
 * Shows a map with the user's position and pins for the travel items grouped under the
 * around-resources of the TravelItem passed in the launching intent. onCreate reads that item, an
 * item count and an "all" flag from the extras, then init sets the layout, adds the location
 * overlay in initMap and posts initPois and showPoiLocation to the UI thread. initPois builds one
 * PoiItemizedOverlay per resource entry that has matching items, and the last one built is what
 * showPoiLocation centers on. The lifecycle methods switch location tracking on and off around
 * pause, resume and destroy.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.map.PoiItemizedOverlay;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class NearMeMapActivity extends MapActivity {
	/**
	 * Lock taken inside initPois on top of the method's own synchronization on this activity.
	 */
	private Object Monitor = new Object();
	boolean[] _selections;
	private Vector<Integer> selectionMapping;
	private Vector<String> sorts;
	private TravelItem mPoiContent;
	
	private MyLocationOverlay mMyLocation;
	/**
	 * Holds the last overlay initPois added; it stays null when no entry had matching items, and
	 * showPoiLocation then does nothing.
	 */
	private PoiItemizedOverlay mPoiLocation;

	private static final int MENU_MYLOCATION = 1;
	private static final int MENU_POILOCATION = 2;
	View footerView;
	private MapView aMapView;
	private List<TravelItem> mList;
	private int maxToShow;
	/**
	 * True means initPois replaces mList with every around item loaded from resources; false keeps
	 * the items passed in the extras.
	 */
	boolean showAll = true;
	
	@Override
	protected void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);

		Bundle aBundle = getIntent().getExtras();
		mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");
		mList = new ArrayList<TravelItem>();
		// Bundle.getInt yields 0 for a missing key, so the loop below then reads nothing.
		maxToShow = aBundle.getInt("Anzahl");
		showAll = aBundle.getBoolean("all");
		// Passed items arrive under keys "List0" to "List(n-1)"; for example, Anzahl 3 reads
		// List0, List1 and List2.
		if(!showAll) {
			for(int i=0;i< maxToShow; i++) {
				mList.add((TravelItem) aBundle.get("List"+i));
				Log.d("hakf", mList.get(i).getHeadline());
			}
		}
		// Must run before setContentView in init, because Android rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setTitle(R.string.m_desc_maps);
		// getActionBar can return null under themes without an action bar, so the up button is set
		// only when one exists.
		if(getActionBar() != null) {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		init();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
        MenuActionsHelper.createMenu(this,menu,R.menu.actionbar);
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Shared menu actions are handled first; when the helper consumes the item, nothing else
    	// runs.
    	if(MenuActionsHelper.onSelect(this, item)) return true;
    	
    	if (item.getItemId() == android.R.id.home) {


    		Intent aIntent = new Intent(NearMeMapActivity.this, MenuHelper.getStartActivity(NearMeMapActivity.this));
    		// Keeps the simple class name with its leading dot and moves it into this app's
    		// package; for example, a.b.Start in package com.x becomes com.x.Start.
    		String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
    		aIntent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
    		aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		try{
    			startActivity(aIntent);
    		}catch(Exception e){
    			// If the rewritten class cannot be started, the unmodified start class is tried;
    			// if that also fails, the same package rewrite is repeated, and an exception from
    			// that last attempt is logged.
    			try{
    				aIntent = new Intent(NearMeMapActivity.this, MenuHelper.getStartActivity(NearMeMapActivity.this));
    				aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				startActivity(aIntent);
    			}catch(Exception es){
    				classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
    				Log.e("Package","classNameFor Intent: "+classNameforIntent);
    				aIntent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
    				aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				try{
    					startActivity(aIntent);
    				}catch(Exception ex){
    					Log.e("Package","could not start activity "+classNameforIntent, ex);
    				}
    			}
    		}
    	}
        // Reached even after the home case has started an activity.
        return super.onOptionsItemSelected(item);
    }
	

    void init() {
		setContentView(R.layout.map_main);

		initMap();

		setProgressBarIndeterminateVisibility(true);

		// The thread only posts the work back to the UI thread, so resource loading and overlay
		// building run there once init has returned and the layout and map exist.
		final Thread aThread = new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initPois();
						showPoiLocation();
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		aThread.start();
	}
    
    /**
     * Uses the filter footer only when the first content entry resolves to a resource id,
     * otherwise the text footer; a ViewStub can be inflated only once.
     */
    void initFooter()
    {
        ViewStub aViewStub = (ViewStub)findViewById(R.id.footer_stub);
        View aView;
        if (mPoiContent.getContents()!=null)
        {
        	int aResId=com.wellatix.android.guide.provider.SearchItems.getResourceIdentifier(getResources(), mPoiContent.getContents()[0], getPackageName());
        	if(aResId!=0)
        	{
        		aViewStub.setLayoutResource(R.layout.footer_map_filter);
        		aView = aViewStub.inflate();
        		
			} else 
			{
				aViewStub.setLayoutResource(R.layout.footer_text);
				aView = aViewStub.inflate();
  
			}
        } else {
			
			aViewStub.setLayoutResource(R.layout.footer_text);
			aView = aViewStub.inflate();
  
		}
        TextView aTextView = (TextView)aView.findViewById(R.id.footer_text);
        aTextView.setText(getTitle());
        com.wellatix.android.guide.helper.FooterHelper.adaptHome(this, aView);
        footerView = aView;
    }

    void initMap()
    {
		// Local copy used by the first-fix callback; it is stored in the field at the end.
		final MapView aMapView = (MapView)findViewById(R.id.mapview);
		aMapView.setBuiltInZoomControls(true);
		aMapView.getController().setZoom(14);
        final MyLocationOverlay aMyLocationOverlay = new MyLocationOverlay(this,aMapView);
        aMapView.getOverlays().add(aMyLocationOverlay);
		aMyLocationOverlay.enableMyLocation();
		aMyLocationOverlay.enableCompass();
		// Runs once after the first fix; whichever animateTo comes later, this or showPoiLocation,
		// decides the final center.
		aMyLocationOverlay.runOnFirstFix(new Runnable() {
			@Override
			public void run() {
				aMapView.getController().animateTo(aMyLocationOverlay.getMyLocation());
			}
			
		});
		this.aMapView = aMapView;
		mMyLocation = aMyLocationOverlay;
		
		// The offline-map button is hidden when the map_type_offline string resource is "no".
		if(getString(R.string.map_type_offline).equals("no")) {
			ImageView download = (ImageView) findViewById(R.id.btn_offline_map);
			download.setVisibility(View.GONE);
		}
	}

	synchronized void initPois()
	{
		synchronized(Monitor)
		{
			if(showAll)
				mList = loadAllWithLocation(getResources());
			
			final MapView aMapView = (MapView)findViewById(R.id.mapview);
			Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker); 
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);
			aDefaultMarker.setBounds(0, 0, aDefaultMarker.getIntrinsicWidth(), aDefaultMarker.getIntrinsicHeight());
			// One list per content entry, index-aligned with getContents().
			List<TravelItem>[] aPois=new List[mPoiContent.getContents().length];
			String[] aAroundResources = mPoiContent.getContents();
			for (int y=0;y<mPoiContent.getContents().length;y++)
			{
				String aAroundResource = aAroundResources[y];
				// Every entry must contain "%"; the part before it is the resource name, for
				// example "hotels%pin.png" gives "hotels".
				final String aResourceName = aAroundResources[y].substring(0,aAroundResource.indexOf("%"));
				aPois[y]= new ArrayList<TravelItem>();
				for (TravelItem aTravelItem : mList)
				{
					// Items are matched by getFromForPinn, which loadAllWithLocation sets to this
					// same resource name.
					if (aTravelItem.getFromForPinn().equals(aResourceName))
					{
						aPois[y].add(aTravelItem);
					}
				}
			}
			for (int y=0;y<mPoiContent.getContents().length;y++)
			{
				if ((aPois[y].size()>0))
				{
					// The pin drawable is named pinn_<resource>; for "hotels_de" with locale "de",
					// pinn_hotels_de is tried first, pinn_hotels second and the default marker last.
					int aIdentifier=getApplicationContext().getResources().getIdentifier("pinn_"+aPois[y].get(0).getFromForPinn(), "drawable", getPackageName());
					Log.d("LIB", "NearMe Pinn pinn_"+aPois[y].get(0).getFromForPinn() + " -> "+aIdentifier);
					if(aIdentifier==0){
						// fall back to the pin without the language suffix
						String locale = Locale.getDefault().getLanguage();
						aIdentifier = getApplicationContext().getResources().getIdentifier("pinn_"+aPois[y].get(0).getFromForPinn().replace("_"+locale, ""), "drawable", getPackageName());
					}
					if(aIdentifier==0) aIdentifier=R.drawable.marker;
					Drawable aMarker = getApplicationContext().getResources().getDrawable(aIdentifier); 
					aMarker.setDither(true);
					aMarker.setAlpha(200);
					PoiItemizedOverlay aPoiOverlay = new PoiItemizedOverlay(aMarker,aMapView, aPois[y]);
					// The balloon offset comes from the default marker's bounds, not from this
					// group's marker.
					aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getBounds().height());
					aMapView.getOverlays().add(aPoiOverlay);
					// Overwritten on each non-empty group, so the last such group is the one
					// centered on.
					mPoiLocation = aPoiOverlay;
				}
			}
		}
	}
	
	void showMyLocation()
	{
		GeoPoint aMyLocation = mMyLocation.getMyLocation();
		if (aMyLocation != null) {
			Log.d("Show my Location", "true");
			showPoint(aMyLocation);
		}
	}
	
	synchronized void showPoiLocation()
	{
		if ((mPoiLocation != null))
		{
			// Index 0 exists because overlays are only created for non-empty lists.
			OverlayItem aFirstPoi=mPoiLocation.getItem(0);
			if (aFirstPoi!=null)
			{
				GeoPoint aPoiLocation = aFirstPoi.getPoint();
				if (aPoiLocation != null) {
					showPoint(aPoiLocation);
				}
			}
		}		
	} 
	
	void showPoint(GeoPoint pGeoPoint) {
		final MapView aMapView = (MapView)findViewById(R.id.mapview);
		aMapView.getController().animateTo(pGeoPoint);
	}
	
	boolean isMyLocationAvailable() {
		return mMyLocation != null && mMyLocation.getMyLocation() != null;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
	    // Recenters on the user when a fix is already known; onResume, which follows a restart,
	    // does the same.
	    showMyLocation();
	}

	@Override
	protected void onResume() {
		// Turns back on the tracking that onPause switched off.
		if (mMyLocation!=null) mMyLocation.enableMyLocation();
		if (mMyLocation!=null) mMyLocation.enableCompass();
		super.onResume();
		
	    showMyLocation();
	}

	@Override
	protected void onPause() {
		if (mMyLocation!=null) mMyLocation.disableMyLocation();
		if (mMyLocation!=null) mMyLocation.disableCompass();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mMyLocation!=null) mMyLocation.disableMyLocation();
		LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// MyLocationOverlay acts as a LocationListener, so any updates still registered for it are
		// removed here.
		if (aLocationManager!=null) aLocationManager.removeUpdates(mMyLocation);
		super.onDestroy();
	}

	
	/**
	 * For each content entry, it takes the resource name before "%" and the icon name between "%"
	 * and the last "."; "hotels%pin.png" gives "hotels" and "pin". Entries whose resource id is 0
	 * are skipped. Only items with isAround set are kept, each tagged with its resource name for
	 * the pin grouping in initPois.
	 */
	private List<TravelItem> loadAllWithLocation(Resources pResources) {
		List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
		try {
			String[] aAroundResources = mPoiContent.getContents();
			for (int i=0; i<aAroundResources.length; i++) {
				// entries have the form <resource>%<icon>.<extension>
				String aAroundResource = aAroundResources[i];
				final String aResourceName = aAroundResources[i].substring(0,aAroundResource.indexOf("%"));
				final String aIconName = aAroundResources[i].substring(aAroundResource.indexOf("%")+1,aAroundResource.lastIndexOf("."));

				int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName ,getPackageName());
				if (aResourceId != 0) {
					TravelContent aTravelContent = TravelContentRepository.readContent(pResources,aResourceId,aIconName);
					List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
					for (TravelItem aTravelItem : aTravelItems) {
						if (aTravelItem.isAround()) { 
							aTravelItem.setFromForPinn(aResourceName);
							aLocationAwareItems.add(aTravelItem);
							}
					}
				}
				
			}
			
			
		}
		catch (Exception ex) {
			// Any exception stops loading, and the items collected before it are still returned.
			Log.e(getClass().getName(),"failed to load around resources",ex);
		}
		return aLocationAwareItems;
	}

	public void onOfflineClick (View v){
        Intent aIntent = new Intent(this, OfflineSettingsActivity.class);
        startActivity(aIntent);
	}
	
	public void onCenterClick (View v) {
		// Recenters on the first item of the last POI overlay.
		showPoiLocation();
	}
	
	public void onLocationCenterClick (View v) {
		// Shows a short error toast instead of moving the map when no fix is known yet.
		GeoPoint aMyLocation = mMyLocation.getMyLocation();
		if (aMyLocation != null) {
			Log.d("Show my Location", "true");
			showPoint(aMyLocation);
		} else {
			Toast.makeText(NearMeMapActivity.this, getString(R.string.error_location_occurred), Toast.LENGTH_SHORT).show();
		}
	}
	
}
