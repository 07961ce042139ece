/*
 * Shows travel points of interest on an online Google map inside a screen that also holds a list
 * fragment under id listview and a detail area under id detailview. The intent, given through
 * newInstance or setIntent before onCreate, names a content item whose content strings each point
 * to a resource. When the view exists, init loads the items flagged as around from each resource,
 * groups them by source, adds one marker per item and fits the camera to all of them. Markers and
 * items are matched by headline text, so clicking a marker or its info window finds the first item
 * with that headline to select it or open its detail view. The options menu must be built before
 * showPoint or the filter icon methods run, since they use its items.
 */
package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.dialogs.OfflineVectorMapsforgeSettingsActivity_Dialog;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Dieses Fragment beschreibt die Ansicht für die Online Karten des Techniken.
 * 
 */
public class AroundRadiusOnlineMapFragment extends SupportMapFragment {
	
	
	
	/**
	 * Content item from the intent; its getContents strings, each shaped as name%icon.ext, drive
	 * both loading and grouping.
	 */
	private TravelItem mPoiContent;
	/**
	 * One list per content string, in the same order; filled by initPOIs and read by the click
	 * listeners, the info window adapter and zoomToAll, so all of those need initPOIs to have run.
	 */
	List<TravelItem>[] aPois;
	/**
	 * Filled from the intent extras in onCreate when all is false, then replaced in initPOIs by
	 * every around item loaded from the resources.
	 */
	private List<TravelItem> mList;

	private GoogleMap mMap;
	/**
	 * When set before the map loads, zoomToAll ends by zooming to this item at level 14 and
	 * opening its info window.
	 */
	TravelItem itemToZoom;
	
	View footerView;
	Intent intent;
	
	/**
	 * Item last selected through a marker, showPoint or showBallon; the detail menu entry opens it
	 * and does nothing while it is null.
	 */
	TravelItem clickedItem;
	
	
	public void setItemToZoom(TravelItem itemToZoom) {
		this.itemToZoom = itemToZoom;
	}


	private MenuItem menu_detail;
	private MenuItem menu_filter;

	private Vector<String> sorts;

	private boolean singleSelect = false;
	private Vector<Integer> selectionMapping;

	private int maxToShow;
	boolean showAll = true;

	/**
	 * Every marker added by initPOIs, in insertion order; showPoint and showBallon search it by
	 * title.
	 */
	ArrayList<Marker> markers = new ArrayList<Marker>();
	boolean[] _selections;


	/**
	 * Erzeuge das MapFragment mit dem Intent
	 */
	public static AroundRadiusOnlineMapFragment newInstance(Intent aIntent, TravelItem clickedItem) {
		AroundRadiusOnlineMapFragment mapFragment = new AroundRadiusOnlineMapFragment();
		// The intent must be set here or through setIntent before onCreate, which reads its extras
		// without a null check.
		mapFragment.intent = aIntent;
		mapFragment.clickedItem = clickedItem;

		return mapFragment;
	}

	@Override
	public void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);
		setHasOptionsMenu(true);
		// Reads the extras tlc.travelitem, Anzahl, all and the keys List0 up to List(Anzahl-1);
		// for example Anzahl 3 reads List0, List1 and List2.
		Bundle aBundle = intent.getExtras();
		mPoiContent = ((TravelItem) aBundle.get("tlc.travelitem"));
		mList = new ArrayList<TravelItem>();
		maxToShow = aBundle.getInt("Anzahl");
		showAll = aBundle.getBoolean("all");
		if (!showAll) {
			for (int i = 0; i < maxToShow; i++) {
				mList.add((TravelItem) aBundle.get("List" + i));
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The map is loaded only once the view exists, since init looks up the fragment tagged
		// map.
		init();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_around, menu);
		menu.findItem(R.id.menu_map_settings).setIcon(getResources().getDrawable(R.drawable.navi_map_online));

		menu_detail = menu.findItem(R.id.menu_detailansicht);
		menu_detail.setVisible(false);
		menu_filter = menu.findItem(R.id.menu_filter);

		// The list fragment under listview is expected to be attached; its changeFilterIcon is
		// called only after menu_filter has been found.
		AroundRadiusList_Fragment frag = (AroundRadiusList_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
		frag.changeFilterIcon();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every branch falls through to the superclass result, so items handled here still return
		// whatever super returns.
		if (item.getItemId() == R.id.menu_map_settings) {
			Intent intent = new Intent(getActivity(), OfflineVectorMapsforgeSettingsActivity_Dialog.class);
			startActivity(intent);
		}

		// Filterung einschalten
		else if (item.getItemId() == R.id.menu_filter) {
			AroundRadiusList_Fragment listfragment = (AroundRadiusList_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
			listfragment.showFilterDialog();
		}
		// zur Detailansicht übergehen
		else if (item.getItemId() == R.id.menu_detailansicht) {
			if (clickedItem != null) {
				// lookupContext may return null when DisplayController fails, and that null is
				// handed to the detail fragment as is.
				TravelMenuDetailFragment detail = TravelMenuDetailFragment.newInstance(lookupContext(clickedItem), null, true);
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, detail).commit();
				((AroundRadiusList_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview)).isMapView = false;
			}
		}
		// Gesamte Karte anzeigen
		else if (item.getItemId() == R.id.menu_zoom_to_all) {
			// Re-fits the camera only when more than one POI is loaded.
			showPOILocation();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lade die Map und lege Settings fest
	 */
	private void init() {
		// Get a handle to the Map Fragment
		mMap = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentByTag("map")).getMap();
		
		// The worker thread only posts the loading back to the UI thread, so setBalloon, initMap,
		// initPOIs and the camera fit all run on the UI thread in that order after init returns,
		// with the spinner shown until they finish.
		getActivity().setProgressBarIndeterminateVisibility(true);
		Log.d("PoiMapActivityOffline", "Offmap activity init-start-thread");
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// setBalloon runs first, so the click listener set in initMap replaces the
						// empty one set there; a map holds one info window click listener at a
						// time.
						setBalloon();
						initMap();
						initPOIs();

						showPOILocation();

						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
		Log.d("PoiMapActivityOffline", "Offmap activity init-ende");
	}

	/**
	 * Lege die Ballonview fest
	 */
	private void setBalloon() {
		// Because getInfoWindow returns a view, it replaces the whole default window and
		// getInfoContents is not consulted.
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {

				View v = getActivity().getLayoutInflater().inflate(R.layout.balloon_map_overlay, null);

				TextView title = ((TextView) v.findViewById(R.id.balloon_item_title));
				TextView snippet = ((TextView) v.findViewById(R.id.balloon_item_snippet));
				ImageView view = (ImageView) v.findViewById(R.id.destImage);
				// Finds the first item in any group whose headline equals the marker title; with
				// no match the inflated layout is returned with its default text.
				outerloop: for (int j = 0; j < aPois.length; j++) {
					for (int i = 0; i < aPois[j].size(); i++) {
						if (aPois[j].get(i).getHeadline().equals(marker.getTitle())) {
							TravelItem item = aPois[j].get(i);

							Log.d("ballon", "Item: " + item.getIcon());
							Log.d("ballon", "Image: " + item.getImage());

							title.setText(aPois[j].get(i).getHeadline());
							snippet.setText(aPois[j].get(i).getCat());
							// The preview image is set only when the item names one.
							if (item.getImage() != null) setImageforInfoWindow(view, item);
							break outerloop;
						}
					}
				}

				return v;
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {

			}
		});
	}

	/**
	 * Initialisierung der Map. Setzt die UI-Einstellungen und die Listener.
	 */
	private void initMap() {

		// Activate my location
		mMap.setMyLocationEnabled(true);

		UiSettings uisettings = mMap.getUiSettings();

		uisettings.setCompassEnabled(true);
		uisettings.setZoomControlsEnabled(false);

		// Opens the detail view of the first item whose headline equals the marker title, then
		// tells the list fragment the map is no longer shown.
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				Log.d(getClass().getSimpleName(), "onInfoWindowClick");
				outerloop: for (int j = 0; j < aPois.length; j++) {
					for (int i = 0; i < aPois[j].size(); i++) {
						if (marker.getTitle().equals(aPois[j].get(i).getHeadline())) {
							TravelMenuDetailFragment detail = TravelMenuDetailFragment.newInstance(lookupContext(aPois[j].get(i)), null, true);
							getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, detail).commit();
							((AroundRadiusList_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview)).isMapView = false;
							break outerloop;
						}
					}
				}
			}
		});

		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
				marker.showInfoWindow();
				// menu_detail must already exist from onCreateOptionsMenu.
				menu_detail.setVisible(true);
				outerloop: for (int j = 0; j < aPois.length; j++) {
					for (int i = 0; i < aPois[j].size(); i++) {
						if (marker.getTitle().equals(aPois[j].get(i).getHeadline())) {
							clickedItem = aPois[j].get(i);
							AroundRadiusList_Fragment list = (AroundRadiusList_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
							// Clears the list selection so only the marker choice stays active.
							list.clearListSelections();
							break outerloop;
						}
					}
				}
				// Returning false keeps the map's default marker click handling, which also
				// centres the camera and opens the info window.
				return false;
			}
		});
	}

	/**
	 * Lade alle Koordinaten und lege fest das die überlay icons angezeigt werden
	 */
	private void initPOIs() {
		// The items are then grouped by the source name that loadAllWithLocation stored with
		// setFromForPinn.
		mList = loadAllWithLocation(getActivity().getResources());

		aPois = new List[mPoiContent.getContents().length];

		String[] aAroundResources = mPoiContent.getContents();
		for (int y = 0; y < mPoiContent.getContents().length; y++) {

			final String aAroundResource = aAroundResources[y];
			// The source name is the part before the first %; for example museum%icon.png gives
			// museum.
			final String aResourceName = aAroundResources[y].substring(0, aAroundResource.indexOf("%"));

			aPois[y] = new ArrayList<TravelItem>();
			for (final TravelItem aTravelItem : mList) {
				// An item lands in every group whose source name equals its own, so two content
				// strings with the same name give two equal groups and duplicate markers.
				if (aTravelItem.getFromForPinn().equals(aResourceName)) {
					aPois[y].add(aTravelItem);
				}
			}
		}

		for (int y = 0; y < mPoiContent.getContents().length; y++) {
			if (aPois[y].size() > 0) {

				// Find the suitable pinn
				if (getActivity().getApplicationContext().getResources().getIdentifier("pinn_" + aPois[y].get(0).getFromForPinn(), "drawable", getActivity().getPackageName()) == 0) {
					Log.e("VectorMaps", "pinn not found pinn_off_" + aPois[y].get(0).getFromForPinn());
				}

				for (int j = 0; j < aPois[y].size(); j++) {

					// An icon name with no matching drawable gives id 0 here, and the default marker is used.
					int aPinnId = getActivity().getResources().getIdentifier("pinn_" + aPois[y].get(j).getIcon(), "drawable", getActivity().getPackageName());
					BitmapDescriptor bd = aPinnId != 0 ? BitmapDescriptorFactory.fromResource(aPinnId) : BitmapDescriptorFactory.defaultMarker();

					// The marker title is the headline, the key that every later marker lookup
					// matches on.
					markers.add(mMap.addMarker(new MarkerOptions().position(new LatLng(aPois[y].get(j).getLatitude(), aPois[y].get(j).getLongitude())).title(aPois[y].get(j).getHeadline()).icon(bd)));
				}
			}
		}
	}

	/**
	 * Load all poi items
	 * 
	 * @param pResources
	 * @return
	 */
	private List<TravelItem> loadAllWithLocation(final Resources pResources) {
		final List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();

		try {

			String[] aAroundResources = mPoiContent.getContents();
			for (int i = 0; i < aAroundResources.length; i++) {

				final String aAroundResource = aAroundResources[i];
				final String aResourceName = aAroundResources[i].substring(0, aAroundResource.indexOf("%"));
				// The icon name lies between the first % and the last dot, so museum%icon.png
				// gives icon; it is passed to readContent along with the lower-cased name plus
				// .tlc.
				final String aIconName = aAroundResources[i].substring(aAroundResource.indexOf("%") + 1, aAroundResource.lastIndexOf("."));

				// Content strings whose name has no resource identifier are skipped.
				final int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getActivity().getPackageName());
				if (aResourceId != 0) {

					final TravelContent aTravelContent = TravelContentRepository.readContent(getActivity().getApplicationContext(), aResourceName.toLowerCase() + ".tlc", aIconName);
					final List<TravelItem> aTravelItems = aTravelContent.getTravelItems();

					for (final TravelItem aTravelItem : aTravelItems) {

						// Only items marked around are kept, each tagged with its source name for
						// grouping in initPOIs.
						if (aTravelItem.isAround()) {
							aTravelItem.setFromForPinn(aResourceName);
							aLocationAwareItems.add(aTravelItem);
						}
					}
				}
			}
		} catch (final Exception ex) {
			// Any failure, such as a content string without % or a dot making substring throw,
			// ends the loop; items loaded before it are still returned.
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}

		return aLocationAwareItems;
	}

	/**
	 * Show the view based on the visibles items
	 */
	private void showPOILocation() {

		// The items of all groups are counted together.
		if (aPois.length != 0) // In case there are no POI
		{
			// Counts items across all groups; for example group sizes 1 and 0 give 1 and the
			// camera stays put, while sizes 1 and 1 give 2 and the camera fits both.
			int aCount = 0;
			for (List<TravelItem> aGroup : aPois) {
				aCount += aGroup.size();
			}
			// If we have more than one POI, then we will show all the POI
			if (aCount > 1) {
				zoomToAll();
			}
		}
	}

	private void zoomToAll() {

		// The bounds start at opposite extremes so the first item sets all four; negated
		// Double.MAX_VALUE is the lowest finite double.
		Double minLatitude = Double.MAX_VALUE;
		Double maxLatitude = -Double.MAX_VALUE;
		Double minLongitude = Double.MAX_VALUE;
		Double maxLongitude = -Double.MAX_VALUE;

		for (int j = 0; j < aPois.length; j++) {
			for (int i = 0; i < aPois[j].size(); i++) {
				minLatitude = Math.min(minLatitude, aPois[j].get(i).getLatitude());
				minLongitude = Math.min(minLongitude, aPois[j].get(i).getLongitude());
				maxLatitude = Math.max(maxLatitude, aPois[j].get(i).getLatitude());
				maxLongitude = Math.max(maxLongitude, aPois[j].get(i).getLongitude());
			}
		}
		// The box spans the minimum and maximum coordinates with 50 pixels of padding and is
		// animated over 1500 ms.
		CameraUpdate camUpdate = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(minLatitude, minLongitude), new LatLng(maxLatitude, maxLongitude)), 50);

		mMap.animateCamera(camUpdate, 1500, null);

		// A preset item then gets zoom level 14 and its info window; showBallon zooms to 14 a
		// second time.
		if (itemToZoom != null) {
			showPoint(itemToZoom, 14);
			showBallon(itemToZoom);
		}

	}

	/**
	 * Zeige den Punkt des Items an
	 * 
	 * @param item
	 */
	public void showPoint(TravelItem item, int zoom) {
		// menu_detail needs the options menu to have been created first, even when the map is
		// still null.
		menu_detail.setVisible(true);
		if (mMap != null) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(item.getLatitude(), item.getLongitude()), zoom));
		}
	}

	/**
	 * Setzte den Intent, welcher die Daten enthält
	 * 
	 * @param aIntent
	 */
	public void setIntent(Intent aIntent) {
		this.intent = aIntent;
	}

	/**
	 * Zooms to level 16; the loop has no break, so with several markers of the same title each
	 * opens its info window in turn and the last one stays shown.
	 */
	public void showPoint(TravelItem item) {
		if (mMap != null) {

			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(item.getLatitude(), item.getLongitude()), 16));
		}
		for (int i = 0; i < markers.size(); i++) {
			if (markers.get(i).getTitle().equals(item.getHeadline())) {
				markers.get(i).showInfoWindow();
				clickedItem=item;
				menu_detail.setVisible(true);
			}
		}
	}

	/**
	 * Stops at the first marker whose title matches; with no match the camera and clickedItem stay
	 * unchanged.
	 */
	public void showBallon(TravelItem clickedItem) {
		for (int i = 0; i < markers.size(); i++) {
			if (markers.get(i).getTitle().equals(clickedItem.getHeadline())) {
				markers.get(i).showInfoWindow();
				showPoint(clickedItem, 14);
				this.clickedItem = clickedItem;
				break;
			}
		}
	}

	/**
	 * Lade die Detailansicht des entsprechenden Item
	 * 
	 * @param pTravelItem
	 * @return
	 */
	protected synchronized Intent lookupContext(final TravelItem pTravelItem) {
		// Returns the intent from DisplayController, or null when it throws; the exception is only
		// logged.
		Intent aIntent = null;

		if (aIntent == null) {
			try {
				Log.d("package name", getActivity().getPackageName());
				aIntent = DisplayController.handle(getActivity(), getActivity().getApplicationContext(), pTravelItem);
			} catch (final Exception ex) {
				Log.e(StartActivity.class.getName(), "failed to show load travelitem context", ex);
			}
		}

		return aIntent;
	}

	/**
	 * Lege für das ImageView des Ballons das passende Vorschaubild fest
	 * 
	 * @param imageview
	 * @param item
	 */
	private void setImageforInfoWindow(ImageView imageview, TravelItem item) {

		// A drawable whose name matches the image gives a nonzero id, and the file reads below are
		// then skipped.
		int aIdentifier = getResources().getIdentifier(item.getImage(), "drawable", getActivity().getPackageName());
		Log.d("res-Id", " " + aIdentifier);
		if (aIdentifier == 0) {
			String currentContentCode = TTG_App.loadProp(getActivity(), TTG_App.PROP_CONTENTCODE);
			// The first path is the content code folder plus the image name and .jpg, under the
			// app files directory.
			final String pFileNameNew = currentContentCode + "/" + item.getImage() + ".jpg";

			/**
			 * Read the picture from Filesystem
			 */

			try {

				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				Log.e("DEVLOG", getActivity().getFilesDir().getAbsolutePath());
				// decodeFile returns null for a missing or unreadable file, so setDensity throws
				// and control moves to the fallback; density 160 is the medium baseline used for
				// scaling.
				Bitmap bMap = BitmapFactory.decodeFile(new File(getActivity().getFilesDir(), pFileNameNew).getAbsolutePath(), opt);
				bMap.setDensity(160);
				imageview.setImageBitmap(bMap);

			} catch (Exception e) {
				Log.d("Error", e.toString());
				Log.d("File I/O", "File " + item.getImage() + ".jpg not found trying to download the file");

				try {

					TravelItem item1 = TravelContentRepository.readContent(getResources(), R.raw.main, null).getTravelItems().get(0);
				} catch (Exception e1) {
					Log.d("Read Main Error", "Unable to read main.tlc");

				}

				try {

					// Fallback reads image.jpg straight from the files directory at inSampleSize
					// 2, which halves width and height and keeps a quarter of the pixels.
					InputStream aInputStream = getActivity().openFileInput(item.getImage() + ".jpg");
					BufferedInputStream buf = new BufferedInputStream(aInputStream);
					try {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inSampleSize = 2;
						Bitmap bMap = BitmapFactory.decodeStream(buf, null, opt);
						imageview.setImageBitmap(bMap);
					} finally {
						// The stream is closed in finally even when decoding throws.
						buf.close();
					}

				} catch (Exception e1) {
					Log.d("Error", e1.toString());
					Log.d("File I/O", "File " + item.getImage() + ".jpg not found trying to download the file");
				}

			}
		}
		// The tag min is set on every image view, whether or not an image was loaded.
		imageview.setTag("min");
		imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

	}

	void changeActionBarFilterIconON() {
		// Needs menu_filter from onCreateOptionsMenu, as does the OFF variant below.
		menu_filter.setIcon(getResources().getDrawable(R.drawable.filter_on));
	}

	void changeActionBarFilterIconOFF() {
		menu_filter.setIcon(getResources().getDrawable(R.drawable.filter_off));
	}
}
