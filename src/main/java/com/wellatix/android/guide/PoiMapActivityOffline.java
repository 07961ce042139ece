/*
 * Shows an offline osmdroid map with the points of the TravelItem passed in the launching intent,
 * plus the device location, and lets the user filter which point groups are drawn. onCreate reads
 * the extras and calls init. init builds the map view, using prepared offline tiles or a Mapsforge
 * map file, and then posts initPois and showPoiLocation to the UI thread. initPois loads one list
 * of located items per content resource, fills the shared filter state (sorts, selectionMapping,
 * _selections) and adds one PoiItemizedOverlay per allowed group. The filter dialog edits
 * _selections, and its OK button makes initRefresh clear the overlays and rebuild them through
 * initPoisRefresh under the same filter state.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.map.offmaps.BalloonItemizedOverlay;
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
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

/**
 * This class displays an offline {@link MapView} with the POIs of a travel item and the
 * user's position as {@link MyLocationOverlay}.
 *
 */
public class PoiMapActivityOffline extends OpenStreetMapActivity implements View.OnClickListener,
        DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener {
    /**
     * Location overlay created in initMap. The lifecycle methods enable and disable it, and
     * initRefresh re-adds it after clearing all overlays.
     */
    private MyLocationOverlay mMyLocation;

    /**
     * Last non-empty POI overlay added by initPois or initPoisRefresh. showPoiLocation centers on
     * its first item and zoomToAll delegates to it.
     */
    private PoiItemizedOverlay mPoiLocation;
    /**
     * Item from the intent extra "tlc.travelitem". Its contents name the resources whose items are
     * shown, and its first type decides whether the filter is single-choice.
     */
    private TravelItem mPoiContent;

    /**
     * Menu ids handled in onOptionsItemSelected to center on the device location or on the POIs.
     */
    private static final int MENU_MYLOCATION = Menu.FIRST;
    private static final int MENU_POILOCATION = MENU_MYLOCATION + 1;

    /**
     * Route line built by initRoute and cleared in onDestroy.
     */
    PathOverlay aPathOverlay;
    private MapView aMapView;
    /**
     * Offline tile source, set only when the prepared tile file exists.
     */
    BitmapTileSourceBase aOffmapSource;
    private ITileSource renderer_;
    /**
     * True when the content's first type is "single". The filter then keeps exactly one group
     * checked at a time.
     */
    private boolean singleSelect = false;
    /**
     * Lock taken by the overlay-building methods on top of the activity's own monitor.
     */
    private Object Monitor = new Object();
    /**
     * Filter labels, one per content resource that has an intro item, in resource order. Filled by
     * loadAllWithLocation.
     */
    private Vector<String> sorts = new Vector<String>();
    /**
     * Action bar filter item. It is assigned only when showFilter is true, and changeFilterIcon
     * swaps its icon.
     */
    private MenuItem filter_menuItem;
    private int singleChoiceChoosed;
    /**
     * Maps each filter entry to the index of the content resource it controls. For example,
     * contents [a,b,c] where b has no intro item give mapping [0,2], so group 1 has no entry and
     * is never filtered out.
     */
    private Vector<Integer> selectionMapping = new Vector<Integer>();

    /**
     * Checked state per filter entry, parallel to sorts.
     */
    boolean[] _selections = new boolean[0];
    View footerView;
    private double[] bounds = new double[] { 1.694, 104.241, 1.032, 103.429 };
    /**
     * Zoom range for the offline tiles; isOffmap may overwrite both values. showPoint also uses
     * minZoom as the zoom level when centering.
     */
    private int maxZoom = 17;
    private int minZoom = 10;
    /**
     * From the extra "show_filter"; getBoolean yields false when it is absent. Makes the filter
     * menu item visible.
     */
    private boolean showFilter = false;

    /**
     * Turns location and compass updates back on after onPause turned them off. Follow mode
     * stays disabled.
     */
    @Override
    protected void onResume() {
        Log.d("PoiMapActivityOffline", "Offmap activity onResume");

        if (this.mMyLocation != null) {
            this.mMyLocation.enableMyLocation();
            this.mMyLocation.enableCompass();
        }
        super.onResume();
    }
    /**
     * Releases the map's tiles and provider, the route and the overlays, drops the map references,
     * and then stops the location overlay.
     */
    @Override
    protected void onDestroy() {
        Log.d("PoiMapActivityOffline", "Offmap activity onDestroy");

        // The provider must be cleared and detached before aMapView is set to null below, because
        // after that the view can no longer be reached.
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
        // Requests a collection right after the map, overlays and tile source references are
        // dropped.
        System.gc();
        if (mMyLocation != null) {
            this.mMyLocation.disableCompass();
            this.mMyLocation.disableMyLocation();
            this.mMyLocation.disableFollowLocation();
        } else
            Log.d("TDG", "mMyLocation is null");
        super.onDestroy();
    }

    /**
     * Stops location, compass and follow-location updates while the activity is not in the
     * foreground.
     */
    @Override
    protected void onPause() {
        if (this.mMyLocation != null) {
            this.mMyLocation.disableMyLocation();
            this.mMyLocation.disableCompass();
            this.mMyLocation.disableFollowLocation();
        } else
            Log.d("TOC", "mMyLocation is null");
        super.onPause();
    }

    @Override
    public void onCreate(final Bundle pIcicle) {
        super.onCreate(pIcicle);
        Log.d("PoiMapActivityOffline", "Offmap activity onCreate");

        // Window features must be requested before setContentView, which init calls at the end of
        // this method, so this order is required.
        if (getString(R.string.hide_title).equals("yes"))
            requestWindowFeature(Window.FEATURE_NO_TITLE);

        // get Extras
        final Bundle aBundle = this.getIntent().getExtras();
        // Precondition: the intent carries extras holding a TravelItem under "tlc.travelitem".
        this.mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");
        this.showFilter = aBundle.getBoolean("show_filter");

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTitle(R.string.m_desc_maps);
        /** the filter allows only one selection if the first type is "single" * */
        if (mPoiContent.getTypes() != null && mPoiContent.getTypes().length > 0 && mPoiContent.getTypes()[0] != null && mPoiContent.getTypes()[0].equals("single"))
            singleSelect = true;

        // The Up button arrives as android.R.id.home in onOptionsItemSelected.
        if (getActionBar() != null) {
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Log.d("PoiMapActivityOffline", "Offmap activity onCreate-ende");
        // init must run after mPoiContent and singleSelect are set, because the POI loading and
        // the filter defaults read them.
        init();
    }

    /**
     * Always reports that no route is displayed.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Inflates the action bar menu. The filter item is shown and remembered only when show_filter
     * was set; otherwise filter_menuItem stays unassigned.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar, menu);
        if (showFilter) {
            filter_menuItem = menu.findItem(R.id.menu_filter);
            filter_menuItem.setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the two centering ids, the home button and the filter item. For home and filter it
     * still returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case MENU_MYLOCATION: {
            this.showMyLocation();
            return true;
        }
        case MENU_POILOCATION: {
            this.showPoiLocation();
            return true;
        }
        default: {
            if (item.getItemId() == android.R.id.home) {
                // The start activity's class is rebased onto this app's package. The simple name,
                // including its leading dot, is cut from the component and appended to
                // getPackageName(). For example, component "x.y.StartActivity" in package "p.q"
                // becomes "p.q.StartActivity". CLEAR_TOP removes the activities above it.
                Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));

                String classNameforIntent = aIntent.getComponent().getClassName()
                        .substring(aIntent.getComponent().getClassName().lastIndexOf("."));

                aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
                aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    startActivity(aIntent);
                } catch (Exception e) {
                    // If the rebased class cannot be started, it retries with the class exactly as
                    // MenuHelper returns it. If that also throws, it rebuilds the rebased name
                    // from the new intent and starts it; a failure there propagates.
                    try {
                        aIntent = new Intent(this, MenuHelper.getStartActivity(this));
                        aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(aIntent);
                    } catch (Exception e2) {
                        classNameforIntent = aIntent.getComponent().getClassName()
                                .substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                        Log.e("Package", "classNameFor Intent: " + classNameforIntent);
                        aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
                        aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(aIntent);
                    }
                }
            } else if (item.getItemId() == R.id.menu_filter) {
                showFilterDialog();
            }
            return super.onOptionsItemSelected(item);
        }
        }
    }

    /**
     * Shows the progress indicator, inflates the layout and builds the map synchronously. The
     * worker thread only posts a Runnable back to the UI thread. So initPois, showPoiLocation and
     * hiding the indicator all run on the main thread, after init has returned.
     */
    void init() {
        Log.d("PoiMapActivityOffline", "Offmap activity init-start");

        setProgressBarIndeterminateVisibility(true);
        setContentView(R.layout.map_main_off);

        // The map must exist before initPois adds overlays to aMapView.
        initMap();

        Log.d("PoiMapActivityOffline", "Offmap activity init-start-thread");

        Thread thread = new Thread(new Runnable() {

            public void run() {
                PoiMapActivityOffline.this.runOnUiThread(new Runnable() {
                    public void run() {
                        initPois();
                        showPoiLocation();
                        setProgressBarIndeterminateVisibility(false);
                    }
                });
            }
        }, "Loading and calculate");

        thread.start();

        Log.d("PoiMapActivityOffline", "Offmap activity init-ende");

    }

    /**
     * Rebuilds the POI overlays after a filter change. It closes open balloons, removes every
     * overlay, re-adds only the location overlay, updates the filter icon, and then posts
     * initPoisRefresh to the UI thread. A route overlay is not re-added here.
     */
    void initRefresh() {
        List<Overlay> overlays = aMapView.getOverlays();
        for (Overlay overlay : overlays) {
            // Balloons are closed while their overlays are still attached, because the list is
            // emptied right after.
            if (overlay instanceof BalloonItemizedOverlay) {
                ((BalloonItemizedOverlay) overlay).hideBalloon();
            }
        }
        aMapView.getOverlays().clear();
        aMapView.getOverlays().add(this.mMyLocation);
        // Depends on filter_menuItem, so this path assumes the filter menu item was made visible.
        changeFilterIcon(this, footerView);
        setProgressBarIndeterminateVisibility(true);
        Thread thread = new Thread(new Runnable() {

            public void run() {
                PoiMapActivityOffline.this.runOnUiThread(new Runnable() {
                    public void run() {
                        initPoisRefresh();
                        setProgressBarIndeterminateVisibility(false);
                    }
                });
            }
        }, "Loading and calculate");

        thread.start();
    }

    /**
     * Picks the footer layout. The filter footer is used only when the first content name resolves
     * to a resource and there are more than two contents; otherwise the plain text footer is used.
     * For example, three contents with a known first name give the filter footer, while two give
     * the text footer.
     */
    void initFooter() {
        ViewStub aViewStub = (ViewStub) this.findViewById(R.id.footer_stub);
        View aView;
        if (mPoiContent.getContents() != null) {
            int aResId = SearchItems.getResourceIdentifier(this.getResources(), mPoiContent.getContents()[0], this.getPackageName());
            Log.d("dsf", "fsda" + mPoiContent.getContents().length);
            if (aResId != 0 && mPoiContent.getContents().length > 2) {
                aViewStub.setLayoutResource(R.layout.footer_map_filter);
                aView = aViewStub.inflate();
                initFilter(this, aView);
            } else {
                aViewStub.setLayoutResource(R.layout.footer_text);
                aView = aViewStub.inflate();
            }
        } else {
            aViewStub.setLayoutResource(R.layout.footer_text);
            aView = aViewStub.inflate();
        }

        // Both footer layouts must contain R.id.footer_text, which shows the activity title.
        TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
        aTextView.setText(getTitle());

        FooterHelper.adaptHome(this, aView);

        this.footerView = aView;
    }

    /**
     * Builds the route line from RoutePathRepository. Each entry is "latitude,longitude" in
     * degrees, converted to integer microdegrees. For example, "1.5,103.25" becomes
     * GeoPoint(1500000, 103250000). The finished overlay is added to the map.
     */
    synchronized void initRoute() {
        synchronized (Monitor) {
            String[] aPaths = RoutePathRepository.getFullRoute(this.getResources());
            List<GeoPoint> aGeoPints = new ArrayList<GeoPoint>(10);

            this.aPathOverlay = new RoutePathOverlay(this.getResources().getColor(R.color.path_color), this);
            for (int i = 0; i < aPaths.length; i++) {
                String aPath = aPaths[i];
                String[] aPathArray = aPath.split(",");
                GeoPoint aGeoPoint = new GeoPoint((int) (new Double(aPathArray[0]) * 1e6), (int) (new Double(aPathArray[1]) * 1e6));
                aGeoPints.add(aGeoPoint);
                this.aPathOverlay.addPoint(aGeoPoint);
            }
            aMapView.getOverlays().add(this.aPathOverlay);
        }
    }

    /**
     * Re-adds the existing route overlay, so initRoute must have run first to set aPathOverlay.
     */
    synchronized void initRouteRefresh() {
        synchronized (Monitor) {
            aMapView.getOverlays().add(this.aPathOverlay);
        }
    }

    /**
     * If "<content code>/offmaps_tiles.tlc" exists in the app's files directory, it uses prepared
     * offline tiles limited to the zoom range. Otherwise it renders the Mapsforge file
     * android_map_<code>.map from the map_dir folder on external storage. It then sets zoom 12,
     * touch controls and the location overlay, and adds the view to map_layout.
     */
    void initMap() {
        LinearLayout rl = (LinearLayout) this.findViewById(R.id.map_layout);
        TmMapView mapView = new TmMapView(this, this.getClass().getName());

        String filename1 = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "/offmaps_tiles.tlc";

        File templatesFile1 = new File(this.getFilesDir(), filename1);
        Boolean isOffMapTiles = templatesFile1.exists();

        if (isOffMapTiles) {
            // isOffmap must run before the tile source is created, because it may replace the
            // minZoom and maxZoom that the source and the custom zoom levels use. If it fails, the
            // defaults 10 and 17 stay.
            isOffmap();
            // The tiles are 256-pixel PNG images, served within minZoom to maxZoom.
            aOffmapSource = new TileSourceOff("Mapnik", ResourceProxy.string.mapnik, minZoom, maxZoom, 256, ".png");

            mapView.setTileSource(aOffmapSource);
            mapView.setCustomZoomLevels(minZoom, maxZoom);
        } else {
            File mapFile = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.map_dir) + "/android_map_"
                    + TravelContentRepository.getCode(this) + ".map");
            Log.d("PoiMapActivityOffline", "Offline: mapFile " + mapFile.getAbsolutePath() + ", " + mapFile.exists());
            // Text size setting from the app properties, passed to the Mapsforge renderer.
            String offmap_textsize = TTG_App.loadProp(this, TTG_App.PROP_OFFMAP_TEXTSIZE);
            MapsforgeOSMTileSource tileSource = new MapsforgeOSMTileSource("Wellatix-Mapsforge", offmap_textsize);
            tileSource.setMapFile(mapFile.getAbsolutePath());
            mapView.setTileSource(tileSource);
        }

        ImageView aLinkToOnlineMap = (ImageView) this.findViewById(R.id.btn_online_map);
        // The online map button is hidden on this offline map.
        aLinkToOnlineMap.setVisibility(View.GONE);

        mapView.setBuiltInZoomControls(true);
        mapView.getController().setZoom(12);
        mapView.setMultiTouchControls(true);

        // The location overlay is added first, so the POI overlays added later are drawn above it.
        this.mMyLocation = new MyLocationOverlay(this, mapView);

        mapView.getOverlays().add(this.mMyLocation);

        this.mMyLocation.enableMyLocation();
        this.mMyLocation.enableCompass();

        this.mOsmv = this.aMapView = mapView;

        rl.addView(mapView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
    }

    /**
     * For each group from loadAllWithLocation, it skips groups the filter excludes, picks a marker
     * and adds one PoiItemizedOverlay. The marker name is tried in this order: the first item's
     * icon, that icon without "_<language>", "pinn_" plus the item's source file, that without the
     * language suffix, and finally "marker". For example, with language "de", the icon
     * "pinn_museum_de" falls back to "pinn_museum".
     */
    synchronized void initPois() {
        synchronized (Monitor) {
            PoiItemizedOverlay aPoiOverlay;

            final Drawable aDefaultMarker = this.getResources().getDrawable(R.drawable.marker);

            aDefaultMarker.setDither(true);
            aDefaultMarker.setAlpha(200);

            // loadAllWithLocation also rebuilds sorts, selectionMapping and _selections, so it
            // must run before the filter checks below.
            final List<TravelItem>[] aPois = this.loadAllWithLocation(this.getResources());
            for (int i = 0; i < aPois.length; i++) {

                // The filter is bypassed when there is exactly one group holding exactly one item.
                // Otherwise a group is skipped only when it has a filter entry and that entry is
                // unchecked, so groups without an entry are always drawn.
                if (aPois.length != 1 || aPois[0].size() != 1)
                    if (selectionMapping != null && selectionMapping.indexOf(new Integer(i)) != -1)
                        if (!_selections[selectionMapping.indexOf(new Integer(i))])
                            continue;
                int aIdentifier;
                if (aPois[i].size() > 0 && aPois[i].get(0).getIcon() != null) {
                    aIdentifier = this.getApplicationContext().getResources()
                            .getIdentifier(aPois[i].get(0).getIcon(), "drawable", this.getPackageName());

                    if (aIdentifier == 0) {
                        String locale = Locale.getDefault().getLanguage();
                        aIdentifier = this.getApplicationContext().getResources()
                                .getIdentifier(aPois[i].get(0).getIcon().replace("_" + locale, ""), "drawable", this.getPackageName());
                    }
                    if (aIdentifier == 0 && aPois[i] != null && aPois[i].get(0) != null && aPois[i].get(0).getSourceFile() != null)
                        aIdentifier = this.getApplicationContext().getResources()
                                .getIdentifier("pinn_" + aPois[i].get(0).getSourceFile(), "drawable", this.getPackageName());
                    if (aIdentifier == 0 && aPois[i].get(0).getSourceFile() != null) {
                        String locale = Locale.getDefault().getLanguage();
                        aIdentifier = this.getApplicationContext().getResources()
                                .getIdentifier("pinn_" + aPois[i].get(0).getSourceFile().replace("_" + locale, ""), "drawable", this.getPackageName());
                    }
                } else
                    aIdentifier = 0;
                // Last resort is the drawable named "marker". If even that lookup gives 0, the
                // default marker drawable is used below.
                if (aIdentifier == 0)
                    aIdentifier = this.getApplicationContext().getResources()
                            .getIdentifier("marker", "drawable", this.getPackageName());

                if (aIdentifier != 0) {
                    Drawable aMarker = this.getApplicationContext().getResources().getDrawable(aIdentifier);
                    aMarker.setDither(true);
                    aMarker.setAlpha(200);

                    aPoiOverlay = new PoiItemizedOverlay(this, aMarker, aMapView, aPois[i], this.mResourceProxy);
                } else {
                    aPoiOverlay = new PoiItemizedOverlay(this, aDefaultMarker, aMapView, aPois[i], this.mResourceProxy);
                }

                // The balloon offset comes from the default marker's height, not from the chosen
                // marker's.
                aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getIntrinsicHeight());
                // After the loop, mPoiLocation holds the last non-empty group, which
                // showPoiLocation centers on.
                if (aPoiOverlay != null && aPoiOverlay.size() > 0)
                    this.mPoiLocation = aPoiOverlay;
                aMapView.getOverlays().add(aPoiOverlay);
            }
        }
    }

    /**
     * Same marker and overlay logic as initPois, but it loads through loadAllWithLocationRefresh.
     * That method leaves the filter state untouched, so the choices made in the dialog are the
     * ones applied. The filter check here always runs, with no single-item bypass.
     */
    synchronized void initPoisRefresh() {
        synchronized (Monitor) {
            PoiItemizedOverlay aPoiOverlay;

            final Drawable aDefaultMarker = this.getResources().getDrawable(R.drawable.marker);

            aDefaultMarker.setDither(true);
            aDefaultMarker.setAlpha(200);

            final List<TravelItem>[] aPois = this.loadAllWithLocationRefresh(this.getResources());
            for (int i = 0; i < aPois.length; i++) {

                if (selectionMapping.indexOf(new Integer(i)) != -1)
                    if (!_selections[selectionMapping.indexOf(new Integer(i))])
                        continue;
                int aIdentifier;
                if (aPois[i].size() > 0) {
                    aIdentifier = this.getApplicationContext().getResources()
                            .getIdentifier(aPois[i].get(0).getIcon(), "drawable", this.getPackageName());

                    if (aIdentifier == 0) {
                        String locale = Locale.getDefault().getLanguage();
                        aIdentifier = this.getApplicationContext().getResources()
                                .getIdentifier(aPois[i].get(0).getIcon().replace("_" + locale, ""), "drawable", this.getPackageName());
                    }
                    if (aIdentifier == 0 && aPois[i] != null && aPois[i].get(0) != null && aPois[i].get(0).getSourceFile() != null)
                        aIdentifier = this.getApplicationContext().getResources()
                                .getIdentifier("pinn_" + aPois[i].get(0).getSourceFile(), "drawable", this.getPackageName());
                    if (aIdentifier == 0 && aPois[i].get(0).getSourceFile() != null) {
                        String locale = Locale.getDefault().getLanguage();
                        aIdentifier = this.getApplicationContext().getResources()
                                .getIdentifier("pinn_" + aPois[i].get(0).getSourceFile().replace("_" + locale, ""), "drawable", this.getPackageName());
                    }
                } else
                    aIdentifier = 0;
                if (aIdentifier == 0)
                    aIdentifier = this.getApplicationContext().getResources()
                            .getIdentifier("marker", "drawable", this.getPackageName());

                if (aIdentifier != 0) {
                    Drawable aMarker = this.getApplicationContext().getResources().getDrawable(aIdentifier);
                    aMarker.setDither(true);
                    aMarker.setAlpha(200);

                    aPoiOverlay = new PoiItemizedOverlay(this, aMarker, aMapView, aPois[i], this.mResourceProxy);
                } else {
                    aPoiOverlay = new PoiItemizedOverlay(this, aDefaultMarker, aMapView, aPois[i], this.mResourceProxy);
                }

                aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getIntrinsicHeight());
                if (aPoiOverlay != null && aPoiOverlay.size() > 0)
                    this.mPoiLocation = aPoiOverlay;
                aMapView.getOverlays().add(aPoiOverlay);
            }
        }
    }

    /**
     * Centers on the device location when a fix is known; otherwise it does nothing.
     */
    void showMyLocation() {
        final GeoPoint aMyLocation = this.mMyLocation.getMyLocation();
        if (aMyLocation != null) {
            this.showPoint(aMyLocation);
        }
    }

    /**
     * Centers on the first item of mPoiLocation. When there is no such item, it instead reads the
     * first item of the R.raw.lage content and centers on its coordinates. Any failure there is
     * only printed.
     */
    synchronized void showPoiLocation() {

        if (this.mPoiLocation != null && this.mPoiLocation.size() != 0 && this.mPoiLocation.getItem(0).getPoint() != null) {
            final OverlayItem aFirstPoi = this.mPoiLocation.getItem(0);
            if (aFirstPoi != null) {
                final GeoPoint aPoiLocation = aFirstPoi.getPoint();
                if (aPoiLocation != null) {
                    this.showPoint(aPoiLocation);
                }
            }
        } else {
            Log.d("showPoiLocation", "showPoiLocation mPoiLocation is empty, use lage");
            try {
                TravelItem lageItem = TravelContentRepository.readContent(this.getResources(), R.raw.lage, null).getTravelItems().get(0);
                // Converts degrees to microdegrees, the same way as initRoute.
                GeoPoint aGeoPoint = new GeoPoint((int) (lageItem.getLatitude() * 1e6), (int) (lageItem.getLongitude() * 1e6));
                showPoint(aGeoPoint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delegates to the POI overlay with minZoom. Requires mPoiLocation to have been set.
     */
    void zoomToAll() {
        this.mPoiLocation.zoomToAll(minZoom);
    }

    /**
     * Centers on the point and always resets the zoom to minZoom, the lowest level of the range.
     */
    void showPoint(final GeoPoint pGeoPoint) {
        Log.d("OfflineMaps", "Offmaps navigate to: " + pGeoPoint.getLatitudeE6() + " " + pGeoPoint.getLongitudeE6());
        this.aMapView.getController().setCenter(pGeoPoint);
        this.aMapView.getController().setZoom(minZoom);
    }

    /**
     * When the first content name resolves, it returns one list of located items per content
     * resource, and each item's icon becomes "pinn_" plus its resource name. At the same time it
     * rebuilds the filter. Each resource whose intro item has a label (its first type, else its
     * headline) adds it to sorts and its index to selectionMapping. Otherwise it returns a single list
     * holding mPoiContent if it has a location, or one empty list. Exceptions are logged and also
     * give one empty list.
     */
    @SuppressWarnings("unchecked")
    private synchronized List<TravelItem>[] loadAllWithLocation(final Resources pResources) {
        List<TravelItem>[] aLocationAwareItems = null;
        try {
			/* check if we need to search for additional resources * */
            if (mPoiContent.getContents() != null) {
                int aResId = SearchItems.getResourceIdentifier(this.getResources(), mPoiContent.getContents()[0], this.getPackageName());
                if (aResId != 0) {
                    final String[] aPoiResources = mPoiContent.getContents();

                    aLocationAwareItems = new List[aPoiResources.length];
                    sorts = new Vector<String>();
                    selectionMapping = new Vector<Integer>();
                    for (int i = 0; i < aPoiResources.length; i++) {
                        final String aResourceName = aPoiResources[i];

                        // Every index gets a list, even when its resource is missing. This keeps
                        // list positions equal to content positions and to the indices in
                        // selectionMapping.
                        aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());
                        int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getPackageName());
                        if (aResourceId == 0)
                            continue;
                        // Content is read from "<lowercased name>.tlc" through the application
                        // context.
                        TravelContent aTravelContent = TravelContentRepository.readContent(this.getApplicationContext(),
                                aResourceName.toLowerCase() + ".tlc", null);
                        List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());

                        TravelItem introItem = aTravelContent.getIntroItem();
                        if (introItem != null) {
                            if (introItem.getTypes() != null && introItem.getTypes().length > 0) {
                                sorts.add(introItem.getTypes()[0]);
                                selectionMapping.add(i);
                            } else if (introItem.getHeadline() != null) {
                                sorts.add(introItem.getHeadline());
                                selectionMapping.add(i);
                            }
                        }

                        for (final TravelItem aTravelItem : aTravelItems) {
                            if (aTravelItem.hasLocation()) {
                                // The icon is overwritten so that the first marker lookup in
                                // initPois tries "pinn_<resource>".
                                aTravelItem.setIcon("pinn_" + aResourceName);
                                aLocationAwareItems[i].add(aTravelItem);
                            }
                        }
                    }
                    // Filter defaults: in multi-selection every entry starts checked, and in
                    // single selection only the first does. For example, three labels give
                    // [true,true,true] or [true,false,false].
                    _selections = new boolean[sorts.size()];
                    for (int y = 0; y < _selections.length; y++) {
                        if (!singleSelect) {
                            _selections[y] = true;
                        } else {
                            if (y == 0) {
                                _selections[y] = true;
                            } else {
                                _selections[y] = false;
                            }
                        }
                    }

                    return aLocationAwareItems;
                }
            }
            aLocationAwareItems = new ArrayList[1];
            aLocationAwareItems[0] = new ArrayList<TravelItem>();
            if (this.mPoiContent.hasLocation()) {
                // In the single-item case the item's own icon name gets the "pinn_" prefix for the
                // marker lookup.
                this.mPoiContent.setIcon("pinn_" + this.mPoiContent.getIcon());
                aLocationAwareItems[0].add(this.mPoiContent);
                return aLocationAwareItems;
            }
        } catch (Exception ex) {
            Log.e(this.getClass().getName(), "failed to load around resources", ex);
        }

        aLocationAwareItems = new ArrayList[1];
        aLocationAwareItems[0] = new ArrayList<TravelItem>();
        return aLocationAwareItems;

    }

    /**
     * Loads the same groups as loadAllWithLocation but leaves sorts, selectionMapping and
     * _selections untouched. It loads per resource whenever contents is non-null, without first
     * checking that the first name resolves.
     */
    @SuppressWarnings("unchecked")
    private synchronized List<TravelItem>[] loadAllWithLocationRefresh(final Resources pResources) {
        List<TravelItem>[] aLocationAwareItems = null;
        try {
			/* check if we need to search for additional resources * */
            if (mPoiContent.getContents() != null) {
                final String[] aPoiResources = mPoiContent.getContents();
                aLocationAwareItems = new List[aPoiResources.length];
                for (int i = 0; i < aPoiResources.length; i++) {
                    final String aResourceName = aPoiResources[i];

                    aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());
                    int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, this.getPackageName());
                    if (aResourceId == 0)
                        continue;
                    TravelContent aTravelContent = TravelContentRepository.readContent(this.getApplicationContext(),
                            aResourceName.toLowerCase() + ".tlc", null);
                    List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());

                    for (final TravelItem aTravelItem : aTravelItems) {
                        if (aTravelItem.hasLocation()) {
                            aTravelItem.setIcon("pinn_" + aResourceName);
                            aLocationAwareItems[i].add(aTravelItem);
                        }
                    }
                }
                return aLocationAwareItems;
            }
            aLocationAwareItems = new ArrayList[1];
            aLocationAwareItems[0] = new ArrayList<TravelItem>();
            if (this.mPoiContent.hasLocation()) {
                this.mPoiContent.setIcon("pinn_" + this.mPoiContent.getIcon());
                aLocationAwareItems[0].add(this.mPoiContent);
                return aLocationAwareItems;
            }
        } catch (Exception ex) {
            Log.e(this.getClass().getName(), "failed to load around resources", ex);
        }

        aLocationAwareItems = new ArrayList[1];
        aLocationAwareItems[0] = new ArrayList<TravelItem>();
        return aLocationAwareItems;

    }

    /**
     * True only when the overlay exists and already has a fix.
     */
    boolean isMyLocationAvailable() {
        return this.mMyLocation != null && this.mMyLocation.getMyLocation() != null;
    }

    /**
     * Opens the filter dialog from the footer filter button; it builds the same dialog as
     * showFilterDialog.
     */
    @Override
    public void onClick(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.filter));
        String[] filterNames = sorts.toArray(new String[sorts.size()]);

        // In single mode the preselected row is the first checked entry, or row 0 if none is
        // checked.
        if (singleSelect) {
            int checkedIndex = 0;
            for (int i = 0; i < this._selections.length; i++) {
                if (_selections[i]) {
                    checkedIndex = i;
                    break;
                }
            }
            builder.setSingleChoiceItems(filterNames, checkedIndex, this);
        } else {
            // The dialog receives _selections itself, and AlertDialog writes checkbox changes into
            // that array, so the filter state is updated as rows are toggled.
            builder.setMultiChoiceItems(filterNames, _selections, this);
        }
        builder.setPositiveButton("OK", this);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the footer filter button and routes its clicks to onClick(View). Its starting icon is
     * "filter_on" in single-selection mode and "filter_off" otherwise.
     */
    private void initFilter(final Activity pActivity, final View pView) {
        View aFilterButton = pView.findViewById(R.id.button_filter);
        aFilterButton.setVisibility(View.VISIBLE);
        ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);
        int aIdentifier;
        if (singleSelect) {
            aIdentifier = this.getApplicationContext().getResources().getIdentifier("filter_on", "drawable", this.getPackageName());
        } else {
            aIdentifier = this.getApplicationContext().getResources().getIdentifier("filter_off", "drawable", this.getPackageName());
        }
        Log.d("Identifier", " " + aIdentifier);
        aButton.setImageDrawable(this.getApplicationContext().getResources().getDrawable(aIdentifier));
        aButton.setOnClickListener(this);

        aFilterButton.setOnClickListener(this);
    }

    /**
     * Shows "filter_on" on the action bar filter item when any entry is unchecked, else
     * "filter_off". Requires filter_menuItem to be set, which happens only when show_filter is
     * true.
     */
    private void changeFilterIcon(final Activity pActivity, final View pView) {
        int aIdentifier;
        boolean filter = false;
        for (int i = 0; i < this._selections.length; i++) {
            if (!_selections[i]) {
                filter = true;
            }
        }
        if (filter) {
            aIdentifier = this.getApplicationContext().getResources().getIdentifier("filter_on", "drawable", this.getPackageName());
            Log.d("Identifier", " " + aIdentifier);
            this.filter_menuItem.setIcon(this.getApplicationContext().getResources().getDrawable(aIdentifier));
        } else {
            aIdentifier = this.getApplicationContext().getResources().getIdentifier("filter_off", "drawable", this.getPackageName());
            this.filter_menuItem.setIcon(this.getApplicationContext().getResources().getDrawable(aIdentifier));
        }
    }

    /**
     * Receives both single-choice row taps and the OK button. A row tap makes that index the only
     * checked entry; for example, tapping row 2 of three gives [false,false,true]. OK is
     * BUTTON_POSITIVE, a negative constant that never equals a row index, and it rebuilds the
     * overlays through initRefresh.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d("which", " " + which);
        if (which != DialogInterface.BUTTON_POSITIVE) {
            singleChoiceChoosed = which;
            for (int i = 0; i < this._selections.length; i++) {
                _selections[i] = false;
            }
            _selections[singleChoiceChoosed] = true;
        } else
            initRefresh();
    }

    /**
     * Checkbox toggles need no handling here, because the dialog writes them into _selections
     * directly.
     */
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

    }

    /**
     * Only logs whether sing_test.sqlite exists under /sdcard/osmdroid.
     */
    void checkFiles() {
        String fileName = "sing_test.sqlite";
        File destinationFile = new File("/sdcard/osmdroid/" + fileName);
        if (destinationFile.exists()) {
            Log.e("checkFiles", "checkFiles sing_test.sqlite exists");
        } else {
            Log.e("checkFiles", "checkFiles sing_test.sqlite NOT exists");
        }
    }

    /**
     * Reads the "isOffmap" content and takes the zoom range from a package item's contact data in
     * "min#max" form. For example, "10#17" gives minZoom 10 and maxZoom 17. Item 0 is the default
     * choice; item 1 and then item 2 replace it when they have a type, so the last typed item
     * among the first three wins. Returns false when the content is empty or when reading or
     * parsing throws.
     */
    private boolean isOffmap() {
        try {
            TravelContent mTravelContent = TravelContentRepository.readContent(this, "isOffmap");

            TravelItem aPackageItem;

            if (mTravelContent != null && mTravelContent.getTravelItems() != null && mTravelContent.getTravelItems().size() != 0) {
                aPackageItem = mTravelContent.getTravelItems().get(0);
				/* sometimes intro-element is appended before meta data element */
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
                    Log.d("PoiMapActivityOffline", "Offmap ZoomLevels: " + minZoom + "-" + maxZoom);
                } else
                    Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
            } else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Both the online and the offline button open OfflineSettingsActivity.
     */
    public void onOnlineClick(View v) {
        Intent aIntent = new Intent(this, OfflineSettingsActivity.class);
        startActivity(aIntent);
    }

    public void onOfflineClick(View v) {
        Intent aIntent = new Intent(this, OfflineSettingsActivity.class);
        startActivity(aIntent);
    }

    /**
     * Re-centers on the POIs, or on the fallback location when there are none.
     */
    public void onCenterClick(View v) {
        showPoiLocation();
    }

    /**
     * Opens the filter dialog from the action bar item, built from sorts and _selections. Single
     * mode shows radio rows and multi mode shows checkboxes. Changes take effect on the map only
     * when OK triggers onClick(DialogInterface, int).
     */
    public void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.filter));
        String[] filterNames = sorts.toArray(new String[sorts.size()]);

        if (singleSelect) {
            int checkedIndex = 0;
            for (int i = 0; i < this._selections.length; i++) {
                if (_selections[i]) {
                    checkedIndex = i;
                    break;
                }
            }
            builder.setSingleChoiceItems(filterNames, checkedIndex, this);
        } else {
            builder.setMultiChoiceItems(filterNames, _selections, this);
        }
        builder.setPositiveButton("OK", this);

        AlertDialog alert = builder.create();
        alert.show();
    }
}
