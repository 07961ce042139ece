/*
 * Shows one screen's travel items as a list and fills the detail view container with a fragment
 * for the chosen item. onCreate reads the title and display context from the hosting activity's
 * intent extras and sends one screen-view hit. onActivityCreated calls init, which builds the
 * adapter and location support on a background thread, then binds the list and picks the first
 * detail fragment on the UI thread. Row clicks and header clicks resolve an item to an Intent
 * through lookupContext, which caches results in mContextMap, and then replace the detail
 * fragment, move a map already shown there, or start another activity.
 */
package com.wellatix.android.guide.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.SearchActivity;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.TravelMenuActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelperFragment;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.AdAdapterForAbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen1Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen4Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen5Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreenSimpleRouteAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreenSitemapAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelMenuList_Fragment  extends ListFragment implements View.OnClickListener, SearchView.OnQueryTextListener, ImageReceivedCallback,
		AdapterView.OnItemClickListener {

    /**
     * Read from the "tlc.title" extra. It is used as the activity title, the analytics fallback
     * screen name and the footer text, and it is passed on to started intents that carry a
     * serialized travel item.
     */
    protected String mTitle;
    /**
     * Null means the screen has no header content, only list items. initList attaches the header
     * click listeners only when this is non-null, which is what lets onClick dereference it
     * without a check.
     */
    protected TravelItem mIntroItem;
    /**
     * Set by initAdapter on the loader thread and read on the UI thread afterwards. It stays null
     * when the screen type has no case or construction throws, and initList calls getCount on it
     * without a check.
     */
    protected AbstractLocationAwareAdapter mListAdapter;
    /**
     * Wraps mListAdapter for screen types 2, 4, 5 and cards_list_block. When set it is the adapter
     * bound to the list, while mListAdapter still answers getCount, highlighting and location
     * calls.
     */
    protected AdAdapterForAbstractLocationAwareAdapter mListAdapterAd;
    /**
     * Filled ahead of time by initAdapter on the loader thread and read later on the UI thread,
     * which is why lookupContext is synchronized. A null or failed lookup leaves no usable entry,
     * so it is retried on the next call.
     */
    private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
    /**
     * Copied from the display context. It gates initLocation and the update toggling in onPause
     * and onResume.
     */
    private boolean mLocationEnabled;
    /**
     * Defaults to false when the extra is absent; initList forces it on for long lists.
     */
    private boolean mFastScrollEnabled;
    private boolean mSearchEnabled;
    /**
     * Shared by all instances and filled lazily by getFooterItem. It stays null while the raw
     * resource fails to read or has no items, so each call retries the read.
     */
    public static List<TravelItem> mFooterItems;

    /**
     * Deserialized from the "tlc.displaycontext" extra. It supplies the items, screen type, intro
     * item and source travel item for every pane this fragment creates.
     */
    public DisplayContext mDisplayContext;
	/**
	 * Set to true by initAdapter for menu_screen_2 and menu_screen_3.
	 */
	boolean mMapItem = false;
    /**
     * True once init has put a map fragment into the detail view, and reset to false by
     * showDetail. onItemClick only forwards a point to the existing map while this is true.
     */
    boolean isMapView = false;

	/**
	 * Takes no arguments; all state comes from the hosting activity's intent in onCreate.
	 */
	public static TravelMenuList_Fragment newInstance() {
		return new TravelMenuList_Fragment();
	}
	@Override
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Android only honours requestWindowFeature before the activity sets its content view. The
        // resource string must be exactly "yes" to hide the title.
        if(getString(R.string.hide_title).equals("yes"))getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);

	    // Load the content template from the hosting activity's intent extras.
	    Bundle aBundle = getActivity().getIntent().getExtras();
	    // getExtras returns null when the intent has no extras, so the hosting activity must
	    // always supply them, including the display context used on the next lines.
	    mTitle = aBundle.getString("tlc.title");
	    mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
	    mIntroItem = mDisplayContext.getIntroItem();
	    mLocationEnabled = mDisplayContext.isLocationEnabled();
	    mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);
	    mSearchEnabled = aBundle.getBoolean("search.enabled", true);
        getActivity().setTitle(mTitle);
	    // googleanalytics 
		String screenname = mTitle;
		 // The screen name is the title unless the intro item has a type other than null or "".
		 // For example, title "Museums" with intro type "museum_list" reports "museum_list".
		 if (mIntroItem == null){
			// no content on this screen just other travelItems
	    } else {
	        if (mIntroItem.getType() != null && mIntroItem.getType() != "") {
	            screenname = mIntroItem.getType();
	        }
	    }
	    // One app-view hit is sent per onCreate, with custom dimension 1 from TTG_App.getDID and
	    // dimension 2 from the app language.
	    Tracker t = ((TTG_App) getActivity().getApplication()).getTracker(getActivity());
        t.setScreenName(screenname);
        t.send(new HitBuilders.AppViewBuilder()
            .setCustomDimension(1, TTG_App.getDID(getActivity()))
            .setCustomDimension(2, TTG_App.getLanguage())
            .build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A ListFragment with its own layout needs a ListView with id android.R.id.list for
        // getListView. initList also looks up android.R.id.progress and R.id.progresstext in the
        // activity.
        return inflater.inflate(R.layout.main, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // init only starts the background load. Single choice mode keeps a clicked row checked
        // until clearListSelections or a header click clears it.
        super.onActivityCreated(savedInstanceState);
	    // Load the content list for the view.
	    init();
	    getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLocationEnabled && mListAdapter != null) {
            // new Handler() binds to the main thread's looper here, so disabling runs after this
            // lifecycle callback returns rather than inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mListAdapter.disableLocationUpdates();
                }
            });
        }

    }

    /**
     * Query intent for Searchable activity.
     */
	static void startSearch(CharSequence pQuery, Activity pActivity) {
		// A null query is ignored. The query text goes under SearchManager.QUERY, plus a true flag
		// keyed by the action name itself.
		if (pQuery != null) {
			Intent aIntent = new Intent(pActivity, SearchActivity.class);
			aIntent.setAction(Intent.ACTION_SEARCH);
			aIntent.putExtra(Intent.ACTION_SEARCH, true);
			aIntent.putExtra(SearchManager.QUERY, pQuery.toString());
			pActivity.startActivity(aIntent);
		}
	}

    /**
     * Returns the first footer item whose screentype names pScreenType, or null when none matches
     * or the footer resource could not be read. Each item's screentype must equal a ScreenType
     * constant name exactly, because valueOf throws otherwise and only the read sits inside the
     * try.
     */
    public static TravelItem getFooterItem(Resources pResources, ScreenType pScreenType) {
        // lazy reading
        if (mFooterItems == null) {
            try {
                TravelContent aTravelContent = TravelContentRepository.readContent(pResources, R.raw.tabbar_menu, null);
                if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0) {
                    mFooterItems = aTravelContent.getTravelItems();
                }
            } catch (Exception e) {
                Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.tabbar_menu, e);
            }
        }
        if (mFooterItems == null) {
            return null;
        }
        for (TravelItem aTravelItem : mFooterItems) {
            // For example, items with screentypes "menu_screen_1" and "menu_screen_sitemap"
            // queried with menu_screen_sitemap return the second item.
            ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
            if (pScreenType == aScreenType) {
                return aTravelItem;
            }
        }

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLocationEnabled && mListAdapter != null) {
        	// Restores the plain title, since updateTitle may have appended the location accuracy.
        	getActivity().setTitle(mTitle);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mListAdapter.enableLocationUpdates();
                }
            });
        }
    }

    /**
     * Required by ImageReceivedCallback; connection errors are ignored here.
     */
    @Override
    public void onConnectionError(Exception e) {
    }

    @Override
    public void onImageReceived(ImageDisplayer pImageDisplayer) {
    }

    /**
     * Logs whether an accuracy is known either way, and only changes the title when it is. For
     * example, title "City walk" with a 25 m fix becomes "City walk / " followed by the
     * location_accuracy string, a space and LocationHelper.formatMeters(25).
     */
    public void updateTitle(Location pLocation) {
        Log.i(getClass().getName(), "location accuracy: " + (pLocation != null && pLocation.hasAccuracy()));
        if (pLocation != null && pLocation.hasAccuracy()) {
        	getActivity().setTitle(mTitle + " / " + getString(R.string.location_accuracy) + " " + LocationHelper.formatMeters(pLocation.getAccuracy()));
        }
    }
    /**
     * Set when init opens the first item's detail. onItemClick uses it to reset that row's
     * background once a row with another headline is clicked.
     */
    TravelItem firstListItem;

    /**
     * Initializes and sets the adapter to the list of this activity.
     */
    void init() {
    	// The spinner stays visible until the posted UI work finishes choosing the detail pane.
    	getActivity().setProgressBarIndeterminateVisibility(true);
        // The thread named "Loading and calculate" runs initAdapter, which also resolves every
        // item's intent, and initLocation off the main thread. It then posts the view work to the
        // UI thread.
        Thread aThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Must run first, since initLocation and initList both use mListAdapter.
                initAdapter();
                // The user may have left the screen while the list loaded; the fragment then has
                // no activity, and there is nothing left to show.
                final Activity aActivity = getActivity();
                if (aActivity == null) {
                    return;
                }
                if (mLocationEnabled) {
                    initLocation();
                }
                aActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user may also leave before this runs.
                        if (getActivity() == null) {
                            return;
                        }
                        initList();


                        // There are four outcomes. A null intro item leaves the detail pane
                        // untouched; a null description opens the first item of getAllItems; a
                        // description with an image shows the description fragment; any other case
                        // shows the dummy placeholder.
                        if(mIntroItem!=null) {
                            if(mIntroItem.getDescription() == null){

                                // start first detail view...

                                TravelItem aTravelItem = mDisplayContext.getAllItems().get(0);

                                Intent aIntent = lookupContext(aTravelItem);
                                // When the first item has no resolvable intent, the detail pane is
                                // left as it is.
                                if( aIntent != null){
                                if (aIntent.getComponent() != null) {
                                    if (aIntent.getComponent().getClassName() != null) {
                                        // A first item that resolves to TravelDetailActivity and
                                        // has a location gets a map of the source travel item,
                                        // online or offline depending on TabletHelper.isOffline.
                                        // Otherwise it gets the detail fragment itself.
                                        if (aIntent.getComponent().getClassName().equals("com.wellatix.android.guide.TravelDetailActivity")) {
                                            if (aTravelItem.hasLocation()) {
                                                if(!TabletHelper.isOffline(getActivity())) {
                                                    TravelMenuOnlineMap_Fragment aFragment = TravelMenuOnlineMap_Fragment.newInstance(mDisplayContext.getmSourceTravelItem(), null, null);
                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, aFragment).commit();
                                                    isMapView = true;
                                                }else{

                                                    //offline
                                                    TravelMenuOfflineMap_Fragment aFragment = TravelMenuOfflineMap_Fragment.newInstance(mDisplayContext.getmSourceTravelItem(), null, null);
                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, aFragment).commit();
                                                    isMapView = true;


                                                }


                                            } else {
                                                Log.d("TravelMenuFragmentList", "Startitem : " + aIntent.getComponent().getClassName());
                                                TravelMenuDetailFragment aFragment = TravelMenuDetailFragment.newInstance(aIntent, mDisplayContext,false);
                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, aFragment).commit();
                                                // Marks the first row as selected; firstListItem
                                                // lets onItemClick undo that marking later.
                                                mListAdapter.highlightFirstItem(true);
                                                firstListItem = aTravelItem;
                                            }
                                        } else if (aIntent.getComponent().getClassName().equals("com.wellatix.android.guide.TravelMenuActivity")) {
                                            Log.d("TravelMenuFragmentList", "Startitem : " + aIntent.getComponent().getClassName());
                                            TravelMenuDetailDummy aFragment = TravelMenuDetailDummy.newInstance();
                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, aFragment).commit();

                                        } else {
                                            TravelMenuDetailDummy aFragment = new TravelMenuDetailDummy();
                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, aFragment).commit();
                                        }

                                    } else {
                                        TravelMenuDetailDummy aFragment = new TravelMenuDetailDummy();
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, aFragment).commit();
                                    }

                                } else {
                                    TravelMenuDetailDummy aFragment = new TravelMenuDetailDummy();
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, aFragment).commit();
                                }
                                }





                            }else{
                                if(mIntroItem.getDescription() != null && mIntroItem.getImage() != null){
                                    // getIdentifier returns 0 when no drawable of that name exists
                                    // in this package.
                                    int aIdentifier = getActivity().getResources().getIdentifier(mIntroItem.getImage(), "drawable", getActivity().getPackageName());
                                    Drawable aDrawable = null;
                                    try {
                                        // prefer the downloaded image of the current content, fall back to the bundled drawable
                                        String currentContentCode = TTG_App.loadProp(getActivity().getApplicationContext(),TTG_App.PROP_CONTENTCODE);

                                        // The downloaded image lives at <files dir>/<content
                                        // code>/<image>.jpg. For example, content code "abc" and
                                        // image "intro" give files/abc/intro.jpg.
                                        String aFileNameNew =currentContentCode + "/"+mIntroItem.getImage()+".jpg";

                                        // decodeFile returns null when the file is missing or
                                        // undecodable. setDensity then throws, and the catch picks
                                        // the bundled drawable. A baseline density makes
                                        // BitmapDrawable scale the image to the screen.
                                        Bitmap bMap = BitmapFactory.decodeFile( new File(getActivity().getApplicationContext().getFilesDir(), aFileNameNew).getAbsolutePath());
                                        bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

                                        aDrawable = new BitmapDrawable(getResources(),bMap);
                                    } catch (Exception e) {

                                        // When neither source exists, aDrawable stays null and the
                                        // description fragment receives null.
                                        if(aIdentifier != 0){
                                            aDrawable = getResources().getDrawable(aIdentifier);
                                        }
                                    }
                                    Intent aIntent = lookupContext(mIntroItem);
                                    // Passes no headline and the list of more items, unlike
                                    // onClick, which passes the headline and no items.
                                    TravelMenuFragmentDescription aFragment = TravelMenuFragmentDescription.newInstance( mDisplayContext,null,mIntroItem.getDescription(), aDrawable, aIntent,mDisplayContext.getMoreItems());
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, aFragment).commit();



                                }else{
                                    TravelMenuDetailDummy aFragment = new TravelMenuDetailDummy();
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, aFragment).commit();
                                }

                            }
                        }

                        // Not reached when the activity disappeared before this runnable ran.
                        getActivity().setProgressBarIndeterminateVisibility(false);
                    }
                });

            }
        }, "Loading and calculate");
        aThread.start();
    }






    protected void initFooter() {
        // show footer (bottom bar menu and bottom bar text)
                ViewStub aViewStub = (ViewStub) getActivity().findViewById(R.id.footer_stub);
                aViewStub.setLayoutResource(R.layout.footer_map);
                View aView = aViewStub.inflate();
                TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
                aTextView.setText(mTitle);
                FooterHelper.adaptMap(getActivity(), aView,  mDisplayContext);


    }
    public void initAdapter() {

        // Any exception is logged and leaves the adapters as they were, so a failed build shows up
        // later in initList.
        try {
            List<TravelItem> aTravelItems = mDisplayContext.getMoreItems();
            // init forward lookup for travel item context
            for (TravelItem aTravelItem : aTravelItems) {
                // Resolves and caches each item's intent here on the loader thread, so later
                // clicks take it from mContextMap.
                lookupContext(aTravelItem);
            }
            // The callback goes on the ad wrapper for types 2, 4, 5 and cards_list_block, and on
            // the adapter itself for 3, simple route, tour route and sitemap. menu_screen_1 sets
            // no callback. Unlisted types leave mListAdapter unset.
            switch (mDisplayContext.getScreenType()) {
                case menu_screen_1:
                    mListAdapter = new MenuScreen1Adapter(getActivity(), R.layout.menu_screen_1, aTravelItems);
                    break;
                case menu_screen_2:
                    // These cases read the source travel item's icon, so the display context must
                    // have a source travel item.
                    mListAdapter = new MenuScreen2Adapter(getActivity(), R.layout.menu_screen_2, aTravelItems, this, mDisplayContext.getmSourceTravelItem().getIcon());
                    mListAdapterAd=new AdAdapterForAbstractLocationAwareAdapter(getActivity(), R.layout.menu_screen_2,aTravelItems,mListAdapter);
                    mListAdapterAd.setCallback(getActivity());

                            mMapItem = true;
                    break;
                case menu_screen_3:
                    mListAdapter = new MenuScreen3Adapter(getActivity(), R.layout.menu_screen_3, aTravelItems);
                    mListAdapter.setCallback(this.getActivity());

                        mMapItem = true;

                    break;
                case menu_screen_4:
                    mListAdapter = new MenuScreen4Adapter(getActivity(), R.layout.menu_screen_4, aTravelItems, this, mDisplayContext.getmSourceTravelItem().getIcon());
                    mListAdapterAd=new AdAdapterForAbstractLocationAwareAdapter(getActivity(), R.layout.menu_screen_4,aTravelItems,mListAdapter);
                    mListAdapterAd.setCallback(getActivity());
                    break;
                case menu_screen_5:
                    mListAdapter = new MenuScreen5Adapter(getActivity(), R.layout.menu_screen_5, aTravelItems, this, mDisplayContext.getmSourceTravelItem().getIcon());
                    // menu_screen_5 and cards_list_block build the same adapters, with the wrapper
                    // using the menu_screen_4 layout.
                    mListAdapterAd=new AdAdapterForAbstractLocationAwareAdapter(getActivity(), R.layout.menu_screen_4,aTravelItems,mListAdapter);
                    mListAdapterAd.setCallback(getActivity());
                    break;
                case cards_list_block:
                    mListAdapter = new MenuScreen5Adapter(getActivity(), R.layout.menu_screen_5, aTravelItems, this, mDisplayContext.getmSourceTravelItem().getIcon());
                    mListAdapterAd=new AdAdapterForAbstractLocationAwareAdapter(getActivity(), R.layout.menu_screen_4,aTravelItems,mListAdapter);
                    mListAdapterAd.setCallback(getActivity());
                    break;
                case menu_screen_2_simple_route:
                    mListAdapter = new MenuScreenSimpleRouteAdapter(getActivity(), R.layout.menu_screen_4, aTravelItems, this, mDisplayContext.getmSourceTravelItem().getIcon());
                    mListAdapter.setCallback(getActivity());
                    break;
                case menu_screen_tour_list_route_me:
                    mListAdapter = new MenuScreen3Adapter(this.getActivity(), R.layout.menu_screen_3, aTravelItems);
                    mListAdapter.setCallback(getActivity());
                    break;
                case menu_screen_sitemap:
                    mListAdapter = new MenuScreenSitemapAdapter(getActivity(), R.layout.menu_screen_4, aTravelItems);
                    mListAdapter.setCallback(getActivity());
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            Log.e(TravelMenuActivity.class.getName(), "failed to init tlc list adapter", ex);
        }
    }
    /**
     * Runs on the loader thread after initAdapter and hands the system LocationManager to the
     * adapter, so mListAdapter must be non-null.
     */
    void initLocation() {
        LocationManager aLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        mListAdapter.init(aLocationManager);
    }
    void initList() {
        // init header view when content is present/enabled
        if (mIntroItem != null) {
            // Builds the header from the intro item. Taps on its main text or expand view are
            // routed to onClick.
            new HeaderHelperFragment(this).setupHeader(mIntroItem);
            View aView = getActivity().findViewById(R.id.contentmaintext);
            View aView2 = getActivity().findViewById(R.id.contentmainexpand);
            if (aView != null) {
                aView.setOnClickListener(this);
            }
            if (aView2 != null) {
                aView2.setOnClickListener(this);
            }
        }

        ListView aListView =getListView();

        // The ad wrapper is bound when one exists; otherwise the plain adapter is bound.
        if (mListAdapterAd != null) {

            setListAdapter(mListAdapterAd);

        } else {

            setListAdapter(mListAdapter);

        }

        aListView.setOnItemClickListener(TravelMenuList_Fragment.this);
        // if the list is even longer, supply a fast scrollbar
        if (mListAdapter.getCount() > 100) {
            mFastScrollEnabled = true;
        }
        aListView.setFastScrollEnabled(mFastScrollEnabled);

        // show "no content" text when list is empty
        if (mListAdapter.getCount() == 0) {

            // An empty list hides the spinner and reuses the progress text view to show the
            // content_none message, so both views must exist in the activity's layout.
            ProgressBar aProgress = (ProgressBar) getActivity().findViewById(android.R.id.progress);
            aProgress.setVisibility(View.GONE);
            TextView aTextView = (TextView) getActivity().findViewById(R.id.progresstext);
            aTextView.setPadding(10, 10, 10, 10);

            aTextView.setBackgroundResource(R.drawable.view_item_bg);
            aTextView.setText(R.string.content_none);
        }

    }

    /**
     * Returns the intent matching to the clicked TravelItem.
     *
     * @param pTravelItem self explaining
     * @return the found intent with action and data
     */
    protected synchronized Intent lookupContext(TravelItem pTravelItem) {
        Intent aIntent = mContextMap.get(pTravelItem);
        if (aIntent == null) {
            try {
                Log.d("package name",getActivity().getPackageName());


                aIntent = DisplayController.handle(getActivity(),getActivity().getApplicationContext(), pTravelItem);
                mContextMap.put(pTravelItem, aIntent);
            } catch (Exception ex) {
                Log.e(StartActivity.class.getName(), "failed to show load travelitem context", ex);
            }
        }

        return aIntent;
    }





    /**
     * Always opens the detail fragment and clears isMapView, so later clicks no longer try to move
     * a map.
     */
    public void showDetail(TravelItem travelItem) {

        Intent aIntent = lookupContext(travelItem);
        TravelMenuDetailFragment aFragment = TravelMenuDetailFragment.newInstance(aIntent, mDisplayContext,false);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, aFragment).commit();
       isMapView = false;
    }

    /**
     * Removes the checked state and focus from the list, so no row appears selected.
     */
    public void clearListSelections(){

        getListView().clearChoices();
        getListView().clearFocus();

    }

    @Override
    public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId) {
        // getItemAtPosition goes through whichever adapter is bound, so with the ad wrapper the
        // cast assumes the clicked row is a TravelItem.
        TravelItem aTravelItem = (TravelItem) pAdapterView.getItemAtPosition(pPosition);

        if(this.firstListItem!=null){


            // getChildAt counts only the rows currently on screen, from the topmost. The row reset
            // is index 2 when ads are shown and 1 otherwise. firstListItem stays set, so this runs
            // on every click of a row with a different headline.
            if(!this.firstListItem.getHeadline().equals(aTravelItem.getHeadline())){
                if(AdHelper.isShowAds(getActivity())){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getListView().getChildAt(2).setBackground(getResources().getDrawable(R.drawable.list_bg));
                    } else {
                        getListView().getChildAt(2).setBackgroundDrawable(getResources().getDrawable(R.drawable.list_bg));
                    }

                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getListView().getChildAt(1).setBackground(getResources().getDrawable(R.drawable.list_bg));
                    } else {
                        getListView().getChildAt(1).setBackgroundDrawable(getResources().getDrawable(R.drawable.list_bg));
                    }
                }

                    mListAdapter.notifyDataSetChanged();

            }
        }
        try {
            // A null intent from a failed lookup throws on getAction and ends in the outer catch.
            Intent aIntent = lookupContext(aTravelItem);
            if (Intent.ACTION_SEARCH.equals(aIntent.getAction())) {
				/* enable search widget if the travel item action request so */
                getActivity().onSearchRequested();
            } else {
                    // Intents carrying a serialized travel item get this screen's title, and all
                    // others get the clicked headline. Either way the cached intent in mContextMap
                    // is changed, so the extra persists for later clicks.
                    if(aIntent.getExtras() != null && aIntent.getExtras().getSerializable("tlc.travelitem") != null){
                        aIntent.putExtra("tlc.title", mTitle);
                    }else {
                        aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
                    }


                    //subdetail
                    if (aIntent.getComponent().getClassName().equals(TravelDetailActivity.class.getName())) {
                        if (this.isMapView && aTravelItem.hasLocation()) {

                            if (!TabletHelper.isOffline(getActivity())) {
                                try {
                                    // When the current detail fragment is not the online map, the
                                    // cast throws ClassCastException; when there is none,
                                    // showPoint throws on null. Either way, the catch replaces it
                                    // with a new map focused on the item.
                                    TravelMenuOnlineMap_Fragment aFragment = (TravelMenuOnlineMap_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);
                                    aFragment.showPoint(aTravelItem);
                                } catch (Exception e) {
                                    TravelMenuOnlineMap_Fragment aFragment = TravelMenuOnlineMap_Fragment.newInstance(mDisplayContext.getmSourceTravelItem(), null, aTravelItem);
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, aFragment).commit();
                                }
                            } else {
                                //offline
                                try {
                                    // bereits erzeugt ?
                                    TravelMenuOfflineMap_Fragment aFragment = (TravelMenuOfflineMap_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);
                                    // Same cast-or-replace rule as the online branch, for the
                                    // offline map.
                                    aFragment.showPoint(aTravelItem);
                                } catch (Exception e) {
                                    TravelMenuOfflineMap_Fragment aFragment = TravelMenuOfflineMap_Fragment.newInstance(mDisplayContext.getmSourceTravelItem(), null, aTravelItem);
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, aFragment).commit();

                                }
                            }

                        } else {
                            //  do for detailview !! sub detailview; not sub_sub !
                            TravelMenuDetailFragment aFragment = TravelMenuDetailFragment.newInstance(aIntent, mDisplayContext,false);

                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, aFragment).commit();


                        }
                    } else {
                        try {
                            // Other targets start a new activity. When that fails, two rewritten
                            // class names are tried in turn.
                            startActivity(aIntent);
                        } catch (Exception ex) {
                            // retry with the activity class moved into this app's package
                            try{
                                String classNameforIntent = aIntent.getComponent().getClassName();
                                // The substring keeps the leading dot: "a.b.TravelMenuActivity"
                                // becomes ".TravelMenuActivity", ready to append to a package
                                // name.
                                classNameforIntent = classNameforIntent.substring(classNameforIntent.lastIndexOf("."));
                                // First retry: the same simple class name under this app's
                                // package, e.g. "com.wellatix.android.guide.TravelDetailActivity".
                                aIntent.setClassName(getActivity().getPackageName(),getActivity().getPackageName()+ classNameforIntent);
                                startActivity(aIntent);
                            }catch (Exception e2){
                                // retry with the activity class in the sibling "ttg" package
                                try{
                                    String tmpClassName = getActivity().getPackageName();
                                    // Swaps the last segment of the package name for "ttg". For
                                    // example, "com.wellatix.android.guide" becomes
                                    // "com.wellatix.android.ttg".
                                    String tmpClassName2 = tmpClassName.substring(0,tmpClassName.lastIndexOf('.')+1)+"ttg";
                                    String classNameforIntent = aIntent.getComponent().getClassName();
                                    classNameforIntent = classNameforIntent.substring(classNameforIntent.lastIndexOf("."));
                                    // The component's package stays this app's package while the
                                    // class name uses the sibling package.
                                    aIntent.setClassName(getActivity().getPackageName(),tmpClassName2+ classNameforIntent);
                                    startActivity(aIntent);
                                }catch(Exception e3){
                                    try {
                                        // When all three attempts fail, the last error is only
                                        // logged and the click does nothing.
                                        Log.e(getClass().getName(), "failed", e3);
                                    } catch (Exception ex2) {
                                    }
                                }
                            }
                        }
                    }

            }


        } catch (Exception ex) {
            // no usable context for the clicked item, nothing to show
        }
    }


    @Override
    public void onClick(View v) {

        // Only reached from the header views, which initList wires up only when mIntroItem is
        // non-null.
        Intent aIntent = lookupContext(mIntroItem);


        // Uses only the bundled drawable, unlike init, which tries the downloaded image first.
        // Without both a description and an image the click does nothing.
        if(mIntroItem.getDescription() != null && mIntroItem.getImage() != null){
            int aIdentifier = getActivity().getResources().getIdentifier(mIntroItem.getImage(), "drawable", getActivity().getPackageName());
            Drawable aDrawable = null;
            if (aIdentifier != 0) {
                aDrawable = getResources().getDrawable(aIdentifier);
            }
            TravelMenuFragmentDescription aFragment = TravelMenuFragmentDescription.newInstance( mDisplayContext,mIntroItem.getHeadline(),mIntroItem.getDescription(), aDrawable, aIntent,null);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, aFragment).commit();
            // Clears the list's checked row so the header content does not appear next to a
            // highlighted item.
            getListView().clearChoices();
            getListView().clearFocus();


        }
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView also run its default submit action after
        // SearchActivity is started.
        startSearch(query, getActivity());
        return false;
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        // Text changes are ignored; only submitted queries trigger a search.
        return false;
    }



}
