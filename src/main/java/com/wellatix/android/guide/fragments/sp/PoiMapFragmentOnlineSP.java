/*
 * Shows the positions of travel items on a Google map and lets the user filter them by content
 * group. onCreate reads the item to show from the launching Intent, and onViewCreated starts init,
 * which sets the info-window adapter, map settings and listeners, then loads the items and adds
 * one marker per located item. The loaders return one list per content resource; the first load
 * also builds the filter labels, the group mapping and the selection flags that the filter dialog
 * edits. Confirming the dialog clears the map and reloads the markers while keeping those flags.
 * Markers are tied back to their items only by comparing a marker's title with item headlines.
 */
package com.wellatix.android.guide.fragments.sp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import com.wellatix.android.guide.MyGuideNewActivity;
import com.wellatix.android.guide.OfflineSettingsActivity;
import com.wellatix.android.guide.R;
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
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Map View for the application component POI. For more details, see {@link TravelItem}.
 */
public class PoiMapFragmentOnlineSP extends SupportMapFragment implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnClickListener {

	/** GoogleMaps instance. */
	private GoogleMap mMap;

	/**
	 * One list of located items per entry of the item's contents, at the same index; replaced on
	 * every load and searched by the info-window code to find the item behind a marker.
	 */
	List<TravelItem> aPois[];
	/**
	 * The item passed in the Intent under tlc.travelitem; its contents name the resources to load,
	 * or it is shown itself when the first of them does not resolve.
	 */
	private TravelItem mPoiContent;
	Intent intent;
	Bundle aBundle;
	/**
	 * Filter labels shown in the dialog, one per loaded group whose intro item has a non-empty
	 * types array or a headline.
	 */
	Vector<String> sorts;
	/**
	 * Group indexes of aPois for the groups that have an intro item; the position of a group index
	 * here is the position of its flag in _selections. A group missing from this vector is never
	 * filtered out.
	 */
	private Vector<Integer> selectionMapping;
	/**
	 * Checked state for each filter label, built together with sorts on the first grouped load and
	 * handed directly to the dialog; it stays null until such a load has run.
	 */
	boolean[] _selections;
	/**
	 * Set in onCreate when the item's first type is single; the dialog then offers one choice and
	 * only one flag is true.
	 */
	boolean singleSelect = false;
	/**
	 * Markers currently on the map, used by zoomToAll for the bounds; cleared together with the
	 * map in initRefresh.
	 */
	ArrayList<Marker> markers = new ArrayList<Marker>();

	@Override
	public void onCreate(final Bundle pIcicle) {
		super.onCreate(pIcicle);

		setHasOptionsMenu(true);
		// The title bar is removed only when the string resource reads yes; requestWindowFeature
		// has to come before the activity's content is set.
		if (getString(R.string.hide_title).equals("yes")) {
			getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		// The Intent is taken from the host activity unless one was already set; its extras must
		// hold a TravelItem under tlc.travelitem, read into mPoiContent before any load.
		if (intent == null) {
			intent = getActivity().getIntent();
		}
		this.aBundle = this.intent.getExtras();
		this.mPoiContent = (TravelItem) this.aBundle.get("tlc.travelitem");

		getActivity().setTitle(R.string.m_desc_maps);

		// Each part of the check guards the next: a null or empty types array, or a null first
		// type, leaves singleSelect false.
		if(this.mPoiContent.getTypes() != null && this.mPoiContent.getTypes().length > 0 && this.mPoiContent.getTypes()[0] != null) {
			if(this.mPoiContent.getTypes()[0].equals("single")) {
				singleSelect = true;
			}
		}
	}

	/**
	 * Filter action from the inflated menu; changeFilterIcon switches its icon, so it has to be
	 * set before that runs.
	 */
	private MenuItem menu_filter;
	/**
	 * Last row index picked in the single-choice dialog.
	 */
	private int singleChoiceChoosed;

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_poi_map, menu);
		this.menu_filter = menu.findItem(R.id.menu_filter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if(item.getItemId() == R.id.menu_map_settings) {
			Intent aIntent = new Intent(getActivity(),OfflineSettingsActivity.class);
			startActivity(aIntent);
		} else if(item.getItemId() == R.id.menu_filter && _selections != null) {
			// The filter dialog opens only after a grouped load has created _selections; before
			// that, or when the item itself is shown, this menu entry does nothing here.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.filter));

			String[] filterNames = sorts.toArray(new String[sorts.size()]);

			if (singleSelect) {
				// The pre-checked row is the first true flag, or 0 if none; for example {false,
				// true, false} checks row 1.
				int checkedIndex = 0;
				for (int i = 0; i < _selections.length; i++) {
					if (_selections[i]) {
						checkedIndex = i;
						break;
					}
				}
				builder.setSingleChoiceItems(filterNames, checkedIndex, this);
			} else {
				// The dialog is given _selections itself, so the multi-choice callback below has
				// no body and the toggled states are read from that array after OK.
				builder.setMultiChoiceItems(filterNames, _selections, this);
			}
			// Both the OK button and single-choice rows call onClick(dialog, which), which tells
			// them apart by BUTTON_POSITIVE.
			builder.setPositiveButton("OK", this);
			AlertDialog alert = builder.create();
			alert.show();
		} else if(item.getItemId() == R.id.menu_zoom_to_all) {
			zoomToAll();
		}else if(item.getItemId() == R.id.action_bar_add_myguide) {

				try {
					Intent aIntent = new Intent(getActivity(),MyGuideNewActivity.class);
					startActivity(aIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		}
		// Handled items still return the superclass result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// init runs once the view exists, because it needs the map fragment from the layout.
		init();
	}

	private void init() {

		// The map comes from the fragment registered under R.id.mapview, looked up through the
		// activity's fragment manager.
		SupportMapFragment frag = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.mapview);
		mMap = frag.getMap();

		getActivity().setProgressBarIndeterminateVisibility(true);
		Log.d("PoiMapActivityOffline", "Offmap activity init-start-thread");
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// The worker thread only posts this block back to the UI thread, so loading,
				// marker creation and zoom all run on the main thread, in this order: setBalloon
				// before initMap, and initPOIs before showPOILocation so zoomToAll sees the new
				// markers.
				getActivity().runOnUiThread(new Runnable() {

					public void run() {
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

	private void initMap() {
		// Shows the device location layer and the compass; zoom buttons are hidden.
		mMap.setMyLocationEnabled(true);
		UiSettings uisettings = mMap.getUiSettings();
		uisettings.setCompassEnabled(true);
		uisettings.setZoomControlsEnabled(false);

		// Set after setBalloon's own info-window click listener, so this one replaces it.
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			public void onInfoWindowClick(Marker marker) {
				// The clicked marker is matched to an item by headline, scanning groups in order;
				// the loop stops at the first match, so with repeated headlines the first item
				// found is opened.
				for (int j = 0; j < aPois.length; j++) {
					for (int i = 0; i < aPois[j].size(); i++) {
						if (aPois[j].get(i).getHeadline().equals(marker.getTitle())) {
							TravelItem aTravelItem = aPois[j].get(i);
							try {
								// DisplayController picks the screen for the item; the headline is
								// added as tlc.title and any failure is only printed.
								Intent aIntent = DisplayController.handle(getActivity(),aTravelItem);
								aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
								getActivity().startActivity(aIntent);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return;
						}
					}
				}
			}
		});

		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			public boolean onMarkerClick(Marker marker) {
				mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
				marker.showInfoWindow();
				// Returning false lets the map's default handling run as well, which also centres
				// on the marker and opens its window.
				return false;
			}
		});
	}

	private void initPOIs() {
		int i, j;

		// Loading here also rebuilds sorts, selectionMapping and _selections from scratch.
		this.aPois = loadAllWithLocation(getResources());

		if (this.aPois != null) {
			for (i = 0; i < this.aPois.length; i++) {
				// A group is drawn when the load gave one group with one item, when no mapping
				// exists, when the group has no filter entry, or when its flag is set. Example:
				// mapping [0, 2] and flags {true, false} draw groups 0 and 1 and skip group 2.
				if((this.aPois.length == 1 && this.aPois[0].size() == 1) || this.selectionMapping == null || this.selectionMapping.indexOf(new Integer(i)) == -1 || this._selections[this.selectionMapping.indexOf(new Integer(i))]) {
					int aIdentifier = 0;
					if (this.aPois[i] != null && this.aPois[i].size() > 0 && this.aPois[i].get(0).getIcon() != null) {
						aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(this.aPois[i].get(0).getIcon(), "drawable",getActivity().getPackageName());
					}
					if (aIdentifier == 0) {
						aIdentifier = R.drawable.marker;
					}

					if (aIdentifier != 0) {
						Drawable aMarker = getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);
						aMarker.setDither(true);
						aMarker.setAlpha(200);
					}

					for (j = 0; j < this.aPois[i].size(); j++) {
						// The icon lookup for each item falls back twice: first to the group's
						// first icon with _ plus the device language removed, e.g. pinn_sights_de
						// becomes pinn_sights when the language is de, then to the drawable named
						// marker; a marker is added only when one of the three resolves.
						int resID = getActivity().getResources().getIdentifier(this.aPois[i].get(j).getIcon(), "drawable", getActivity().getPackageName());

						if (resID == 0) {
							String locale = Locale.getDefault().getLanguage();
							resID = getActivity().getApplicationContext().getResources().getIdentifier(this.aPois[i].get(0).getIcon().replace("_" + locale, ""), "drawable", getActivity().getPackageName());
						}

						if (resID == 0) {
							resID = getActivity().getResources().getIdentifier("marker", "drawable", getActivity().getPackageName());
						}

						if (resID != 0) {
							final BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(resID);
							// The headline becomes the marker title, which the info-window
							// listeners use to find the item again.
							this.markers.add(mMap.addMarker(new MarkerOptions().position(new LatLng(this.aPois[i].get(j).getLatitude(), this.aPois[i].get(j).getLongitude())).title(this.aPois[i].get(j).getHeadline()).icon(bd)));
						}
					}
				}
			}
		}
	}

	/**
	 * Returns one list per content name, at the same index, holding only items that have a
	 * location, each given the icon pinn_ plus its resource name. Otherwise returns a one-element
	 * array: the passed item alone when it has a location, else an empty list, which is also what
	 * any exception leads to.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocation(Resources pResources) {
		int i;

		try {
			List<TravelItem> aLocationAwareItems[];
			if (this.mPoiContent.getContents() != null) {
				// Grouped loading is used only when the first content name resolves to a resource;
				// otherwise the item itself is shown.
				int aResId = SearchItems.getResourceIdentifier(getResources(),this.mPoiContent.getContents()[0], getActivity().getPackageName());
				if (aResId != 0) {
					String[] aPoiResources = this.mPoiContent.getContents();
					aLocationAwareItems = new List[aPoiResources.length];
					// Fresh label and mapping vectors, so earlier filter state is dropped on every
					// call of this method.
					this.sorts = new Vector<String>();
					this.selectionMapping = new Vector<Integer>();

					for (i = 0; i < aPoiResources.length; i++) {
						String aResourceName = aPoiResources[i];
						aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());
						int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getActivity().getPackageName());
						// Names that don't resolve leave an empty list at their index, keeping
						// indexes aligned with the contents array.
						if (aResourceId != 0) {
							// Content is read by the lower-cased name with .tlc appended.
							TravelContent aTravelContent = TravelContentRepository.readContent(getActivity().getApplicationContext(),aResourceName.toLowerCase() + ".tlc", null);
							if (aTravelContent.getTravelItems() != null) {
								List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());

								TravelItem introItem = aTravelContent.getIntroItem();
								if(introItem != null) {
									// The filter label is the intro item's first type, else its
									// headline; the group index is recorded for any intro item.
									if(introItem.getTypes() != null && introItem.getTypes().length > 0) {
										sorts.add(introItem.getTypes()[0]);
									}else if(introItem.getHeadline() != null){
										sorts.add(introItem.getHeadline());
									}
									this.selectionMapping.add(new Integer(i));
								}

								for (TravelItem aTravelItem : aTravelItems) {
									if (aTravelItem.hasLocation()) {
										aTravelItem.setIcon("pinn_" + aResourceName);
										aLocationAwareItems[i].add(aTravelItem);
									}
								}
							}
						}
					}
					// Flags start all true, or in single mode only the first, e.g. three labels
					// give {true, false, false}.
					_selections = new boolean[sorts.size()];

					for(int y=0; y<_selections.length; y++) {
						if(!singleSelect) {
							_selections[y] = true; 
						}else{
							if(y == 0) _selections[y] = true;
							else _selections[y] = false;
						}
					}

					return aLocationAwareItems;
				}
			}
			// Reached when there are no contents or the first content name does not resolve.
			aLocationAwareItems = (List<TravelItem>[]) new ArrayList[]{new ArrayList<TravelItem>()};

			if (this.mPoiContent.hasLocation()) {
				// The item's current icon name is prefixed with pinn_, changing the item itself.
				this.mPoiContent.setIcon("pinn_" + this.mPoiContent.getIcon());

				aLocationAwareItems[0].add(this.mPoiContent);
				return aLocationAwareItems;
			}

		} catch (Exception ex) {
			Log.e(getClass().getName(),"failed to load around resources", ex);
		}
		List<TravelItem> aLocationAwareItems2[] = (List<TravelItem>[]) new ArrayList[1];
		aLocationAwareItems2[0] = new ArrayList<TravelItem>();
		return aLocationAwareItems2;
	}

	private void showPOILocation() {
		// Zooms only when the first group holds more than one item.
		if(aPois.length != 0 && aPois[0].size() > 1) {
			zoomToAll();
		}
	}

	private void zoomToAll() {

		Log.d("LIB","MAP FRAGMENT zoomToAll");
		if (markers.isEmpty()) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Marker m : markers) {
			Log.d("LIB","MAP FRAGMENT zoomToAll "+markers.size());
			builder.include(m.getPosition());
		}
		// Padding is 0. With no markers the method returns before building the bounds.
		// markers is emptied on each refresh, so only the current markers count.
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 0);
		try {
			// newLatLngBounds with no view size can throw before the map has been laid out; such a
			// failure is only logged.
			mMap.moveCamera(cu);
		}catch(Exception e) { Log.e("DOO",e.getMessage()); }
	}

	/**
	 * Zoom map to cover all points of interest.
	 */
	private void zoomToAll_test() {
		// distances in degrees
		Double minLatitude = Double.MAX_VALUE;
		Double maxLatitude = - Double.MAX_VALUE;
		Double minLongitude = Double.MAX_VALUE;
		Double maxLongitude = - Double.MAX_VALUE;

		// Bounds start at the extreme values so the first usable point replaces them; points with
		// a null or zero coordinate are skipped.
		for (int j = 0; j < this.aPois.length; j++) {
			for (int i = 0; i < this.aPois[j].size(); i++) {
				if (this.aPois[j].get(i).getLatitude() != null && this.aPois[j].get(i).getLongitude() != null && this.aPois[j].get(i).getLatitude() != 0 && this.aPois[j].get(i).getLongitude() != 0) {
					minLatitude = Math.min(minLatitude, this.aPois[j].get(i).getLatitude());
					minLongitude = Math.min(minLongitude, this.aPois[j].get(i).getLongitude());
					maxLatitude = Math.max(maxLatitude, this.aPois[j].get(i).getLatitude());
					maxLongitude = Math.max(maxLongitude, this.aPois[j].get(i).getLongitude());
				}
			}
		}

		// A bound still at its starting value means no usable point was found, so the camera is
		// left alone; otherwise the bounds get 50 pixels of padding and a 1500 ms animation.
		if (minLatitude != Double.MAX_VALUE && minLongitude != Double.MAX_VALUE && maxLatitude != -Double.MAX_VALUE && maxLongitude != -Double.MAX_VALUE) {
			final CameraUpdate camUpdate = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(minLatitude, minLongitude), new LatLng(maxLatitude, maxLongitude)), 50);
			try {
				mMap.animateCamera(camUpdate, 1500, null);
			} catch(Exception e) {	Log.e("DOO",e.getMessage());}
		}

		// With a single group the camera is animated again to the south-west corner of the bounds
		// at zoom 13.
		if(this.aPois.length == 1 && minLatitude != Double.MAX_VALUE && minLongitude != Double.MAX_VALUE) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(minLatitude, minLongitude), 13f));
		}
	}




	private void setBalloon() {
		/** Customized balloon for Info Window. */
		if (mMap != null) {
			// getInfoWindow returns the inflated balloon on both paths, so getInfoContents, which
			// the map uses only when getInfoWindow returns null, is not used here.
			mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				public View getInfoWindow(Marker marker) {
					View v = getActivity().getLayoutInflater().inflate(R.layout.balloon_map_overlay, null);
					TextView title = (TextView) v.findViewById(R.id.balloon_item_title);
					TextView snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);

					ImageView view = (ImageView) v.findViewById(R.id.destImage);

					for (int j = 0; j < aPois.length; j++) {
						for (int i = 0; i < aPois[j].size(); i++) {
							// The item is found by headline as in the click listener; its headline
							// fills the title and getCat the snippet. With no match the balloon is
							// returned without setting any text.
							if (aPois[j].get(i).getHeadline().equals(marker.getTitle())) {
								TravelItem item = aPois[j].get(i);
								Log.d("ballon","Item: " + item.getIcon());
								Log.d("ballon","Image: " + item.getImage());

								title.setText(aPois[j].get(i).getHeadline());
								snippet.setText(aPois[j].get(i).getCat());
								return v;
							}
						}
					}
					return v;
				}

				public View getInfoContents(Marker marker) {
					return null;
				}
			});

			// Empty listener; initMap runs afterwards and sets the one that opens the item.
			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				public void onInfoWindowClick(Marker marker) {

				}
			});
		}
	}

	/**
	 * Multi-choice toggles need no handling here, since the dialog records them in _selections.
	 */
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	}

	public void onClick(DialogInterface dialog, int which) {
		// Any value other than BUTTON_POSITIVE is a row index from the single-choice list and
		// becomes the only true flag, e.g. which 2 of three rows gives {false, false, true}. The
		// map is not reloaded until OK.
		if(which != DialogInterface.BUTTON_POSITIVE) {
			this.singleChoiceChoosed = which;
			for (int i = 0; i < _selections.length; i++) {
				_selections[i] = false;
			}
			_selections[this.singleChoiceChoosed] = true;
		}else{
			// OK reloads the markers with the current flags.
			initRefresh();
		}
		// After a row pick this frames the markers still shown. After OK, initRefresh has just
		// emptied markers and only queued the reload, so this call finds no markers and returns.
		zoomToAll();
		changeFilterIcon();
	}

	/**
	 * Clears the map and reloads the POIs according to the current filter selection.
	 */
	void initRefresh() {
		// Clears every marker from the map and the markers list before the reload,
		// so zoomToAll only includes the new positions.
		this.mMap.clear();
		this.markers.clear();
		// The filter icon is updated before the reload starts.
		changeFilterIcon();
		getActivity().setProgressBarIndeterminateVisibility(true);
		Thread thread = new Thread(new Runnable() {

			public void run() {
				// As in init, the thread only posts the reload to the UI thread, so markers are
				// added there after this method returns.
				getActivity().runOnUiThread(new Runnable() {

					public void run() {
						initPoisRefresh();
						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
	}

	/** Initialize POIs on Map. */
	synchronized void initPoisRefresh() {

		int i, j;
		Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
		aDefaultMarker.setDither(true);
		aDefaultMarker.setAlpha(200);
		BitmapDescriptorFactory.fromResource(R.drawable.marker);

		// Uses the refresh loader, which leaves sorts, selectionMapping and _selections as they
		// are, so the user's filter choices apply to the new lists.
		this.aPois = loadAllWithLocationRefresh(getResources());
		for (i = 0; i < this.aPois.length; i++) {
			// Same filter rule as initPOIs, without the single-item and missing-mapping cases, so
			// selectionMapping must already exist from an earlier grouped load.
			if (this.selectionMapping.indexOf(new Integer(i)) == -1 || this._selections[this.selectionMapping.indexOf(new Integer(i))]) {
				int aIdentifier;
				if (this.aPois[i].size() > 0) {
					aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(this.aPois[i].get(0).getIcon(), "drawable",getActivity().getPackageName());
				} else {
					aIdentifier = 0;
				}
				if (aIdentifier == 0) {
					// If no Icon could be found, use the default icon.
					aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("marker", "drawable", getActivity().getPackageName());
				}

				if (aIdentifier != 0) {
					Drawable aMarker = getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);
					aMarker.setDither(true);
					aMarker.setAlpha(200);
				}

				for (j = 0; j < this.aPois[i].size(); j++) {
					// Try to get a resource id for this icon defined in XML.
					int resID = getActivity().getResources().getIdentifier(this.aPois[i].get(j).getIcon(), "drawable", getActivity().getPackageName());
					if (resID == 0) {
						// The icon could not be found in the normal drawable folder, so it is probably localized.
						String locale = Locale.getDefault().getLanguage();

						resID = getActivity().getApplicationContext().getResources().getIdentifier(this.aPois[i].get(0).getIcon().replace("_" + locale, ""), "drawable", getActivity().getPackageName());
					}
					if (resID == 0) {
						// If no Icon could be found, use the default icon.
						resID = getActivity().getResources().getIdentifier("marker", "drawable", getActivity().getPackageName());
					}
					if (resID != 0) {
						final BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(resID);
						this.markers.add(mMap.addMarker(new MarkerOptions().position(new LatLng(this.aPois[i].get(j).getLatitude(), this.aPois[i].get(j).getLongitude())).title(this.aPois[i].get(j).getHeadline()).icon(bd)));
					}
				}
			}
		}
	}

	/**
	 * Load all POIs.
	 * @param pResources
	 *            resources used to look up the POI content
	 * @return List of TravelItems
	 */
	private synchronized List<TravelItem>[] loadAllWithLocationRefresh(Resources pResources) {
		int i;

		try {
			List<TravelItem> aLocationAwareItems[];
			// Unlike loadAllWithLocation, any non-null contents take the grouped path even when
			// the first name does not resolve, and no filter state is built.
			if (this.mPoiContent.getContents() != null) {
				String[] aPoiResources = this.mPoiContent.getContents();
				aLocationAwareItems = new List[aPoiResources.length];
				for (i = 0; i < aPoiResources.length; i++) {
					String aResourceName = aPoiResources[i];
					aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());
					int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getActivity().getPackageName());
					if (aResourceId != 0) {
						TravelContent aTravelContent = TravelContentRepository.readContent(getActivity().getApplicationContext(),aResourceName.toLowerCase() + ".tlc", null);
						if (aTravelContent.getTravelItems() != null) {
							List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());
							for (TravelItem aTravelItem : aTravelItems) {
								if (aTravelItem.hasLocation()) {
									aTravelItem.setIcon("pinn_" + aResourceName);
									aLocationAwareItems[i].add(aTravelItem);
								}
							}
						}
					}
				}
				return aLocationAwareItems;
			} else {
				aLocationAwareItems = (List<TravelItem>[]) new ArrayList[]{new ArrayList<TravelItem>()};
				if (this.mPoiContent.hasLocation()) {
					this.mPoiContent.setIcon("pinn_" + this.mPoiContent.getIcon());
					aLocationAwareItems[0].add(this.mPoiContent);
					return aLocationAwareItems;
				}
			}

		} catch (Exception ex) {
			Log.e(getClass().getName(),"failed to load around resources", ex);
		}
		List<TravelItem> aLocationAwareItems2[] = (List<TravelItem>[]) new ArrayList[1];
		aLocationAwareItems2[0] = new ArrayList<TravelItem>();
		return aLocationAwareItems2;
	}

	/**
	 * Shows filter_on when any flag is false and filter_off when all are true or there are none;
	 * needs both _selections and menu_filter to be set.
	 */
	public void changeFilterIcon() {
		boolean filter = false;
		for( int i=0;i<this._selections.length; i++) {
			if(!this._selections[i]) {
				filter = true;
				break;
			}
		}

		if(filter) {
			this.menu_filter.setIcon(R.drawable.filter_on);
		}else{
			this.menu_filter.setIcon(R.drawable.filter_off);
		}
	}


	private void setImageforInfoWindow(ImageView imageview,TravelItem item) {
		InputStream aInputStream;

		// A drawable named after the item's image is looked for first; only when none exists is a
		// file decoded.
		int aIdentifier = getResources().getIdentifier(item.getImage(),"drawable", getActivity().getPackageName());
		Log.d("res-Id"," " + aIdentifier);
		if (aIdentifier == 0) {
			String currentContentCode = TTG_App.loadProp(getActivity(),TTG_App.PROP_CONTENTCODE);
			// The first file tried is the image name with .jpg, in a folder named by the stored
			// content code inside the app's files directory.
			String pFileNameNew = currentContentCode + "/"+ item.getImage() + ".jpg";

			try {

				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPurgeable = true;
				opt.inInputShareable = true;

				Log.e("RENKO",this.getActivity().getFilesDir().getAbsolutePath());
				// decodeFile returns null for a missing or unreadable file, so setDensity then
				// throws and control moves to the fallbacks in the catch block.
				Bitmap bMap = BitmapFactory.decodeFile(new File(this.getActivity().getFilesDir(), pFileNameNew).getAbsolutePath(), opt);
				// Density 160 is the baseline mdpi value, so the bitmap is scaled for the screen
				// as if drawn at that density.
				bMap.setDensity(160);
				imageview.setImageBitmap(bMap);
			} catch (Exception e1) {
				Log.d("Error", e1.toString());
				Log.d("File I/O", "File " + item.getImage()+ ".jpg not found trying to download the file");
				try {
					Resources r = getResources();
					TravelContent mainTlc = TravelContentRepository.readContent(r, R.raw.main,null);
					TravelItem item1 = mainTlc.getTravelItems().get(0);

				} catch (Exception e2) {
					Log.d("Read Main Error", "Unable to read main.tlc");
				}

				try {
					// The second try reads the .jpg straight from the files directory root and
					// decodes it at half width and half height.
					aInputStream = this.getActivity().openFileInput(item.getImage() + ".jpg");
					BufferedInputStream buf = new BufferedInputStream(aInputStream);
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inSampleSize = 2;
					Bitmap bMap = BitmapFactory.decodeStream(buf, null, opt);

					imageview.setImageBitmap(bMap);
				} catch (Exception e2) {
					Log.d("Error", e1.toString());
					Log.d("File I/O", "File " + item.getImage()+ ".jpg not found trying to download the file");
				}
			}
		}

		imageview.setTag("min");
		imageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});
	}
}
