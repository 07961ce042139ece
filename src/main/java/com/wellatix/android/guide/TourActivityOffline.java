/*
 * Shows a tour as a list of stops next to an offline map. onCreate reads the title and a
 * DisplayContext from the intent extras. init then sets the layout and builds the list adapter on
 * a background thread, and goes back to the UI thread to build the map, list, POI markers and
 * route line in a fixed order. The list holds every stop twice (section header and item), so list
 * position p matches map POI p/2. Scrolling recenters the map and swaps marker icons for the
 * focused stop, while clicks resolve a cached Intent per TravelItem and retry the launch under
 * other package-qualified class names.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hb.views.PinnedSectionListView;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.map.offmaps.MapsforgeOSMTileSource;
import com.wellatix.android.guide.map.offmaps.PoiItemizedTourOverlay;
import com.wellatix.android.guide.map.offmaps.RoutePathOverlay;
import com.wellatix.android.guide.map.offmaps.TileSourceOff;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen1Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreenTourAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * The activity is its own listener for list item clicks, the intro view click, search query
 * submission and list scrolling, so all of that state lives in the fields below.
 */
public class TourActivityOffline extends OpenStreetMapActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener,
        SearchView.OnQueryTextListener, AbsListView.OnScrollListener {

    private final static int MENU_SEARCH = 1;
    private final static int MENU_AROUND = 3;
    private final static int MENU_LOCATION_CONFIG = 2;
    /**
     * Static, so it is shared by every instance and filled lazily once by getFooterItem from the
     * tabbar_menu resource; nothing in this class resets it.
     */
    public static List<TravelItem> mFooterItems;
    protected String mTitle;
    protected String mSubTitle;
    /**
     * Built off the UI thread in initAdapter; it stays null when the screen type is neither
     * menu_screen_1 nor menu_screen_tour or when building fails, which is why the lifecycle
     * methods check it.
     */
    protected AbstractLocationAwareAdapter mListAdapter;
    protected TravelItem mIntroItem;
    String mCategory;
    public DisplayContext mDisplayContext;
    View mListheader;
    private PinnedSectionListView mListView;
    private MyLocationOverlay mMyLocation;
    private PoiItemizedTourOverlay mPoiLocation;
    private WatchlistRepository mWatchlistHandler;
    /**
     * Lock held by initPois and initRoute while they add overlays, on top of those methods also
     * being synchronized on the activity.
     */
    private Object Monitor = new Object();
    private TmMapView aMapView;
    private boolean mLocationEnabled;
    private boolean mSearchEnabled;
    private boolean mFastScrollEnabled;

    // Slider View
    private RelativeLayout menuPanel;
    private RelativeLayout headerPanel;
    private LinearLayout slidingPanel;
    private ImageView menuViewButton;
    private DisplayMetrics metrics;
    /**
     * Cache from TravelItem to the Intent it opens, filled by lookupContext and keyed by
     * TravelItem equality; a failed lookup is not stored, so it is tried again on the next call.
     */
    private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
    private int panelWidth;
    private boolean isExpanded;
    /**
     * Set only when the offline tile archive exists in the app files directory.
     */
    BitmapTileSourceBase aOffmapSource;
    private double[] bounds = {1.694, 104.241, 1.032, 103.429};
    /**
     * Defaults that isOffmap may overwrite from content before TileSourceOff is built; minZoom is
     * also the level used by zoomToAll.
     */
    private int maxZoom = 17;
    private int minZoom = 10;
    LinearLayout.LayoutParams listViewParameters;
    LinearLayout.LayoutParams headerPanelParameters;
    FrameLayout.LayoutParams slidingPanelParameters;
    FrameLayout.LayoutParams menuPanelParameters;
    /**
     * Map POI index the map is currently centered on, that is a list position divided by 2.
     */
    int currentcenteredmap = 0;
    /**
     * List position of the focused section header, always even because centerMapToTourPoint rounds
     * down to a multiple of 2.
     */
    int currentFocusedSectionIndex = 0;
    /**
     * When true, centerMapToTourPoint resets the number icons on visible rows even when scrolling
     * forward.
     */
    boolean dirtyList = false;

    /**
     * Creates activity. Initializes UI from resources.
     */
    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        // requestWindowFeature only works before content is set, which is why both feature
        // requests here come before init calls setContentView.
        if (getString(R.string.hide_title).equals("yes")) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // The launching intent must carry extras with tlc.title and a serializable
        // tlc.displaycontext; the location flag and intro item both come from that context.
        final Bundle aBundle = this.getIntent().getExtras();
        mTitle = aBundle.getString("tlc.title");

        if (mSubTitle == null) {
            mSubTitle = "Subtitle";
        }

        mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
        mIntroItem = mDisplayContext.getIntroItem();
        mLocationEnabled = mDisplayContext.isLocationEnabled();
        // Fast scroll defaults to off and search to on; initList still forces fast scroll on for
        // lists longer than 100 rows.
        mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);
        mSearchEnabled = aBundle.getBoolean("search.enabled", true);

        // Requested here so the indeterminate spinner shown and hidden in init has a place in the
        // window.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.setTitle(mTitle);

        // getActionBar returns null when the window has no action bar, for example after
        // FEATURE_NO_TITLE was requested above.
        if (getActionBar() != null) {
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.init();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Creates the map inside map_layout. The MyLocationOverlay is added first, so the POI and
     * route overlays added later by initPois and initRoute sit after it in the overlay list.
     */
    void initMap() {

        /* Ermittle die Karte im HeaderView */
        LinearLayout rl = (LinearLayout) findViewById(R.id.map_layout);

        this.mOsmv = this.aMapView = new TmMapView(this, this.getClass().getName());
        this.aMapView.getController().setZoom(17);

        mMyLocation = new MyLocationOverlay(this, this.aMapView);
        aMapView.getOverlays().add(this.mMyLocation);
        mMyLocation.enableMyLocation();
        mMyLocation.enableCompass();

        // Offline tile archive path is the content code followed by /offmaps_tiles.tlc under the
        // app files directory; if it exists, raster tiles are used, otherwise a Mapsforge vector
        // .map file is rendered.
        String filename1 = TTG_App
                .loadProp(this, TTG_App.PROP_CONTENTCODE) + "/offmaps_tiles.tlc";
        if (new File(getFilesDir(), filename1).exists()) {
            // Called for its side effect of reading minZoom and maxZoom from content, which must
            // happen before TileSourceOff and the custom zoom levels are built from them.
            isOffmap();
            // Tiles are 256 pixels square, stored as .png, and served only between the zoom bounds
            // just read.
            this.aOffmapSource = new TileSourceOff("Mapnik",
                    ResourceProxy.string.mapnik, minZoom, maxZoom, 256, ".png");
            aMapView.setTileSource(aOffmapSource);
            aMapView.setCustomZoomLevels(minZoom, maxZoom);
        } else {
            // Vector map path is the external storage root, then the map_dir string, then
            // android_map_ plus the content code plus .map.
            File mapFile = new File(Environment.getExternalStorageDirectory() + "/"
                    + getString(R.string.map_dir) + "/android_map_"
                    + TravelContentRepository.getCode(this) + ".map");
            Log.d("PoiMapActivityOffline",
                    "Offline: mapFile " + mapFile.getAbsolutePath() + ", " + mapFile.exists());
            String offmap_textsize = TTG_App.loadProp(this, TTG_App.PROP_OFFMAP_TEXTSIZE);
            // Text size comes from a stored property and is passed to the renderer as a string.
            final MapsforgeOSMTileSource tileSource = new MapsforgeOSMTileSource("Wellatix-Mapsforge",
                    offmap_textsize);
            tileSource.setMapFile(mapFile.getAbsolutePath());
            this.aMapView.setTileSource(tileSource);
        }
        // The map is offline here, so the button for switching to an online map is hidden when the
        // layout has one.
        ImageView mapButton = (ImageView) findViewById(R.id.btn_online_map);
        if (mapButton != null) {
            mapButton.setVisibility(View.GONE);
        }

        aMapView.setBuiltInZoomControls(true);
        // Starting zoom shown to the user, replacing the 17 set right after construction.
        aMapView.getController().setZoom(12);
        aMapView.setMultiTouchControls(true);

        // Fills the whole map_layout container in both directions.
        rl.addView(aMapView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Opens PoiMapActivity for the POI file named by mCategory, where the category top maps to the
     * file top_items. Content loading errors are ignored, so the activity is started either way.
     */
    void startMapView() {

        String poiFileName = mCategory;
        if (poiFileName.equals("top")) {
            poiFileName = "top_items";
        }
        Log.d("HC", "HC startMapView " + poiFileName);
        final TravelItem ti = new TravelItem();
        ti.setContents(new String[]{poiFileName});
        ti.setScreentype("menu_screen_map");

        DisplayContext aDisplayContext = new DisplayContext(ti);
        try {
            aDisplayContext.loadContent(this);
        } catch (Exception e) {
        }

        final Intent aIntent = new Intent(this, PoiMapActivity.class);
        aIntent.putExtra("tlc.title", ti.getHeadline());
        aIntent.putExtra("tlc.travelitem", ti);
        startActivity(aIntent);
    }

    /**
     * A null query does nothing; otherwise SearchActivity receives the query text and the
     * action.search flag.
     */
    static void startSearch(final CharSequence pQuery, final Activity pActivity) {
        if (pQuery != null) {
            final Intent aIntent = new Intent(pActivity, SearchActivity.class);
            aIntent.putExtra("action.search", true);
            aIntent.putExtra("query", pQuery.toString());
            pActivity.startActivity(aIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Shared menu handling gets the first chance; only unhandled items reach the superclass.
        if (MenuActionsHelper.onSelect(this, item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The own-location overlay is stopped before super.onPause, and the adapter's updates are
        // stopped in a runnable posted to the main looper, so that runs after onPause returns.
        if (this.mMyLocation != null) {
            this.mMyLocation.disableMyLocation();
            this.mMyLocation.disableCompass();
        }
        super.onPause();
        if (this.mLocationEnabled && this.mListAdapter != null) {
            final Handler aHandler = new Handler();
            aHandler.post(new Runnable() {

                @Override
                public void run() {
                    mListAdapter.disableLocationUpdates();
                }
            });
        }
    }

    /**
     * Opens AroundRadiusActivity with the near-me footer item. If the start throws, the simple
     * class name is moved under this app's package: component a.b.AroundRadiusActivity gives
     * .AroundRadiusActivity, and package x.y makes the retry target x.y.AroundRadiusActivity.
     */
    public void showAround() {

        final TravelItem aTravelItem = getFooterItem(this.getResources(), ScreenType.menu_screen_nearme);
        final Intent aIntent = new Intent(this, AroundRadiusActivity.class);
        aIntent.putExtra("tlc.travelitem", aTravelItem);
        try {
            startActivity(aIntent);
        } catch (Exception e) {
            String classNameforIntent = aIntent
                    .getComponent().getClassName().substring(
                            aIntent.getComponent().getClassName()
                                    .lastIndexOf("."));
            aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
            this.startActivity(aIntent);
        }
    }

    /**
     * Reads tabbar_menu at most once, the first time it succeeds with items, and returns the first
     * item whose screentype names the wanted ScreenType, or null if none does. Resource order
     * decides between duplicates, and ScreenType.valueOf throws for a screentype string that is
     * not an enum constant.
     */
    public static TravelItem getFooterItem(final Resources pResources, ScreenType pScreenType) {
        if (mFooterItems == null) {
            try {
                TravelContent aTravelContent = TravelContentRepository.readContent(pResources,
                        R.raw.tabbar_menu, null);
                if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0) {
                    mFooterItems = aTravelContent.getTravelItems();
                }
            } catch (Exception e) {
                Log.e(com.wellatix.android.guide.helper.FooterHelper.class.getName(),
                        "failed to read tlc file: " + R.raw.tabbar_menu, e);
            }
        }
        Iterator<TravelItem> i = mFooterItems.iterator();
        // Order matters!
        while (i.hasNext()) {
            TravelItem aItem = i.next();
            final ScreenType aScreenType = ScreenType.valueOf(aItem.getScreentype());
            if (pScreenType == aScreenType) {
                return aItem;
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        // Location is restarted before super.onResume only when the adapter exists; the posted
        // runnable below restarts it again together with the adapter's own updates.
        if (this.mMyLocation != null && this.mListAdapter != null) {
            this.mMyLocation.enableMyLocation();
            this.mMyLocation.enableCompass();
        }
        super.onResume();
        if (this.mLocationEnabled && this.mListAdapter != null) {
            // Title is set again on each resume, but only when location is enabled and the adapter
            // exists.
            this.setTitle(mTitle);
            final Handler aHandler = new Handler();
            aHandler.post(new Runnable() {

                @Override
                public void run() {
                    mListAdapter.enableLocationUpdates();
                    if (mMyLocation != null && mListAdapter != null) {
                        mMyLocation.enableMyLocation();
                    }
                }
            });
        }
    }

    public void updateTitle(final Location pLocation) {
    }

    /**
     * The layout is set on the UI thread first, then initAdapter runs on a worker thread. The
     * posted UI steps keep a needed order: initListHeader creates aMapView, which initPois,
     * showPoiLocation and initRoute use, and initPois sets mPoiLocation before showPoiLocation
     * reads it. initLocation runs on the worker thread right after posting, so it may run before
     * those UI steps.
     */
    void init() {

        setContentView(R.layout.main_with_map_offline);
        setProgressBarIndeterminateVisibility(true);
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                TourActivityOffline.this.initAdapter();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        TourActivityOffline.this.initListHeader();
                        TourActivityOffline.this.initList();
                        TourActivityOffline.this.initPois();
                        TourActivityOffline.this.showPoiLocation();
                        TourActivityOffline.this.initRoute();
                        TourActivityOffline.this.setProgressBarIndeterminateVisibility(false);
                    }
                });
                if (TourActivityOffline.this.mLocationEnabled) {
                    TourActivityOffline.this.initLocation();
                }
            }
        }, "Loading and calculate");
        thread.start();
    }

    void initFooter() {
        // A ViewStub inflates only once, so this can run a single time per layout; the footer
        // shows the title and is then adapted to the display context.
        final ViewStub aViewStub = (ViewStub) this.findViewById(R.id.footer_stub);
        aViewStub.setLayoutResource(R.layout.footer_map);
        final View aView = aViewStub.inflate();
        ((TextView) aView.findViewById(R.id.footer_text)).setText(mTitle);
        com.wellatix.android.guide.helper.FooterHelper.adaptMap(this, aView, this.mDisplayContext);
    }

    /**
     * The header area of this screen is the map, so building the header means building the map.
     */
    void initListHeader() {
        this.initMap();
    }

    /**
     * Pre-resolves an Intent for every stop through lookupContext, so later clicks hit the cache.
     * It then builds the tour list with each stop twice: stops A and B give A, A, B, B, one row
     * for the pinned section header and one for the item. menu_screen_1 gets the plain list, while
     * menu_screen_tour gets the doubled list, the source item's icon and this activity as
     * callback. Any exception is logged and leaves the adapter unset.
     */
    public void initAdapter() {
        try {

            this.mWatchlistHandler = new WatchlistRepository(this);
            final List<TravelItem> aTravelItems = this.mDisplayContext.getMoreItems();
            for (final TravelItem aTravelItem : aTravelItems) {
                this.mWatchlistHandler.contains(aTravelItem);
                this.lookupContext(aTravelItem);
            }
            // every tour stop appears twice in the list (section header and item)
            List<TravelItem> mTourItems = new ArrayList<TravelItem>(aTravelItems.size() * 2);
            for (TravelItem aTravelItem : aTravelItems) {
                mTourItems.add(aTravelItem);
                mTourItems.add(aTravelItem);
            }

            Log.d("Neue List erstellt: ", "" + mTourItems.size());
            switch (this.mDisplayContext.getScreenType()) {
                case menu_screen_1: {
                    this.mListAdapter = new MenuScreen1Adapter(this, R.layout.menu_screen_1,
                            aTravelItems);
                    break;
                }
                case menu_screen_tour: {
                    this.mListAdapter = new MenuScreenTourAdapter(this, R.layout.menu_screen_2,
                            mTourItems, this.mDisplayContext.getmSourceTravelItem().getIcon());
                    this.mListAdapter.setCallback(this);
                    break;
                }
            }
        } catch (final Exception ex) {
            Log.e(TourActivityOffline.class.getName(), "failed to init tlc list adapter", ex);
        }
    }

    /**
     * Hands the system LocationManager to the adapter so it can compute distances; nothing happens
     * when the adapter was not built.
     */
    void initLocation() {
        final LocationManager aLocationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        if (this.mListAdapter != null) {

            this.mListAdapter.init(aLocationManager);
        }
    }

    /**
     * Without an adapter from initAdapter, the list shows the content_none message.
     */
    void initList() {
        this.mListView = (PinnedSectionListView) findViewById(android.R.id.list);
        this.mListView.setAdapter(this.mListAdapter);
        this.mListView.setOnItemClickListener(this);
        this.mListView.setOnScrollListener(this);
        // Lists over 100 rows always get fast scroll, whatever the intent extra said.
        if (this.mListAdapter != null && this.mListAdapter.getCount() > 100) {
            this.mFastScrollEnabled = true;
        }
        this.mListView.setFastScrollEnabled(this.mFastScrollEnabled);

        Log.d("Icon", "ListAdapter Count " + (this.mListAdapter != null ? this.mListAdapter.getCount() : 0));

        // With no rows the spinner is hidden and the progress text turns into a padded
        // content_none message; otherwise the whole empty view is hidden.
        if (this.mListAdapter == null || this.mListAdapter.getCount() == 0) {
            final ProgressBar aProgressBar = (ProgressBar) this.findViewById(android.R.id.progress);
            aProgressBar.setVisibility(View.GONE);
            final TextView aTextView = (TextView) this.findViewById(R.id.progresstext);
            aTextView.setPadding(10, 10, 10, 10);
            aTextView.setBackgroundResource(R.drawable.view_item_bg);
            aTextView.setText(R.string.content_none);
        } else {
            final View aView = this.findViewById(android.R.id.empty);
            aView.setVisibility(View.GONE);
        }

    }

    /**
     * Synchronized because initAdapter calls it from the worker thread while clicks call it on the
     * UI thread, and the HashMap is not thread-safe. Returns null when DisplayController throws.
     */
    protected synchronized Intent lookupContext(final TravelItem pTravelItem) {
        Intent aIntent = this.mContextMap.get(pTravelItem);
        if (aIntent == null) {
            try {
                Log.d("package name", getPackageName());
                aIntent = DisplayController.handle(this, this.getApplicationContext(), pTravelItem);
                this.mContextMap.put(pTravelItem, aIntent);
            } catch (final Exception e) {
                Log.e(StartActivity.class.getName(), "failed to show load travelitem context", e);
            }
        }
        return aIntent;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position,
            final long id) {

        // Header and item rows of a stop hold the same TravelItem, so both open the same cached
        // Intent.
        final TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);
        if (aTravelItem != null) {

            try {
                final Intent aIntent = this.lookupContext(aTravelItem);
                // A search intent opens the search UI instead of starting an activity; a null
                // intent throws here and lands in the outer catch.
                if (Intent.ACTION_SEARCH.equals(aIntent.getAction())) {
                    this.onSearchRequested();
                } else {
                    // If the intent already carries a travel item, it gets this screen's title;
                    // otherwise it gets the clicked item's headline.
                    if (aIntent.getExtras() != null
                            && aIntent.getExtras().getSerializable("tlc.travelitem") != null) {
                        aIntent.putExtra("tlc.title", this.mTitle);
                    } else {
                        aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
                    }
                    try {
                        // Launch attempts run in order: the intent as resolved, then the simple
                        // class name under this app's package, then the same name under a sibling
                        // ttg package. Each failure falls through to the next.
                        this.startActivityForResult(aIntent, 1);
                    } catch (Exception e) {
                        try {
                            String classNameforIntent = aIntent
                                    .getComponent().getClassName().substring(
                                            aIntent.getComponent().getClassName()
                                                    .lastIndexOf("."));
                            aIntent.setClassName(getPackageName(), getPackageName()
                                    + classNameforIntent);
                            this.startActivityForResult(aIntent, 1);
                        } catch (Exception a) {
                            try {
                                String classNameforIntent = aIntent
                                        .getComponent().getClassName().substring(
                                                aIntent.getComponent().getClassName()
                                                        .lastIndexOf("."));
                                // The package is cut after its last dot and ttg is added: package
                                // a.b.c and class .DetailActivity give a.b.ttg.DetailActivity.
                                // This last attempt uses startActivity, so no result comes back.
                                aIntent.setClassName(getPackageName(), getPackageName().substring(0,
                                        getPackageName().lastIndexOf('.') + 1)
                                        + "ttg" + classNameforIntent);
                                this.startActivity(aIntent);
                            } catch (Exception b) {
                                try {
                                    Log.e(this.getClass().getName(), "failed", b);
                                } catch (final Exception e2) {
                                }
                            }
                        }
                    }
                }
            } catch (final Exception e) {
                // no intent for this item; nothing to start
            }
        }
    }

    /**
     * Opens the intro item with the same three-step launch fallback as onItemClick; here the title
     * falls back to the intro item's category.
     */
    @Override
    public void onClick(final View v) {
        try {
            final Intent aIntent = this.lookupContext(this.mIntroItem);
            if (aIntent.getExtras() != null
                    && aIntent.getExtras().getSerializable("tlc.travelitem") != null) {
                aIntent.putExtra("tlc.title", this.mTitle);
            } else {
                aIntent.putExtra("tlc.title", this.mIntroItem.getCat());
            }
            try {
                this.startActivityForResult(aIntent, 1);
            } catch (Exception e) {
                try {
                    String classNameforIntent = aIntent
                            .getComponent().getClassName().substring(
                                    aIntent.getComponent().getClassName()
                                            .lastIndexOf("."));
                    aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
                    this.startActivityForResult(aIntent, 1);
                } catch (Exception a) {
                    try {
                        String classNameforIntent = aIntent
                                .getComponent().getClassName().substring(
                                        aIntent.getComponent().getClassName()
                                                .lastIndexOf("."));
                        aIntent.setClassName(getPackageName(), getPackageName().substring(0,
                                getPackageName().lastIndexOf('.') + 1)
                                + "ttg" + classNameforIntent);
                        this.startActivity(aIntent);
                    } catch (Exception b) {
                        try {
                            Log.e(this.getClass().getName(), "failed", b);
                        } catch (final Exception e2) {
                            Log.e(this.getClass().getName(), "failed to show next travel item", e2);
                        }
                    }
                }
            }
        } catch (final Exception e) {
            Log.e(this.getClass().getName(), "failed to show next travel item", e);
        }
    }

    @Override
    public void onBackPressed() {
        // Marks the launching intent with force_finish and returns it as RESULT_OK before
        // finishing, so the caller can tell the screen was left with back.
        final Intent intent = this.getIntent();
        intent.putExtra("force_finish", "true");
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    /**
     * Builds the POI overlay from the context's geo items. The marker is drawable pinn_ plus
     * mCategory, or marker if that is missing, at alpha 200 of 255. getIdentifier returns 0 when
     * no drawable has the name, which is the case tested below.
     */
    synchronized void initPois() {

        synchronized (this.Monitor) {
            final Drawable aDefaultMarker = this.getResources().getDrawable(R.drawable.marker);
            aDefaultMarker.setDither(true);
            aDefaultMarker.setAlpha(200);

            final List<TravelItem> aPois = this.mDisplayContext.getGeoItems();

            int aIdentifier = this.getApplicationContext().getResources().getIdentifier(
                    "pinn_" + this.mCategory, "drawable", this.getPackageName());
            if (aIdentifier == 0) {
                aIdentifier = this.getApplicationContext().getResources().getIdentifier("marker",
                        "drawable", this.getPackageName());
            }
            PoiItemizedTourOverlay aPoiOverlay;
            if (aIdentifier != 0) {
                final Drawable aMarker = this.getApplicationContext().getResources()
                        .getDrawable(aIdentifier);
                aMarker.setDither(true);
                aMarker.setAlpha(200);

                aPoiOverlay = new PoiItemizedTourOverlay(this, aMarker,
                        this.aMapView, aPois, this.mResourceProxy);
            } else {
                aPoiOverlay = new PoiItemizedTourOverlay(this, aDefaultMarker,
                        this.aMapView, aPois, this.mResourceProxy);
            }

            // mPoiLocation is set only when the overlay has items, so an empty POI list leaves it
            // null and showPoiLocation does nothing; the overlay is added to the map either way.
            if (aPoiOverlay != null && aPoiOverlay.size() > 0) {
                Log.d("TOUR", "mPoiLocation " + this.mPoiLocation);
                this.mPoiLocation = aPoiOverlay;
            }
            this.aMapView.getOverlays().add(aPoiOverlay);
        }

    }

    /**
     * Draws the tour route stored in the intro item's filename as pairs of lat,lon in decimal
     * degrees joined by #. An empty or null string draws nothing.
     */
    synchronized void initRoute() {
        synchronized (this.Monitor) {
            String route_points = this.mDisplayContext.getIntroItem().getFilename();
            String[] aPaths = null;
            if (route_points != null && !route_points.isEmpty()) {
                aPaths = route_points.split("#");
            }

            List<GeoPoint> aGeoPints = new ArrayList<GeoPoint>(10);

            if (aPaths != null && aPaths != null) {

                for (int i = 0; i < aPaths.length; i++) {
                    final String[] aPathArray = aPaths[i].split(",");
                    // Degrees become integer microdegrees: the segment 1.5,103.5 becomes
                    // GeoPoint(1500000, 103500000). A segment without a comma or with a non-number
                    // throws out of this method.
                    final GeoPoint aGeoPoint = new GeoPoint(
                            (int) (new Double(aPathArray[0]) * 1E6), (int) (new Double(
                            aPathArray[1]) * 1E6));
                    aGeoPints.add(aGeoPoint);
                }

                if (aPaths != null && aPaths != null) {
                    // Route colour comes from path_color, and the overlay is added after the POI
                    // overlay.
                    final RoutePathOverlay aPathOverlay = new RoutePathOverlay(
                            this.getResources().getColor(R.color.path_color), this);
                    for (int i = 0; i < aPaths.length; i++) {
                        final String[] aPathArray = aPaths[i].split(",");
                        final GeoPoint aGeoPoint = new GeoPoint(
                                (int) (new Double(aPathArray[0]) * 1E6), (int) (new Double(
                                aPathArray[1]) * 1E6));
                        aGeoPints.add(aGeoPoint);
                        aPathOverlay.addPoint(aGeoPoint);
                    }
                    this.aMapView.getOverlays().add(aPathOverlay);
                }

            }
        }
    }

    /**
     * Centers the map on the first POI; needs initPois to have run and found at least one item.
     */
    synchronized void showPoiLocation() {

        if (this.mPoiLocation != null) {
            final OverlayItem aFirstPoi = this.mPoiLocation.getItem(0);
            if (aFirstPoi != null) {
                final GeoPoint aPoiLocation = aFirstPoi.getPoint();
                if (aPoiLocation != null) {
                    this.showPoint(aPoiLocation);
                }
            }
        }
    }

    void showPoint(final GeoPoint pGeoPoint) {
        this.aMapView.getController().setCenter(pGeoPoint);
    }

    /**
     * No-op without POIs; otherwise the POI overlay fits its items, using minZoom.
     */
    void zoomToAll() {
        if (this.mPoiLocation != null) {
            this.mPoiLocation.zoomToAll(minZoom);
        }

    }

    /**
     * Centers on the current fix if there is one; without a fix it falls back to showing all POIs.
     */
    void showMyLocation() {
        if (this.mMyLocation != null) {
            final GeoPoint aMyLocation = this.mMyLocation.getMyLocation();
            if (aMyLocation != null) {
                this.showPoint(aMyLocation);
            } else {
                this.zoomToAll();
            }
        }
    }

    public void toggleSort(final View pButton) {
    }

    @Override
    protected void onDestroy() {
        // The overlay is stopped and also removed as a location listener from the system service
        // before super.onDestroy.
        if (this.mMyLocation != null) {
            this.mMyLocation.disableMyLocation();
            this.mMyLocation.disableCompass();
        }
        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null && this.mMyLocation != null) {
            locationManager.removeUpdates(this.mMyLocation);
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Torben", "resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Draws nothing and always returns false from onTouchEvent, so the map's own gestures still
     * get every touch.
     */
    class MapOverlay extends Overlay {

        public MapOverlay(final Context ctx) {
            super(ctx);
        }

        @Override
        protected void draw(final Canvas pCanvas, final MapView pMapView, final boolean pShadow) {
        }

        @Override
        public boolean onTouchEvent(final MotionEvent event, final MapView mapView) {
            // Only a finger lift is converted to map coordinates.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mapView.getProjection().fromPixels((int) event.getX(),
                        (int) event.getY());
            }
            return false;
        }
    }

    // Implement OnQueryTextListener
    @Override
    public boolean onQueryTextSubmit(final String pQuery) {
        // Returning false lets the SearchView also carry out its default action after
        // SearchActivity is started.
        startSearch(pQuery, this);
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String pNewText) {
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll callback but only acts when the top visible row differs from the
        // focused header. Row 3 with header 2 calls through, but maps to POI 1, the current one,
        // so nothing changes.
        if (firstVisibleItem != this.currentFocusedSectionIndex) {
            centerMapToTourPoint(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Maps a list position to its stop: position 5 gives POI 2 and header row 4. Needs the tour
     * adapter (the cast below), leaves the map alone without mPoiLocation, and assumes POI i and stop i are in
     * the same order.
     */
    private void centerMapToTourPoint(int inpos) {
        int newMapPos = inpos / 2;
        int newFocusedSectionIndex = inpos - inpos % 2;
        if (newMapPos != this.currentcenteredmap && this.mPoiLocation != null) {

            Log.d("Torben", "Liste von:" + currentFocusedSectionIndex + " nach " + newFocusedSectionIndex + " durch index " + inpos + "Map index von " + this.currentcenteredmap + " nach " + newMapPos);

            OverlayItem newMapOverlayItem = this.mPoiLocation.getItem(newMapPos);
            OverlayItem oldMapOverlayItem = this.mPoiLocation.getItem(this.currentcenteredmap);
            if (newMapOverlayItem != null) {
                final GeoPoint aPoiLocation = newMapOverlayItem.getPoint();
                if (aPoiLocation != null) {
                    this.showPoint(aPoiLocation);
                }
                TravelItem newTravelItem = (TravelItem) mListView.getItemAtPosition(newFocusedSectionIndex);
                TravelItem oldTravelItem = (TravelItem) mListView.getItemAtPosition(currentFocusedSectionIndex);
                // The focused stop gets drawable f_pinn_ plus its filename and the previous one
                // goes back to pinn_ plus its filename. Bounds put the bottom center on the point:
                // a 40 by 60 marker gets (-20, -60, 20, 0).
                if (newTravelItem.getFilename() != null) {
                    Log.d("OverlayItem", "OverlayItemTour f_pinn_" + newTravelItem.getFilename());
                    final Context c = this.aMapView.getContext();
                    final Drawable aMarker = c
                            .getResources().getDrawable(
                                    c.getResources().getIdentifier(
                                            "f_pinn_" + newTravelItem.getFilename(), "drawable",
                                            c.getPackageName()));
                    aMarker.setBounds(0 - aMarker.getIntrinsicWidth() / 2,
                            0 - aMarker.getIntrinsicHeight(), aMarker.getIntrinsicWidth() / 2, 0);
                    newMapOverlayItem.setMarker(aMarker);
                }
                if (oldTravelItem.getFilename() != null) {
                    Log.d("OverlayItem", "OverlayItem pinn_" + oldTravelItem.getFilename());
                    final Context c = this.aMapView.getContext();
                    final Drawable aMarker = c
                            .getResources().getDrawable(
                                    c.getResources().getIdentifier(
                                            "pinn_" + oldTravelItem.getFilename(), "drawable",
                                            c.getPackageName()));
                    aMarker.setBounds(0 - aMarker.getIntrinsicWidth() / 2,
                            0 - aMarker.getIntrinsicHeight(), aMarker.getIntrinsicWidth() / 2, 0);
                    oldMapOverlayItem.setMarker(aMarker);

                }
                if (mListAdapter instanceof MenuScreenTourAdapter) {
                    ((MenuScreenTourAdapter) mListAdapter).setFocusedItem(newFocusedSectionIndex);
                }
                // Going back up, or when dirtyList is set, every visible row from child 1 on is
                // reset to the plain number icon with the focus icon hidden; the adapter's focused
                // index then controls the highlight on its next bind.
                if (newFocusedSectionIndex < currentFocusedSectionIndex || this.dirtyList) {
                    for (int i = 1; i < mListView.getChildCount(); i++) {
                        View row = mListView.getChildAt(i);
                        if (row.findViewById(R.id.menu_screen_tour_numbericon) != null) {
                            ((ImageView) row.findViewById(R.id.menu_screen_tour_numbericon)).setVisibility(View.VISIBLE);
                        }
                        if (row.findViewById(R.id.menu_screen_tour_numbericon_focus) != null) {
                            ((ImageView) row.findViewById(R.id.menu_screen_tour_numbericon_focus)).setVisibility(View.GONE);
                        }
                    }
                }
                // The centered index moves only when the new POI exists, while the focused header
                // index below moves whenever the map index changed.
                this.currentcenteredmap = newMapPos;

            }
            currentFocusedSectionIndex = newFocusedSectionIndex;
        }

    }

    /**
     * Reads zoom bounds for the raster tiles from the isOffmap content. Item 0 is used, replaced
     * by item 1 and then item 2 when they exist and have a type, so the last typed item among the
     * first three wins.
     */
    private boolean isOffmap() {

        try {
            TravelContent mTravelContent = TravelContentRepository.readContent(this, "isOffmap");
            if (mTravelContent != null
                    && mTravelContent.getTravelItems() != null
                    && mTravelContent.getTravelItems().size() != 0) {

                // Get the ZoomLevel from the Content-Set
                TravelItem aPackageItem = mTravelContent.getTravelItems().get(0);
                if (mTravelContent.getTravelItems().size() > 1
                        && mTravelContent.getTravelItems().get(1).getType() != null) {
                    aPackageItem = mTravelContent.getTravelItems().get(1);
                }
                if (mTravelContent.getTravelItems().size() > 2
                        && mTravelContent.getTravelItems().get(2).getType() != null) {
                    aPackageItem = mTravelContent.getTravelItems().get(2);
                }

                if (aPackageItem != null) {
                    // contactData holds min#max: 10#17 sets minZoom 10 and maxZoom 17. A parse
                    // failure lands in the catch with the remaining bound still at its previous
                    // value.
                    String[] aZommLevels = aPackageItem.getContactData().split("#");
                    this.minZoom = Integer.parseInt(aZommLevels[0]);
                    this.maxZoom = Integer.parseInt(aZommLevels[1]);
                    Log.d("PoiMapActivityOffline", "Offmap ZoomLevels: " + minZoom + "-" + maxZoom);

                } else {
                    Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
                }
                // Returns true for any non-empty content, even when no zoom item was found and
                // only the error toast was shown.
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
