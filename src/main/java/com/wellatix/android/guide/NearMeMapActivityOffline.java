/*
 * Shows an offline map centred on the places around one travel item, with one pin overlay per
 * content group of that item. onCreate reads the item and an optional preselected list from the
 * intent extras, then init builds the map view and afterwards fills the POI overlays and centres
 * the view. initMap must run before the POI, route and location methods, because they all use the
 * stored map view and zoom limits. Item grouping relies on the name that loadAllWithLocation
 * stores through setFromForPinn, which initPois later matches against each content entry's prefix
 * before "%".
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.map.offmaps.MapsforgeOSMTileSource;
import com.wellatix.android.guide.map.offmaps.PoiItemizedOverlay;
import com.wellatix.android.guide.map.offmaps.RoutePathOverlay;
import com.wellatix.android.guide.map.offmaps.TileSourceOff;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.RoutePathRepository;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

/**
 * Show map with surrounding POIs of current active POI.
 */
public class NearMeMapActivityOffline extends OpenStreetMapActivity 
{
	
	private static final int MENU_MYLOCATION = Menu.FIRST;

	private static final int MENU_POILOCATION = Menu.FIRST + 1;
	/**
	 * Created in initMap; enabled in onResume and disabled in onPause and onDestroy.
	 */
	private MyLocationOverlay mMyLocation;
	private MapView aMapView;
	private TravelItem mPoiContent;
	private List<TravelItem> mList;
	/**
	 * Holds only the last non-empty overlay that initPois adds, so centring and zoomToAll look
	 * only at that group's items.
	 */
	private PoiItemizedOverlay mPoiLocation;

	/**
	 * Lock object that initRoute, initRouteRefresh and initPois take while changing the overlay
	 * list.
	 */
	private Object Monitor = new Object();

    private int maxToShow;
    private Vector<String> sorts;
    private Vector<Integer> selectionMapping;
    boolean[] _selections;
	boolean showAll = true;
	
	
	PathOverlay aPathOverlay;
	View footerView;
	
	/**
	 * Used by isInBounds.
	 */
	private double [] bounds = {1.694, 104.241, 1.032, 103.429};

	
	/**
	 * Defaults that isOffmap replaces with the levels stored in the tile package, before the tile
	 * source is built from them.
	 */
	private int maxZoom = 17;
	private int minZoom = 11;
	/**
	 * initMap always sets this to true, so isInBounds always applies the bounds check.
	 */
	boolean isOffline = false;
	BitmapTileSourceBase aOffmapSource;	
	
	@Override
	public void onCreate(Bundle pIcicle) 
	{
		super.onCreate(pIcicle);
		
		if(getString(R.string.hide_title).equals("yes"))requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Bundle aBundle = getIntent().getExtras();
		// The travel item is required: initPois and loadAllWithLocation read its contents array
		// without a null check.
		mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");
		mList=new ArrayList<TravelItem>();
		
		maxToShow = aBundle.getInt("Anzahl");
		showAll = aBundle.getBoolean("all");
		
		Log.d("NearMe", "NearMe showAll "+showAll);
		// With showAll false, the caller passes maxToShow items under the keys "List0", "List1"
		// and so on; with showAll true, initPois replaces mList with every around item it loads.
		if(!showAll){
			for(int i=0;i<maxToShow;i++){
				mList.add((TravelItem) aBundle.get("List" + i));
			
				
				Log.d("NearMe", "NearMe item bekommen: "+mList.get(i).getHeadline());
			}
			
		}
		
		// Window features must be requested before init calls setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		if(getActionBar()!=null)
		{
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setTitle(R.string.m_desc_maps);
		
		init();

	}

	
	@Override
	public void onStart() 
	{
		super.onStart();

	}
	

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{

		// get MenuInflater (hint: use getMenuInflater() since you are in a
		// activity. Otherwise - for use in fragments or view - use inflater
		// passed to callback
		MenuInflater inflater = getMenuInflater();

		MenuActionsHelper.createMenu(this,menu,R.menu.actionbar);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean aRet;
		// Shared menu actions take precedence; only items they do not handle reach the home
		// handling below.
		if(MenuActionsHelper.onSelect(this,item)) 
			return true; 
		if (item.getItemId() == android.R.id.home) 
		{
		    // The start activity is rebuilt under this app's package: for a class a.b.Start, the
		    // substring from the last dot gives ".Start", and the intent then targets this package
		    // plus ".Start".
		    Intent aIntent = new Intent(this,MenuHelper.getStartActivity(this));
		    String classNameforIntent=aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
	    	aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    try
	    	{
		    	startActivity(aIntent);
            }
            catch (Exception ex)
            {
            	// If the rebuilt class cannot be started, the start activity class is tried
            	// directly; if that also fails, the package re-rooting is tried once more and any
            	// exception from that last attempt is not caught.
            	try
		    	{
	            	aIntent = new Intent(this,MenuHelper.getStartActivity(this));
	            	aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			startActivity(aIntent);
            	}
            	catch(Exception ex2)
            	{
            	    
            		classNameforIntent=aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
            	    Log.e("Package","classNameFor Intent: "+classNameforIntent);
            		aIntent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
        	    	aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	    	startActivity(aIntent);
            	}
            }
		} 
		// Reached for every item not taken by the menu helper, home included, so super also sees
		// the home selection.
		aRet = super.onOptionsItemSelected(item);
		
		return aRet;
	}
	
	
	void init()
	{

		setContentView(R.layout.map_main_off);
		initMap();
		//UI
		setProgressBarIndeterminateVisibility(true);
			
		// The thread only posts the work back to the UI thread, so initPois and the centring run
		// on the main thread after init has returned.
		Thread thread = new Thread(new Runnable() 
		{
			public void run() 
			{
				runOnUiThread( new Runnable() 
				{
					@Override
					public void run()
					{
						
						initPois();
						showPoiLocation();
						setProgressBarIndeterminateVisibility(false);
					}
				});

			}
		}, "Loading and calculate");
		thread.start();

	}
	
	/**
	 * Each route entry is "latitude,longitude" in degrees, turned into microdegrees; for example
	 * "1.3,103.8" gives the GeoPoint (1300000, 103800000). The same points are added to the path
	 * overlay, which is then added above the existing overlays.
	 */
	synchronized void initRoute()
	{
		synchronized (Monitor) 
		{
			
			String [] aPaths = RoutePathRepository.getFullRoute(getResources());

			List<GeoPoint> aGeoPints= new ArrayList<GeoPoint>(10);
			aPathOverlay = new RoutePathOverlay(getResources().getColor(R.color.path_color), NearMeMapActivityOffline.this);
			for(int i=0; i<aPaths.length;i++)
			{
				String [] aPathArray = aPaths[i].split(",");
				GeoPoint aGeoPoint = new GeoPoint((int) (new Double(aPathArray[0]).doubleValue() * 1E06), (int) (new Double(aPathArray[1]).doubleValue() * 1E06));
				aGeoPints.add(aGeoPoint);
				aPathOverlay.addPoint(aGeoPoint);
			
			}
			
			aMapView.getOverlays().add(aPathOverlay);
			
		}
	}

	/**
	 * Adds the path overlay from the last initRoute call again.
	 */
	synchronized void initRouteRefresh()
	{
		synchronized (Monitor) 
		{
			aMapView.getOverlays().add(aPathOverlay);
		}
	}


	void initFooter() 
	{
		View aView;
		ViewStub aViewStub=(ViewStub)findViewById(R.id.footer_stub);
		// The filter footer is used only when the first content entry maps to an existing
		// resource; a missing contents array or an unknown resource gets the plain text footer.
		if(mPoiContent.getContents()!=null)
		{
    		int aResId=SearchItems.getResourceIdentifier(getResources(),mPoiContent.getContents()[0],getPackageName());
    		if(aResId!=0)
    		{
    			aViewStub.setLayoutResource(R.layout.footer_map_filter);
    			aView=aViewStub.inflate();
    		}
    		else
    		{
    			aViewStub.setLayoutResource(R.layout.footer_text);
    			aView=aViewStub.inflate();
    		}
		}
		else
		{
			aViewStub.setLayoutResource(R.layout.footer_text);
			aView=aViewStub.inflate();
		}

       	TextView aTextView=(TextView)aView.findViewById(R.id.footer_text);
       	aTextView.setText(getTitle());
		com.wellatix.android.guide.helper.FooterHelper.adaptHome( this, aView );

		footerView = aView;
	}

	/**
	 * Reads the "isOffmap" content and takes the zoom range from a package item whose contact data
	 * is "min#max", such as "11#17", which sets minZoom to 11 and maxZoom to 17. Item 0 is the
	 * default, replaced by item 1 and then item 2 when those exist with a non-null type, so the
	 * last such item wins. It returns true for any non-empty content. On any exception, including
	 * a malformed range, it returns false and leaves the zoom fields as they were or partly set.
	 */
	private boolean isOffmap(){
		try
		{
			TravelContent mTravelContent = TravelContentRepository.readContent(NearMeMapActivityOffline.this, "isOffmap");
			TravelItem aPackageItem;
			boolean existsCheck;
			if(mTravelContent != null && mTravelContent.getTravelItems()!=null && mTravelContent.getTravelItems().size()!=0){
				aPackageItem = mTravelContent.getTravelItems().get(0);
				if (mTravelContent.getTravelItems().size() > 1 && mTravelContent.getTravelItems().get(1).getType() != null) {
					aPackageItem = mTravelContent.getTravelItems().get(1);
				}
				if (mTravelContent.getTravelItems().size() > 2 && mTravelContent.getTravelItems().get(2).getType() != null) {
					aPackageItem = mTravelContent.getTravelItems().get(2);
				}
	
				if (aPackageItem != null) 
				{
					
					String[] aZommLevels = aPackageItem.getContactData().split("#");
					minZoom = Integer.parseInt(aZommLevels[0]);
					maxZoom =  Integer.parseInt(aZommLevels[1]);
					
					Log.d("PoiMapActivityOffline", "Offmap ZoomLevels: "+minZoom+"-"+maxZoom);
				} 
				else
				{
					Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
				}
				existsCheck = true;
			}
			else
			{
				existsCheck = false;
			}
			return existsCheck;
		}
		catch (Exception aEx) 
		{
			aEx.printStackTrace();
		} 
		return false;
	}

	
	void initMap() {

        LinearLayout mapLayout = (LinearLayout) findViewById(R.id.map_layout);

        // Create map view
        TmMapView mapView = new TmMapView(this, getClass().getName());

        mapView.setBuiltInZoomControls(true);
        		
        isOffline = true;

	        // The tile package path is relative to the app's files directory and is prefixed by
	        // the stored content code.
	        String filename = TTG_App.loadProp(NearMeMapActivityOffline.this,TTG_App.PROP_CONTENTCODE)+ "/offmaps_tiles.tlc";

	        // Prefer downloaded tiles, otherwise fall back to the mapsforge map file
	        if (new File(getFilesDir(), filename).exists()) 
	        {
	        	// Must run before the tile source is built so that the source and the custom zoom
	        	// levels use the package's range instead of the defaults.
	        	isOffmap();
	        	aOffmapSource = new TileSourceOff("Mapnik", ResourceProxy.string.mapnik,minZoom, maxZoom, 256, ".png");
	        	mapView.setTileSource(aOffmapSource);
	        	mapView.setCustomZoomLevels(minZoom,maxZoom);
	        } 
	        else 
	        {  
				// The mapsforge file is looked up on external storage whether or not it exists;
				// its existence is only logged.
				File mapFile = new File(Environment.getExternalStorageDirectory()+"/"+getString(R.string.map_dir)+"/android_map_"+TravelContentRepository.getCode(this)+".map");
	
				Log.d("PoiMapActivityOffline", "Offline: mapFile " +mapFile.getAbsolutePath()+", "+mapFile.exists());
	
				String offmap_textsize = TTG_App.loadProp(this,TTG_App.PROP_OFFMAP_TEXTSIZE);
	
				MapsforgeOSMTileSource tileSource = new MapsforgeOSMTileSource("Wellatix-Mapsforge", offmap_textsize);
	        	tileSource.setMapFile(mapFile.getAbsolutePath());
	        	mapView.setTileSource(tileSource);
	        }

	        ImageView btn = (ImageView)findViewById(R.id.btn_online_map);
	        btn.setVisibility(View.GONE);

        mapView.setMultiTouchControls(true);

        mMyLocation = new MyLocationOverlay(this, mapView);
        mapView.getOverlays().add(mMyLocation);
        mMyLocation.enableMyLocation();
        mMyLocation.enableCompass();


        // Stored for every other method; initPois, showPoint and onDestroy all assume this is set.
        mOsmv = aMapView = mapView;

        // Finally add MapView to dedicated layout
        mapLayout.addView(mapView, new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));


	}

	synchronized void initPois()
	{
		synchronized (Monitor) 
		{
			// Loads the around items here when the caller passed none; otherwise the preselected
			// mList from onCreate is used.
			if(showAll){
				
				Log.d("RouteCheck", "NearMe show All loadAllWithLocation start");
				mList = loadAllWithLocation(getResources());
				Log.d("RouteCheck", "NearMe show All  loadAllWithLocation end");
			}
		
			Drawable aDefaultMarker= getResources().getDrawable(R.drawable.marker);
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);
			
			// One list per content entry; each entry's name before "%" must match the name stored
			// on the items, e.g. "sights%pin.png" collects the items tagged "sights". An entry
			// without "%" makes substring throw.
			List<TravelItem> [] aPois = new List[mPoiContent.getContents().length];
			String [] aAroundResources= mPoiContent.getContents();
			for(int i=0;i<mPoiContent.getContents().length;i++)
			{
			    String aAroundResource = aAroundResources[i];
			    String aResourceName = aAroundResources[i].substring(0,aAroundResource.indexOf("%"));
			    aPois[i]=new ArrayList<TravelItem>();
			    for (TravelItem aTravelItem : mList) 
			    {
			    	if(aTravelItem.getFromForPinn().equals(aResourceName))
					{
			    		aPois[i].add(aTravelItem);
					}
				}
			}
			for(int i=0;i<mPoiContent.getContents().length;i++)
			{
				if(aPois[i].size()>0)
			    {
				    // The pin drawable is named "pinn_" plus the group name; if none exists, the
				    // current language suffix is stripped, so with language "de" the name
				    // "sights_de" becomes "pinn_sights".
				    int aIdentifier=getApplicationContext().getResources().getIdentifier("pinn_"+aPois[i].get(0).getFromForPinn(),"drawable",getPackageName());
				    if(aIdentifier==0)
				    {
				    	String locale = java.util.Locale.getDefault().getLanguage();
				    			 
					    aIdentifier=getApplicationContext().getResources().getIdentifier("pinn_"+aPois[i].get(0).getFromForPinn().replace("_"+locale, ""),"drawable",getPackageName());
				    }
			    	if (aIdentifier==0){
			    		Log.e("VectorMaps","pinn not found pinn_off_"+aPois[i].get(0).getFromForPinn());
			    		aIdentifier=R.drawable.marker;
			    	}
			    	Drawable aMarker= getApplicationContext().getResources().getDrawable(aIdentifier);
					aMarker.setDither(true);
					aMarker.setAlpha(200);

					PoiItemizedOverlay aPoiOverlay = new PoiItemizedOverlay(this, aMarker,aMapView,aPois[i],mResourceProxy);
					// The balloon is offset by the default marker's height.
					aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getIntrinsicHeight());
					// Overwritten for each non-empty group, so the last group added is the one
					// that showPoiLocation uses.
					mPoiLocation = aPoiOverlay;
					
					aMapView.getOverlays().add(aPoiOverlay);
			    }
			}
			
		}

	}
	/**
	 * Centres on the device position when it is known and passes isInBounds; otherwise it falls
	 * back to the POI view.
	 */
	void showMyLocation()
	{
		Log.d("NearMeOffline", "Show my Location");
		GeoPoint aMyLocation = mMyLocation.getMyLocation();
		if(aMyLocation!=null && isInBounds(aMyLocation) )
		{
			Log.d("Show my Location", "Show my Location true");
			showPoint(aMyLocation);
		}

		else
		{
			Log.d("Show my Location", "Show my Location false");
			showPoiLocation();
		}
	}

	boolean isInBounds(GeoPoint geoPoint)
	{
		return !isOffline || (geoPoint.getLatitudeE6()/1E6<bounds[0] && geoPoint.getLatitudeE6()/1E6>bounds[2] && geoPoint.getLongitudeE6()/1E6<bounds[1] && geoPoint.getLongitudeE6()/1E6>bounds[3]);
	}
	
	/**
	 * With more than one item in the kept overlay it zooms to fit them all; with one item it pans
	 * to it. When no group had items, mPoiLocation stays null and nothing moves.
	 */
	synchronized void showPoiLocation()
	{
		if(mPoiLocation!=null)
		{
			if(mPoiLocation.size()>1)
			{
				zoomToAll();
			}
			else
			{
				OverlayItem aFirstPoi=mPoiLocation.getItem(0);
				if(aFirstPoi!=null) 
				{
					GeoPoint aPoiLocation = aFirstPoi.getPoint();
					if(aPoiLocation!=null)
					{
						showPoint(aPoiLocation);
					}
				}
			}
		}
	}

	void showPoint(GeoPoint pGeoPoint)
	{
		aMapView.getController().animateTo(pGeoPoint);
	}

	boolean isMyLocationAvailable()
	{
		return mMyLocation != null 
		&& mMyLocation.getMyLocation() != null;
	}



	@Override
	protected void onRestart() {
		super.onRestart();
		showMyLocation();
		
	}


	/**
	 * Location updates are re-enabled before the view is recentred, matching onPause, which
	 * disables them.
	 */
	@Override
	protected void onResume() 
	{
		if (mMyLocation != null) {
			this.mMyLocation.enableMyLocation();
			this.mMyLocation.enableCompass();
		}	
		
		
		super.onResume();
		showMyLocation();
    		
	}

	/**
	 * Entry format is "resource%icon.ext": for "sights%pin_sights.png" the resource is "sights"
	 * and the icon name is "pin_sights". Only items that report isAround are kept, each tagged
	 * with its resource name for grouping in initPois. Entries whose resource is not found are
	 * skipped. Any exception ends the loop and returns the items gathered so far.
	 */
	private List<TravelItem>loadAllWithLocation(Resources pResources) 
	    {
	    	List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
	    	try 
	    	{
	    	    String [] aAroundResources= mPoiContent.getContents();
	    	    for(int i=0;i<aAroundResources.length;i++)
	    	    {
	    	    	String aAroundResource = aAroundResources[i];
	    	    	String aResourceName = aAroundResources[i].substring(0,aAroundResource.indexOf("%"));
	    	    	String aIconName=aAroundResources[i].substring(aAroundResource.indexOf("%")+1,aAroundResource.lastIndexOf("."));
	        		int aResourceId = SearchItems.getResourceIdentifier(pResources,aResourceName,getPackageName());
	        		if(aResourceId!=0)
	        		{
	        			TravelContent aTravelContent = TravelContentRepository.readContent(pResources, aResourceId,aIconName);
	        			List<TravelItem> aTravelItems=aTravelContent.getTravelItems();
	        			for (TravelItem aTravelItem : aTravelItems) 
	        			{
	        				if(aTravelItem.isAround())
	        				{
	        					aTravelItem.setFromForPinn(aResourceName);
	        					aLocationAwareItems.add(aTravelItem);
	        				}
						}
	        			
	        		}
	            }
			}
	    	catch (Exception aEx) 
	    	{
	    		Log.e(getClass().getName(),"failed to load around resources",aEx);
					
			}
			return aLocationAwareItems;
		}
	
	void checkFiles(){
		String fileName = "sing_test.sqlite";
	    File destinationFile = new File("/sdcard/osmdroid/" + fileName );
	    if (destinationFile.exists()) 
	    {
	    	Log.e("checkFiles", "checkFiles " +fileName+ " exists");
	    }
	    else 
	    {
	    	Log.e("checkFiles", "checkFiles " +fileName+ " NOT exists");
	    }
	    
	}

	/**
	 * Uses the current zoom but never less than minZoom; at zoom 8 with minZoom 11 it calls
	 * zoomToAll(11).
	 */
	void zoomToAll()
	{
		if(aMapView.getZoomLevel() < minZoom){
			mPoiLocation.zoomToAll(minZoom);	
		}
		else{
			
			mPoiLocation.zoomToAll(aMapView.getZoomLevel());
		}
		
	}
	
    /**
     * The online and offline buttons both open the same settings screen.
     */
    public void onOnlineClick(View v)
    {
        Intent aIntent = new Intent(this, OfflineSettingsActivity.class);
        startActivity(aIntent);
    }
	
    public void onOfflineClick(View v)
    {
        Intent aIntent = new Intent(this, OfflineSettingsActivity.class);
        startActivity(aIntent);
    }

	public void onCenterClick(View v)
	{
		showPoiLocation();	
	}

    @Override
    protected void onDestroy() {
    	
    	Log.d("NearMeMapActivityOffline", "Offmap activity onDestroy");
    	// The tile cache is cleared and the provider detached while aMapView is still set, since
    	// the view is nulled a few lines below.
    	aMapView.getTileProvider().clearTileCache();
    	Log.d("NearMeActivityOffline", "Offmap activity onDestroy - clearTileCache");
    	
    	aMapView.getTileProvider().detach();
		if(aPathOverlay!=null){
    		aPathOverlay.clearPath();
    		aPathOverlay=null;
    	}
		aMapView.getOverlays().clear();

    	
    	if(aOffmapSource!=null){
    		aOffmapSource=null;
    	}
    	
    	aMapView=null;
    	
    	System.gc();
        
    	// Location and compass updates are stopped as well in onDestroy, in addition to onPause,
    	// before super.onDestroy runs.
    	if (mMyLocation != null)
    	{
    		mMyLocation.disableCompass();
    		mMyLocation.disableMyLocation();
    		mMyLocation.disableFollowLocation();
    	} 
    	else 
    	{
    		Log.d("TOC", "mMyLocation is null");
    	}
       
    	
    	super.onDestroy();
    }

    @Override
    protected void onPause() {
    	if (mMyLocation != null) {
			mMyLocation.disableMyLocation();
			mMyLocation.disableCompass();
			mMyLocation.disableFollowLocation();
		} else {
			Log.d("TOC", "mMyLocation is null");
		}
    	super.onPause();
    	
    }
}
