/*
 * Shows a set of travel points of interest on an offline vector map, with one marker overlay per
 * content category, and coordinates with a list fragment and a detail pane in the same activity.
 * onCreate reads the items and the category list from the fragment's intent. onViewCreated then
 * queues map construction, the first overlay build and the initial centring on the UI thread.
 * Marker taps set the clicked item, which the detail menu entry and the balloon tap open in the
 * detail view. The filter dialog edits the shared selection flags, and its OK button rebuilds the
 * overlays through the refresh path.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.dialogs.OfflineVectorMapsforgeSettingsActivity_Dialog;
import com.wellatix.android.guide.gttg.TTG_App;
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
 * The fragment is its own listener for the filter button, for the filter dialog's choice callbacks
 * and for its OK button, so the onClick overloads decide what each event does.
 */
public class AroundRadiusOfflineMapFragment extends Fragment implements DialogInterface.OnMultiChoiceClickListener, View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * Stays null until initMap runs, and onDestroy sets it back to null, so methods that use it
     * are only valid between those two points.
     */
    private MapView aMapView;
    /**
     * The content item whose contents array names the categories to plot, and whose types array
     * can switch the filter to single choice.
     */
    private TravelItem mPoiContent;
    private static final int MENU_MYLOCATION = Menu.FIRST + 0;
    private static final int MENU_POILOCATION = Menu.FIRST + 1;
    private List<TravelItem> mList;
    private MyLocationOverlay mMyLocation;
    private MyPoiItemizedOverlay mPoiLocation;
    protected ResourceProxy mResourceProxy;
    /**
     * Number of "List"+i extras read in onCreate when the fragment is not showing all items.
     */
    private  int maxToShow;
    /**
     * One list per entry of mPoiContent's contents, in the same order, filled by initPOIs.
     */
    List<TravelItem>[] aPois;
    BitmapTileSourceBase aOffmapSource;
    PathOverlay aPathOverlay;
    /**
     * Index of the last single-choice row picked in the filter dialog.
     */
    private int singleChoiceChoosed;
    private MenuItem menu_filter;
    /**
     * The point of interest last tapped on the map or chosen from the list, opened by the detail
     * menu entry and by a balloon tap.
     */
    TravelItem clickedItem;
    /**
     * Hidden when the menu is built and made visible by the first marker tap, so the detail action
     * only shows once clickedItem has a value.
     */
    MenuItem menu_detail;
    /**
     * maxZoom can be replaced by isOffmap while the map is built, and minZoom is the zoom limit
     * zoomToAll hands to the overlay.
     */
    private int maxZoom=18,minZoom=12;
    /**
     * When true, onCreate reads no item extras and initPOIs loads every located item of the listed
     * categories.
     */
    boolean showAll=true;
    /**
     * When set, centring and zoom-to-all open this item's balloon instead of fitting the markers.
     */
    TravelItem itemToZoom;
    /**
     * One flag per filter label in sorts, where true means the category is shown. It is shared
     * with the dialog and with the refresh path.
     */
    boolean[] _selections;

    public void setItemToZoom(TravelItem itemToZoom) {
        this.itemToZoom = itemToZoom;
    }

    /**
     * The intent must be set before onCreate runs, because onCreate reads every argument from its
     * extras and only falls back to the intent kept in the saved instance state.
     */
    public static AroundRadiusOfflineMapFragment newInstance(Intent aIntent,TravelItem clickedItem){
        // The fields are assigned directly on the new instance rather than through a Bundle, so
        // onSaveInstanceState stores the intent again for recreation.
        AroundRadiusOfflineMapFragment mapFragment =new AroundRadiusOfflineMapFragment();
        mapFragment.intent=aIntent;
        mapFragment.clickedItem=clickedItem;
        return mapFragment;
    }
    @Override
    public void onResume() {
        // Location updates and the compass are started again here because onPause stops them.
        Log.d("PoiMapActivityOffline","Offmap activity onResume");
        // mMyLocation is created in initMap, which runs in a posted task, so the first resume can
        // come before it exists.
        if(mMyLocation!=null) {
            mMyLocation.enableMyLocation();
            mMyLocation.enableCompass();
        }
        super.onResume();
    }

    public void setTravelItem(TravelItem travelItem) {
        mPoiContent = travelItem;
    }

    @Override
    public void onDestroy() {
        // The teardown frees the tiles and overlays before the location overlay is stopped. After
        // this point aMapView is null, so nothing may touch the map.
        Log.d("PoiMapActivityOffline","Offmap activity onDestroy");

        // Dropping cached tiles and detaching the provider frees the bitmaps held for the offline
        // map.
        aMapView.getTileProvider().clearTileCache();
        Log.d("PoiMapActivityOffline","Offmap activity onDestroy - clearTileCache");
        aMapView.getTileProvider().detach();
        if (aPathOverlay!=null) {
            aPathOverlay.clearPath();
            aPathOverlay =null;
        }
        aMapView.getOverlays().clear();

        if(aOffmapSource!=null) {
            aOffmapSource =null;
        }
        aMapView=null;
        mResourceProxy=null;
        // Asks for a collection once the map and its overlays are no longer referenced.
        System.gc();
        if(mMyLocation!=null) {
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
        // Stopping location, compass and follow mode keeps sensors off while the fragment is not
        // in the foreground.
        if(mMyLocation!=null) {
            mMyLocation.disableMyLocation();
            mMyLocation.disableCompass();
            mMyLocation.disableFollowLocation();
        } else {
            Log.d("TOC", "mMyLocation is null");
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so that onCreate can rebuild the same fragment after recreation, when the intent
        // field set by newInstance is gone.
        outState.putParcelable("intent", intent);
    }

    @Override
    public void onCreate(Bundle pIcicle) {
        Log.d("mf_PoiOfflineMapFragment","startOfflineMap");
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);

        // A fragment created by newInstance already has the intent, and one recreated by the
        // system has only the saved copy.
        if (intent == null && pIcicle != null) {
            intent = pIcicle.getParcelable("intent");
        }
        // Extras used here: "tlc.travelitem" for the content item, "Anzahl" for the count, "all"
        // for show-all, and "List0" up to "List"+(count-1) for the items. For example, "Anzahl"=3
        // with "all"=false reads List0, List1 and List2.
        Bundle aBundle =intent.getExtras();
        mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");
        mList =new ArrayList<>();
        maxToShow=aBundle.getInt("Anzahl");
        showAll=aBundle.getBoolean("all");
        if (!showAll) {
            for(int i=0;i<maxToShow;i++) {
                mList.add((TravelItem) aBundle.get("List"+i));
            }
        }

        Log.d("mf_AroundRadiusOfflineMap","mList size = " + mList.size());


        // Built from the application context, so the proxy does not hold on to the activity. It is
        // passed to every marker overlay.
        mResourceProxy = new DefaultResourceProxyImpl(getActivity().getApplicationContext());

        // Single choice is used only when the first type is exactly "single". A null or empty
        // types array leaves multi-choice on.
        if ( (mPoiContent.getTypes() != null) && (mPoiContent.getTypes().length > 0) && (mPoiContent.getTypes()[0] != null) ) {
            if (mPoiContent.getTypes()[0].equals("single")) {
                singleSelect = true;
            }
        }
        Log.d("PoiMapActivityOffline","Offmap activity onCreate-ende");
        super.onCreate(pIcicle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // The map is built only after the view exists, because initMap looks up R.id.map_layout
        // and the map buttons in the activity.
        init();
    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        inflater.inflate(R.menu.menu_around,menu);
        // The settings entry shows the offline-map icon and opens the vector map settings dialog
        // when selected.
        menu.findItem(R.id.menu_map_settings).setIcon(getResources().getDrawable(R.drawable.navi_map_offline));
        menu_detail=menu.findItem(R.id.menu_detailansicht);
        menu_detail.setVisible(false);
        menu_filter=menu.findItem(R.id.menu_filter);
        //checkfilter
        AroundRadiusList_Fragment frag=(AroundRadiusList_Fragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
        frag.changeFilterIcon();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==R.id.menu_map_settings) {
            Intent intent = new Intent(getActivity(),OfflineVectorMapsforgeSettingsActivity_Dialog.class);
            startActivity(intent);
        } else
        if (item.getItemId()==R.id.menu_filter) {
            AroundRadiusList_Fragment listfragment=(AroundRadiusList_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
            listfragment.showFilterDialog();
        } else if (item.getItemId()==R.id.menu_detailansicht){
            if (clickedItem != null) {
                // Opens the detail screen for the last tapped item in the detail pane and tells
                // the list fragment that the map is no longer shown there.
                TravelMenuDetailFragment detail = TravelMenuDetailFragment.newInstance(lookupContext(clickedItem),null,true);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview,detail).commit();
                ((AroundRadiusList_Fragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview)).isMapView=false;
            }
        }
        else if (item.getItemId()==R.id.menu_zoom_to_all){
            zoomToAll();
        }
        // Every branch falls through to the superclass, so the selection is never reported as
        // consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.map_main_off, container,false);
    }

    void init() {
        Log.d("PoiMapActivityOffline","Offmap activity init-start");
        // The indeterminate progress indicator stays on until the posted task has built the map
        // and markers.
        getActivity().setProgressBarIndeterminateVisibility(true);
        Log.d("PoiMapActivityOffline","Offmap activity init-start-thread");
        // The worker thread only posts back to the UI thread, so all map work runs there after the
        // current lifecycle callback returns. The order map, then markers, then centring is
        // required because each step uses what the one before it set.
        Thread thread = new Thread(new Runnable() {
            public void run(){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initMap();
                        initPOIs();
                        showPoiLocation();
                        getActivity().setProgressBarIndeterminateVisibility(false);
                    }
                });
            }
        }, "Loading and calculate");
        thread.start();
        Log.d("PoiMapActivityOffline","Offmap activity init-ende");
    }

    void initRefresh() {
        // Open balloons are hidden before the overlays are removed so that no balloon view stays
        // on screen without its overlay.
        List<Overlay> overlays = aMapView.getOverlays();
        for (Overlay overlay : overlays) {
            if (overlay instanceof BalloonItemizedOverlay) {
                ((BalloonItemizedOverlay) overlay).hideBalloon();
            }
        }

        // The list is emptied and only the location overlay is put back. Markers are then rebuilt
        // from scratch and any route overlay is not added again here.
        aMapView.getOverlays().clear();
        aMapView.getOverlays().add(mMyLocation);
        getActivity().setProgressBarIndeterminateVisibility(true);
        Thread thread = new Thread(new Runnable() {
            public void run(){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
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
     * Each route string is "latitude,longitude" in degrees and is turned into microdegrees. For
     * example, "48.1,11.5" gives the point (48100000, 11500000).
     */
    synchronized void initRoute() {

        // Monitor makes route and marker changes to the overlay list take turns, alongside the
        // method's own lock.
        synchronized(Monitor) {
            String[] aPaths = RoutePathRepository.getFullRoute(getResources());
            List<GeoPoint> aGeoPints = new ArrayList<GeoPoint>(10);

            // A new overlay replaces any earlier one in aPathOverlay. initRouteRefresh later
            // re-adds this same instance.
            aPathOverlay=new RoutePathOverlay(getResources().getColor(R.color.path_color), this.getActivity());
            for (int i = 0; i < aPaths.length; i++) {
                String[] aPathArray = aPaths[i].split(",");
                GeoPoint aGeoPoint = new GeoPoint(
                        (int) (new Double(aPathArray[0]).doubleValue() * 1E6),
                        (int) (new Double(aPathArray[1]).doubleValue() * 1E6));
                aGeoPints.add(aGeoPoint);
                aPathOverlay.addPoint(aGeoPoint);
            }
            aMapView.getOverlays().add(aPathOverlay);
        }
    }

    /**
     * Adds the route built by initRoute again after the overlays were cleared, so initRoute must
     * have run first.
     */
    synchronized void initRouteRefresh() {

        synchronized(Monitor) {
            aMapView.getOverlays().add(aPathOverlay);
        }
    }

    void initMap() {
        // The map view is created in code and placed inside the layout's R.id.map_layout
        // container.
        LinearLayout rl = (LinearLayout) this.getActivity().findViewById(R.id.map_layout);
        TmMapView mapView = new TmMapView(getActivity(), getClass().getName());

        Log.d("PoiMapActivityOffline", "Offmap isOffline Tile Source MapsforgeOSMTileSource");
        // The map file is read from external storage under the map_dir folder and is named
        // android_map_<content code>.map, for example android_map_abc.map for code "abc".
        File mapFile=new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.map_dir) + "/android_map_" +  TravelContentRepository.getCode(getActivity())+".map");

        // The label text size is read from the app properties and given to the Mapsforge tile
        // renderer.
        String offmap_textsize = TTG_App.loadProp(getActivity(), TTG_App.PROP_OFFMAP_TEXTSIZE);
        MapsforgeOSMTileSource tileSource = new MapsforgeOSMTileSource("Wellatix-Mapsforge", offmap_textsize);
        tileSource.setMapFile(mapFile.getAbsolutePath());
        mapView.setTileSource(tileSource);
        // The online, offline and center buttons from the shared layout are hidden in this offline
        // view.
        getActivity().findViewById(R.id.btn_offline_map).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btn_online_map).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btn_map_center).setVisibility(View.GONE);


        mapView.setBuiltInZoomControls(true);
        mapView.getController().setZoom(14);
        mapView.setMultiTouchControls(true);
        // reads maxZoom from the offmap configuration
        isOffmap();

            // The location overlay is added before any markers, so markers are drawn above it.
            mMyLocation = new MyLocationOverlay(getActivity(), mapView);
            mapView.getOverlays().add(mMyLocation);
            mMyLocation.enableMyLocation();
            mMyLocation.enableCompass();
            Log.d("Offmap activity","initalize mapView");

        // The field is set only after the view is fully configured. initPOIs and the later methods
        // read the map from it.
        aMapView=mapView;
        rl.addView(mapView, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
    }

    private void initPOIs() {
        int aIdentifier;
        Drawable aMarker;

        // This drawable is used only for its height, which sets the balloon offset for every
        // category.
        Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
        aDefaultMarker.setDither(true);
        aDefaultMarker.setAlpha(200);
        // When onCreate put no items in the list, either because show-all is on or the count was
        // zero, every located item of the listed categories is loaded instead.
        if (mList == null || mList.size() == 0) {
            mList = loadAllWithLocation(getResources());
        }

        // Items are grouped by the resource name before the "%" in each contents entry, compared
        // with the name each item was tagged with. An entry with no "%" makes substring throw
        // here.
        aPois =new List[mPoiContent.getContents().length];
        String[] aAroundResources=mPoiContent.getContents();
        for(int y=0;y<mPoiContent.getContents().length;y++)
        {

            String aAroundResource=aAroundResources[y];
            String aResourceName = aAroundResources[y].substring(0, aAroundResource.indexOf("%"));
            aPois[y] =new ArrayList<TravelItem>();
            for(TravelItem aTravelItem: mList) {
                if(aTravelItem.getFromForPinn().equals(aResourceName)) {
                    aPois[y].add(aTravelItem);
                }
            }
        }




        // Only non-empty groups get an overlay, so mpoiList can have fewer entries than there are
        // categories, and mPoiLocation ends up as the last one created.
        for(int y=0;y<mPoiContent.getContents().length;y++) {
            if(aPois[y].size()>0) {
                // The marker is looked up as "pinn_"+name, then with "_"+device language removed,
                // then with "_de" removed. For example, "hotels_en" on an English device tries
                // pinn_hotels_en and then pinn_hotels.
                aIdentifier = this.getActivity().getApplicationContext().getResources()
                        .getIdentifier("pinn_" + aPois[y].get(0).getFromForPinn(), "drawable", getActivity().getPackageName());
                Log.d("pinn","pinn_" + aPois[y].get(0).getFromForPinn());
                if (aIdentifier == 0) {
                    String locale;
                    locale = Locale.getDefault().getLanguage();
                    aIdentifier = this.getActivity().getApplicationContext().getResources()
                            .getIdentifier("pinn_" + aPois[y].get(0).getFromForPinn().replace("_" + locale, ""), "drawable", getActivity().getPackageName());
                    Log.d("pinn","pinn_" + aPois[y].get(0).getFromForPinn().replace("_" + locale, ""));

                }
                if (aIdentifier == 0) {
                    String locale="de";
                    aIdentifier = this.getActivity().getApplicationContext().getResources()
                            .getIdentifier("pinn_" + aPois[y].get(0).getFromForPinn().replace("_" + locale, ""), "drawable", getActivity().getPackageName());
                    Log.d("pinn","pinn_" + aPois[y].get(0).getFromForPinn().replace("_" + locale, ""));

                }
                if (aIdentifier ==0) {
                    Log.e("VectorMaps", "pinn not found pinn_off_" + aPois[y].get(0).getFromForPinn());
                    aIdentifier = R.drawable.marker;
                }
                // If all three lookups fail, the default marker drawable is used. The log line
                // above reports the failure.
                aMarker = this.getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);
                aMarker.setDither(true);
                aMarker.setAlpha(200);
                MyPoiItemizedOverlay aPoiOverlay = new MyPoiItemizedOverlay(getActivity(), aMarker, aMapView, aPois[y], mResourceProxy);
                aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getIntrinsicHeight());
                // Each overlay is kept in mpoiList so that showBallon(TravelItem) can find an
                // item's overlay and index by headline.
                mPoiLocation = aPoiOverlay;
                mpoiList.add(mPoiLocation);
                aMapView.getOverlays().add(aPoiOverlay);
            }
        }


    }

    /**
     * Rebuilds the markers after a filter change. Unlike initPOIs, it reads each whole contents
     * entry as a resource name and applies the selection flags.
     */
    synchronized void initPoisRefresh() {
        synchronized (Monitor) {
            int aIdentifier;
            Drawable aMarker;
            Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
            aDefaultMarker.setDither(true);
            aDefaultMarker.setAlpha(200);
            // This local array hides the aPois field, so the field keeps the grouping made by
            // initPOIs.
            List<TravelItem>[] aPois = loadAllWithLocationRefresh(getResources());
            Log.d("mf_PoiMapFragment","Anzahl Kategorien: " + aPois.length);
            for(int i=0;i<aPois.length;i++) {
                Log.d("mf_PoiMapFragment","Anzahl Items: " + aPois[i].size());
                for (int j=0;j<aPois[i].size();j++) {
                    Log.d("mf_PoiMapFragment","" + aPois[i].get(j).getHeadline());
                }

            }
            for (int i = 0; i < aPois.length; i++) {
                // A category with no mapping entry is always shown. Otherwise its flag in
                // _selections decides. For example, if selectionMapping is [0,2], category 1 is
                // shown and category 2 follows _selections[1].
                if (selectionMapping.indexOf(new Integer(i))==-1 || (_selections[selectionMapping.indexOf(new Integer(i))] )) {


                    if (aPois[i].size() > 0) {
                        // An empty category has no icon name, so it goes straight to the generic
                        // marker.
                        aIdentifier = this.getActivity().getApplicationContext().getResources()
                                .getIdentifier(aPois[i].get(0).getIcon(), "drawable", getActivity().getPackageName());

                    } else {
                        aIdentifier = 0;
                    }

                    if (aIdentifier == 0) {
                        aIdentifier = this.getActivity().getApplicationContext().getResources()
                                .getIdentifier("marker", "drawable", getActivity().getPackageName());
                    }
                    MyPoiItemizedOverlay aPoiOverlay=null;
                    if (aIdentifier != 0) {
                        aMarker = getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);
                        aMarker.setDither(true);
                        aMarker.setAlpha(200);
                        aPoiOverlay = new MyPoiItemizedOverlay(getActivity(), aMarker, aMapView, aPois[i], mResourceProxy);
                    } else {
                        aPoiOverlay = new MyPoiItemizedOverlay(getActivity(), aDefaultMarker, aMapView, aPois[i], mResourceProxy);

                    }
                    // The balloon offset comes from the default marker's height, even when a
                    // category uses its own marker.
                    aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getIntrinsicHeight());

                    // mPoiLocation moves only to non-empty overlays, so centring and zoom-to-all
                    // never point at an empty category. These overlays are not added to mpoiList.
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


    synchronized void showPoiLocation() {
        // The first item of the current marker overlay is the centring target. With no usable
        // marker, the first item of the R.raw.lage content is used instead, converted to
        // microdegrees.
        if (mPoiLocation != null && mPoiLocation.size() != 0 && mPoiLocation.getItem(0).getPoint()!=null) {
            // The requested item's balloon is opened first, and the map is then animated to the
            // first marker of mPoiLocation.
            if (itemToZoom!=null) {
                showBallon(itemToZoom);
            }
            OverlayItem aFirstPoi = mPoiLocation.getItem(0);
            if (aFirstPoi != null) {
                GeoPoint aPoiLocation = aFirstPoi.getPoint();
                if (aPoiLocation != null) {
                    showPoint(aPoiLocation);
                }
            }
        } else {
            Log.d("showPoiLocation", "showPoiLocation mPoiLocation is empty, use lage");
            try {
                // Any failure while reading the fallback content is only printed, and the map
                // keeps its current centre.
                TravelItem lageItem = TravelContentRepository.readContent(getResources(), R.raw.lage, null).getTravelItems().get(0);
                GeoPoint aGeoPoint = new GeoPoint((int)(lageItem.getLatitude()*1E6),(int)(lageItem.getLongitude()*1E6));
                showPoint(aGeoPoint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void zoomToAll() {
        // A requested item takes precedence over fitting all markers. With no item and no marker
        // overlay, nothing changes.
        if (itemToZoom!=null){
            Log.d("zoomToAlL","itemToZoom != null");
            showBallon(itemToZoom);
        } else if (mPoiLocation != null) {mPoiLocation.zoomToAll(minZoom);}
    }

    /**
     * Moves the map smoothly to the point. Callers must run this after initMap, because aMapView
     * is used without a check.
     */
    public void showPoint(GeoPoint pGeoPoint) {
        Log.d("OfflineMaps", "Offmaps navigate to: " + pGeoPoint.getLatitudeE6() + " " + pGeoPoint.getLongitudeE6());
        aMapView.getController().animateTo(pGeoPoint);
    }

    public void showPoint(TravelItem item) {
        // Here the coordinates are passed in degrees, unlike the microdegree points built
        // elsewhere, and the item's balloon is then opened.
        aMapView.getController().animateTo(new GeoPoint(item.getLatitude(),item.getLongitude()));
        showBallon(item);
    }


    /**
     * Returns the items marked as "around" from each listed resource that exists, tagging each
     * with its resource name so initPOIs can group them. An error stops the loop and keeps the
     * items collected so far.
     */
    private List<TravelItem> loadAllWithLocation(Resources pResources) {
        List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
        try {

            String[] aAroundResources=mPoiContent.getContents();

            for(int i=0;i<aAroundResources.length;i++)
            {

                // entries have the form "<resource>%<icon>.<ext>"
                String aAroundResource=aAroundResources[i];
                String aResourceName = aAroundResources[i].substring(0, aAroundResource.indexOf("%"));
                // The icon name is the text between "%" and the last ".". For example,
                // "Hotels%hotel_icon.png" gives resource "Hotels" and icon "hotel_icon".
                String aIconName = aAroundResources[i].substring(aAroundResource.indexOf("%")+1, aAroundResource.lastIndexOf("."));

                // Resources with no identifier in the package are skipped without error.
                int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getActivity().getPackageName());
                if (aResourceId != 0) {
                    TravelContent aTravelContent = TravelContentRepository.readContent(getActivity().getApplicationContext(), aResourceName.toLowerCase() + ".tlc",aIconName);
                    List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
                    for (TravelItem aTravelItem : aTravelItems) {
                        if (aTravelItem.isAround()) {
                            aTravelItem.setFromForPinn(aResourceName);
                            aLocationAwareItems.add(aTravelItem);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(this.getClass().getName(), "failed to load around resources", ex);
            return aLocationAwareItems;
        }
        return aLocationAwareItems;
    }

    /**
     * Returns one list per contents entry, keeping only items that have a location and giving each
     * the icon name "pinn_off_"+resource name. Any error gives a single empty list.
     */
    private synchronized List<TravelItem>[] loadAllWithLocationRefresh(Resources pResources)
    {
        List<TravelItem>[] aLocationAwareItems;
        try {
            if (mPoiContent.getContents() != null) {
                String[] aPoiResources=mPoiContent.getContents();
                aLocationAwareItems = new List[aPoiResources.length];

                for(int i=0;i<aPoiResources.length;i++)
                {
                    String aResourceName = aPoiResources[i];

                    aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());

                    int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getActivity().getPackageName());
                    if (aResourceId != 0) {
                        TravelContent aTravelContent = TravelContentRepository.readContent(getActivity().getApplicationContext(), aResourceName.toLowerCase() + ".tlc");
                        if (aTravelContent.getTravelItems() != null) {
                            List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());
                            for (TravelItem aTravelItem : aTravelItems) {
                                if (aTravelItem.hasLocation()) {
                                    aTravelItem.setIcon("pinn_off_"+aResourceName);
                                    aLocationAwareItems[i].add(aTravelItem);
                                }
                            }
                        }
                    }
                }
            } else {
                // With no contents, the content item itself is the only candidate, in a
                // one-element array.
                aLocationAwareItems = new List[1];
                aLocationAwareItems[0] = new ArrayList<TravelItem>();
                if (mPoiContent.hasLocation()) {
                    // The prefix is added only once, so repeated refreshes keep the same icon name.
                    if (mPoiContent.getIcon() == null || !mPoiContent.getIcon().startsWith("pinn_off_")) {
                        mPoiContent.setIcon("pinn_off_"+mPoiContent.getIcon());
                    }
                    aLocationAwareItems[0].add(mPoiContent);
                }
            }
        } catch (Exception ex) {
            Log.e(this.getClass().getName(), "failed to load around resources", ex);
            aLocationAwareItems = new List[1];
            aLocationAwareItems[0] = new ArrayList<TravelItem>();
            return aLocationAwareItems;
        }
        return aLocationAwareItems;
    }

    boolean isMyLocationAvailable() {
        return  mMyLocation != null && mMyLocation.getMyLocation() != null;
    }

    /**
     * Wraps the base marker overlay and keeps its own list of the items it shows, so taps can be
     * mapped back to a TravelItem by index.
     */
    class MyPoiItemizedOverlay extends PoiItemizedOverlay {
        List<TravelItem> pPois;
        Context context;

        public MyPoiItemizedOverlay(Context context, Drawable defaultMarker, MapView mapView, List<TravelItem> pPois, ResourceProxy rproxy) {
            super(context, defaultMarker, mapView, pPois, rproxy);
            this.context=context;
            this.pPois=pPois;
        }
        /**
         * Read by showBallon(TravelItem) to search this overlay's items by headline.
         */
        public List getmPois(){
            return  this.pPois;
        }
        @Override
        protected boolean onBalloonTap(int index) {
            // Opens the detail screen for clickedItem, which the onTap before it has set, rather
            // than looking up the item at index.
            TravelMenuDetailFragment detail = TravelMenuDetailFragment.newInstance(lookupContext(clickedItem),null,true);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview,detail).commit();

            //listfragment
            ((AroundRadiusList_Fragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview)).isMapView=false;

            return true;
        }
        @Override
        public boolean onTap(int index) {
            // A map tap records the item, enables the detail action and clears the list fragment's
            // selection before the base class handles the tap.
            menu_detail.setVisible(true);
            clickedItem = pPois.get(index);
            Log.d("onTap","clickedItem ="+pPois.get(index).getHeadline());
            //listfragment
            AroundRadiusList_Fragment list = (AroundRadiusList_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
            list.clearListSelections();
            return super.onTap(index);

        }
        /**
         * Same as onTap, except the list selection is kept, because the tap came from the list.
         */
        public  boolean onTapFromList(int index){
            menu_detail.setVisible(true);
            clickedItem= mPois.get(index);
            return  super.onTap(index);
        }
    }



    boolean singleSelect = false;


    @Override
    public void onClick(View v) {

        // The dialog lists the labels in sorts. Its choices go back to this fragment through the
        // two dialog onClick overloads.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.filter));
        // The array is sized to sorts, so it holds exactly one label per filter entry.
        String[] filterNames =  sorts.toArray(new String[sorts.size()]);

        if (singleSelect){

            // The dialog starts on the first flagged label, or on the first label when none is
            // flagged.
            int checkedIndex=0;
            for (int i=0; i< _selections.length; i++){
                if (_selections[i]){
                    checkedIndex = i;
                    break;
                }
            }

            builder.setSingleChoiceItems(filterNames, checkedIndex, this);
        } else {
            // The dialog gets the shared _selections array for its initial checked states.
            builder.setMultiChoiceItems(filterNames, _selections, this);
        }



        builder.setPositiveButton("OK", this);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Source of all arguments read in onCreate. It is also saved and restored by
     * onSaveInstanceState.
     */
    Intent intent;

    public void setIntent(Intent aIntent) {
        this.intent=aIntent;
    }

    /**
     * sorts holds the filter labels in the same order as _selections, and selectionMapping gives
     * the category index that each of those positions stands for.
     */
    Vector<String> sorts;
    private Vector<Integer> selectionMapping = new Vector<Integer>();

    /**
     * Lock object shared by the route and marker refresh methods for their overlay list changes.
     */
    private Object Monitor = new Object();

    /**
     * Overlays built by initPOIs, searched when a balloon must be opened for a given item.
     */
    ArrayList<MyPoiItemizedOverlay> mpoiList=new ArrayList<MyPoiItemizedOverlay>();

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        Log.d("mf","sdf");

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Button codes are negative, so any value that is not the OK button is a row index from
        // the single-choice list. For example, which=2 clears every flag and sets only
        // _selections[2].
        if (which != DialogInterface.BUTTON_POSITIVE) {

            singleChoiceChoosed = which;

            for (int i=0; i< _selections.length; i++) {
                _selections[i] = false;
            }
            _selections[singleChoiceChoosed] = true;
        } else {
            // OK rebuilds the markers using the current flags.
            initRefresh();
        }


    }

    /**
     * Only logs whether the file is present and changes nothing.
     */
    void checkFiles() {
        String fileName="sing_test.sqlite";
        File destinationFile = new File("/sdcard/osmdroid/" + fileName);
        if (destinationFile.exists()) {
            Log.e("checkFiles", "checkFiles sing_test.sqlite exists");
        } else {
            Log.e("checkFiles", "checkFiles sing_test.sqlite NOT exists");
        }
    }

    private void initFilter(Activity pActivity,View pView) {
        int aIdentifier;
        View aFilterButton = pView.findViewById(R.id.button_filter);
        aFilterButton.setVisibility(View.VISIBLE);
        ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);
        // In single-choice mode the button starts with the active icon, and otherwise with the
        // inactive one.
        if (singleSelect) {
            aIdentifier = getActivity().getApplicationContext().getResources()
                    .getIdentifier("filter_on", "drawable", getActivity().getPackageName());
        } else {
            aIdentifier = getActivity().getApplicationContext().getResources()
                    .getIdentifier("filter_off", "drawable", getActivity().getPackageName());
        }
        aButton.setImageDrawable(getActivity().getApplicationContext().getResources().getDrawable(aIdentifier));
        aButton.setOnClickListener(this);
        aFilterButton.setOnClickListener(this);
    }

    private void changeFilterIcon(Activity pActivity,View pView) {
            int aIdentifier;
            boolean filter = false;
            // Any category switched off counts as an active filter. For example, flags
            // {true,false} show filter_on, and all true shows filter_off.
            for (int i=0; i< _selections.length; i++) {
                if (_selections[i] == false) {
                    filter = true;
                }
            }

            if (filter){

                View aFilterButton = pView.findViewById(R.id.button_filter);
                aFilterButton.setVisibility(View.VISIBLE);
                ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);
                aIdentifier = getActivity().getApplicationContext().getResources()
                        .getIdentifier("filter_on", "drawable", getActivity().getPackageName());

                aButton.setImageDrawable(getActivity().getApplicationContext().getResources().getDrawable(aIdentifier));

            }else{
                View aFilterButton = pView.findViewById(R.id.button_filter);
                aFilterButton.setVisibility(View.VISIBLE);
                ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);
                aIdentifier = getActivity().getApplicationContext().getResources()
                        .getIdentifier("filter_off", "drawable", getActivity().getPackageName());
                aButton.setImageDrawable(getActivity().getApplicationContext().getResources().getDrawable(aIdentifier));

            }
    }

    /**
     * Sets maxZoom from the "isOffmap" content and returns true when that content has any items.
     * Any error is printed and maxZoom keeps its value.
     */
    private boolean isOffmap() {
        boolean isAvailable = false;
        try {
            TravelContent mTravelContent = TravelContentRepository.readContent(getActivity(), "isOffmap");
            if (mTravelContent != null && mTravelContent.getTravelItems() != null && mTravelContent.getTravelItems().size() != 0) {
                // Item 0 is the default. Item 1 replaces it when it has a type, and item 2
                // replaces either when it has one, so the highest typed item of the first three
                // wins.
                TravelItem aPackageItem = mTravelContent.getTravelItems().get(0);
                if (mTravelContent.getTravelItems().size()>1 && mTravelContent.getTravelItems().get(1).getType() != null) {
                    aPackageItem = mTravelContent.getTravelItems().get(1);
                }
                if (mTravelContent.getTravelItems().size()>2 && mTravelContent.getTravelItems().get(2).getType() != null) {
                    aPackageItem = mTravelContent.getTravelItems().get(2);
                }
                if(aPackageItem != null) {
                    // The zoom value is the text after the first "#" in the contact data. For
                    // example, "vector#17" gives maxZoom 17.
                    maxZoom=Integer.parseInt(aPackageItem.getContactData().split("#")[1]);
                } else {
                    Toast.makeText(getActivity(),R.string.error_occurred,Toast.LENGTH_LONG).show();
                }
                isAvailable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAvailable;
    }



    public void onOnlineClick(View v){
    }

    public void onOfflineClick(View v){
    }

    /**
     * Centres again using the same rules as the first centring after the map is built.
     */
    public void onCenterClick(View v){
        showPoiLocation();
    }


    /**
     * Simulates a tap on the current marker overlay at this position. It requires mPoiLocation to
     * be set.
     */
    public void showBallon(int index) {
        mPoiLocation.onTap(index);
    }

    /**
     * Matches by headline across the overlays in mpoiList and taps the first match only. When no
     * headline matches, nothing happens.
     */
    public void showBallon(TravelItem item){
        Log.d("mf_aroundoff","size of over :"+mpoiList.size());
        for(int i=0;i<mpoiList.size();i++) {

            for(int j=0;j<mpoiList.get(i).getmPois().size();j++) {
                if (((TravelItem) mpoiList.get(i).getmPois().get(j)).getHeadline().equals(item.getHeadline()) ) {
                    Log.d("mf_mypoi","######");
                    mpoiList.get(i).onTapFromList(j);
                    return;
                }
            }
        }
    }

    /**
     * Returns null when the controller fails, and the failure is logged. Callers pass the result
     * straight to the detail fragment.
     */
    protected synchronized Intent lookupContext(TravelItem pTravelItem) {
        Intent aIntent = null;
        try {
            aIntent = DisplayController.handle(getActivity().getApplicationContext(), pTravelItem);
        } catch (Exception e) {
            Log.e(StartActivity.class.getName(), "failed to show load travelitem context", e);
        }
        return aIntent;
    }

    /**
     * Used by other components to show the filter state in the action bar. It needs
     * onCreateOptionsMenu to have set menu_filter.
     */
    void changeActionBarFilterIconON() {
        menu_filter.setIcon(getResources().getDrawable(R.drawable.filter_on));
    }

    void changeActionBarFilterIconOFF() {
        menu_filter.setIcon(getResources().getDrawable(R.drawable.filter_off));
    }

}
