/*
 * Shows travel items as markers on a Google map and links marker taps to a detail view in a
 * neighbouring list fragment. onCreateView resolves the subject item from the factory or the
 * intent extras. onViewCreated then obtains the map, and init runs initMap, initPOIs and a first
 * camera move on the UI thread in that order, so listeners exist before markers and markers exist
 * before showPoint searches them. Items come either from a passed list or from content resources
 * loaded per category into aPois. Marker taps and showPoint set selectedItem and reveal the detail
 * menu item, which hands selectedItem to whichever list fragment occupies R.id.listview.
 */
package com.wellatix.android.guide.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class TravelMenuOnlineMap_Fragment extends SupportMapFragment {

    /**
     * Subject item. Its getContents() names the content resources to load, and a first type of
     * "single" turns on singleSelect.
     */
    private TravelItem mPoiContent;
    /**
     * Not read or written by the code shown here.
     */
    private Marker marker;
    private View mapView;
    /**
     * When non-null, markers are built from this list and marker titles are matched against it;
     * otherwise aPois is searched.
     */
    private List<TravelItem> travelItemList;
    private GoogleMap map;
    private TravelItem item;
    /**
     * Item the detail menu entry opens. Set from itemToZoom in onCreate, by marker taps, and by
     * showPoint.
     */
    private TravelItem selectedItem;
    /**
     * Detail menu entry, captured in onCreateOptionsMenu. The marker listener and showPoint call
     * setVisible on it, so the options menu must be created before either one runs.
     */
    private MenuItem menu_detail;
    /**
     * One flag per category that had an intro item, indexed the same way as sorts. initPOIs reads
     * it through selectionMapping to decide which categories are drawn.
     */
    boolean[] _selections;
    /**
     * Content index of each category that had an intro item, in the order the intro items were
     * found. The position of an index in this vector is its slot in _selections.
     */
    private Vector<Integer> selectionMapping;
    /**
     * Label of each category, taken from its intro item's first type or else its headline. Its
     * size sets the length of _selections.
     */
    private Vector<String> sorts;
    /**
     * Every marker added by initPOIs. showPoint finds a marker here by comparing titles with
     * headlines.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    /**
     * One list of located items per content resource. It is loaded once and reused, and it can
     * also be rebuilt from travelItemList.
     */
    private List<TravelItem>[] aPois;
    /**
     * When true, only the first category starts out selected in _selections.
     */
    private boolean singleSelect = false;
    /**
     * When set, init zooms to this item instead of fitting all markers, and the detail menu entry
     * starts out visible.
     */
    private TravelItem itemToZoom;

    /**
     * Assigns the fields directly on the new instance. Any argument may be null: a null poiContent
     * is later read from the intent, a null poiList makes aPois the marker source, and a null
     * itemToZomm leads to showPOILocation.
     */
    public static TravelMenuOnlineMap_Fragment newInstance(TravelItem poiContent, List<TravelItem> poiList, TravelItem itemToZomm) {
        TravelMenuOnlineMap_Fragment f = new TravelMenuOnlineMap_Fragment();
        f.mPoiContent = poiContent;
        f.travelItemList = poiList;
        f.itemToZoom = itemToZomm;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Preselecting the zoom target lets the detail menu entry open it before any marker is
        // tapped.
        if (itemToZoom != null) {
            selectedItem = itemToZoom;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When no item was passed, aBundle is dereferenced, so the host intent must then carry
        // extras.
        Bundle aBundle = this.getActivity().getIntent().getExtras();
        if (mPoiContent == null) {
            mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");
        }
        
        if (mPoiContent == null) {
            mPoiContent = (TravelItem) this.getActivity().getIntent().getExtras().get("tlc.travelitem");
        }

		// Checks each step of the types chain against null before comparing, because getTypes() or
		// its first entry may be absent.
		if (mPoiContent != null) {
			if (mPoiContent.getTypes() != null && mPoiContent.getTypes().length > 0 && mPoiContent.getTypes()[0] != null) {
				if (mPoiContent.getTypes()[0].equals("single")) {
					singleSelect = true;
				}
			}
		}

        SupportMapFragment.newInstance();
        // The map's own view is kept in mapView so zoomToAll can wait for its layout when the map
        // still has no size.
        View vi = super.onCreateView(inflater, container, savedInstanceState);
        mapView = vi;
        // Wraps the map view in a RelativeLayout that fills its parent, and that wrapper is what
        // the fragment returns.
        RelativeLayout rl = new RelativeLayout(getActivity());
        rl.addView(vi, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        return rl;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The settings icon is replaced at runtime with the online map drawable.
        inflater.inflate(R.menu.menu_mapfragment, menu);
        menu.findItem(R.id.menu_map_settings).setIcon(getResources().getDrawable(R.drawable.navi_map_online));
        menu_detail = menu.findItem(R.id.menu_detailansicht);

        // The detail entry stays hidden until a marker tap or showPoint reveals it, unless a zoom
        // target already preselected an item.
        if (itemToZoom == null) {
            menu_detail.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment in R.id.listview can be one of four list types. Each cast is tried in turn,
        // and a failed cast falls through to the next type. The Watchlist step catches any
        // Exception, not only a ClassCastException.
        if (item.getItemId() == R.id.menu_detailansicht) {
            if (selectedItem != null) {
                try {
                    TravelMenuList_Fragment listfrag = (TravelMenuList_Fragment) this.getActivity()
                                                                                     .getSupportFragmentManager()
                                                                                     .findFragmentById(R.id.listview);
                    listfrag.showDetail(selectedItem);
                }
                catch (ClassCastException e) {
                    try {
                        Watchlist_Fragment list_frag = (Watchlist_Fragment) this.getActivity()
                                                                                .getSupportFragmentManager()
                                                                                .findFragmentById(R.id.listview);
                        list_frag.showDetail(selectedItem);
                    }
                    catch (Exception e1) {
                        try {
                            SearchResultList list_frag = (SearchResultList) this.getActivity()
                                                                                .getSupportFragmentManager()
                                                                                .findFragmentById(R.id.listview);
                            list_frag.showDetail(selectedItem);
                        }
                        catch (ClassCastException e2) {
                            MyGuideListFragment listfrag = (MyGuideListFragment) this.getActivity()
                                                                                     .getSupportFragmentManager()
                                                                                     .findFragmentById(R.id.listview);
                            listfrag.showDetail(selectedItem);
                        }
                    }
                }
                // True is returned only when the detail entry had a selection. Every other case
                // returns false so the host can still handle the item.
                return true;
            }
        }
        else if (item.getItemId() == R.id.menu_map_settings) {
            // Map settings open as a separate activity.
            Intent intent = new Intent(this.getActivity(), OfflineVectorMapsforgeSettingsActivity_Dialog.class);
            this.getActivity().startActivity(intent);
        }
        else if (item.getItemId() == R.id.menu_zoom_to_all) {
            zoomToAll();
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs right after the view exists, only when the map is available, because initMap
        // dereferences map.
        map = super.getMap();

        if (map == null) {
            // With no map, init is skipped, so no listeners or markers are installed.
            Log.d("mf_TravelMenuOnlinemap", "map = null");
        }
        else {
            Log.d("mf_TravelMenuOnlinemap", "map != null");
            init();
        }
    }

    private void init() {

        // The indeterminate progress indicator stays on until the posted work below switches it
        // off.
        this.getActivity().setProgressBarIndeterminateVisibility(true);

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The worker thread only posts a Runnable. initMap, initPOIs and the camera move
                // all run on the UI thread, because map calls must happen there.
                TravelMenuOnlineMap_Fragment.this.getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Order matters here: the listeners are set before markers exist, and
                        // markers must exist before showPoint looks them up by title.
                        initMap();
                        initPOIs();

                        if (itemToZoom != null) {
                            showPoint(itemToZoom);
                        }
                        else {
                            // Without a zoom target, the camera fits all items, but only when the
                            // first category holds more than one item.
                            showPOILocation();
                        }

                        TravelMenuOnlineMap_Fragment.this.getActivity().setProgressBarIndeterminateVisibility(false);
                    }
                });
            }
        }, "Loading and calculate");
        thread.start();
    }

    private void initMap() {

        map.setMyLocationEnabled(true);

        // Turns on the compass and hides the zoom buttons.
        UiSettings uisettings = map.getUiSettings();
        uisettings.setCompassEnabled(true);
        uisettings.setZoomControlsEnabled(false);

        // getInfoWindow returns a non-null view, so the map draws this layout as the whole window
        // and does not call getInfoContents.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View v = getActivity().getLayoutInflater().inflate(R.layout.balloon_map_overlay, null);

                v.setLayoutParams(new ViewGroup.LayoutParams(50, 50));
                TextView title = (TextView) v.findViewById(R.id.balloon_item_title);
                TextView snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);

                ImageView view = (ImageView) v.findViewById(R.id.destImage);
                // The marker is found by comparing its title with each item's headline. The first
                // equal headline fills the title and category text. When nothing matches, the view
                // is returned with its layout text unchanged.
                if (travelItemList == null) {
                    for (int j = 0; j < aPois.length; j++) {
                        for (int i = 0; i < aPois[j].size(); i++) {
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
                }
                else {
                    for (int i = 0; i < travelItemList.size(); i++) {
                        if (travelItemList.get(i).getHeadline().equals(marker.getTitle())) {
                            TravelItem item = travelItemList.get(i);
                            Log.d("ballon", "Item: " + item.getIcon());
                            Log.d("ballon", "Image: " + item.getImage());
                            title.setText(travelItemList.get(i).getHeadline());
                            snippet.setText(travelItemList.get(i).getCat());

                            return v;
                        }
                    }
                }

                return v;
            }

            // Defines the contents of the InfoWindow
            @Override
            public View getInfoContents(Marker marker) {

                return null;
            }
        });
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                Log.d("mf_TravleMenuOnlineMap", "## OnInfoWindowClick");
                // With a passed list, the first item whose headline equals the marker title is
                // shown, and the method returns at once.
                if (travelItemList != null) {
                    for (int j = 0; j < travelItemList.size(); j++) {
                        if (travelItemList.get(j).getHeadline().equals(marker.getTitle())) {
                            try {
                                TravelMenuList_Fragment list_frag = (TravelMenuList_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
                                list_frag.showDetail(travelItemList.get(j));
                                return;
                            }
                            catch (ClassCastException e) {
                                try {
                                    Watchlist_Fragment list_frag = (Watchlist_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
                                    list_frag.showDetail(travelItemList.get(j));
                                    return;
                                }
                                catch (Exception e1) {
                                    try {
                                        SearchResultList list_frag = (SearchResultList) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
                                        list_frag.showDetail(travelItemList.get(j));
                                        return;
                                    }
                                    catch (Exception e2) {
                                        MyGuideListFragment list_frag = (MyGuideListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
                                        list_frag.showDetail(travelItemList.get(j));
                                        return;
                                    }
                                }
                            }

                        }
                    }
                }
                else {
                    // Over the categories, break leaves only the current category's loop, so an
                    // equal headline in a later category is passed to showDetail again.
                    for (int i = 0; i < aPois.length; i++) {
                        for (int j = 0; j < aPois[i].size(); j++) {

                            if (aPois[i].get(j).getHeadline().equals(marker.getTitle())) {
                                try {
                                    TravelMenuList_Fragment list_frag = (TravelMenuList_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
                                    list_frag.showDetail(aPois[i].get(j));
                                }
                                catch (ClassCastException e) {
                                    try {
                                        SearchResultList list_frag = (SearchResultList) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
                                        list_frag.showDetail(aPois[i].get(j));
                                    }
                                    catch (ClassCastException e1) {
                                        MyGuideListFragment list_frag = (MyGuideListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
                                        list_frag.showDetail(aPois[i].get(j));
                                    }
                                }
                                break;
                            }
                        }
                    }

                }
            }
        });
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // The camera re-centres on the marker and its info window opens, and the detail
                // entry becomes available from this point on.
                map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                marker.showInfoWindow();
                menu_detail.setVisible(true);
                // Only a TravelMenuList_Fragment has its list selection cleared. Other list types
                // are skipped silently by the empty catch.
                try {
                    TravelMenuList_Fragment listfrag = (TravelMenuList_Fragment) getActivity()
                                                                                     .getSupportFragmentManager()
                                                                                     .findFragmentById(R.id.listview);
                    listfrag.clearListSelections();
                }
                catch (ClassCastException e) {
                }

                // The search has no break, so when headlines repeat, the last matching item
                // becomes selectedItem.
                if (travelItemList == null) {
                    for (int i = 0; i < aPois.length; i++) {
                        for (int j = 0; j < aPois[i].size(); j++) {
                            if (aPois[i].get(j).getHeadline().equals(marker.getTitle())) {
                                selectedItem = aPois[i].get(j);
                            }
                        }
                    }
                }
                else {
                    for (int j = 0; j < travelItemList.size(); j++) {
                        if (travelItemList.get(j).getHeadline().equals(marker.getTitle())) {
                            selectedItem = travelItemList.get(j);
                        }
                    }
                }
                // Returning false lets the map also run its default marker-click handling.
                return false;
            }
        });

    }

    private void initPOIs() {
        // Categories are loaded only on the first call. Later calls reuse aPois.
        if (aPois == null) {
            aPois = loadAllWithLocation(getActivity().getResources());
        }

        // In this host activity, the first slot is replaced with the items stored in user_data. A
        // read failure leaves the loaded slot as it was.
        if (getActivity() instanceof MyGuideListFragmentActivity) {
            try {
                TravelContent aTravelContent = TravelContentRepository.readContent(getActivity(), "user_data");
                aPois[0] = aTravelContent.getTravelItems();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When nothing was loaded into the first slot, the passed list is copied into a single
        // category so that zoomToAll and the lookups have data.
        if ((aPois == null || aPois[0] == null) && travelItemList != null) {
            aPois = new ArrayList[1];
            aPois[0] = new ArrayList<>();
            for (TravelItem item : travelItemList) {
                aPois[0].add(item);
            }
        }


        // With a passed list, the inner branch adds a marker for every list item on the first pass
        // of the outer loop only, so each list item gets one marker.
        for (int i = 0; i < aPois.length; i++) {
            if (travelItemList != null) {
                if (i > 0) break;
                // For each list item, the icon is resolved in order: a filename tries
                // pinn_off_<filename> and then pinn_<filename>; otherwise an icon tries
                // pinn_<icon> and then <icon>; failing both, pinn_default is used.
                for (int j = 0; j < travelItemList.size(); j++) {
                    BitmapDescriptor bd = null;
                    try {
                        int aRessource = 0;

                        if (travelItemList.get(j).getFilename() != null) {
                            aRessource = getActivity().getResources().getIdentifier("pinn_off_" + travelItemList.get(j).getFilename(), "drawable", getActivity().getPackageName());

                            if (aRessource == 0) {
                                aRessource = getActivity().getResources().getIdentifier("pinn_" + travelItemList.get(j).getFilename(), "drawable", getActivity().getPackageName());
                            }
                            bd = BitmapDescriptorFactory.fromResource(aRessource);
                        }
                        else if (travelItemList.get(j).getIcon() != null) {

                            // Changes the item itself: an icon of pinn_11 becomes pinn_hotel
                            // before the lookup, so the lookup below tries pinn_pinn_hotel and
                            // then pinn_hotel.
                            if (travelItemList.get(j).getIcon().equals("pinn_11")) {
                                travelItemList.get(j).setIcon("pinn_hotel");
                            }

                            aRessource = getActivity().getResources().getIdentifier("pinn_" + travelItemList.get(j).getIcon(), "drawable", getActivity().getPackageName());
                            if (aRessource == 0) {
                                aRessource = getActivity().getResources().getIdentifier(travelItemList.get(j).getIcon(), "drawable", getActivity().getPackageName());
                            }
                            Log.d("mf_icon", "icon :" + travelItemList.get(j).getIcon() + " int: " + getActivity().getResources().getIdentifier(travelItemList.get(j).getIcon(), "drawable", getActivity().getPackageName()));
                        }
                        else {
                            Log.d("overlayitem", "kein Marker gefunden!");
                        }

                        if (aRessource == 0) {
                            aRessource = getActivity().getResources().getIdentifier("pinn_default", "drawable", getActivity().getPackageName());
                        }

                        // When even pinn_default is missing, bd stays null and the marker gets no
                        // custom icon.
                        if (aRessource != 0) {

                            bd = BitmapDescriptorFactory.fromResource(aRessource);

                        }
                        MarkerOptions mo = new MarkerOptions().position(new LatLng(travelItemList.get(j).getLatitude(), travelItemList.get(j).getLongitude()))
                                                              .title(travelItemList.get(j).getHeadline())
                                                              .icon(bd);

                        Marker m = map.addMarker(mo);

                        // An exception anywhere in this block skips only the current item, and its
                        // marker is not added.
                        markers.add(m);
                    }
                    catch (Exception e) {
                    }
                }
            }
            else {
                // A non-empty category is drawn when the data is a single list holding one item, when
                // there is no selectionMapping or its index has no entry in it (its content had no
                // intro item), or when
                // its mapped checkbox in _selections is set. selectionMapping holds content
                // indexes in the order intro items were found, so indexOf turns a content index
                // into a checkbox position.
                if (aPois[i].size() > 0 && (aPois.length == 1 && aPois[0].size() == 1 || selectionMapping == null || selectionMapping.indexOf(new Integer(i)) == -1 || _selections[selectionMapping.indexOf(new Integer(i))] == true)) {

                    int aIdentifier = 0;
                    if (aPois[i].size() > 0 && aPois[i].get(0).getIcon() != null) {
                        aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon(), "drawable", getActivity().getPackageName());
                    }

                    if (aIdentifier == 0 && aPois[i].get(0).getIcon() != null) {
                        String locale = Locale.getDefault().getLanguage();
                        aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon().replace("_" + locale, ""), "drawable", getActivity().getPackageName());
                    }

                    if (aIdentifier == 0) {
                        aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("marker", "drawable", getActivity().getPackageName());
                    }

                    if (aIdentifier != 0) {
                        Drawable aMarker = getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);
                        aMarker.setDither(true);
                        aMarker.setAlpha(200);
                    }

                    // Same icon fallbacks as for a passed list, except that an icon is tried as it
                    // is and then with _<language> removed. For example, a resource museum_de
                    // gives items the icon pinn_museum_de; under German, the second lookup tries
                    // pinn_museum.
                    for (int j = 0; j < aPois[i].size(); j++) {
                        BitmapDescriptor bd = null;
                        try {
                            int aRessource = 0;

                            if (aPois[i].get(j).getFilename() != null) {
                                aRessource = getActivity().getResources().getIdentifier("pinn_off_" + aPois[i].get(j).getFilename(), "drawable", getActivity().getPackageName());
                                if (aRessource == 0) {
                                    aRessource = getActivity().getResources().getIdentifier("pinn_" + aPois[i].get(j).getFilename(), "drawable", getActivity().getPackageName());
                                }
                                bd = BitmapDescriptorFactory.fromResource(aRessource);
                            }
                            else if (aPois[i].get(j).getIcon() != null) {

                                aRessource = getActivity().getResources().getIdentifier(aPois[i].get(j).getIcon(), "drawable", getActivity().getPackageName());

                                if (aRessource == 0) {
                                    String locale = Locale.getDefault().getLanguage();
                                    aRessource = getActivity().getApplicationContext().getResources().getIdentifier(aPois[i].get(j).getIcon().replace("_" + locale, ""), "drawable", getActivity().getPackageName());

                                }

                                Log.d("mf_icon", "icon :" + aPois[i].get(j).getIcon() + " int: " + getActivity().getResources().getIdentifier(aPois[i].get(j).getIcon(), "drawable", getActivity().getPackageName()));
                            }
                            else {
                                Log.d("overlayitem", "kein Marker gefunden!");
                            }

                            if (aRessource == 0) {
                                aRessource = getActivity().getResources().getIdentifier("pinn_default", "drawable", getActivity().getPackageName());
                            }

                            if (aRessource != 0) {
                                bd = BitmapDescriptorFactory.fromResource(aRessource);
                            }
                            MarkerOptions mo = new MarkerOptions().position(new LatLng(aPois[i].get(j).getLatitude(), aPois[i].get(j).getLongitude()))
                                                                  .title(aPois[i].get(j).getHeadline())
                                                                  .icon(bd);
                            Marker m = map.addMarker(mo);

                            // Markers are kept in creation order, one per item that did not throw.
                            markers.add(m);
                        }
                        catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns one list per name in mPoiContent.getContents(), holding only items with a location.
     * It also fills sorts, selectionMapping and _selections. When there are no contents, or the
     * first name cannot be resolved, it returns one slot that holds the subject item if it is
     * located. Otherwise, and on any exception, it returns one empty slot.
     */
    private List<TravelItem>[] loadAllWithLocation(Resources pResources) {

        List<TravelItem>[] aLocationAwareItems = null;
        try {
            if (mPoiContent != null && mPoiContent.getContents() != null) {
                int aResId = SearchItems.getResourceIdentifier(getResources(), mPoiContent.getContents()[0], getActivity().getPackageName());
                // If the first name has no resource, a language suffix is tried. That suffix is de
                // under German and en under any other language, first plain and then followed by
                // .tlc. For example, museum under French tries museum_en. A hit writes the
                // suffixed name back into contents[0], which changes mPoiContent.
                if (aResId == 0) {
                    String locale = Locale.getDefault().getLanguage();
                    if (!locale.equals("de")) {
                        locale = "en";
                    }
                    aResId = SearchItems.getResourceIdentifier(getResources(), mPoiContent.getContents()[0] + "_" + locale, getActivity().getPackageName());
                    if (aResId != 0) {
                        mPoiContent.getContents()[0] = mPoiContent.getContents()[0] + "_" + locale;
                    }
                    else {
                        aResId = SearchItems.getResourceIdentifier(getResources(), mPoiContent.getContents()[0] + "_" + locale + ".tlc", getActivity().getPackageName());
                        if (aResId != 0) {
                            mPoiContent.getContents()[0] = mPoiContent.getContents()[0] + "_" + locale + ".tlc";
                        }
                    }
                }

                // Only the first name decides whether categories are loaded. Each later name is
                // resolved separately, and a name with no resource leaves an empty list in its
                // slot.
                if (aResId != 0) {
                    String[] aPoiResources = mPoiContent.getContents();
                    aLocationAwareItems = new List[aPoiResources.length];

                    sorts = new Vector<String>();
                    selectionMapping = new Vector<Integer>();

                    for (int i = 0; i < aPoiResources.length; i++) {
                        String aResourceName = aPoiResources[i];

                        aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());

                        int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getActivity().getPackageName());
                        if (aResourceId != 0) {
                            // The content file is read under the lower-cased resource name with
                            // .tlc appended.
                            TravelContent aTravelContent = TravelContentRepository.readContent(getActivity().getApplicationContext(), aResourceName.toLowerCase() + ".tlc", null);

                            if (aTravelContent.getTravelItems() != null) {

                                final List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());

                                TravelItem introItem = aTravelContent.getIntroItem();
                                // A content file with an intro item becomes a selectable category:
                                // its label goes to sorts, and its index goes to selectionMapping.
                                if (introItem != null) {
                                    if (introItem.getTypes() != null && introItem.getTypes().length > 0) {
                                        sorts.add(introItem.getTypes()[0]);
                                    }
                                    else if (introItem.getHeadline() != null) {
                                        sorts.add(introItem.getHeadline());
                                    }

                                    selectionMapping.add(i);
                                }

                                for (TravelItem aTravelItem : aTravelItems) {
                                    if (aTravelItem.hasLocation()) {
                                        // Each located item gets the icon pinn_<resource name>,
                                        // which the marker code in initPOIs later resolves to a
                                        // drawable.
                                        aTravelItem.setIcon("pinn_" + aResourceName);

                                        aLocationAwareItems[i].add(aTravelItem);
                                    }
                                }
                            }
                        }
                    }
                    _selections = new boolean[sorts.size()];

                    // By default every category starts selected. With singleSelect, only the first
                    // one is. For example, three intro items give {true,false,false}.
                    for (int y = 0; y < _selections.length; y++) {
                        if (singleSelect == false) _selections[y] = true;
                        else {
                        	if (y == 0) _selections[y] = true;
                            else _selections[y] = false;
                        }
                    }

                    return aLocationAwareItems;
                }
            }
            aLocationAwareItems = new ArrayList[1];
            aLocationAwareItems[0] = new ArrayList<TravelItem>();

            // Falls back to the subject item itself, with pinn_ prefixed to its own icon, when it
            // has a location.
            if (mPoiContent != null && mPoiContent.hasLocation()) {
                mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());
                aLocationAwareItems[0].add(mPoiContent);
                return aLocationAwareItems;
            }
        }
        catch (Exception ex) {
            Log.e(getClass().getName(), "failed to load around resources", ex);
        }
        try {
            aLocationAwareItems = new ArrayList[1];
            aLocationAwareItems[0] = new ArrayList<TravelItem>();
        }
        catch (Exception e) {
        }
        return aLocationAwareItems;
    }

    private void showPOILocation() {
        // The camera moves only when the first category holds at least two items. Otherwise it
        // stays where it is.
        if (aPois.length != 0 && aPois[0].size() > 1) {
            zoomToAll();
        }
    }

    /**
     * Counts items across the categories and stops counting after the first category that brings
     * the total above one. A total of exactly one animates to that item over 2000 ms without
     * changing zoom. More than one fits a bounding box. With no items, the camera does not move.
     */
    private void zoomToAll() {
        int counter = 0;
        TravelItem singleItem = null;

        // When aPois was never filled, it is rebuilt from travelItemList, so that list must then
        // be non-null.
        if (aPois == null || aPois[0] == null) {
            aPois = new ArrayList[1];
            aPois[0] = new ArrayList<TravelItem>();
            for (TravelItem item : travelItemList) {
                aPois[0].add(item);
            }

        }

        for (int i = 0; i < aPois.length; i++) {

            for (int j = 0; j < aPois[i].size(); j++) {
                counter++;
                singleItem = aPois[i].get(j);
            }
            if (counter > 1) break;
        }

        if (counter != 0) {
            if (counter == 1) {

                CameraUpdate camUpdate = CameraUpdateFactory.newLatLng(new LatLng(singleItem.getLatitude(), singleItem.getLongitude()));
                map.animateCamera(camUpdate, 2000, null);
            }
            else {

                // Every slot is measured here.
                Double minLatitude = Double.MAX_VALUE;
                // Starting from the opposite extremes means any located item pulls these values
                // into order. If no item has a location, the minimum stays above the maximum and
                // the method returns early.
                Double maxLatitude = -Double.MAX_VALUE;
                Double minLongitude = Double.MAX_VALUE;
                Double maxLongitude = -Double.MAX_VALUE;

                for (int k = 0; k < aPois.length; k++) {
                for (int i = 0; i < aPois[k].size(); i++) {
                    if (aPois[k].get(i).hasLocation()) {

                        minLatitude = Math.min(minLatitude, aPois[k].get(i).getLatitude());
                        minLongitude = Math.min(minLongitude, aPois[k].get(i).getLongitude());

                        maxLatitude = Math.max(maxLatitude, aPois[k].get(i).getLatitude());
                        maxLongitude = Math.max(maxLongitude, aPois[k].get(i).getLongitude());
                    }
                }
                }

                Log.d("mf_TravelmenuOnlineMap", "Bounds: " + minLatitude + " " + minLongitude + " " + maxLatitude + " " + maxLongitude + " ... ");

                if (minLatitude > maxLatitude) {
                    return;
                }

                // The bounds are fitted with 100 pixels of padding on each side.
                CameraUpdate camUpdate = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(minLatitude, minLongitude), new LatLng(maxLatitude, maxLongitude)), 100);

                if (map != null) {

                    try {
                        // newLatLngBounds throws when the map has not been laid out yet and has no
                        // size. The catch then waits for the next layout pass and fits the bounds
                        // at that point.
                        map.animateCamera(camUpdate);
                    }
                    catch (Exception e) {
                        Log.d("mf_TravelMenuOnlineMap", "Exception map size is 0");
                        
                        if (mapView.getViewTreeObserver().isAlive()) {
                        	// Runs once: the listener removes itself before it moves the camera,
                        	// so later layout passes do not refit. The bounds built here include
                        	// every item, and the padding is 50.
                        	mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

        					@SuppressWarnings("deprecation")
        					// We use the new method when supported
        					@SuppressLint("NewApi")
        					// We check which build version we are using.
        					@Override
        					public void onGlobalLayout() {
        						LatLngBounds.Builder builder = new LatLngBounds.Builder();

        						for (int i = 0; i < aPois.length; i++) {
        							for (int j = 0; j < aPois[i].size(); j++) {
        								builder.include(new LatLng(aPois[i].get(j).getLatitude(), aPois[i].get(j).getLongitude()));
        							}
        						}

        						LatLngBounds bounds = builder.build();

        					     // removeOnGlobalLayoutListener only exists from API 16; older
        					     // devices use the deprecated method with the older name.
        					     if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        					    mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        					   } else {
        					    mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        					   }

        					   map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

        					}

        					});
                        }
                    }
                }
                else {
                    Log.d("mf_travelMenuOnlineMap", "map is null");
                }
            }

            if (itemToZoom != null) {
                showPoint(itemToZoom, 14);
            }
        }
    }

    private void showPoint(TravelItem zoomItem, int zoomLevel) {
    }

    /**
     * Asks DisplayController for an Intent that shows the item, and returns null when that call
     * throws.
     */
    protected synchronized Intent lookupContext(TravelItem pTravelItem) {
        Intent aIntent = null;
        try {
            aIntent = DisplayController.handle(getActivity(), getActivity().getApplicationContext(), pTravelItem);
        }
        catch (Exception e) {
            Log.e(StartActivity.class.getName(), "failed to show load travelitem context", e);
        }
        return aIntent;
    }

    /**
     * Centres the map on the item at zoom 16, if a map exists. Then, for every marker whose title
     * equals the item's headline, it opens that marker's info window, makes the item selectedItem,
     * and reveals the detail entry.
     */
    public void showPoint(TravelItem item) {

        if (map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(item.getLatitude(), item.getLongitude()), 16));
        }

        for (int i = 0; i < markers.size(); i++) {
            if (markers.get(i).getTitle().equals(item.getHeadline())) {
                markers.get(i).showInfoWindow();
                selectedItem = item;
                menu_detail.setVisible(true);
            }

        }

    }

    private void setImageforInfoWindow(ImageView imageview, TravelItem item) {

        // The image name is first looked up as a drawable. The file paths below are tried only
        // when no such drawable exists.
        int aIdentifier = getResources().getIdentifier(item.getImage(), "drawable", getActivity().getPackageName());
        Log.d("res-Id", " " + aIdentifier);
        if (aIdentifier == 0) {

            String currentContentCode = TTG_App.loadProp(getActivity(), TTG_App.PROP_CONTENTCODE);

            String pFileNameNew = currentContentCode + "/" + item.getImage() + ".jpg";

            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPurgeable = true;
                opt.inInputShareable = true;

                Log.e("TESTER", this.getActivity().getFilesDir().getAbsolutePath());
                // Looks for <content code>/<image>.jpg under the app's files directory. decodeFile
                // returns null for a missing or unreadable file, so the setDensity call below then
                // throws, and the catch moves on to the next source.
                Bitmap bMap = BitmapFactory.decodeFile(new File(this.getActivity().getFilesDir(), pFileNameNew).getAbsolutePath(), opt);

                bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                imageview.setImageBitmap(bMap);
            }
            catch (Exception e) {
                Log.d("Error", e.toString());
                Log.d("File I/O", "File " + item.getImage() + ".jpg not found trying to download the file");

                TravelItem mainItem = null;

                try {
                    mainItem = TravelContentRepository.readContent(getResources(), R.raw.main, null).getTravelItems().get(0);
                }
                catch (Exception e1) {
                    Log.d("Read Main Error", "Unable to read main.tlc");
                }
                try {
                    // Second source: <image>.jpg in the app's private files, opened with
                    // openFileInput.
                    InputStream aInputStream = this.getActivity().openFileInput(item.getImage() + ".jpg");
                    BufferedInputStream buf = new BufferedInputStream(aInputStream);

                    BitmapFactory.Options opt = new BitmapFactory.Options();

                    // A sample size of 2 halves each dimension, so the decoded bitmap has a
                    // quarter of the pixels.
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
        // Setting a listener, even an empty one, makes the image view clickable.
        imageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
    }

}
