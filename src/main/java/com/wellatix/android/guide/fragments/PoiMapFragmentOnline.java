/*
 * Shows travel-content points of interest as markers on a Google map and lets the user filter them
 * by category from the options menu. The launching intent's "tlc.travelitem" extra names the
 * content resources. loadAllWithLocation reads each of them into one list per category and keeps
 * only items that have a location; it also builds the filter labels (sorts), the label-to-category
 * map (selectionMapping) and the checked flags (_selections). initPOIs turns the checked
 * categories into markers, and zoomToAll fits the camera around the loaded items. Pressing OK in
 * the filter dialog clears the map and redraws it through initRefresh, which keeps the current
 * labels and flags. Info windows and their clicks find the item for a marker by matching the
 * marker title against item headlines.
 */
package com.wellatix.android.guide.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.dialogs.OfflineVectorMapsforgeSettingsActivity_Dialog;
import com.wellatix.android.guide.dialogs.TravelDetail_Dialog;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.provider.SearchItems;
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
 * Serves as the listener for both the multi-choice and the single-choice callbacks of the filter
 * dialog, as well as its OK button.
 */
public class PoiMapFragmentOnline extends SupportMapFragment implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnClickListener {
	private GoogleMap mMap;
	/**
	 * Index of the label last tapped in single-choice mode; onClick is the only place that writes
	 * it.
	 */
	private int singleChoiceChoosed;
	private TravelItem mPoiContent;
    /**
     * Entry k holds the category index into aPois whose label is sorts[k]; categories with no
     * entry are always drawn.
     */
    private Vector<Integer> selectionMapping = new Vector<Integer>();
    /**
     * Assigned in onCreateOptionsMenu; changeFilterIcon dereferences it, so the menu must exist
     * before any filter change.
     */
    private MenuItem menu_filter;

	/**
	 * One checked flag per label in sorts, in the same order; it stays empty until the first load,
	 * so the filter dialog then has no rows.
	 */
	boolean[] _selections = new boolean[0];
	
    /**
     * One list per name in the item's contents, in the same order, holding only items with a
     * location, or a single list with the item itself.
     */
    List<TravelItem>[] aPois;
    Bundle aBundle;
    Vector<String> sorts = new Vector<String>();
    /**
     * Read from the activity only when still null, so a value set before onCreate is kept.
     */
    Intent intent;
    /**
     * True when the item's first type is "single"; the filter then allows exactly one checked
     * category.
     */
    boolean singleSelect = false;

    /**
     * Holds every marker added to the map; initRefresh clears it together with the map.
     */
    ArrayList<Marker> markers = new ArrayList<Marker>();

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
        // Window features only take effect when requested before the activity sets its content
        // view.
        if (getString(R.string.hide_title).equals("yes")){
            getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (intent == null) {
            intent = getActivity().getIntent();
        }
		aBundle = intent.getExtras();
        // The whole screen is driven by this item: its contents pick the categories and its first
        // type picks the filter mode.
        mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");
		getActivity().setTitle(R.string.m_desc_maps);

		if (mPoiContent.getTypes()!=null && mPoiContent.getTypes().length > 0 && mPoiContent.getTypes()[0]!=null && mPoiContent.getTypes()[0].equals("single")) {
			singleSelect = true;
		}
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The filter item looked up here is the one whose icon changeFilterIcon switches between
        // the on and off drawables.
        inflater.inflate(R.menu.menu_poi_map, menu);
        menu_filter = menu.findItem(R.id.menu_filter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_map_settings) {
			Intent intent = new Intent(getActivity(), OfflineVectorMapsforgeSettingsActivity_Dialog.class);
			startActivity(intent);

		} else if (item.getItemId() == R.id.menu_filter) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.filter));
            // Labels keep the order of sorts, so a dialog row index equals an index into
            // _selections.
            String[] filterNames = sorts.toArray(new String[sorts.size()]);

			if (singleSelect) {
				// Preselects the first checked flag, or row 0 when none is checked.
				int checkedIndex = 0;
				for(int i=0; i<_selections.length;i++) {
					if (_selections[i] == true) {
						checkedIndex=i; 
						break;
					}
				}
				// Each tap reaches onClick(dialog, which) with the tapped row as which, and that
				// method updates the flags at once.
				builder.setSingleChoiceItems(filterNames, checkedIndex, this);
			} else {
				// The dialog writes each tap straight into the _selections array it was given, so
				// the multi-choice callback has nothing left to do.
				builder.setMultiChoiceItems(filterNames, _selections, this);
			}
			// OK reaches onClick with BUTTON_POSITIVE, which redraws the markers under the current
			// flags.
			builder.setPositiveButton("OK", this);

			AlertDialog alert = builder.create();
			alert.show();

		} else if (item.getItemId() == R.id.menu_zoom_to_all) {
            zoomToAll();
        }

        return super.onOptionsItemSelected(item);

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map fragment and its map have to exist before markers and listeners can be attached.
        init();
    }

	private void init() {
        // The map comes from the fragment with id mapview in the activity, looked up by id rather
        // than from this instance.
        SupportMapFragment frag = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.mapview));
        mMap = frag.getMap();
        getActivity().setProgressBarIndeterminateVisibility(true);
		Log.d("PoiMapActivityOffline", "Offmap activity init-start-thread");
		// The worker thread only posts the work back to the main thread, so every map call runs on
		// the UI thread as the map API requires. The order matters: setBalloon first, so that
		// initMap's click listener replaces the one set there.
		Thread thread = new Thread(new Runnable() {
			public void run() {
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

	/**
	 * initialize and customize the map view.
	 */
	private void initMap() {
        mMap.setMyLocationEnabled(true);
        UiSettings uisettings =mMap.getUiSettings();
        uisettings.setCompassEnabled(true);
        uisettings.setZoomControlsEnabled(false);

        // Opens the detail screen for the first item in any category whose headline equals the
        // marker title; with duplicate headlines the first one found always wins.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                for (int j = 0; j < aPois.length; ++j){
                    for (int i = 0; i < aPois[j].size(); ++i) {

                        if (aPois[j].get(i).getHeadline().equals(marker.getTitle())) {
                            TravelItem aTravelItem = aPois[j].get(i);
                            Intent aIntent = new Intent(getActivity(), TravelDetail_Dialog.class);
                            aIntent.putExtra("tlc.travelitem", aTravelItem);
                            aIntent.putExtra("tlc.title", aTravelItem.getCat());
                            getActivity().startActivity(aIntent);
                            return;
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
                // Returning false also lets the map run its default marker-click behaviour.
                return false;
            }
        });
	}

	/**
	 * load all used resources.
	 */
	private void initPOIs() {
		// Every full load rebuilds sorts, selectionMapping and _selections, so this also resets
		// the filter to its initial state.
		aPois = loadAllWithLocation(getResources());

		// Example: contents [a, b] where only b has an intro item gives selectionMapping = [1], so
		// category 0 is always drawn and category 1 only while _selections[0] is true.
		for (int i = 0; i < aPois.length; ++i) {
			// show a category if it is the only single POI, has no filter entry or is selected in the filter
			if(aPois.length == 1 && aPois[0].size() == 1 || selectionMapping.indexOf(new Integer(i)) == -1 ||
                    _selections[selectionMapping.indexOf(new Integer(i))]){

                // aIdentifier ends as the drawable named by the first item's icon, or the default
                // marker when none is found.
                int aIdentifier = 0;
                if (aPois[i].size() > 0) {
                    if (aPois[i].get(0).getIcon() != null) {
                        aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon(), "drawable",
                                getActivity().getPackageName());
                    }
                }
				if (aIdentifier == 0) {
					aIdentifier = R.drawable.marker;
				}
				if (aIdentifier != 0) {
					Drawable aMarker = getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);
					aMarker.setDither(true);
					aMarker.setAlpha(200);
				}

				for (int j = 0; j < aPois[i].size(); ++j) {
                    // The icon is resolved in three steps: the item's own icon name; then the
                    // first item's icon with "_" plus the device language removed (for example
                    // "pinn_museum_de" becomes "pinn_museum" when the language is "de"); then
                    // "marker".
                    int resID = getActivity().getResources().getIdentifier(aPois[i].get(j).getIcon(), "drawable", getActivity().getPackageName());
                    if (resID == 0) {
                        String locale = Locale.getDefault().getLanguage();
                        resID = getActivity().getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon().replace("_"+locale, ""), "drawable", getActivity().getPackageName());
                    }
                    if (resID == 0) {
                        resID = getActivity().getResources().getIdentifier("marker", "drawable", getActivity().getPackageName());
                    }
                    if (resID != 0){
                        // The headline becomes the marker title, and the info window and click
                        // handling use that title to find the item again.
                        BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(resID);
                        markers.add(mMap.addMarker(new MarkerOptions().position(new LatLng(aPois[i].get(j).getLatitude().doubleValue(), aPois[i].get(j).getLongitude().doubleValue()))
                                .title(aPois[i].get(j).getHeadline())
                                .icon(bd)));
                    }
                }
			}
		}
	}

	/**
	 * load all resources and bundle them to the categories.
	 * 
	 * @param resources
	 * @return
	 */
	private synchronized List<TravelItem>[] loadAllWithLocation(Resources resources) {
		List<TravelItem>[] aLocationAwareItems = null;
		try {
            // There are three outcomes: a list per content name; or, when there are no contents or
            // the first name does not resolve, one list holding just the item itself.
            if (mPoiContent.getContents() != null) {
                int aResId = SearchItems.getResourceIdentifier(getResources(), mPoiContent.getContents()[0], getActivity().getPackageName());
                if (aResId != 0) {
                    String[] aPoiResources = mPoiContent.getContents();
                    aLocationAwareItems = new List[aPoiResources.length];
                    // Labels and mapping are rebuilt from scratch, so their positions start at 0
                    // for every load.
                    sorts = new Vector<String>();
                    selectionMapping = new Vector<Integer>();

                    for (int i = 0; i < aPoiResources.length; ++i) {
                        String aResourceName = aPoiResources[i];
                        aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());

                        int aResourceId = SearchItems.getResourceIdentifier(resources, aResourceName, getActivity().getPackageName());
                        if (aResourceId != 0) {
                            // Reads the content file named after the resource in lower case with a
                            // ".tlc" suffix.
                            TravelContent aTravelContent = TravelContentRepository.readContent(getActivity().getApplicationContext(),aResourceName.toLowerCase() + ".tlc", null);
                            if (aTravelContent.getTravelItems() !=null){
                                List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());
                                TravelItem introItem = aTravelContent.getIntroItem();
                                // An intro item supplies the category label, taken from its first
                                // type or otherwise its headline. The mapping entry is added
                                // whenever an intro item exists.
                                if (introItem != null) {
                                    if (introItem.getTypes() != null && introItem.getTypes().length > 0) {

                                        sorts.add(introItem.getTypes()[0]);
                                    } else if (introItem.getHeadline() != null) {
                                        sorts.add(introItem.getHeadline());
                                    }
                                    selectionMapping.add(new Integer(i));
                                }


                                for (TravelItem aTravelItem: aTravelItems) {
                                    if (aTravelItem.hasLocation()) {
                                        // Each located item gets the icon "pinn_" plus its
                                        // resource name, so all markers in one category share an
                                        // icon; items without a location are dropped.
                                        aTravelItem.setIcon("pinn_" + aResourceName);
                                        aLocationAwareItems[i].add(aTravelItem);
                                    }
                                }
                            }
                        }
                    }

                    // Flags start all checked, or only the first checked in single mode; for
                    // example, three labels in single mode give [true, false, false].
                    _selections = new boolean[sorts.size()];
                    for(int y=0; y<_selections.length;y++) {
                        if (!singleSelect) {
                            _selections[y] = true;
                        } else {
                            if (y == 0) {
                                _selections[y] = true;
                            } else{
                                _selections[y] = false;
                            }
                        }
                    }

                }else {

                    // Adds the "pinn_" prefix in front of the item's current icon name.
                    aLocationAwareItems = new List[]{new ArrayList<TravelItem>()};
                    if (mPoiContent.hasLocation()) {
                        mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());
                        aLocationAwareItems[0].add(mPoiContent);
                    }
                }
            } else {

				aLocationAwareItems = new List[]{new ArrayList<TravelItem>()};
				if (mPoiContent.hasLocation()) {
					mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());
					aLocationAwareItems[0].add(mPoiContent);
				}

			}
            return aLocationAwareItems;

		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}
		return new List[]{new ArrayList<TravelItem>()};
	}

	private void showPOILocation() {
		if (aPois.length == 0)
			return;
		// Only the first category decides here: the camera moves only when that category holds two
		// or more items, so a single point keeps the default camera.
		if (aPois[0].size() <=1) {
            return;
        } else {
			zoomToAll();
		}
		
	}

    private void zoomToAll() {

        // Configure the map zoom according the surrounding POIs

        Double minLatitude = Double.MAX_VALUE;
        Double maxLatitude = -Double.MAX_VALUE;
        Double minLongitude = Double.MAX_VALUE;
        Double maxLongitude = -Double.MAX_VALUE;

        // The bounds cover every loaded item, including those in categories the filter currently
        // hides.
        for (int j = 0; j < aPois.length; ++j) {
            for (int i = 0; i < aPois[j].size(); ++i) {
                minLatitude = Math.min(minLatitude, aPois[j].get(i).getLatitude().doubleValue());
                minLongitude = Math.min(minLongitude, aPois[j].get(i).getLongitude().doubleValue());
                maxLatitude = Math.max(maxLatitude, aPois[j].get(i).getLatitude().doubleValue());
                maxLongitude = Math.max(maxLongitude, aPois[j].get(i).getLongitude().doubleValue());			}
        }

        Log.i("Jonas","minLatitude: "+minLatitude+" minLongitude: "+minLongitude+ " maxLatitude "+maxLatitude+ " maxLongitude "+maxLongitude);

        // With no items the minimum stays at Double.MAX_VALUE and the maximum at
        // -Double.MAX_VALUE, so min > max signals that there is nothing to show.
        if (minLatitude > maxLatitude) {
            return;
        }

        // The padding of 50 pixels keeps the edge markers off the map border; a single item gives
        // bounds of zero size around that point.
        final CameraUpdate camUpdate = CameraUpdateFactory.newLatLngBounds(
                new LatLngBounds(
                        new LatLng(minLatitude, minLongitude), // SW bounds
                        new LatLng(maxLatitude, maxLongitude)  // NE bounds
                ), 50);

        // Falls back to this fragment's own map when init has not set one yet.
        if (mMap == null){
            mMap = super.getMap();
        }
        try {
            mMap.animateCamera(camUpdate, 2000, null);
        }catch (java.lang.IllegalStateException e) {
            // map has no layout yet: animate once the layout is done
            View mapView = getActivity().getSupportFragmentManager().findFragmentById(R.id.mapview).getView();


            // The listener removes itself on the first layout pass, so the animation runs exactly
            // once; the removal method has a different name below Jelly Bean.
            if (mapView.getViewTreeObserver().isAlive()){

                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        mMap.animateCamera(camUpdate,2000, null);
                    }
                });
            }
        }


    }

	private void setBalloon() {
        // getInfoWindow always returns a view, so the map uses this full custom window and never
        // calls getInfoContents.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker marker) {
                 View v = getActivity().getLayoutInflater().inflate(R.layout.balloon_map_overlay, null);
                  TextView title = (TextView) v.findViewById(R.id.balloon_item_title);
                  TextView snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
                  ImageView view = (ImageView) v.findViewById(R.id.destImage);



                    // Fills the title with the first matching item's headline and the snippet with
                    // its category. When no headline matches, the inflated layout is returned as
                    // it is.
                    for (int j = 0; j < aPois.length; ++j){
                        for (int i = 0; i < aPois[j].size(); ++i) {

                            if (aPois[j].get(i).getHeadline().equals(marker.getTitle())) {
                                TravelItem item = aPois[j].get(i);

                                Log.d("ballon", "Item: " + item.getIcon());
                                Log.d("ballon", "Image: " + item.getImage());

                                title.setText(aPois[j].get(i).getHeadline());
                                snippet.setText(aPois[j].get(i).getCat());

                                return v;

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
        // This empty listener only lasts until initMap, which runs next in init and installs the
        // real one.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
            }
        });
	}

	/**
	 * Multi-choice taps are already stored in _selections by the dialog, so no further work
	 * happens here.
	 */
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				
	}

	public void onClick(DialogInterface dialog, int which) {
		// BUTTON_POSITIVE is negative while row taps are 0 or greater. For example, tapping the
		// third label gives which = 2, and the flags become [false, false, true]. A row tap does
		// not redraw the markers; only OK does.
		if (which != DialogInterface.BUTTON_POSITIVE) {
			singleChoiceChoosed = which;
			for(int i=0; i<_selections.length;i++) {
				_selections[i] = false;
			}
			_selections[singleChoiceChoosed] = true;
		} else {
			initRefresh();
		}

        // Runs after every tap and after OK, recentering the camera on all loaded items and
        // updating the filter icon.
        zoomToAll();
        changeFilterIcon();

	}
    void initRefresh() {
		// Clears the map and the markers list so the refreshed markers replace the old ones.
		mMap.clear();
		markers.clear();

        // The icon is updated before the reload so it already shows the new filter state.
        changeFilterIcon();
        getActivity().setProgressBarIndeterminateVisibility(true);
		// Follows the same pattern as init: the worker thread only posts the reload to the UI
		// thread, where the map may be changed.
		Thread thread = new Thread(new Runnable() {
			public void run() {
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

	/**
	 * load all used resources.
	 */
	synchronized void initPoisRefresh() {
		Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
		aDefaultMarker.setDither(true);
		aDefaultMarker.setAlpha(200);

		BitmapDescriptorFactory.fromResource(R.drawable.marker);

		// This reload keeps sorts, selectionMapping and _selections, so the user's choices survive
		// the redraw.
		aPois = loadAllWithLocationRefresh(getResources());
		for (int i = 0; i < aPois.length; ++i) {
			// Applies the same filter test as initPOIs, but without the exception that always
			// shows a view with one category holding one item.
			if (selectionMapping.indexOf(new Integer(i)) == -1 || _selections[selectionMapping.indexOf(new Integer(i))]) {
				int aIdentifier = 0;
				if (aPois[i].size() > 0) {
					aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon(), "drawable", getActivity().getPackageName());
				}
				if (aIdentifier == 0) {
					aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("marker", "drawable", getActivity().getPackageName());
				}
				if (aIdentifier != 0) {
					Drawable aMarker = getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);
					aMarker.setDither(true);
					aMarker.setAlpha(200);
				}

				for (int j = 0; j < aPois[i].size(); ++j) {
                    // Uses the same three-step icon fallback as initPOIs.
                    int resID = getActivity().getResources().getIdentifier(aPois[i].get(j).getIcon(), "drawable", getActivity().getPackageName());
                    if (resID == 0) {
                        String locale = Locale.getDefault().getLanguage();
                        resID = getActivity().getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon().replace("_"+locale, ""), "drawable", getActivity().getPackageName());
                    }
                    if (resID == 0) {
                        resID = getActivity().getResources().getIdentifier("marker", "drawable", getActivity().getPackageName());
                    }
                    if (resID != 0){
                        BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(resID);
                        markers.add(mMap.addMarker(new MarkerOptions().position(new LatLng(aPois[i].get(j).getLatitude().doubleValue(), aPois[i].get(j).getLongitude().doubleValue()))
                                .title(aPois[i].get(j).getHeadline())
                                .icon(bd)));
                    }
				}
			}
		}
	}

	/**
	 * load all resources and bundle them to the categories.
	 * 
	 * @param resources
	 * @return
	 */
	private synchronized List<TravelItem>[] loadAllWithLocationRefresh(Resources resources) {
		List<TravelItem>[] aLocationAwareItems = null;
		try {
            // Unlike the first load, this does not check that the first name resolves and does not
            // touch labels or flags; names that do not resolve give empty categories.
            if (mPoiContent.getContents() != null) {
                String[] aPoiResources = mPoiContent.getContents();
                aLocationAwareItems = new List[aPoiResources.length];

                for (int i = 0; i < aPoiResources.length; ++i) {
                    String aResourceName = aPoiResources[i];
                    aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());

                    int aResourceId = SearchItems.getResourceIdentifier(resources, aResourceName, getActivity().getPackageName());
                    if (aResourceId != 0) {
                        TravelContent aTravelContent = TravelContentRepository.readContent(getActivity().getApplicationContext(),aResourceName.toLowerCase() + ".tlc", null);
                        if (aTravelContent.getTravelItems() !=null){
                            List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());
                            for (TravelItem aTravelItem: aTravelItems) {
                                if (aTravelItem.hasLocation()){
                                    aTravelItem.setIcon("pinn_"+aResourceName);
                                    aLocationAwareItems[i].add(aTravelItem);
                                }
                            }
                        }
                    }
                }
            } else {
				aLocationAwareItems = new List[]{new ArrayList<TravelItem>()};
				if (mPoiContent.hasLocation()) {
					mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());
					aLocationAwareItems[0].add(mPoiContent);
				}
			}
            return aLocationAwareItems;

		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}
		return new List[]{new ArrayList<TravelItem>()};
	}

    public void changeFilterIcon() {
        boolean filter = false;

        // Any unchecked flag shows filter_on. All flags checked, or no labels at all, shows
        // filter_off; for example, [true, false] gives filter_on.
        for(int i=0; i<_selections.length;i++) {
            if (_selections[i] == false) {
                filter = true;
            }
        }

        if (filter) {
            menu_filter.setIcon(R.drawable.filter_on);
        } else {
            menu_filter.setIcon(R.drawable.filter_off);
        }
    }

    private void setImageforInfoWindow(ImageView imageview, TravelItem item){


        // Looks first for a packaged drawable named after the item's image.
        int aIdentifier = getResources().getIdentifier(item.getImage(), "drawable",getActivity().getPackageName());
        Log.d("res-Id", " "+ aIdentifier);

        if(aIdentifier == 0) {

            String currentContentCode;
            currentContentCode = TTG_App.loadProp(getActivity(), TTG_App.PROP_CONTENTCODE);

            // The fallback file path is the stored content code, then a slash, then the image name
            // with ".jpg", resolved under the app's files directory.
            String fileName = currentContentCode + "/" + item.getImage() + ".jpg";

            try{

                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPurgeable = true;
                opt.inInputShareable = true;
                Log.e("JONAS", getActivity().getFilesDir().getAbsolutePath());
                // decodeFile returns null when the file is missing or cannot be decoded, so
                // setDensity then throws and the catch block below takes over.
                Bitmap bMap = BitmapFactory.decodeFile((new File(getActivity().getFilesDir(),fileName)).getAbsolutePath(),opt);
                bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                imageview.setImageBitmap(bMap);

            }
            catch (Exception e){
                Log.d("Error", e.toString());
                Log.d("File I/O", "File " + item.getImage() + ".jpg not found trying to download the file");
                try{
                    TravelItem item1;
                    item1=(TravelContentRepository.readContent(getResources(), R.raw.main, null).getTravelItems().get(0));
                }
                catch(Exception e1){
                    Log.d("Read Main Error", "Unable to read main.tlc");
                }
                try {
                    // The second attempt reads the image name with ".jpg" directly from the app's
                    // private files.
                    InputStream aInputStream = getActivity().openFileInput(item.getImage() + ".jpg");
                    BufferedInputStream buf = new BufferedInputStream(aInputStream);
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // A sample size of 2 halves each dimension; for example, an 800x600 image
                    // decodes to 400x300.
                    opt.inSampleSize = 2;
                    Bitmap bMap = BitmapFactory.decodeStream(buf, null, opt);
                    imageview.setImageBitmap(bMap);


                }
                catch (Exception e1) {
                    Log.d("Error", e.toString());
                    Log.d("File I/O", "File " + item.getImage() + ".jpg not found trying to download the file");
                }
            }


        }

        imageview.setTag("min");
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });
    }


}
