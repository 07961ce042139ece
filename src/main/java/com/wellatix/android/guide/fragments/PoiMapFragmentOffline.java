/*
 * Shows an offline vector map in a fragment, centers it on travel items and lets the user filter
 * which item groups are drawn. onCreate reads the TravelItem from the intent extras, and
 * onActivityCreated calls init. init builds the map view from a local map file, then posts work
 * back to the UI thread that loads located items into one marker overlay per content resource and
 * centers the map. The filter menu opens a single- or multi-choice dialog over sorts and
 * _selections; its OK button calls initRefresh, which drops the overlays and rebuilds them from
 * the stored selection. onResume and onPause switch location and compass updates, and onDestroy
 * releases the tile provider and overlays.
 */
package com.wellatix.android.guide.fragments;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellatix.android.guide.OfflineSettingsActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.dialogs.OfflineVectorMapsforgeSettingsActivity_Dialog;
import com.wellatix.android.guide.dialogs.TravelDetail_Dialog;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.map.offmaps.BalloonItemizedOverlay;
import com.wellatix.android.guide.map.offmaps.MapsforgeOSMTileSource;
import com.wellatix.android.guide.map.offmaps.PoiItemizedOverlay;
import com.wellatix.android.guide.map.offmaps.RoutePathOverlay;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.RoutePathRepository;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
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
 * Acts as its own dialog listener: the two-argument onClick handles single-choice picks and the OK
 * button, and the three-argument one receives multi-choice toggles.
 */
public class PoiMapFragmentOffline extends Fragment implements
		DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnClickListener {

	private static final int MENU_MYLOCATION = Menu.FIRST;

	private static final int MENU_POILOCATION = Menu.FIRST + 1;

	private MapView aMapView;

	protected ResourceProxy mResourceProxy;

	private MyLocationOverlay mMyLocation;

	/**
	 * The item passed in under the extra key "tlc.travelitem"; its contents name the resources
	 * whose items are drawn, and its first type decides single-select mode.
	 */
	private TravelItem mPoiContent;

	/**
	 * The most recently added POI overlay that holds at least one item; zoomToAll and
	 * showPoiLocation work on this overlay only.
	 */
	private MyPoiItemizedOverlay mPoiLocation;

	Bundle aBundle;

	Intent intent;

	PathOverlay aPathOverlay;

	private MenuItem menu_filter;

	/**
	 * True when the passed item's first type is "single"; the filter dialog then offers radio
	 * buttons, and only the first group starts out selected.
	 */
	boolean singleSelect = false;

	/**
	 * Filter labels, one per content resource that has an intro item, in resource order; the
	 * dialog shows these strings.
	 */
	Vector<String> sorts = new Vector<String>();

	/**
	 * Parallel to sorts: entry k says whether the group labelled sorts[k] is shown. It starts
	 * empty, so changeFilterIcon and the dialog see no groups until loadAllWithLocation has run.
	 */
	boolean[] _selections = new boolean[0]; // mit den Auswahlen

	/**
	 * Maps a filter position to its resource index: selectionMapping.get(k) is the index into the
	 * contents array for sorts[k].
	 */
	private Vector<Integer> selectionMapping = new Vector<Integer>();

	/**
	 * Lock shared by initRoute, initRouteRefresh, initPois and initPoisRefresh, which are also
	 * synchronized on the fragment itself.
	 */
	private Object Monitor = new Object();

	protected boolean isRouteDisplayed() {
		return false;
	}

	public void setaBundle(Bundle aBundle) {
		this.aBundle = aBundle;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	@Override
	public void onResume() {
		Log.d("PoiMapActivityOffline", "Offmap activity onResume");
		if (mMyLocation != null) {
			mMyLocation.enableMyLocation();
			mMyLocation.enableCompass();
		}

		super.onResume();
	}

	@Override
	public void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);
		setHasOptionsMenu(true);

		mResourceProxy = new DefaultResourceProxyImpl(getActivity()
				.getApplicationContext());
		Log.d("PoiMapActivityOffline", "Offmap activity onCreate");
		if (getString(R.string.hide_title).equals("yes"))
			getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);

		// An intent given through setIntent takes precedence over the hosting activity's intent.
		if (intent == null)
			intent = getActivity().getIntent();

		// The extras must carry a TravelItem under "tlc.travelitem"; without it mPoiContent is
		// null and the later calls on it fail.
		aBundle = intent.getExtras();
		mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");

		getActivity().setTitle(R.string.m_desc_maps);
		if (mPoiContent.getTypes() != null && mPoiContent.getTypes().length > 0 && mPoiContent.getTypes()[0] != null
				&& mPoiContent.getTypes()[0].equals("single")) {
			singleSelect = true;
		}
		Log.d("PoiMapActivityOffline", "Offmap activity onCreate-ende");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Keeps a reference to the filter item so changeFilterIcon can swap its icon later.
		inflater.inflate(R.menu.menu_poi_map, menu);
		menu_filter = menu.findItem(R.id.menu_filter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_map_settings) {

			Intent aIntent = new Intent(getActivity(),
					OfflineSettingsActivity.class);
			startActivity(aIntent);
		} else if (item.getItemId() == R.id.menu_filter) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.filter));

			String[] filterNames = sorts.toArray(new String[sorts.size()]);

			// A radio list can mark only one entry, so the first true entry in _selections is
			// pre-checked, or index 0 when none is true.
			if (singleSelect) {
				int checkedIndex = 0;
				for (int i = 0; i < _selections.length; i++) {
					if (_selections[i] == true) {
						checkedIndex = i;
						break;
					}
				}
				builder.setSingleChoiceItems(filterNames, checkedIndex, this);
			} else {
				// The multi-choice list is built directly from the _selections array, and OK
				// applies whatever _selections holds at that point.
				builder.setMultiChoiceItems(filterNames, _selections, this);
			}
			builder.setPositiveButton("OK", this);
			AlertDialog alert = builder.create();
			alert.show();
		} else if (item.getItemId() == R.id.menu_zoom_to_all) {
			zoomToAll();
		}
		// Every branch falls through to the superclass result, so no branch reports the item as
		// handled by itself.
		return super.onOptionsItemSelected(item);

	}

	/**
	 * The map setup looks up views through the activity, so it runs here, after onCreateView has
	 * inflated the layout and it is attached.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	public void onDestroy() {
		Log.d("PoiMapActivityOffline", "Offmap activity onDestroy");
		// Tile cache and provider are released first, while aMapView is still set; after the field
		// is cleared below, any later use of the map view fails.
		aMapView.getTileProvider().clearTileCache();
		Log.d("PoiMapActivityOffline", "Offmap activity onDestroy - clearTileCache");
		aMapView.getTileProvider().detach();
		if (aPathOverlay != null) {
			aPathOverlay.clearPath();
			aPathOverlay = null;
		}
		aMapView.getOverlays().clear();
		if (aOffmapSource != null) {
			aOffmapSource = null;
		}
		aMapView = null;
		System.gc();

		// Location updates are stopped after the map teardown; the null branch only logs.
		if (mMyLocation != null) {
			mMyLocation.disableCompass();
			mMyLocation.disableMyLocation();
			mMyLocation.disableFollowLocation();
		} else {
			Log.d("TOC", "mMyLocation is null");
		}

		super.onDestroy();
	}

	/**
	 * Stops GPS, compass and follow mode while the fragment is in the background; onResume turns
	 * on only location and compass again.
	 */
	public void onPause() {
		if (mMyLocation != null) {
			mMyLocation.disableMyLocation();
			mMyLocation.disableCompass();
			mMyLocation.disableFollowLocation();
		} else {
			Log.d("TOC", "mMyLocation is null");
		}
		super.onPause();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.map_main_off, container,
				false);
	}

	/**
	 * Builds the map synchronously, then hands POI loading to a thread whose only job is to post
	 * it back to the UI thread. initPois and showPoiLocation therefore run on the main thread
	 * after init has returned, with the progress indicator shown until they finish.
	 */
	void init() {
		Log.d("PoiMapActivityOffline", "Offmap activity init-start");
		getActivity().setProgressBarIndeterminateVisibility(true);
		this.initMap();
		Log.d("PoiMapActivityOffline", "Offmap activity init-start-thread");
		Thread thread = new Thread(new Runnable() {
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						PoiMapFragmentOffline.this.initPois();
						PoiMapFragmentOffline.this.showPoiLocation();
						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();

		Log.d("PoiMapActivityOffline", "Offmap activity init-ende");
	}

	/**
	 * Rebuilds the POI overlays after the filter dialog's OK. Only the location overlay is kept;
	 * every other overlay, including any route overlay, is removed and then POIs are reloaded
	 * without resetting the filter state.
	 */
	void initRefresh() {
		List<Overlay> overlays = aMapView.getOverlays();
		// Closes any open balloon before its overlay is dropped from the map.
		for (Overlay overlay : overlays) {
			if (overlay instanceof BalloonItemizedOverlay) {
				((BalloonItemizedOverlay) overlay).hideBalloon();
			}
		}
		aMapView.getOverlays().clear();
		aMapView.getOverlays().add(mMyLocation);

		// Needs menu_filter from onCreateOptionsMenu to be set already.
		changeFilterIcon();

		getActivity().setProgressBarIndeterminateVisibility(true);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						PoiMapFragmentOffline.this.initPoisRefresh();

						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();

	}

	private void changeFilterIcon() {
		// The icon reads "on" as soon as any group is unchecked; with every group checked, or with
		// no groups at all, it reads "off".
		boolean filter = false;
		for (int i = 0; i < _selections.length; i++) {
			if (!_selections[i]) {
				filter = true;
			}
		}

		if (filter) {
			menu_filter.setIcon(R.drawable.filter_on);
		} else {
			menu_filter.setIcon(R.drawable.filter_off);
		}
	}

	BitmapTileSourceBase aOffmapSource;

	private double bounds[] = { 1.694, 104.241, 1.032, 103.429 };

	/**
	 * Only isOffmap assigns maxZoom; the code in this class reads it nowhere else.
	 */
	private int maxZoom = 17;

	/**
	 * Lower zoom bound used by zoomToAll; isOffmap may replace it with the value read from
	 * content.
	 */
	private int minZoom = 11;

	/**
	 * Reads the full route as "latitude,longitude" strings and draws them as one path overlay.
	 * Each coordinate is scaled to microdegrees and truncated by the int cast, e.g. "1.3,103.8"
	 * becomes 1300000 and 103800000.
	 */
	synchronized void initRoute() {
		synchronized (Monitor) {
			String[] aPaths = RoutePathRepository.getFullRoute(getResources());
			final List<GeoPoint> aGeoPints = new ArrayList<GeoPoint>(10);
			aPathOverlay = new RoutePathOverlay(getResources().getColor(
					R.color.path_color), getActivity());
			for (int i = 0; i < aPaths.length; i++) {
				final String[] aPathArray = aPaths[i].split(",");

				GeoPoint aGeoPoint = new GeoPoint((int) (new Double(
						aPathArray[0]) * 1E6), (int) (new Double(aPathArray[1])
						* 1E6));

				aGeoPints.add(aGeoPoint);
				aPathOverlay.addPoint(aGeoPoint);
			}

			aMapView.getOverlays().add(aPathOverlay);
		}
	}

	/**
	 * Puts back the path overlay built by initRoute; it requires initRoute to have run, or a null
	 * overlay is added.
	 */
	synchronized void initRouteRefresh() {
		synchronized (Monitor) {

			aMapView.getOverlays().add(aPathOverlay);
		}
	}

	void initMap() {
		final LinearLayout rl = (LinearLayout) getActivity().findViewById(
				R.id.map_layout);
		// The map is created in code and appended to the layout's map_layout container, not
		// inflated from XML.
		final TmMapView mapView = new TmMapView(getActivity(), getClass().getName());

		ImageView bttn = null;
		bttn = (ImageView) getActivity().findViewById(R.id.btn_map_center);
		bttn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				zoomToAll();
			}

		});

		Log.d("PoiMapActivityOffline", "Offmap isOffline Tile Source MapsforgeOSMTileSource");
		// The map file is expected at <external storage>/<map_dir>/android_map_<content code>.map;
		// the tile source only receives the path here.
		File mapFile = new File(Environment.getExternalStorageDirectory() + "/"
				+ getString(R.string.map_dir) + "/android_map_"
				+ TravelContentRepository.getCode(getActivity()) + ".map");

		String offmap_textsize = TTG_App
				.loadProp(getActivity(), TTG_App.PROP_OFFMAP_TEXTSIZE);

		MapsforgeOSMTileSource tileSource = new MapsforgeOSMTileSource(
				"Wellatix-Mapsforge", offmap_textsize);
		tileSource.setMapFile(mapFile.getAbsolutePath());

		mapView.setTileSource(tileSource);

		ImageView bttnO = (ImageView) getActivity().findViewById(R.id.btn_online_map);
		// Both online/offline switch buttons are hidden because this view always uses the local
		// map file.
		bttnO.setVisibility(View.GONE);

		bttnO = (ImageView) getActivity().findViewById(R.id.btn_offline_map);
		bttnO.setVisibility(View.GONE);

		mapView.setBuiltInZoomControls(true);
		// The starting zoom of 10 lies below the default minZoom of 11, so the first zoomToAll
		// raises it to minZoom.
		mapView.getController().setZoom(10);
		mapView.setMultiTouchControls(true);
		mMyLocation = new MyLocationOverlay(getActivity(), mapView);
		mapView.getOverlays().add(mMyLocation);
		mMyLocation.enableMyLocation();
		mMyLocation.enableCompass();

		aMapView = mapView;

		rl
				.addView(mapView, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	}

	/**
	 * Loads the POI groups and adds one marker overlay per group that passes the filter. The load
	 * also rebuilds sorts, selectionMapping and _selections, so this first pass resets any earlier
	 * filter choice.
	 */
	synchronized void initPois() {
		synchronized (Monitor) {

			final Drawable aDefaultMarker = this.getResources().getDrawable(
					R.drawable.marker);
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);
			// aPois correspond to resources list
			List<TravelItem>[] aPois = loadAllWithLocation(getResources());

			// A group is drawn when there is a single group holding one item, when its resource
			// has no filter entry (indexOf is -1), or when its filter entry is checked. For
			// example, with contents a, b, c where only a and c have intro items, selectionMapping
			// is [0, 2]: b is always shown and c follows _selections[1].
			for (int i = 0; i < aPois.length; i++) {
				// if singleSleect there is no sort list only aPois.length == 1
				if ((aPois.length == 1 && aPois[0].size() == 1)
						|| selectionMapping == null
						|| selectionMapping.indexOf(new Integer(i)) == -1
						|| _selections[selectionMapping.indexOf(new Integer(i))]) {

					int aIdentifier = 0;
					// Marker lookup tries the icon name as given, then with "_" plus the device
					// language removed, then with "_de" removed, and finally the generic "marker"
					// drawable. getIdentifier returns 0 when no drawable has that name. With
					// language en, "pinn_hotels_en" falls back to "pinn_hotels".
					if (aPois[i].size() > 0
							&& aPois[i].get(0).getIcon() != null) {
						aIdentifier = getActivity().getApplicationContext()
								.getResources().getIdentifier(
										aPois[i].get(0).getIcon(), "drawable",
										getActivity().getPackageName());

						if (aIdentifier == 0) {
							String locale = Locale.getDefault().getLanguage();
							aIdentifier = getActivity()
									.getApplicationContext()
									.getResources()
									.getIdentifier(
											aPois[i].get(0).getIcon()
													.replace("_" + locale, ""),
											"drawable",
											getActivity().getPackageName());
						}
						if (aIdentifier == 0) {
							String locale = "de";
							aIdentifier = getActivity()
									.getApplicationContext()
									.getResources()
									.getIdentifier(
											aPois[i].get(0).getIcon()
													.replace("_" + locale, ""),
											"drawable",
											getActivity().getPackageName());
						}
					}

					if (aIdentifier == 0)
						aIdentifier = getActivity().getApplicationContext()
								.getResources().getIdentifier("marker",
										"drawable",
										getActivity().getPackageName());

					MyPoiItemizedOverlay aPoiOverlay = null;

					if (aIdentifier != 0) {
						final Drawable aMarker = getActivity()
								.getApplicationContext().getResources()
								.getDrawable(aIdentifier);

						aMarker.setDither(true);
						aMarker.setAlpha(200);
						aPoiOverlay = new MyPoiItemizedOverlay(getActivity(), aMarker, aMapView,
								aPois[i], mResourceProxy);
					} else {
						aPoiOverlay = new MyPoiItemizedOverlay(getActivity(), aDefaultMarker, aMapView,
								aPois[i], mResourceProxy);
					}

					// The balloon offset always uses the default marker's height, even when a
					// group-specific marker was chosen.
					aPoiOverlay.setBalloonBottomOffset(aDefaultMarker
							.getIntrinsicHeight());
					// Empty groups still get an overlay on the map, but they never become the
					// overlay that zoomToAll and showPoiLocation use.
					if (aPoiOverlay != null && aPoiOverlay.size() > 0)
						this.mPoiLocation = aPoiOverlay;

					aMapView.getOverlays().add(aPoiOverlay);
				}
			}
		}

	}

	/**
	 * Same overlay construction as initPois, but the load leaves sorts, selectionMapping and
	 * _selections untouched, so the user's filter choice decides which groups appear.
	 */
	synchronized void initPoisRefresh() {
		synchronized (Monitor) {

			final Drawable aDefaultMarker = this.getResources().getDrawable(
					R.drawable.marker);
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);
			// aPois correspond to resources list
			List<TravelItem>[] aPois = loadAllWithLocationRefresh(getResources());

			for (int i = 0; i < aPois.length; i++) {
				// selectionMapping and _selections stay empty until loadAllWithLocation builds them.
				// indexOf(i) gives the position in _selections for resource index i, or -1 when
				// the resource is unfiltered.
				if (
				selectionMapping.indexOf(new Integer(i)) == -1
						|| _selections[selectionMapping.indexOf(new Integer(i))]) {

					int aIdentifier = 0;
					// Unlike initPois, the icon is not checked for null, and there is no "_de"
					// fallback before the generic marker.
					if (aPois[i].size() > 0) {
						aIdentifier = getActivity().getApplicationContext()
								.getResources().getIdentifier(
										aPois[i].get(0).getIcon(), "drawable",
										getActivity().getPackageName());

						if (aIdentifier == 0) {
							String locale = Locale.getDefault().getLanguage();
							aIdentifier = getActivity()
									.getApplicationContext()
									.getResources()
									.getIdentifier(
											aPois[i].get(0).getIcon()
													.replace("_" + locale, ""),
											"drawable",
											getActivity().getPackageName());
						}
					}

					if (aIdentifier == 0)
						aIdentifier = getActivity().getApplicationContext()
								.getResources().getIdentifier("marker",
										"drawable",
										getActivity().getPackageName());

					MyPoiItemizedOverlay aPoiOverlay = null;

					if (aIdentifier != 0) {
						final Drawable aMarker = getActivity()
								.getApplicationContext().getResources()
								.getDrawable(aIdentifier);

						aMarker.setDither(true);
						aMarker.setAlpha(200);
						aPoiOverlay = new MyPoiItemizedOverlay(getActivity(), aMarker, aMapView,
								aPois[i], mResourceProxy);
					} else {
						aPoiOverlay = new MyPoiItemizedOverlay(getActivity(), aDefaultMarker, aMapView,
								aPois[i], mResourceProxy);
					}

					aPoiOverlay.setBalloonBottomOffset(aDefaultMarker
							.getIntrinsicHeight());
					if (aPoiOverlay != null && aPoiOverlay.size() > 0)
						this.mPoiLocation = aPoiOverlay;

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
		if (aMyLocation != null)
			showPoint(aMyLocation);
	}

	/**
	 * Chooses how to position the map. With no usable POI overlay it centers on the first item of
	 * the raw "lage" content; with several items in mPoiLocation it zooms to them all; with
	 * exactly one it centers on that item.
	 */
	synchronized void showPoiLocation() {
		if (mPoiLocation == null || mPoiLocation.size() == 0
				|| mPoiLocation.getItem(0).getPoint() == null) {
			Log.d("showPoiLocation", "showPoiLocation mPoiLocation is empty, use lage");
			TravelItem lageItem;
			try {
				lageItem = TravelContentRepository.readContent(getResources(),
							R.raw.lage,
							null).getTravelItems().get(0);
				final GeoPoint aGeoPoint = new GeoPoint((int) (lageItem.getLatitude() *  1E6),
						(int) (lageItem.getLongitude() * 1E6));
				
				showPoint(aGeoPoint);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		} else if (mPoiLocation.size() > 1) {
			zoomToAll();
		} else {
			final OverlayItem aFirstPoi = mPoiLocation.getItem(0);
			if (aFirstPoi != null) {
				final GeoPoint aPoiLocation = aFirstPoi.getPoint();
				if (aPoiLocation != null) {
					showPoint(aPoiLocation);
				}
			}
		}
	}

	/**
	 * The zoom passed on is never below minZoom. For example, at level 9 with minZoom 11, the
	 * value 11 is used. With no POI overlay there is nothing to zoom to.
	 */
	void zoomToAll() {
		Log.e("Wellatix","Offline zoomToAll vorher:" + aMapView.getZoomLevel() + " neu " + minZoom);
		if (mPoiLocation == null)
			return;
		if (aMapView.getZoomLevel() < minZoom) {
			mPoiLocation.zoomToAll(minZoom);
		} else {
			mPoiLocation.zoomToAll(aMapView.getZoomLevel());
		}
	}

	/**
	 * Moves the center only; the zoom level stays as it is.
	 */
	void showPoint(GeoPoint pGeoPoint) {
		Log.d("mapview", "mapview=null:" + (aMapView == null));
		Log.d("OfflineMaps", "Offmaps navigate to: " + pGeoPoint.getLatitudeE6() +" " + pGeoPoint.getLongitudeE6());
		
		Log.d("mapview", "mapview=null:" + (aMapView == null));
		aMapView.getController().setCenter(pGeoPoint);
	}

	/**
	 * Returns one list of located items per content resource, in the order of the contents array.
	 * It also rebuilds the filter state: multi-select checks every group, and single-select checks
	 * only the first. If the first content name resolves to no resource, or there are no contents,
	 * the passed item alone forms a single group, added only when it has a location.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocation(
			final Resources pResources) {
		try {
			if (mPoiContent.getContents() != null) {
				int aResId = SearchItems.getResourceIdentifier(getResources(), mPoiContent
						.getContents()[0], getActivity().getPackageName());
				if (aResId != 0) {
					final String[] aPoiResources = mPoiContent.getContents();

					final List<TravelItem>[] aLocationAwareItems = new List[aPoiResources.length];

					// Filter state is rebuilt from scratch on each call, so labels and mapping
					// never pile up across loads.
					sorts = new Vector<String>();
					selectionMapping = new Vector<Integer>();

					for (int i = 0; i < aPoiResources.length; i++) {
						final String aResourceName = aPoiResources[i];
						aLocationAwareItems[i] = Collections
								.synchronizedList(new ArrayList<TravelItem>());
						int aResourceId = SearchItems.getResourceIdentifier(
								pResources, aResourceName, getActivity()
										.getPackageName());
						if (aResourceId != 0) {
							// Items are read from "<resource name in lower case>.tlc"; a resource
							// whose identifier is 0 keeps an empty list, so array positions still
							// match content positions.
							final TravelContent aTravelContent = TravelContentRepository.readContent(
									getActivity().getApplicationContext(),
									aResourceName.toLowerCase() + ".tlc",
									null);
							final List<TravelItem> aTravelItems = Collections
									.synchronizedList(aTravelContent.getTravelItems());

							final TravelItem introItem = aTravelContent.getIntroItem();
							if (introItem != null) {
								// The label is the intro item's first type if it has any,
								// otherwise its headline.
								if (introItem.getTypes() != null && introItem.getTypes().length > 0) {
									sorts.add(introItem.getTypes()[0]);
								} else if (introItem.getHeadline() != null) {
									sorts.add(introItem.getHeadline());
								}

								selectionMapping.add(i);
							}

							for (final TravelItem aTravelItem : aTravelItems) {
								if (aTravelItem.hasLocation()) {

									// Every located item gets the icon name "pinn_<resource
									// name>", which initPois later resolves to a drawable.
									aTravelItem
											.setIcon("pinn_" + aResourceName);

									aLocationAwareItems[i].add(aTravelItem);
								}
							}
						}
					}

					_selections = new boolean[sorts.size()];
					for (int y = 0; y < _selections.length; y++) {
						if (!singleSelect) {
							_selections[y] = true;
						} else {
							if (y == 0)
								_selections[y] = true;
							else
								_selections[y] = false;
						}
					}

					return aLocationAwareItems;
				}
			}

			final List<TravelItem>[] aLocationAwareItems = new List[] { new ArrayList<TravelItem>() };
			if (mPoiContent.hasLocation()) {
				// Prefixes the item's current icon name with "pinn_" before it is drawn.
				mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());
				aLocationAwareItems[0].add(mPoiContent);
			}
			return aLocationAwareItems;
		} catch (Exception ex) {
			Log.e(this.getClass().getName(),
					"failed to load around resources", ex);
			return new List[] { new ArrayList<TravelItem>() };
		}

	}

	/**
	 * Reloads the same per-resource lists as loadAllWithLocation, but without the check on the
	 * first resource and without touching sorts, selectionMapping or _selections.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocationRefresh(
			final Resources pResources) {
		try {
			if (mPoiContent.getContents() != null) {

				final String[] aPoiResources = mPoiContent.getContents();

				final List<TravelItem>[] aLocationAwareItems = new List[aPoiResources.length];

				for (int i = 0; i < aPoiResources.length; i++) {
					final String aResourceName = aPoiResources[i];
					aLocationAwareItems[i] = Collections
							.synchronizedList(new ArrayList<TravelItem>());
					int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName,
							getActivity().getPackageName());
					if (aResourceId != 0) {
						final TravelContent aTravelContent = TravelContentRepository.readContent(
								getActivity().getApplicationContext(), aResourceName.toLowerCase() + ".tlc", null);
						final List<TravelItem> aTravelItems = Collections
								.synchronizedList(aTravelContent
										.getTravelItems());

						for (final TravelItem aTravelItem : aTravelItems) {
							if (aTravelItem.hasLocation()) {
								aTravelItem.setIcon("pinn_" + aResourceName);
								aLocationAwareItems[i].add(aTravelItem);
							}
						}
					}
				}

				return aLocationAwareItems;
			}
			final List<TravelItem>[] aLocationAwareItems = new List[] { new ArrayList<TravelItem>() };
			if (mPoiContent.hasLocation()) {
				mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());
				aLocationAwareItems[0].add(mPoiContent);
			}
			return aLocationAwareItems;
		} catch (Exception ex) {
			Log.e(this.getClass().getName(),
					"failed to load around resources", ex);
			return new List[] { new ArrayList<TravelItem>() };
		}

	}

	/**
	 * True only when the location overlay exists and already has a fix.
	 */
	boolean isMyLocationAvailable() {
		return mMyLocation != null && mMyLocation.getMyLocation() != null;
	}

	class MyPoiItemizedOverlay extends PoiItemizedOverlay {

		int in = 0;

		public MyPoiItemizedOverlay(Context context, Drawable defaultMarker,
				MapView mapView, List<TravelItem> pPois,
				ResourceProxy pResourceProxy) {
			super(context, defaultMarker, mapView, pPois, pResourceProxy);
		}

		@Override
		protected boolean onBalloonTap(int index) {
			Log.d("balloontap", "ballontab");
			final TravelItem aTravelItem = mPois.get(index);

			Intent aIntent = null;
			if (TabletHelper.isTablet(PoiMapFragmentOffline.this.getActivity()))
				aIntent = new Intent(PoiMapFragmentOffline.this.getActivity(), TravelDetail_Dialog.class);
			else
				try {
					aIntent = DisplayController.handle(PoiMapFragmentOffline.this.getActivity(),
							aTravelItem);
				} catch (Exception e) {
					e.printStackTrace();
				}

			if (aIntent != null) {
				aIntent.putExtra("tlc.travelitem", aTravelItem);
				aIntent.putExtra("tlc.title", aTravelItem.getCat());
				PoiMapFragmentOffline.this.getActivity().startActivity(aIntent);
			}

			return true;
		}
	}

	/**
	 * Index of the last radio entry picked in the filter dialog.
	 */
	private int singleChoiceChoosed;

	public void onClick(DialogInterface dialog, int which) {
		Log.d("which", " onclick " + which);
		// The OK button arrives as BUTTON_POSITIVE, which is negative; list picks arrive as their
		// index of 0 or more, and each pick clears all entries and checks only the chosen one.
		if (which != DialogInterface.BUTTON_POSITIVE) {
			// single choice item picked
			singleChoiceChoosed = which;

			for (int i = 0; i < _selections.length; i++) {
				_selections[i] = false;
			}

			_selections[singleChoiceChoosed] = true;

		} else {
			// OK button
			initRefresh();
		}

	}

	/**
	 * Toggles in the multi-choice list trigger no work here; initRefresh later reads the state
	 * from _selections.
	 */
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	}

	/**
	 * Only logs whether a fixed database file exists under the osmdroid folder.
	 */
	void checkFiles() {
		String fileName = "sing_test.sqlite";
		final File destinationFile = new File("/sdcard/osmdroid/" + fileName);
		if (destinationFile.exists()) {
			Log.e("checkFiles", "checkFiles sing_test.sqlite exists");
		} else {
			Log.e("checkFiles", "checkFiles sing_test.sqlite NOT exists");
		}
	}

	/**
	 * Reads zoom bounds from the "isOffmap" content. The item used is the last of the entries at
	 * index 1 or 2 that has a non-null type, else the first entry. Its contact data has the form
	 * "min#max", so "11#17" sets minZoom 11 and maxZoom 17. Returns false for missing content or
	 * any parse error, in which case minZoom may already have changed if only the second number
	 * failed.
	 */
	private boolean isOffmap() {
		TravelContent mTravelContent;

		try {

			mTravelContent = TravelContentRepository.readContent(getActivity(), "isOffmap");
			if (mTravelContent == null
					|| (mTravelContent.getTravelItems() == null || mTravelContent
							.getTravelItems().size() == 0))
				return false;

			TravelItem aPackageItem = mTravelContent.getTravelItems().get(0);

			if (mTravelContent.getTravelItems().size() > 1)
				if (mTravelContent.getTravelItems().get(1).getType() != null)
					aPackageItem = mTravelContent.getTravelItems().get(1);

			if (mTravelContent.getTravelItems().size() > 2)
				if (mTravelContent.getTravelItems().get(2).getType() != null)
					aPackageItem = mTravelContent.getTravelItems().get(2);

			if (aPackageItem != null) {
				String[] aZommLevels = aPackageItem.getContactData().split("#");
				minZoom = Integer.parseInt(aZommLevels[0]);
				maxZoom = Integer.parseInt(aZommLevels[1]);
				Log.d("PoiMapActivityOffline", "Offmap ZoomLevels: " + minZoom + "-"
						+ maxZoom);
			} else {
				Toast
						.makeText(getActivity(), R.string.error_occurred,
								Toast.LENGTH_LONG).show();
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();

		}

		return false;
	}

	/**
	 * Opens the offline vector map settings screen.
	 */
	public void onOnlineClick(View v) {
		Intent aIntent = new Intent(getActivity(),
				OfflineVectorMapsforgeSettingsActivity_Dialog.class);
		startActivity(aIntent);
	}

	/**
	 * Re-centers using the same rules as after loading: one item is centered, several are zoomed
	 * to, and none falls back to the default location.
	 */
	public void onCenterClick(View v) {
		showPoiLocation();
	}

	/**
	 * Has to be called before onCreate to matter, since onCreate replaces mPoiContent with the
	 * item from the intent extras.
	 */
	public void setmPoiContent(TravelItem mPoiContent) {
		this.mPoiContent = mPoiContent;
	}
}
