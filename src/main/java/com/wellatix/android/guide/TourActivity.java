/*
 * Shows a tour as a list paired with a map: the list holds each tour stop twice, and the map holds
 * one pin per stop plus an optional route line. `init` sets the layout and builds the list adapter
 * on a worker thread. It then returns to the UI thread to create the map, list, pins and route, in
 * that order, because the pins and route need the `MapView` and `showPoiLocation` needs the pin
 * overlay. Scrolling the list recenters the map on pin row/2, and tapping a pin focuses list row
 * index*2. `currentcenteredmap`, `currentFocusedSectionIndex` and `dirtyList` keep list focus and
 * map centre in step between those two paths.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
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

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.hb.views.PinnedSectionListView;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.map.PoiItemizedTourOverlay;
import com.wellatix.android.guide.map.RouteFullPathOverlay;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen1Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreenTourAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the listener for list row clicks, the intro button, search submissions, list
 * scrolling and pin focus changes, so all of these events arrive in this one instance.
 */
public class TourActivity extends MapActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, SearchView.OnQueryTextListener, AbsListView.OnScrollListener,
        ItemizedOverlay.OnFocusChangeListener {

    private static final int MENU_SEARCH = 1;

    private static final int MENU_LOCATION_CONFIG = 2;

    private static final int MENU_AROUND = 3;

    /**
     * footer items read from the tab bar menu, loaded on first use
     */
    public static List<TravelItem> mFooterItems;

    /**
     * adapter for the central list
     */
    protected AbstractLocationAwareAdapter mListAdapter;

    /**
     * reference to watchlist
     */
    private WatchlistRepository mWatchlistHandler;

    /**
     * reference to main list view
     */
    private PinnedSectionListView mListView;

    /**
     * button view to toggle menu panel
     */
    private ImageView menuViewButton;

    /**
     * sliding panel to be toggle to show menu panel
     */
    private LinearLayout slidingPanel;

    /**
     * header panel with toggle button
     */
    private RelativeLayout headerPanel;

    /**
     * sliding panel parameters used for animation
     */
    FrameLayout.LayoutParams slidingPanelParameters;

    /**
     * list view panel parameters used for animation
     */
    LinearLayout.LayoutParams listViewParameters;

    View mListheader;

    /**
     * menu panel
     */
    private RelativeLayout menuPanel;

    /**
     * menu panel parameters used for animation
     */
    FrameLayout.LayoutParams menuPanelParameters;

    /**
     * header panel parameters used for animation
     */
    LinearLayout.LayoutParams headerPanelParameters;

    /**
     * width of the sliding panel used to calculate animation start and stop
     * base points
     */
    private int panelWidth;

    /**
     * bounds used to compute animation start and stop base points
     */
    private DisplayMetrics metrics;

    /**
     * state of menu panel expanded/compress use to compress it after item
     * selection
     */
    private boolean isExpanded;

    /**
     * currently presented category
     */
    String mCategory;

    /**
     * title of currently active list screen
     */
    protected String mTitle;

    /**
     * steering item when intro button is click use to show detail view
     * normally may contain description and image for a category
     */
    protected TravelItem mIntroItem;

    /**
     * subtitle for header on screen
     */
    protected String mSubTitle;

    /**
     * context linked with currently presented list
     */
    public DisplayContext mDisplayContext;

    /**
     * flag if the list adapter shall be location aware
     */
    private boolean mLocationEnabled;

    /**
     * flag to enable fast scroll mode of the list (the scroll bar on the right side)
     */
    private boolean mFastScrollEnabled;

    /**
     * option if search shall be enabled or not
     */
    private boolean mSearchEnabled;

    /**
     * Monitor, stellt sicher, dass Pin-Liste und Route synchron erzeugt werden
     */
    private Object Monitor = new Object();

    /**
     * helper map mapping travel items from the list to the corresponding
     * intents
     */
    private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

    /**
     * pin simulation control provider of the poi part of the map
     */
    private PoiItemizedTourOverlay mPoiLocation;

    /**
     * user location provider to be used by the map and the list
     */
    private MyLocationOverlay mMyLocation;

    /**
     * mapview
     */
    private MapView aMapView;

    /**
     * Index of the pin the map is centred on; one pin stands for two list rows, so row 6 or 7
     * means pin 3.
     */
    int currentcenteredmap=0;
    /**
     * List position of the first row of the focused pair; `centerMapToTourPoint` always stores an
     * even value here.
     */
    int currentFocusedSectionIndex=0;
    /**
     * Set by the first pin tap and never cleared afterwards; from then on, every recentering also
     * resets the number icons of the visible rows.
     */
    boolean dirtyList=false;

    /**
     * @see com.google.android.maps.MapActivity#onCreate(android.os.Bundle)
     */
    public void onCreate(Bundle icicle) {
        // The window features below must be requested before `setContentView`, which happens
        // inside `init()`, so `init()` has to stay the last step here.
        super.onCreate(icicle);

        // handle user option for hiding heading
        String ai = getString(R.string.hide_title);
        // The `hide_title` string resource acts as a switch; only the exact value "yes" removes
        // the title bar.
        if (ai.equals("yes")) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // The launching intent must carry extras holding `tlc.title` and a serializable
        // `tlc.displaycontext`; the bundle and the context are used without null checks.
        Bundle aBundle = getIntent().getExtras();
        mTitle = aBundle.getString("tlc.title");
        // No other code in the class assigns `mSubTitle`, so here it always receives the
        // placeholder text.
        if (mSubTitle == null) {
            mSubTitle = "Subtitle";
        }

        mDisplayContext = (DisplayContext) aBundle
                .getSerializable("tlc.displaycontext");
        mIntroItem = mDisplayContext.getIntroItem();
        mLocationEnabled = mDisplayContext.isLocationEnabled();
        // Fast scroll defaults to off but may still be forced on by `initList` for long lists;
        // search defaults to on.
        mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);
        mSearchEnabled = aBundle.getBoolean("search.enabled", true);

        // Requested so that `init` can show the title-bar spinner while the adapter loads on the
        // background thread.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setTitle(mTitle);

        // The action bar can be absent, for example when the title feature was removed above, so
        // the up button is configured only when it exists.
        if (getActionBar() != null) {
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        init();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * init map view activity part
     */
    void initMap() {

        // Runs on the UI thread after `setContentView`; every later overlay method relies on
        // `aMapView` having been set here.
        aMapView = (MapView) findViewById(R.id.mapview);
        // Every tour map opens at the same fixed zoom level, 17.
        aMapView.getController().setZoom(17);

        MyLocationOverlay aMyLocationOverlay = new MyLocationOverlay(this,
                aMapView);

        aMapView.getOverlays().add(aMyLocationOverlay);
        // Starts location fixes and the compass; `onPause` and `onDestroy` turn both off
        // again, and `onResume` turns them back on.
        aMyLocationOverlay.enableMyLocation();
        aMyLocationOverlay.enableCompass();

        // Kept so that the lifecycle methods and `showMyLocation` can reach the same overlay
        // later.
        mMyLocation = aMyLocationOverlay;
    }

    void startMapView() {
        // The category name doubles as the name of the POI content file; only "top" is renamed, to
        // "top_items".
        String poiFileName = mCategory;
        if (poiFileName.equals("top")) {
            poiFileName = "top_items";

        }
        Log.d("HC", "HC startMapView "+poiFileName);
        // A throwaway item that points the map screen at that content file.
        TravelItem ti = new TravelItem();
        ti.setContents(new String[] { poiFileName });
        ti.setScreentype("menu_screen_map");

        DisplayContext aDisplayContext = new DisplayContext(
                ti);
        // Errors from `loadContent` are swallowed, so `PoiMapActivity` is started even when
        // loading fails.
        try {
            aDisplayContext.loadContent(this);
        } catch (Exception ex) {
        }

        Intent aIntent = new Intent(this, PoiMapActivity.class);
        aIntent.putExtra("tlc.title", ti.getHeadline());
        aIntent.putExtra("tlc.travelitem", ti);

        startActivity(aIntent);

    }

    /**
     * A null query does nothing; otherwise the query text and a search flag go to
     * `SearchActivity`.
     */
    static void startSearch(CharSequence pQuery, Activity pActivity) {
        if (pQuery != null) {
            Intent aIntent = new Intent(pActivity, SearchActivity.class);
            aIntent.putExtra("action.search", true);
            aIntent
                    .putExtra("query", pQuery.toString());
            pActivity.startActivity(aIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // `MenuActionsHelper` gets the first chance at the item; only items it reports as
        // unhandled fall through to the default handling.
        return MenuActionsHelper.onSelect(this, item) ? true : super
                .onOptionsItemSelected(item);
    }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // Location fixes for the map overlay stop while the activity is paused.
        if (mMyLocation != null) {
            mMyLocation.disableMyLocation();
            mMyLocation.disableCompass();

        }
        super.onPause();

        if (mLocationEnabled && null != mListAdapter) {
            // The adapter's location updates are switched off on a later turn of the main looper,
            // after `onPause` has returned.
            new Handler().post(new Runnable() {
                public void run() {
                    mListAdapter.disableLocationUpdates();
                }
            });
        }
    }

    /**
     * start the around radius activity with the near-me footer item
     */
    public void showAround() {
        // The returned item is null when the tab bar menu has no near-me entry, and it is passed
        // to the intent unchecked.
        TravelItem aTravelItem = getFooterItem(getResources(), ScreenType.menu_screen_nearme);
        // start aroud radius activity
        Intent aIntent = new Intent(this, AroundRadiusActivity.class);
        aIntent.putExtra("tlc.travelitem",
                aTravelItem);
        try {
            startActivity(aIntent);
        } catch (Exception ex) {
            // When starting the activity fails, the simple class name with its leading dot is cut
            // out (for example ".AroundRadiusActivity") and aimed at this app's package instead. A
            // second failure is not caught.
            String  classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
            aIntent.setClassName(getPackageName(),getPackageName()+classNameforIntent);
            startActivity(aIntent);
        }
    }

    /**
     * find footer item for passed in screen type
     *
     * @param pResources resources to read the footer menu from
     * @param pScreenType screen type to find footer item for
     * @return footer item found or null if not found
     */
    public static TravelItem getFooterItem(Resources pResources,
                                           ScreenType pScreenType) {
        // The footer items are cached in a static field shared by all instances and read once from
        // the tab bar menu. They are stored only when at least one item was read, so an empty
        // result leads to another read on the next call.
        if (mFooterItems == null) {
            try {
                TravelContent aTravelContent = TravelContentRepository
                        .readContent(pResources, R.raw.tabbar_menu, null);
                if ((aTravelContent != null)
                        && (aTravelContent.getTravelItems().size() > 0)) {
                    mFooterItems = aTravelContent
                            .getTravelItems();
                }

            } catch (Exception ex) {
                Log.e(FooterHelper.class.getName(),
                        "failed to read tlc file: " + R.raw.tabbar_menu, ex);
            }
        }
        if (mFooterItems == null) {
            return null;
        }
        for (TravelItem aFooterItem : mFooterItems) {
            // `ScreenType.valueOf` throws `IllegalArgumentException` for a screen type string that
            // is not an enum constant. The first matching item wins, and null is returned when
            // nothing matches.
            ScreenType aScreenType = ScreenType.valueOf(aFooterItem
                    .getScreentype());
            if (pScreenType == aScreenType) {
                return aFooterItem;
            }
        }
        return null;
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // The location overlay is re-enabled only once the adapter exists, meaning the background
        // load has finished; the posted runnable repeats this after `super.onResume`.
        if ((mMyLocation != null) && (mListAdapter != null)) {
            mMyLocation.enableMyLocation();
            mMyLocation.enableCompass();
        }
        super.onResume();

        if (mLocationEnabled && null != mListAdapter) {
            // The title is reset only on location-aware screens.
            setTitle(mTitle);
            new Handler().post(new Runnable() {
                public void run() {
                    mListAdapter.enableLocationUpdates();

                    if ((mMyLocation != null) && (mListAdapter != null)) {
                        mMyLocation.enableMyLocation();
                    }
                }
            });

        }

    }

    /**
     * update heading banner
     */
    public void updateTitle(Location pLocation) {
    }

    /**
     * The layout must be set first, because every later `findViewById` call searches this layout.
     */
    void init() {

        setContentView(R.layout.main_with_map);
        setProgressBarIndeterminateVisibility(true);
        // `initAdapter` runs off the UI thread; the view work is handed back through
        // `runOnUiThread` because views may only be touched on the main thread.
        Thread aThread = new Thread(new Runnable() {

            public void run() {
                initAdapter();
                runOnUiThread(new Runnable() {

                    public void run() {
                        // `initListHeader` creates the map, which must exist before `initPois` and
                        // `initRoute` add overlays; `initPois` sets `mPoiLocation`, which
                        // `showPoiLocation` then reads.
                        initListHeader();
                        initList();

                        initPois();
                        showPoiLocation();
                        initRoute();

                        setProgressBarIndeterminateVisibility(false);
                    }
                });
                // This runs on the worker thread right after the UI work is posted, so it may
                // finish before or after the list is shown; it needs only `mListAdapter`, which
                // `initAdapter` has already set.
                if (mLocationEnabled) {
                    initLocation();
                }

            }
        }, "Loading and calculate");

        aThread.start();

    }

    /**
     * init map footer
     */
    void initFooter() {
        // `ViewStub.inflate` replaces the stub in the hierarchy, so a second call would no longer
        // find `footer_stub`.
        ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
        aViewStub.setLayoutResource(R.layout.footer_map);
        View aView = aViewStub.inflate();

        TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
        aTextView.setText(mTitle);

        FooterHelper.adaptMap(this, aView, mDisplayContext);
    }

    /**
     * The list header for this screen is the map itself, so this only delegates to `initMap`.
     */
    void initListHeader() {
        initMap();

    }

    /**
     * create adapter to be used for this presentation
     */
    public void initAdapter() {

        try {
            // Runs on the loader thread created in `init`.
            mWatchlistHandler = new WatchlistRepository(this);

            // complete intent context for travel info elements
            List<TravelItem> aTravelItems = mDisplayContext.getMoreItems();
            // Resolves and caches an intent for every item up front, so that a later row click
            // only needs a map lookup.
            for (TravelItem aTravelItem : aTravelItems) {
                if (mWatchlistHandler.contains(aTravelItem)) {

                }
                lookupContext(aTravelItem);
            }

            // every tour item appears twice in the tour list
            List<TravelItem> mTourItems= new ArrayList<TravelItem>(aTravelItems.size()*2);
            // Items [A, B] become [A, A, B, B], so rows 2k and 2k+1 both belong to pin k, which is
            // the layout `centerMapToTourPoint` assumes when it halves a row index.
            for(TravelItem aTravelItem : aTravelItems) {
                mTourItems.add(aTravelItem);
                mTourItems.add(aTravelItem);

            }
            
	       Log.d("Neue List erstellt: ",""+mTourItems.size());


            // Plain menu screens get the original list. Tour screens get the doubled list, the
            // source item's icon, and this activity as the callback. Any other screen type leaves
            // `mListAdapter` null.
            switch (mDisplayContext.getScreenType()) {
                case menu_screen_1:
                    mListAdapter = new MenuScreen1Adapter(this,
                            R.layout.menu_screen_1, aTravelItems);
                    break;
                case menu_screen_tour:
                    mListAdapter = new MenuScreenTourAdapter(this,
                            R.layout.menu_screen_2, mTourItems, mDisplayContext.getmSourceTravelItem().getIcon());
                    mListAdapter.setCallback(this);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            Log.e(TourActivity.class.getName(),
                    "failed to init tlc list adapter", ex);
        }
    }

    /**
     * init location support for this presentation this includes supporting the
     * presenation list with user location as well as with providing we will
     * provide also the main poi overlay with the user current position
     */
    void initLocation() {
        // Hands the system location manager to the adapter so it can follow the user's position.
        LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (null != mListAdapter) {

            mListAdapter.init(aLocationManager);
        }
    }

    /**
     * Required by `MapActivity`; this map never reports a route as displayed.
     */
    protected boolean isRouteDisplayed() {
        return (false);
    }

    /**
     * init list view
     */
    void initList() {

        // Must run on the UI thread after `initAdapter` has created `mListAdapter`; this activity
        // also becomes the scroll listener that drives map centring.
        mListView = (PinnedSectionListView) findViewById(android.R.id.list);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);

        mListView.setOnScrollListener(this);

        // More than 100 rows (for example 101) forces fast scroll on, whatever the intent extra
        // said.
        if (mListAdapter != null && mListAdapter.getCount() > 100) {
            mFastScrollEnabled = true;
        }

        mListView.setFastScrollEnabled(mFastScrollEnabled);

        Log.d("Icon","ListAdapter Count " + (mListAdapter != null ? mListAdapter.getCount() : 0));

        // With no rows, the empty view stays visible but its spinner is replaced by the
        // "content_none" text. With rows, the whole empty view is hidden.
        if (mListAdapter == null || mListAdapter.getCount() == 0) {
           //Hack um leere Listen darzustellen
            ProgressBar aProgressBar = (ProgressBar) findViewById(android.R.id.progress);
            aProgressBar.setVisibility(View.GONE);

            TextView aTextView = (TextView) findViewById(R.id.progresstext);
            aTextView.setPadding(10, 10, 10, 10);
            aTextView.setBackgroundResource(R.drawable.view_item_bg);
            aTextView.setText(R.string.content_none);

        } else {
            View aView = findViewById(android.R.id.empty);
            aView.setVisibility(View.GONE);
        }
    }

    /**
     * calculate context for the presentation
     *
     * @param pTravelItem travel item to calculate context for
     * @return context
     */
    protected synchronized Intent lookupContext(TravelItem pTravelItem) {
        // Intents are cached per item. A failed resolution logs, caches nothing and returns null,
        // so the next call tries again. The method is synchronized because the loader thread fills
        // `mContextMap`, a plain `HashMap`, while click handlers on the UI thread read it.
        Intent aIntent = mContextMap.get(pTravelItem);
        if (null == aIntent) {
            try {
                Log.d("package name",getPackageName());
                aIntent = DisplayController.handle(this,
                        getApplicationContext(), pTravelItem);
                mContextMap.put(pTravelItem, aIntent);
            } catch (Exception ex) {
                Log.e(StartActivity.class.getName(),
                        "failed to show load travelitem context", ex);
            }
        }

        return (aIntent);
    }

    /**
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
     * android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> pParent, View pView, int pPosition,
                            long pID) {
        // Rows whose item is null are ignored; a null intent from `lookupContext` makes the next
        // line throw, and the outer catch then drops the click.
        TravelItem aTravelItem = (TravelItem) pParent
                .getItemAtPosition(pPosition);
        if (aTravelItem != null) {

            try {
                Intent aIntent = lookupContext(aTravelItem);
                // An item whose intent carries the search action opens the activity's search
                // instead of starting another screen.
                if (Intent.ACTION_SEARCH.equals(aIntent.getAction())) {
                    onSearchRequested();
                } else {

                    // When the target intent already carries a travel item, it gets the current
                    // list title; otherwise it gets the tapped item's headline.
                    if ((aIntent.getExtras() != null)
                            && (aIntent.getExtras()
                            .getSerializable("tlc.travelitem") != null)) {
                        aIntent.putExtra("tlc.title", mTitle);
                    } else {
                        aIntent.putExtra("tlc.title", aTravelItem
                                .getHeadline());
                    }
                    try {
                        // Request code 1; `onActivityResult` only logs the result.
                        startActivityForResult(aIntent, 1);
                    } catch (Exception ex) {
                        // Three attempts are made. First the intent as resolved. Then the same
                        // simple class name inside this app's package. Then a sibling package
                        // whose last segment is replaced by "ttg", so ".X" from package
                        // "a.b.guide" becomes "a.b.ttg.X".
                        try {
                            String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                            aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
                            startActivityForResult(aIntent, 1);
                        } catch (Exception ex2) {
                            try {
                                String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                                // The package passed to `setClassName` stays this app's own
                                // package; only the class name points into the sibling package.
                                aIntent.setClassName(getPackageName(), getPackageName().substring(0,(getPackageName().lastIndexOf('.') + 1)) + "ttg" + classNameforIntent);
                                // This last attempt uses `startActivity`, so no result comes back
                                // from it.
                                startActivity(aIntent);
                            } catch (Exception ex3) {
                                Log.e(getClass().getName(), "failed", ex3);
                            }
                        }

                    }
                }
            } catch (Exception ex) {
                // items without a usable context are ignored
            }

        }

    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        try {
            // The intro button follows the same path as a row click but uses `mIntroItem`, and it
            // falls back to the item's category as the title. Any failure, including a null
            // intent, is logged by the outer catch.
            Intent aIntent = lookupContext(mIntroItem);
            if ((aIntent.getExtras() != null)
                    && (aIntent.getExtras()
                    .getSerializable("tlc.travelitem") != null)) {
                aIntent.putExtra("tlc.title", mTitle);
            } else {
                aIntent.putExtra("tlc.title", mIntroItem.getCat());
            }

            try {
                startActivityForResult(aIntent, 1);
            } catch (Exception ex) {
                try {
                    String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                    aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
                    startActivityForResult(aIntent, 1);
                } catch (Exception ex2) {
                    try {
                        String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                        aIntent.setClassName(getPackageName(), getPackageName().substring(0,(getPackageName().lastIndexOf('.') + 1)) + "ttg" + classNameforIntent);
                        startActivity(aIntent);
                    } catch (Exception ex3) {
                        Log.e(getClass().getName(), "failed", ex3);
                    }
                }

            }

        } catch (Exception ex) {
            Log.e(getClass().getName(), "failed to show next travel item", ex);
        }
    }

    @Override
    public void onBackPressed() {

        // Returns the launching intent, marked with `force_finish`, as an OK result before
        // closing; how the caller reacts is up to the caller.
        Intent intent = getIntent();
        intent.putExtra("force_finish", "true");
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Both this method and `initRoute` lock the instance and `Monitor`, so pin and route overlays
     * are never built at the same time.
     */
    synchronized void initPois() {
        synchronized (Monitor) {

            // Alpha 200 of 255 makes the pins slightly see-through.
            Drawable aDefaultMarker = getResources().getDrawable(
                    R.drawable.marker);
            aDefaultMarker.setDither(true);
            aDefaultMarker.setAlpha(200);
            List<TravelItem> aPois = mDisplayContext.getGeoItems();

            // Prefers a drawable named "pinn_" followed by the category. `getIdentifier` returns 0
            // when no such resource exists, in which case "marker" is looked up instead.
            int aIdentifier = getApplicationContext().getResources()
                    .getIdentifier("pinn_" + mCategory, "drawable", getPackageName());
            if (aIdentifier == 0) {
                aIdentifier = getApplicationContext().getResources()
                        .getIdentifier("marker", "drawable", getPackageName());
            }
            PoiItemizedTourOverlay aPoiOverlay = null;

            if (aIdentifier != 0) {
                Drawable aMarker = getApplicationContext().getResources()
                        .getDrawable(aIdentifier);
                aMarker.setDither(true);
                aMarker.setAlpha(200);
                aPoiOverlay = new PoiItemizedTourOverlay(aMarker, aMapView, aPois);

            } else {
                // Reached only when both lookups return 0; the compiled-in default marker is used
                // then.
                aPoiOverlay = new PoiItemizedTourOverlay(aDefaultMarker, aMapView, aPois);

            }

            // Pin taps are delivered to `onFocusChanged`, which syncs the list to the pin.
            aPoiOverlay.setOnFocusChangeListener(this);

            // `mPoiLocation` is set only for a non-empty overlay, so a tour without geo items
            // leaves it null and `showPoiLocation` and `zoomToAll` do nothing. The overlay is
            // added to the map either way.
            if (aPoiOverlay != null && aPoiOverlay.size() > 0) {
                Log.d("TOUR", "mPoiLocation " + mPoiLocation);
                mPoiLocation = aPoiOverlay;
            }
            aMapView.getOverlays().add(aPoiOverlay);

        }
    }

    synchronized void initRoute() {
        synchronized (Monitor) {
            // route points are stored as "lat,lon#lat,lon#..."
            String aDataFileName = mDisplayContext.getIntroItem().getFilename();
            String[] aPaths = null;

            // A null or empty string adds no route overlay at all.
            if (aDataFileName != null && !aDataFileName.isEmpty()) {
                aPaths = aDataFileName.split("#");
            }

            List<GeoPoint> aGeoPints = new ArrayList<GeoPoint>(10);
            if (aPaths != null) {
                for (int i = 0; i < aPaths.length; i++) {
                    // Each segment must start with a latitude and a longitude; values after the
                    // second are ignored. For example, "48.5,11.25" becomes GeoPoint(48500000,
                    // 11250000), in microdegrees.
                    String[] aPathArray = aPaths[i].split(",");
                    GeoPoint aGeoPoint = new GeoPoint(
                            (int) (new Double(aPathArray[0]) * 1e6),
                            (int) (new Double(aPathArray[1]) * 1e6));
                    aGeoPints.add(aGeoPoint);
                }

                // One path overlay connects all points in string order.
                RouteFullPathOverlay aPathOverlay = new RouteFullPathOverlay(
                        aGeoPints, Color.parseColor("#6462F8"), true);
                aMapView.getOverlays().add(aPathOverlay);
            }
        }
    }

    /**
     * show first pin
     */
    synchronized void showPoiLocation() {
        // Centres on pin 0, which matches list rows 0 and 1, the starting values of the focus
        // fields.
        if (mPoiLocation != null) {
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
     * show specific location on map
     *
     * @param pGeoPoint center of map
     */
    void showPoint(GeoPoint pGeoPoint) {
        // Pans with animation and keeps the current zoom level.
        aMapView.getController().animateTo(pGeoPoint);
    }

    /**
     * zoom map so that all pois are available on screen
     */
    void zoomToAll() {
        // Without pins there is nothing to fit, so the map is left unchanged.
        if (mPoiLocation != null) {
            mPoiLocation.zoomToAll();
        }
    }

    /**
     * center on user location
     */
    void showMyLocation() {
        // Without a location fix yet, the method falls back to showing all pins.
        if (mMyLocation != null) {
            GeoPoint aMyLocation = mMyLocation.getMyLocation();
            if (aMyLocation != null) {
                showPoint(aMyLocation);
            } else {
                zoomToAll();
            }

        }
    }

    /**
     * handler of the sort button; currently does nothing
     *
     * @param pButton button clicked
     */
    public void toggleSort(View pButton) {
    }

    @Override
    protected void onDestroy() {
        // Turns off the overlay's location fixes, then also unregisters the overlay, which is a
        // `LocationListener`, from the system location manager.
        if (mMyLocation != null) {
            mMyLocation.disableMyLocation();
            mMyLocation.disableCompass();
        }

        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        if ((lm != null) && (mMyLocation != null)) {
            lm.removeUpdates(mMyLocation);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the screens started with request code 1 are only logged.
        Log.d("Robin", "resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the `SearchView` free to run its own default submit handling as
        // well.
        startSearch(query, this);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing does nothing; only submitting starts a search.
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Called repeatedly during scrolling; it acts only when the first visible row differs from
        // the focused one. An odd row such as 3 while row 2 is focused maps to the same pin, so
        // `centerMapToTourPoint` changes nothing.
        if (firstVisibleItem != currentFocusedSectionIndex) {
            centerMapToTourPoint(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * center the map on the tour point of the given list position and move the
     * focus marker; two list rows belong to one map point
     */
    private void centerMapToTourPoint(int inpos) {
        // Row 5 gives pin 2 and focused row 4; odd rows round down to the first row of their pair.
        int newMapPos=inpos/2;
        int newFocusedSectionIndex=inpos-inpos%2;

        // When the pin index is unchanged, nothing is updated, including
        // `currentFocusedSectionIndex`.
        if(newMapPos!=currentcenteredmap && mPoiLocation != null) {
            Log.d("Robin", "Liste von:" + currentFocusedSectionIndex + " nach " + newFocusedSectionIndex + " durch index " + inpos + "Map index von " + currentcenteredmap + " nach " + newMapPos);

            //Item neue Position
            OverlayItem newMapOverlayItem = mPoiLocation.getItem(newMapPos);
            // The previous pin is fetched so its marker can be switched back to the normal
            // drawable.
            OverlayItem oldMapOverlayItem = mPoiLocation.getItem(currentcenteredmap);

            if (newMapOverlayItem != null) {
                GeoPoint aPoiLocation = newMapOverlayItem.getPoint();
                if (aPoiLocation != null) {
                    showPoint(aPoiLocation);
                }

                // Item lookups use the even row of each pair, because both rows hold the same
                // item.
                TravelItem newTravelItem = (TravelItem) mListView.getItemAtPosition(newFocusedSectionIndex);
                TravelItem oldTravelItem = (TravelItem) mListView.getItemAtPosition(currentFocusedSectionIndex);
                Drawable aMarker;
                Context c;
                // The newly focused pin gets the "f_pinn_" variant of its marker, and the previous
                // pin gets back its "pinn_" marker, both named after the item's filename.
                if (newTravelItem.getFilename() != null) {
                    Log.d("OverlayItem", "OverlayItemTour f_pinn_" + newTravelItem.getFilename());
                    c=aMapView.getContext();
                    aMarker = c.getResources().getDrawable(c.getResources().getIdentifier("f_pinn_" + newTravelItem.getFilename(), "drawable", c.getPackageName()));

                    //Ausrichtung der Drawable an der Spitze des Markers
                    aMarker.setBounds(0 - aMarker.getIntrinsicWidth() / 2, 0 - aMarker.getIntrinsicHeight(), aMarker.getIntrinsicWidth() / 2, 0);
                    // The bounds put the marker's bottom centre on the point; a 40×60 image gets
                    // left -20, top -60, right 20, bottom 0.
                    newMapOverlayItem.setMarker(aMarker);
                }
                if (oldTravelItem.getFilename() != null) {
                    Log.d("OverlayItem", "OverlayItem pinn_" + oldTravelItem.getFilename());
                    c=aMapView.getContext();
                    aMarker = c.getResources().getDrawable(c.getResources().getIdentifier("pinn_" + oldTravelItem.getFilename(), "drawable", c.getPackageName()));
                    //Ausrichtung der Drawable an der Spitze des Markers
                    aMarker.setBounds(0 - aMarker.getIntrinsicWidth() / 2, 0 - aMarker.getIntrinsicHeight(), aMarker.getIntrinsicWidth() / 2, 0);
                    oldMapOverlayItem.setMarker(aMarker);
                }
                if (mListAdapter instanceof MenuScreenTourAdapter) {
                    ((MenuScreenTourAdapter)mListAdapter).setFocusedItem(newFocusedSectionIndex);
                }

                // When moving up the list, or after any pin tap, the visible rows from child 1
                // onward get their normal number icon shown and the focus icon hidden; child 0 is
                // skipped.
                if(newFocusedSectionIndex<currentFocusedSectionIndex|| dirtyList){
                    for(int i=1;i<mListView.getChildCount();i++) {
                        View row = mListView.getChildAt(i);

                        if(row.findViewById(R.id.menu_screen_tour_numbericon)!=null) {
                            ((ImageView) row.findViewById(R.id.menu_screen_tour_numbericon)).setVisibility(View.VISIBLE);
                        }
                        if(row.findViewById(R.id.menu_screen_tour_numbericon_focus)!=null) {
                            ((ImageView) row.findViewById(R.id.menu_screen_tour_numbericon_focus)).setVisibility(View.GONE);
                        }
                    }
                }

                // The map index advances only when an overlay item exists for the new position.
                currentcenteredmap=newMapPos;

            }
            // The focus row advances whenever the pin index changed, even if no overlay item was
            // found.
            currentFocusedSectionIndex=newFocusedSectionIndex;

        }
    }


    /**
     * Maps a tapped pin to its list rows, so pin 3 focuses row 6. It marks the list dirty, tells
     * the adapter, redraws the rows, recentres the map and scrolls the list to that row. A null
     * item, meaning focus was cleared, is ignored.
     */
    public void onFocusChanged(ItemizedOverlay overlay, OverlayItem item) {
        if(item!=null) {
            dirtyList=true;

            ((MenuScreenTourAdapter)mListAdapter).setFocusedItem((((PoiItemizedTourOverlay)overlay).getLastFocusedIndex())*2);
            // Redraws the visible rows so they pick up the new focused item from the adapter.
            mListView.invalidateViews();
            centerMapToTourPoint((((PoiItemizedTourOverlay)overlay).getLastFocusedIndex())*2);
            mListView.setSelection(((MenuScreenTourAdapter)mListAdapter).getFocusedItem());
        }
    }

    /**
     * Converts the touch position to a map point when the finger lifts (ACTION_UP), and returns
     * false so the touch is still passed on to other overlays and the map.
     */
    class MapOverlay extends Overlay {
        @Override
        public boolean onTouchEvent(MotionEvent e, MapView mapView) {
            if (e.getAction() == MotionEvent.ACTION_UP) {
                mapView.getProjection().fromPixels(
                        (int) e.getX(),
                        (int) e.getY());
            }
            return false;
        }
    }
}
