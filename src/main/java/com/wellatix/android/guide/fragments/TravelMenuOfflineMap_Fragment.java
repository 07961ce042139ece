/*
 * Shows travel items as tappable markers on an osmdroid map inside a support fragment, drawn from
 * a local Mapsforge map file when the offline package is present. newInstance fills the content
 * fields, onCreate falls back to the activity intent, and onViewCreated calls init, which builds
 * the map, the marker overlays and the first viewport on the UI thread. A filter dialog edits
 * _selections, and its OK button rebuilds the overlays through initRefresh. Marker taps set
 * selectedItem and reveal the detail menu entry, which hands the item to whichever list fragment
 * sits in R.id.listview.
 */
package com.wellatix.android.guide.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.dialogs.OfflineVectorMapsforgeSettingsActivity_Dialog;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.map.offmaps.BalloonItemizedOverlay;
import com.wellatix.android.guide.map.offmaps.MapsforgeOSMTileSource;
import com.wellatix.android.guide.map.offmaps.PoiItemizedOverlay;
import com.wellatix.android.guide.map.offmaps.RoutePathOverlay;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.RoutePathRepository;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

/**
 * Serves as the click listener for the filter button and as both the single-choice and
 * multi-choice listener of the filter dialog, so the three onClick overloads share the filter
 * state below.
 */
public class TravelMenuOfflineMap_Fragment extends Fragment implements View.OnClickListener, DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnClickListener {
	private static final int MENU_MYLOCATION = Menu.FIRST;

	private static final int MENU_POILOCATION = Menu.FIRST + 1;

	/**
	 * Created by initMap and added to R.id.map_layout; every overlay and camera method works on
	 * it, so initMap must run before initPois, showPoiLocation, zoomToAll or showPoint.
	 */
	private MapView aMapView;

	BitmapTileSourceBase aOffmapSource;

	/**
	 * One list of located items per content resource, and each list becomes one marker overlay;
	 * setAPois can fill it before initPois runs, and a non-empty travelItemList replaces it with a
	 * single list.
	 */
	List<TravelItem>[] aPois;

	/**
	 * Built by initRoute from RoutePathRepository and re-added by initRouteRefresh; onDestroy
	 * clears its points.
	 */
	PathOverlay aPathOverlay;

	/**
	 * Created in initMap and kept as the only overlay that survives initRefresh; null until
	 * initMap has run, hence the null checks in the lifecycle methods.
	 */
	private MyLocationOverlay mMyLocation;

	/**
	 * The last non-empty marker overlay added; showPoiLocation and zoomToAll read only this
	 * overlay, not all of them.
	 */
	private MyPoiItemizedOverlay mPoiLocation;

	protected ResourceProxy mResourceProxy;

	private MenuItem menu_detail;

	/**
	 * One flag per filter label in sorts; position k belongs to the aPois index
	 * selectionMapping.get(k).
	 */
	boolean[] _selections;

	/**
	 * Filter labels shown in the dialog, filled by loadAllWithLocation from each resource's intro
	 * item.
	 */
	private Vector<String> sorts;

	/**
	 * Maps a filter position to the index of the content resource it belongs to, because resources
	 * without an intro item get no filter entry.
	 */
	private Vector<Integer> selectionMapping;

	/**
	 * True when the first type of mPoiContent is "single"; the filter dialog then offers one
	 * choice, and only the first filter starts selected.
	 */
	private boolean singleSelect = false;
	private int singleChoiceChoosed;

	/**
	 * Lock held while overlays or routes are built, in addition to the fragment lock taken by the
	 * synchronized methods.
	 */
	private Object Monitor = new Object();

	@Override
	public void onResume() {
		// Turns location and compass back on after onPause turned them off; before initMap has run
		// there is no overlay to enable.
		Log.d("PoiMapActivityOffline", "Offmap activity onResume");

		if (mMyLocation != null) {
			mMyLocation.enableMyLocation();
			mMyLocation.enableCompass();
		}
		
		super.onResume();
	}

	@Override
	public void onDestroy() {
		Log.d("PoiMapActivityOffline", "Offmap activity onDestroy");

		// The tile cache is cleared and the provider detached while aMapView is still set, because
		// the reference is dropped a few steps later.
		aMapView.getTileProvider().clearTileCache();
		Log.d("PoiMapActivityOffline", "Offmap activity onDestroy - clearTileCache");
		aMapView.getTileProvider().detach();

		if (aPathOverlay != null) {
			aPathOverlay.clearPath();
			aPathOverlay = null;
		}

		aMapView.getOverlays().clear();

		if (aOffmapSource != null)
			aOffmapSource = null;

		aMapView = null;

		System.gc();

		// Location updates are stopped even though the map view is gone, since the overlay object
		// is still held by this field.
		if(mMyLocation != null){
			mMyLocation.disableCompass();
			mMyLocation.disableMyLocation();
			mMyLocation.disableFollowLocation();
		}
		else {
			Log.d("TOC", "mMyLocation is null");
		}	    
		super.onDestroy();
	}


	@Override
	public void onPause() {
		if(mMyLocation != null){
			mMyLocation.disableMyLocation();
			mMyLocation.disableCompass();
			mMyLocation.disableFollowLocation();
		}
		else {
			Log.d("TOC", "mMyLocation is null");
		}		    
		super.onPause();
	}

	private TravelItem mPoiContent;
	private List<TravelItem> travelItemList;
	TravelItem itemToZoom;
	
	/**
	 * Stores the values in plain fields instead of an arguments Bundle; onCreate only falls back
	 * to the activity intent for mPoiContent.
	 */
	public static TravelMenuOfflineMap_Fragment newInstance (TravelItem pPoiContent, List<TravelItem> pTravelItemList, TravelItem pItemToZomm){
		TravelMenuOfflineMap_Fragment mapFragment = new TravelMenuOfflineMap_Fragment();
		mapFragment.mPoiContent = pPoiContent;
		mapFragment.travelItemList = pTravelItemList;
		mapFragment.itemToZoom = pItemToZomm;
		return mapFragment;
	}
	
	
	@Override
	public void onCreate(Bundle pIcicle) {
		setHasOptionsMenu(true);

		Bundle aBundle = getActivity().getIntent().getExtras();
		if(mPoiContent == null)
			mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");

		// Shared resource proxy passed to every marker overlay created by initPois and
		// initPoisRefresh.
		mResourceProxy = new DefaultResourceProxyImpl(getActivity().getApplicationContext());
		try {
			// A null content, an empty types array or any other exception is swallowed, so
			// singleSelect stays false in those cases.
			if (mPoiContent.getTypes() != null && mPoiContent.getTypes()[0] != null && mPoiContent.getTypes()[0].equals("single"))
				singleSelect = true;
		}
		catch (Exception e) {

		}
		Log.d("PoiMapActivityOffline", "Offmap activity onCreate-ende");
		super.onCreate(pIcicle);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// init runs only here because initMap looks its views up through the activity, so the
		// fragment layout must already exist.
		init();
	}
    
	
    protected boolean isRouteDisplayed() {
        return false;
}
    
    
    /**
     * Keeps a reference to the detail entry so onTap can reveal it later; it starts hidden unless
     * an item to zoom to was given.
     */
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_mapfragment, menu);

		menu.findItem(R.id.menu_map_settings).setIcon(getResources().getDrawable(R.drawable.navi_map_offline));
    	menu_detail = menu.findItem(R.id.menu_detailansicht);

		if (itemToZoom == null)
			menu_detail.setVisible(false);
	}

    @Override
	public boolean onOptionsItemSelected(final MenuItem item) {
    	boolean handled = false;
    	if (item.getItemId() == R.id.menu_detailansicht) {
    		if (selectedItem != null) {
    			TravelMenuList_Fragment listfrag;
    			try {
    				// The fragment in R.id.listview is cast to four list types in turn, each
    				// failure moving on to the next; the first step catches only
    				// ClassCastException, the later ones any exception.
    				listfrag = (TravelMenuList_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
	                listfrag.showDetail(selectedItem);
    			} catch (ClassCastException e){
    				try {
    					MyGuideListFragment listfrag2 = (MyGuideListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
    	                listfrag2.showDetail(selectedItem);
    				} catch (Exception e2){
    					try {
    					Watchlist_Fragment listfrag3 = (Watchlist_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
    	                listfrag3.showDetail(selectedItem);
    					} catch (Exception e3){
    						SearchResultList listfrag4 = (SearchResultList) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
        	                listfrag4.showDetail(selectedItem);
    					}
    				}
    			}
    			handled = true;
			}
    	}
    	else if (item.getItemId() == R.id.menu_map_settings) {
    		// Opens the offline map settings dialog activity.
    		Intent intent = new Intent(getActivity(), OfflineVectorMapsforgeSettingsActivity_Dialog.class);
			getActivity().startActivity(intent);
    	}
    	else if (item.getItemId() == R.id.menu_zoom_to_all) {
    		zoomToAll();
    	}
    	return handled;
	}
    
    @Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.map_main_off, container, false);
	}
    

	/**
	 * maxZoom is overwritten by isOffmap from the package item; minZoom is the zoom floor passed
	 * to zoomToAll.
	 */
	private int maxZoom = 18;
	private int minZoom = 12;


	/**
	 * Starts a thread whose only work is to post back to the UI thread, so initMap, initPois and
	 * showPoiLocation all run there in this order: the map must exist before overlays are added,
	 * and mPoiLocation must be set before the first viewport is chosen.
	 */
	void init() {
		Log.d("PoiMapActivityOffline", "Offmap activity init-start");

		getActivity().setProgressBarIndeterminateVisibility(true);

		Log.d("PoiMapActivityOffline", "Offmap activity init-start-thread");

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initMap();

						initPois();

						showPoiLocation();


						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		t.start();

		Log.d("PoiMapActivityOffline", "Offmap activity init-ende");
	}

	/**
	 * Rebuilds the marker overlays after a filter change: open balloons are hidden, every overlay
	 * is removed (including any route), only the location overlay is put back, and initPoisRefresh
	 * adds the overlays for the selected filters.
	 */
	void initRefresh() {
		// Overlays entfernen bis auf MyLocationOverlay
		List<Overlay> overlays = aMapView.getOverlays();

		for (Overlay overlay : overlays) {
			// Balloons der BalloonItemizedOverlays ausblenden
			if (overlay instanceof BalloonItemizedOverlay) {
				BalloonItemizedOverlay itemizedOverlay = (BalloonItemizedOverlay) overlay;

				// Balloons are hidden before the overlays are removed, so no balloon view stays on
				// screen without its overlay.
				itemizedOverlay.hideBalloon();
			}
		}
		aMapView.getOverlays().clear();
		aMapView.getOverlays().add(mMyLocation);

		getActivity().setProgressBarIndeterminateVisibility(true);

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						initPoisRefresh();
						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		t.start();
	}

	/**
	 * Each route entry is "latitude,longitude" in degrees and becomes an integer microdegree
	 * point; for example "48.137,11.575" gives 48137000 and 11575000. All points go into one path
	 * overlay, which is then added on top of the current overlays.
	 */
	synchronized void initRoute() {
		synchronized (Monitor) {
			String[] aPaths = RoutePathRepository.getFullRoute(getResources());
			List<GeoPoint> aGeoPints = new ArrayList<GeoPoint>(10);

			aPathOverlay = new RoutePathOverlay(getResources().getColor(R.color.path_color), getActivity());

			for (int i = 0; i < aPaths.length; i++) {
				String[] aPathArray = aPaths[i].split(",");

				GeoPoint aGeoPoint = new GeoPoint((int) (new Double(aPathArray[0]) * 1E6), (int) (new Double(aPathArray[1]) * 1E6));

				aGeoPints.add(aGeoPoint);
				aPathOverlay.addPoint(aGeoPoint);
			}

			aMapView.getOverlays().add(aPathOverlay);
		}
	}

	/**
	 * Re-adds the path overlay built earlier by initRoute, which must have run first.
	 */
	synchronized void initRouteRefresh() {

		synchronized (Monitor) {

			aMapView.getOverlays().add(aPathOverlay);
		}
	}

	/**
	 * Creates the map view and wires the center button to zoomToAll. When isOffmap finds the
	 * package, tiles come from the file "android_map_<code>.map" in the map folder on external
	 * storage, the text size comes from a saved property, and the online and offline buttons are
	 * hidden. The view then starts at zoom 14 with the location overlay and is added to fill
	 * R.id.map_layout.
	 */
	void initMap() {

		LinearLayout rl = (LinearLayout) getActivity().findViewById(R.id.map_layout);

		MapView mapView = new TmMapView(getActivity(), this.getClass().getName());

		ImageView button_center = (ImageView) getActivity().findViewById(R.id.btn_map_center);
		button_center.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				zoomToAll();
			}});

		// isOffmap also sets maxZoom as a side effect; when it returns false the view keeps its
		// default tile source.
		if (isOffmap()) {
			Log.d("PoiMapActivityOffline", "Offmap isOffline Tile Source MapsforgeOSMTileSource");

			File mapFile = new File(Environment.getExternalStorageDirectory()+"/"+getString(R.string.map_dir)+ "/android_map_"+TravelContentRepository.getCode(getActivity())+".map");
			
			String offmap_textsize =TTG_App.loadProp(getActivity(), TTG_App.PROP_OFFMAP_TEXTSIZE);
			MapsforgeOSMTileSource tileSource = new MapsforgeOSMTileSource("Wellatix-Mapsforge", offmap_textsize);
			
			tileSource.setMapFile(mapFile.getAbsolutePath());
			mapView.setTileSource(tileSource);
			ImageView mapButton = (ImageView) getActivity().findViewById(R.id.btn_online_map);
			mapButton.setVisibility(View.GONE);
			ImageView mapButton2 = (ImageView) getActivity().findViewById(R.id.btn_offline_map);
			mapButton2.setVisibility(View.GONE);
		}

		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(14);
		mapView.setMultiTouchControls(true);
		
		mMyLocation = new MyLocationOverlay(getActivity(), mapView);
		mapView.getOverlays().add(mMyLocation);
		mMyLocation.enableMyLocation();
		mMyLocation.enableCompass();

		Log.d("Offmap activity", "initalize mapView");

		aMapView = mapView;
		
		rl.addView(mapView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@SuppressWarnings("unchecked")
	synchronized void initPois() {
		synchronized (Monitor) {
			Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);

			if(travelItemList != null && travelItemList.size()>0){
				aPois = new List[1];
				aPois[0] = new ArrayList<TravelItem>();
				for (TravelItem item : travelItemList) {
					aPois[0].add(item);
				}
			}

			if (aPois == null) {
				aPois = loadAllWithLocation(getActivity().getResources());
			}
			if ((getActivity() instanceof MyGuideListFragmentActivity)){
				try {
					TravelContent aTravelContent = TravelContentRepository.readContent(getActivity(), "user_data");

					// A failed read is only printed, leaving the previously loaded first list in
					// place.
					aPois[0] = aTravelContent.getGeoTravelItems();

				}catch (Exception e) {
					e.printStackTrace();

				}
			}

			for (int i = 0; i < aPois.length; i++) {
				int aIdentifier = 0;

				// With travelItemList set, every item gets its own overlay with drawable
				// "pinn_<icon>", and items whose drawable does not exist get no marker; the outer
				// loop only decides how often this runs.
				if(travelItemList != null){
					for(int j = 0;j<travelItemList.size();j++){
						// Icons "pinn_11" and "11" are renamed to "hotel" in the item itself, so
						// the lookup becomes "pinn_hotel".
						if (travelItemList.get(j).getIcon().equals("pinn_11") || travelItemList.get(j).getIcon().equals("11"))
							travelItemList.get(j).setIcon("hotel");
						
						aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("pinn_" + travelItemList.get(j).getIcon(),
								"drawable", getActivity().getPackageName());

						if (aIdentifier != 0){
							Drawable aMarker = getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);
							aMarker.setDither(true);
							aMarker.setAlpha(200);
							List<TravelItem> li = new ArrayList<TravelItem>();
							li.add(travelItemList.get(j));

							MyPoiItemizedOverlay poiOverlay = new MyPoiItemizedOverlay(getActivity(),
									aMarker, aMapView, li,
									mResourceProxy);

							if (poiOverlay != null && poiOverlay.size() > 0) {
								mPoiLocation = poiOverlay;
							}
							
							myPoiItemizedOverlays.add(poiOverlay);
							
							aMapView.getOverlays().add(poiOverlay);

						}
					}

				}
				else {
					// Without travelItemList the first item's icon picks the marker for the whole
					// list, tried in order as the icon, "pinn_" plus the icon, the icon without
					// "_de", the icon without "_en", then "marker". For icon "pinn_museum_de" that
					// is "pinn_museum_de", "pinn_pinn_museum_de", then "pinn_museum".
					if (aPois[i].size() > 0 && aPois[i].get(0).getIcon() != null) {
						aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon(), "drawable",
								getActivity().getPackageName());

					}
					if(aIdentifier == 0 && aPois[i].size() > 0){
						aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("pinn_" + aPois[i].get(0).getIcon(), "drawable",
								getActivity().getPackageName());
					}
					if (aIdentifier == 0 && aPois[i].size() > 0 && aPois[i].get(0).getIcon() != null) {
						aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon().replace("_de", ""), "drawable",
								getActivity().getPackageName());
					}
					if (aIdentifier == 0 && aPois[i].size() > 0 && aPois[i].get(0).getIcon() != null) {
						aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon().replace("_en", ""), "drawable",
								getActivity().getPackageName());
					}
					if (aIdentifier == 0) {
						aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("marker", "drawable",
								getActivity().getPackageName());
					}
					MyPoiItemizedOverlay aPoiOverlay;

					if (aIdentifier != 0) {
						Drawable aMarker = getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);
						aMarker.setDither(true);
						aMarker.setAlpha(200);

						aPoiOverlay = new MyPoiItemizedOverlay(getActivity(),
								aMarker, aMapView, aPois[i],
			                        mResourceProxy);
					}
					else {
						aPoiOverlay = new MyPoiItemizedOverlay(getActivity(),
								aDefaultMarker, aMapView, aPois[i],
			                        mResourceProxy);
					}

					// The balloon offset always uses the default marker's height, whatever marker
					// the overlay got.
					aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getIntrinsicHeight());

					if (aPoiOverlay != null && aPoiOverlay.size() > 0) {
						mPoiLocation = aPoiOverlay;
					}

					aMapView.getOverlays().add(aPoiOverlay);
					myPoiItemizedOverlays.add(aPoiOverlay);

				}

			}

		}
	}

	/**
	 * Reloads the item lists without touching the filter data, then adds an overlay for list i
	 * when no filter maps to i or its filter is selected. With selectionMapping [0,2] and
	 * _selections [true,false], lists 0 and 1 are shown and list 2 is left out. Requires that
	 * loadAllWithLocation already built selectionMapping and _selections.
	 */
	synchronized void initPoisRefresh() {
		synchronized (Monitor) {
			Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);

			List<TravelItem>[] aPois = loadAllWithLocationRefresh(getResources());

			for (int i = 0; i < aPois.length; i++) {
				if (selectionMapping.indexOf(i) == -1 || _selections[selectionMapping.indexOf(i)]) {
					int aIdentifier = 0;
					// The marker lookup here tries only the first item's icon and then "marker".
					if (aPois[i].size() > 0) {
						aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon(), "drawable",
								getActivity().getPackageName());

					}
					if (aIdentifier == 0) {
						aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("marker", "drawable",
								getActivity().getPackageName());
					}
					MyPoiItemizedOverlay aPoiOverlay;

					if (aIdentifier != 0) {
						Drawable aMarker = getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);
						aMarker.setDither(true);
						aMarker.setAlpha(200);
						aPoiOverlay = new MyPoiItemizedOverlay(getActivity(),
								aMarker, aMapView, aPois[i],
			                        mResourceProxy);
					}
					else {
						aPoiOverlay = new MyPoiItemizedOverlay(getActivity(),
								aDefaultMarker, aMapView, aPois[i],
			                        mResourceProxy);

					}

					aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getIntrinsicHeight());

					if (aPoiOverlay != null && aPoiOverlay.size() > 0) {
						mPoiLocation = aPoiOverlay;
					}

					aMapView.getOverlays().add(aPoiOverlay);
				}
			}

		}
	}

	/**
	 * Does nothing until the location overlay has a fix.
	 */
	void showMyLocation() {

		GeoPoint aMyLocation = mMyLocation.getMyLocation();
		if (aMyLocation != null) {
			showPoint(aMyLocation);
		}
	}

	/**
	 * Chooses the first viewport: with no usable marker overlay it centers on the first item of
	 * the raw resource lage, with more than one item in mPoiLocation it calls zoomToAll, and with
	 * exactly one item it pans to that item.
	 */
	synchronized void showPoiLocation() {

		if (mPoiLocation == null || mPoiLocation.size() == 0 || mPoiLocation.getItem(0).getPoint() == null) {
			Log.d("showPoiLocation", "showPoiLocation mPoiLocation is empty, use lage");
			try {

				TravelContent aContent = TravelContentRepository.readContent(getResources(), R.raw.lage, null);

				TravelItem aTravelItem = aContent.getTravelItems().get(0);

				// Degrees are converted to integer microdegrees by truncation, so 47.5 becomes
				// 47500000.
				GeoPoint aGeoPoint = new GeoPoint((int) (aTravelItem.getLatitude() * 1E6), (int) (aTravelItem.getLongitude() * 1E6));

				showPoint(aGeoPoint);

			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (mPoiLocation.size() > 1) {
			zoomToAll();
		}
		else {
			OverlayItem aFirstPoi = mPoiLocation.getItem(0);
			if (aFirstPoi != null) {
				GeoPoint aPoiLocation = aFirstPoi.getPoint();
				if (aPoiLocation != null) {
					showPoint(aPoiLocation);
				}
			}
		}
	}

	/**
	 * Fits the view to the items of mPoiLocation with zoom floor minZoom; a given itemToZoom then
	 * takes the center over and has its balloon opened.
	 */
	void zoomToAll() {
		if (mPoiLocation != null)
			mPoiLocation.zoomToAll(minZoom);
		
		if(itemToZoom != null){
			showPoint(new GeoPoint(itemToZoom.getLatitude(), itemToZoom.getLongitude()));
			showBallon(itemToZoom);
		}
	}

	/**
	 * Pans with animation to the point and leaves the zoom level unchanged.
	 */
	public void showPoint(final GeoPoint pGeoPoint) {
		Log.d("OfflineMaps", "Offmaps navigate to: " + pGeoPoint.getLatitudeE6() + " " + pGeoPoint.getLongitudeE6());
		aMapView.getController().animateTo(pGeoPoint);
	}
	/**
	 * Pans to the item and opens its balloon through the headline match in showBallon.
	 */
	public void showPoint(final TravelItem item) {
		aMapView.getController().animateTo(new GeoPoint(item.getLatitude(), item.getLongitude()));
		showBallon(item);
	}


	/**
	 * Loads one list per name in mPoiContent's contents, and keeps the filter labels and default
	 * selections in step with them. Any exception is logged and yields a single empty list.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocation(final Resources pResources) {
		List<TravelItem>[] aLocationAwareItems;

		try {
			Log.d("debug_map", "mPoiContent=null:"+(mPoiContent == null));
			if (mPoiContent.getContents() != null) {
				int aResId = SearchItems.getResourceIdentifier(getActivity().getResources(), mPoiContent.getContents()[0], this.getActivity()
			                                                                                               .getPackageName());

				// When the first name has no resource, a language suffix is tried: "_de" on German
				// devices, "_en" otherwise, so "sights" on a French device becomes "sights_en". On
				// success contents[0] is rewritten in place, and loadAllWithLocationRefresh later
				// sees the suffixed name; only the first name gets this treatment.
				if (aResId == 0) {
					String locale = java.util.Locale.getDefault().getLanguage();
					if (!locale.equals("de")){
						locale = "en";
					}

					aResId = SearchItems.getResourceIdentifier(getResources(), mPoiContent.getContents()[0] +"_"+locale, getActivity().getPackageName());
					if (aResId != 0){
						mPoiContent.getContents()[0] = mPoiContent.getContents()[0]+"_"+locale;
					}
				}

				if (aResId != 0) {
					String[] aPoiResources = mPoiContent.getContents();

					aLocationAwareItems = new List[aPoiResources.length];
					sorts = new Vector<String>();
					selectionMapping = new Vector<Integer>();


					for (int i = 0; i < aPoiResources.length; i++) {
						String aResourceName = aPoiResources[i];

						aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());

						int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getActivity().getPackageName());

						// Each resource is read from "<name in lower case>.tlc", and only items
						// with a location are kept, each given the icon "pinn_<name>"; a missing
						// resource leaves an empty list at index i so indexes stay aligned.
						if (aResourceId != 0) {
							TravelContent aTravelContent = TravelContentRepository.readContent(getActivity().getApplicationContext(), aResourceName.toLowerCase() + ".tlc", null);

							List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());

							TravelItem introItem = aTravelContent.getIntroItem();
							// An intro item adds a filter label from its first type, or else its
							// headline, and records i in selectionMapping.
							if (introItem != null){

								if (introItem.getTypes() != null && introItem.getTypes().length > 0){
									sorts.add(introItem.getTypes()[0]);
								}
								else if (introItem.getHeadline() != null)
									sorts.add(introItem.getHeadline());


								// map indexes
								selectionMapping.add(i);

							}

							for (TravelItem aTravelItem : aTravelItems) {
								if (aTravelItem.hasLocation()) {
									aTravelItem.setIcon("pinn_" + aResourceName);
									aLocationAwareItems[i].add(aTravelItem);
								}
							}
						}
					}
					// Multi-select starts with every filter on; single-select turns on only the
					// first, so three filters give [true,false,false].
					_selections = new boolean[sorts.size()];
					for(int y=0;y<_selections.length;y++){
						if(!singleSelect)
							_selections[y]=true;
						else{
							if (y==0)
								_selections[y]=true;
							else
								_selections[y]=false;
						}

					}

					return aLocationAwareItems;
				}
			}

			// When contents are null or the first name resolves to no resource, the map shows only
			// mPoiContent itself if it has a location, with "pinn_" put in front of its icon.
			aLocationAwareItems = new List[] {
				new ArrayList<TravelItem>()
			};

			if (mPoiContent.hasLocation()) {
				mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());
				aLocationAwareItems[0].add(mPoiContent);

				return aLocationAwareItems;
			}
		}
		catch (Exception ex) {
			Log.e(this.getClass().getName(), "failed to load around resources", ex);
		}

		aLocationAwareItems = new List[] {
			new ArrayList<TravelItem>()
		};
		
		return aLocationAwareItems;
	}

	/**
	 * Same loading as loadAllWithLocation, but without the language fallback or filter data, so
	 * indexes match the selectionMapping built earlier.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocationRefresh(final Resources pResources) {
		List<TravelItem>[] aLocationAwareItems;

		try {

			if (mPoiContent.getContents() != null) {
				String[] aPoiResources = mPoiContent.getContents();

				aLocationAwareItems = new List[aPoiResources.length];

				for (int i = 0; i < aPoiResources.length; i++) {
					String aResourceName = aPoiResources[i];

					aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());

					int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getActivity().getPackageName());

					if (aResourceId != 0) {
						TravelContent aTravelContent = TravelContentRepository.readContent(getActivity().getApplicationContext(), aResourceName.toLowerCase() + ".tlc", null);

						List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());

						for (TravelItem aTravelItem : aTravelItems) {
							if (aTravelItem.hasLocation()) {
								aTravelItem.setIcon("pinn_" + aResourceName);
								aLocationAwareItems[i].add(aTravelItem);
							}
						}
					}
				}

				return aLocationAwareItems;
			}

			aLocationAwareItems = new List[] {
				new ArrayList<TravelItem>()
			};
			
			if (mPoiContent.hasLocation()) {
				mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());
				aLocationAwareItems[0].add(mPoiContent);

				return aLocationAwareItems;
			}

		}
		catch (Exception ex) {
			Log.e(this.getClass().getName(), "failed to load around resources", ex);
		}

		aLocationAwareItems = new List[] {
			new ArrayList<TravelItem>()
		};
		
		return aLocationAwareItems;
	}
    boolean isMyLocationAvailable() {
        return mMyLocation != null && mMyLocation.getMyLocation() != null;
}

	/**
	 * Builds the filter dialog from sorts. Single-select checks the first selected index, or 0 if
	 * none is selected. Multi-select hands _selections to the dialog, which flips its entries in
	 * place as boxes are ticked, so the multi-choice callback has nothing to do.
	 */
	@Override
	public void onClick(View v) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
	    .setTitle(getString(R.string.filter));

		String[] filterNames = sorts.toArray(new String[sorts.size()]);
		if (singleSelect){
			int checkedIndex=0;
			for(int i=0;i<_selections.length;i++){
				if(_selections[i]){
					checkedIndex=i;
					break;
				}
			}
			
			builder.setSingleChoiceItems(filterNames, checkedIndex, this);
		}
		else
			builder.setMultiChoiceItems(filterNames, _selections, this);
		
	                    
	    // OK arrives in onClick(dialog, which) as BUTTON_POSITIVE and triggers initRefresh.
	    builder.setPositiveButton("OK", this);
	    AlertDialog alert = builder.create();
	    alert.show();
	}

	/**
	 * Makes the filter button visible with the icon "filter_on" in single-select mode and
	 * "filter_off" otherwise, and routes its clicks to onClick(View).
	 */
	private void initFilter(Activity pActivity, View pView) {
		
			View aFilterButton = pView.findViewById(R.id.button_filter);

			aFilterButton.setVisibility(View.VISIBLE);

			ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);

			int aIdentifier;
			if(singleSelect){
				aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("filter_on", "drawable",
						getActivity().getPackageName());
			}
			else
			aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("filter_off", "drawable",
					getActivity().getPackageName());

			aButton.setImageDrawable(getActivity().getApplicationContext().getResources().getDrawable(aIdentifier));
			aButton.setOnClickListener(this);

			aFilterButton.setOnClickListener(this);
		}

	 /**
	  * Shows "filter_on" when at least one filter is deselected and "filter_off" when all are on;
	  * [true,false] gives "filter_on".
	  */
	 private void changeFilterIcon(Activity pActivity, View pView) {
		boolean filter = false;
		for(int i=0;i<_selections.length;i++){

			if(!_selections[i])
				filter =true;
		}
			
		if(filter){
			View aFilterButton = pView.findViewById(R.id.button_filter);

			aFilterButton.setVisibility(View.VISIBLE);

			ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);

			int aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("filter_on", "drawable",
					getActivity().getPackageName());

			aButton.setImageDrawable(getActivity().getApplicationContext().getResources().getDrawable(aIdentifier));
		}
		else{
			View aFilterButton = pView.findViewById(R.id.button_filter);

			aFilterButton.setVisibility(View.VISIBLE);

			ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);

			int aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("filter_off", "drawable",
					getActivity().getPackageName());

			aButton.setImageDrawable(getActivity().getApplicationContext().getResources().getDrawable(aIdentifier));
		}
	}
	

	/**
	 * Marker overlay that shares its item list through getmPois and links taps to selectedItem,
	 * the detail menu entry and the list fragment.
	 */
	class MyPoiItemizedOverlay extends PoiItemizedOverlay {

		public MyPoiItemizedOverlay(Context context, Drawable defaultMarker, MapView mapView, List<TravelItem> pPois, ResourceProxy rproxy) {
			super(context, defaultMarker, mapView, pPois, rproxy);
		}

		public List<TravelItem> getmPois(){
			return mPois;
		}
		
		@Override
		protected boolean onBalloonTap(int index) {
			try{
			    TravelMenuList_Fragment list = (TravelMenuList_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
			    list.showDetail(mPois.get(index));
			} catch (ClassCastException e){
				try{
					MyGuideListFragment list = (MyGuideListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
					list.showDetail(mPois.get(index));
				} catch (Exception ex){
					try{
						Watchlist_Fragment list = (Watchlist_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
						list.showDetail(mPois.get(index));
					} catch (Exception ex2){
						SearchResultList list = (SearchResultList) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
						list.showDetail(mPois.get(index));
					}
				}
			}

			return true;
		}

		@Override
		public boolean onSingleTapUp(final MotionEvent event, final MapView mapView) {
			return super.onSingleTapUp(event, mapView);
		}
		
		@Override
		public boolean onTap(int index) {
			Log.d("debug_b2", "onTap "+index);
			selectedItem = mPois.get(index);
	    	menu_detail.setVisible(true);	
			try{
			    TravelMenuList_Fragment listfrag = (TravelMenuList_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
			    listfrag.clearListSelections();
			} catch (ClassCastException e){
				try{
				MyGuideListFragment listfrag2 = (MyGuideListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
				 listfrag2.clearListSelections();
				 
				} catch (Exception e2){
					try{
						Watchlist_Fragment listfrag3 = (Watchlist_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
	    			    listfrag3.clearListSelections();
	    			} catch (Exception e3){
	    				SearchResultList listfrag4 = (SearchResultList) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
		    			    listfrag4.clearListSelections();
	    			}
				}

			}
			return super.onTap(index);
		}
		
		/**
		 * Same as onTap without touching the list fragment; showBallon uses it when the selection
		 * comes from outside the map.
		 */
		public boolean onTapFromList(int index) {
			selectedItem = mPois.get(index);
			menu_detail.setVisible(true);
			return super.onTap(index);
		}
	}

	 /**
	  * Item last tapped on the map or picked through showBallon; the detail menu entry opens it.
	  */
	 TravelItem selectedItem;

	/**
	 * Overlays created by initPois, searched by showBallon.
	 */
	List<MyPoiItemizedOverlay> myPoiItemizedOverlays = new ArrayList<TravelMenuOfflineMap_Fragment.MyPoiItemizedOverlay>();
	
	
	/**
	 * Left empty: multi-choice state is written straight into _selections by the dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {

	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE){
			singleChoiceChoosed = which;
			
			for(int i=0;i<_selections.length;i++){
				_selections[i]=false;
			}
			
			_selections[singleChoiceChoosed]=true;
		}else{
			initRefresh();
		}	
	}

	/**
	 * Logs at error level whether the named file exists in the osmdroid folder on the SD card, in
	 * both cases.
	 */
	void checkFiles() {
		String fileName = "sing_test.sqlite";
		File destinationFile = new File("/sdcard/osmdroid/" + fileName);

		if (destinationFile.exists())
			Log.e("checkFiles", "checkFiles " + fileName + " exists");
		else
			Log.e("checkFiles", "checkFiles " + fileName + " NOT exists");

	}
	
	/**
	 * Returns true when the "isOffmap" content has at least one item. The package item is item 0,
	 * replaced by item 1 and then item 2 when they exist with a type, and maxZoom is the second
	 * '#'-separated field of its contact data, so "x#17" gives 17. Any exception, such as a
	 * missing field or a failed parse, returns false.
	 */
	private boolean isOffmap() {

		boolean hasFullPackage = false;

		try {
			
			TravelContent mTravelContent = TravelContentRepository.readContent(getActivity(), "isOffmap");

			if (mTravelContent != null && mTravelContent.getTravelItems() != null
					&& mTravelContent.getTravelItems().size() != 0) {

				TravelItem aPackageItem = mTravelContent.getTravelItems().get(0);

				if (mTravelContent.getTravelItems().size() > 1 && mTravelContent.getTravelItems().get(1).getType() != null) {
					aPackageItem = mTravelContent.getTravelItems().get(1);
				}
				if (mTravelContent.getTravelItems().size() > 2 && mTravelContent.getTravelItems().get(2).getType() != null) {
					aPackageItem = mTravelContent.getTravelItems().get(2);
				}

				if (aPackageItem != null) {
					maxZoom = Integer.parseInt(aPackageItem.getContactData().split("#")[1]);
				}
				else {
					Toast.makeText(getActivity(), R.string.error_occurred, Toast.LENGTH_LONG).show();
				}
				hasFullPackage = true;
			}
			

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return hasFullPackage;
	}
	
	/**
	 * Opens the same settings dialog activity as onOfflineClick and the settings menu entry.
	 */
	public void onOnlineClick(View v) {
		Intent aIntent = new Intent(getActivity(), OfflineVectorMapsforgeSettingsActivity_Dialog.class);

		startActivity(aIntent);
	}

	public void onOfflineClick(View v) {
		Intent aIntent = new Intent(getActivity(), OfflineVectorMapsforgeSettingsActivity_Dialog.class);

		startActivity(aIntent);
	}
	
	/**
	 * Recenters with the same rules as the first viewport.
	 */
	public void onCenterClick(View v) {
		showPoiLocation();
	}

	/**
	 * Finds the item by headline equality in every overlay from initPois and taps each match, so
	 * with equal headlines the last match becomes selectedItem.
	 */
	public void showBallon(TravelItem item) {
		for(MyPoiItemizedOverlay overlay : myPoiItemizedOverlays){
			for(int i = 0;i<overlay.getmPois().size();i++){
				Log.d("TravelMenuOfflineMap", overlay.getmPois().get(i).getHeadline()+" - "+item.getHeadline());
				if(overlay.getmPois().get(i).getHeadline().equals(item.getHeadline()))
						overlay.onTapFromList(i);				
			}
		}


	}

	/**
	 * Lists set here before initPois runs are used instead of loading from content, unless
	 * travelItemList is non-empty.
	 */
	public void setAPois(List<TravelItem>[] aPois) {
		this.aPois = aPois;
	}
}
