/*
 * Shows a list screen of travel items described by a serialized DisplayContext from the launching
 * intent, and routes taps on rows, the intro header and action bar buttons to further screens.
 * onCreate reads the extras and sends an analytics screen hit. init then builds the adapter on a
 * background thread and, if location is on, hands it a LocationManager, after which initList binds
 * the list on the UI thread. Each item's target Intent is built once by DisplayController and
 * cached in a map shared by the loader thread and the click handlers. When starting a target
 * fails, the code retries with the class name moved into this app's package, then into a sibling
 * "ttg" package.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.MenuHelper;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelMenuActivity extends ImageActivity implements AdapterView.OnItemClickListener, View.OnClickListener, SearchView.OnQueryTextListener{

	private static final int MENU_AROUND = 3;
	private static final int MENU_LOCATION_CONFIG = 2;
	private static final int MENU_SEARCH = 1;

	/**
	 * Request code whose results onActivityResult passes to AdHelper; that method compares against
	 * the literal 10001, so both must change together.
	 */
	final int RC_REQUEST = 10001;
	
	/**
	 * Static footer cache filled lazily by getFooterItem from the tabbar_menu raw resource; it is
	 * shared by all instances and kept for the life of the process.
	 */
	public static List<TravelItem> mFooterItems;
	/**
	 * Deserialized from the "tlc.displaycontext" extra; supplies the intro item, the list items,
	 * the screen type, the source item and the location flag.
	 */
	public DisplayContext mDisplayContext;

	/**
	 * Target intent per travel item, keyed by TravelItem's equals/hashCode; written from the
	 * loader thread in initAdapter and read from click handlers, so all access goes through the
	 * synchronized lookupContext.
	 */
	private final Map< TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

	/**
	 * Optional header item; when null, initList sets up no header.
	 */
	protected TravelItem mIntroItem;

	private boolean mLocationEnabled;
	
	/**
	 * Starts from the "fastscroll.enabled" extra (default false); initList forces it on when the
	 * list has more than 100 rows.
	 */
	private boolean mFastScrollEnabled;
	private boolean mSearchEnabled;

	/**
	 * Row adapter chosen by screen type in initAdapter; stays null for a type with no case or when
	 * setup throws.
	 */
	protected AbstractLocationAwareAdapter mListAdapter;
	/**
	 * Ad wrapper around mListAdapter, set only for menu_screen_2, menu_screen_3 and
	 * menu_screen_tour; when set, it is bound to the list in place of mListAdapter.
	 */
	protected AdAdapterForAbstractLocationAwareAdapter mListAdapterAd;
	
	/**
	 * From the "tlc.title" extra; used as the activity title and footer text, and passed on as
	 * "tlc.title" to screens whose intent already carries a "tlc.travelitem".
	 */
	protected String mTitle;

	/**
	 * Remembers if source travelitem has post to map button
	 */
	protected boolean mMapItem;

	/**
	 * Request code for the system locale settings screen; its result makes onActivityResult
	 * restart the start screen.
	 */
	private static final int REQUEST_CODE_LOCALE_SETTINGS = 11;


	public void onCreate(Bundle icicle) {
		Log.d("xxxx", "oncreate lib : "+this.getClass());
		super.onCreate(icicle);


		// requestWindowFeature must run before setContentView, which happens later in init, so
		// this check has to come first.
		if(getString(R.string.hide_title).equals("yes")){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		// The extras must exist and hold "tlc.displaycontext"; otherwise the calls below throw and
		// the activity fails to start.
		Bundle lBundle = getIntent().getExtras();
		mTitle = lBundle.getString("tlc.title");
		mDisplayContext = (DisplayContext)lBundle.getSerializable("tlc.displaycontext");
		mIntroItem = mDisplayContext.getIntroItem();
		mLocationEnabled = mDisplayContext.isLocationEnabled();
		mFastScrollEnabled = lBundle.getBoolean("fastscroll.enabled", false);
		mSearchEnabled = lBundle.getBoolean("search.enabled", true);

		setTitle(mTitle);

		// The analytics screen name is the intro item's type when it has one, otherwise the title;
		// with no intro item the title is always used.
		String screenname = mTitle;
		if(mIntroItem != null){
			if(mIntroItem.getType() != null && mIntroItem.getType() != ""){
				screenname = mIntroItem.getType();
			}
		}

		// Send screen tracking data to Google Analytics
		Tracker		t = ((TTG_App) getApplication()).getTracker(this);
		t.setScreenName(screenname);

		// Set custom dimensions: device id and language
		t.send(new HitBuilders.AppViewBuilder()
				.setCustomDimension(1, TTG_App.getDID(this))
				.setCustomDimension(2, TTG_App.getLanguage())
				.build());

		// getActionBar() can return null, for example when the window has no title bar, so the
		// up/home setup is guarded.
		if(getActionBar() != null){
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayShowHomeEnabled(true);
		}

		// init runs last because it reads mDisplayContext and mLocationEnabled, which are set
		// above.
		init();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.travel_menu_actionbar, menu);

		MenuItem item = menu.findItem(R.id.action_bar_search);
		item.setVisible(true);

		MenuItem map = menu.findItem(R.id.action_bar_map);
		// The map button shows only for screen types where initAdapter set mMapItem.
		map.setVisible(mMapItem);

		// show myguide
		menu.findItem(R.id.action_bar_add_myguide).setVisible(true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.action_bar_search)
		{
			// SearchView Button
			try
			{
				// Looks up the "menu_search" item in the action_bar_items raw content and opens
				// whatever DisplayController maps it to; any Throwable, including a missing item,
				// falls back to the system search dialog.
				TravelItem aActionBarItem	=TravelContentRepository.readContent(getResources(), R.raw.action_bar_items, null).getTravelItemFromContentCode("menu_search");
				Intent	aIntent = DisplayController.handle(this, getApplicationContext(), aActionBarItem);
				startActivity(aIntent);

			} catch (Throwable e) {
				e.printStackTrace();

				onSearchRequested();
			}

			// Only the search branch consumes the event here; the other branches fall through to
			// super at the end.
			return true;
		}
		else if (item.getItemId() == android.R.id.home)
		{
			//Home Button

			// go to startscreen
			Intent	aIntent		=new Intent(this, MenuHelper.getStartActivity(this));

			// the name of the startactivity's class is package dependent
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			// classNameforIntent keeps its leading dot, e.g. "x.y.StartActivity" gives
			// ".StartActivity", so joining it to getPackageName() targets the same simple class
			// name inside the running app's package.
			Log.d("LIB", "StartActivity "+getPackageName() + classNameforIntent);

			aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
			// CLEAR_TOP removes the activities above an existing start screen instead of stacking
			// a new one on top.
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try{
				startActivity(aIntent);
			}catch (Exception e) {
				// in case of specific start screens (eg menu_screen_1a)
				// we try to open generic start screen: menu_screen_1 instead
				try{
					// Second attempt uses the class exactly as MenuHelper returns it, without
					// moving it to another package.
					aIntent = new Intent(this, MenuHelper.getStartActivity(this));
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(aIntent);
				}catch (Exception ex){
					// in case of specific start screens (eg MenuScreen1a)
					// we try to open generic start screen: MenuScreen1 instead

					classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

					Log.e("Package", "classNameFor Intent: "+classNameforIntent);

					// This last attempt tries the class in the sibling "ttg" package; a failure
					// is only logged.
					aIntent.setClassName(getPackageName(), getPackageName().substring(0,getPackageName().lastIndexOf('.')+1)+ "ttg"+classNameforIntent);
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						startActivity(aIntent);
					} catch (Exception exc) {
						Log.e(getClass().getName(), "failed", exc);
					}
				}
			}



		}
		else if ( item.getItemId() == R.id.action_bar_map)
		{
			// Map Button
			Intent	aIntent = new Intent(getApplicationContext(), PoiMapActivity.class);

			// The offline map activity is used whenever the "isOffmap" content has at least one
			// item.
			if(isOffmap(this)){
				aIntent = new Intent(getApplicationContext(), PoiMapActivityOffline.class);
			}
		    // Either map screen receives this screen's source travel item under "tlc.travelitem".
		    TravelItem aTravelItem	= mDisplayContext.getmSourceTravelItem();
		    aIntent.putExtra("tlc.travelitem", aTravelItem);
			startActivity(aIntent);
			
		} else if (item.getItemId() == R.id.menu_buchen)
		{
			// read travel content from action_bar_items
			try{
				// Same lookup pattern as search, with content code "menu_buchen"; failures are
				// only logged, with no fallback.
				TravelItem aActionBarItem	=TravelContentRepository.readContent(getResources(), R.raw.action_bar_items, null).getTravelItemFromContentCode("menu_buchen");
				Intent	aIntent = DisplayController.handle(this, getApplicationContext(), aActionBarItem);
				startActivity(aIntent);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}else if (item.getItemId() == R.id.menu_in_der_naehe)
		{

			try{
				TravelItem aActionBarItem	=TravelContentRepository.readContent(getResources(), R.raw.action_bar_items, null).getTravelItemFromContentCode("menu_in_der_naehe");
				Intent	aIntent = DisplayController.handle(this, getApplicationContext(), aActionBarItem);
				startActivity(aIntent);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (item.getItemId() == R.id.action_bar_add_myguide)
		{
			// open MyGuide new activity
			try{
				Intent aIntent =  new Intent(this, MyGuideNewActivity.class);
				// The first item's source file is passed as the category only when the list is
				// non-empty, which avoids get(0) on an empty list.
				if(mDisplayContext.getAllItems().size() > 0){
					aIntent.putExtra("myguide.category", mDisplayContext.getAllItems().get(0).getSourceFile());
				}
				startActivity(aIntent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	protected void onPause() {
		super.onPause();
		// Location updates stop through a Runnable posted to the main looper, so they end just
		// after onPause returns; onResume turns them back on the same way.
		if (mLocationEnabled) {
			if (mListAdapter != null) {
					new Handler().post(new Runnable() {
						public void run() {
							mListAdapter.disableLocationUpdates();
						}
					});
			}
		}
	}

	static void startSearch(CharSequence pQuery, Activity pActivity) {

		// A null query does nothing; otherwise SearchActivity gets ACTION_SEARCH as both action
		// and boolean extra, plus the query text under SearchManager.QUERY.
		if (pQuery != null) {
			Intent aIntent = new Intent(pActivity, SearchActivity.class);
			aIntent.setAction(Intent.ACTION_SEARCH);
			aIntent.putExtra(Intent.ACTION_SEARCH, true);
			aIntent.putExtra(SearchManager.QUERY, pQuery.toString());
			pActivity.startActivity(aIntent);
		}
	}
	
	public static TravelItem getFooterItem(Resources pResources, ScreenType pScreenType) {

		// tabbar_menu is read once per process; an empty or unreadable file leaves mFooterItems
		// null, so the next call reads it again.
		if (mFooterItems == null) {
			// read travel content from tabbar_menu file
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
		for (TravelItem mFooterItem : mFooterItems) {
			// Enum.valueOf throws IllegalArgumentException when a screentype string matches no
			// ScreenType constant, and NullPointerException when it is null.
			ScreenType aScreenType = ScreenType.valueOf(mFooterItem.getScreentype());
				if (pScreenType == aScreenType) {
						return mFooterItem;
				}
			}
		// Null means no footer item has the requested screen type.
		return null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Notifying the ad wrapper makes its rows rebuild every time the screen comes back to the
		// foreground.
		if (mListAdapterAd != null) {
			mListAdapterAd.notifyDataSetChanged();
		}
		if (mLocationEnabled && mListAdapter != null) {
			setTitle(mTitle);
			new Handler().post(new Runnable() {
				public void run() {
					mListAdapter.enableLocationUpdates();
				}
			});
		}
	}

	/**
	 * Logs whether the given location has an accuracy.
	 * 
	 * @param pLocation
	 */
	public void updateTitle(Location pLocation) {
		Log.i(getClass().getName(), "location accuracy: " + (pLocation != null && pLocation.hasAccuracy()));
		if (pLocation != null && pLocation.hasAccuracy()) {
		}
	}

	protected void init() {
		
		// The layout is set on the UI thread before loading starts, so the views initList looks up
		// already exist.
		setContentView(R.layout.main);

		setProgressBarIndeterminateVisibility(true);
		// Building the adapter and setting up location run off the UI thread; views are touched
		// only inside runOnUiThread, after both finish.
		new Thread(new Runnable() {
			public void run() {

				initAdapter();
				if (mLocationEnabled) {
					initLocation();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						// initList must run after initAdapter has chosen mListAdapter, which this
						// ordering ensures.
						initList();
						// The menu may have been built before initAdapter set mMapItem.
						invalidateOptionsMenu();
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate").start();
	}

	protected void initFooter() {
		// A ViewStub can be inflated only once, so initFooter must not run twice on the same
		// layout.
		ViewStub aViewStub = (ViewStub)findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_map);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView)aView.findViewById(R.id.footer_text);
		aTextView.setText(mTitle);
		FooterHelper.adaptMap(this, aView, mDisplayContext);
		
	}

	public void initAdapter() {

		try {


			List<TravelItem> aTravelItems= mDisplayContext.getMoreItems();

			// Filter Premium popup item
			if (!AdHelper.isShowAds(this)) {
				// At most one "premium_popup" item is removed when ads are off; the break right
				// after remove ends the for-each before its iterator would throw
				// ConcurrentModificationException.
				for (TravelItem aTravelItem : aTravelItems){
					if (aTravelItem.getScreentype() != null && aTravelItem.getScreentype().equals("premium_popup")) {
						aTravelItems.remove(aTravelItem);
						break;
					}
				}
			}

			// Intents are built ahead of time for every item on the loader thread, so taps usually
			// find them in the cache.
			for (TravelItem aTravelItem : aTravelItems) {
				lookupContext(aTravelItem);
			}

			// The screen type picks the adapter class and layout: cards_list_block reuses
			// MenuScreen5Adapter, menu_screen_tour reuses MenuScreen2Adapter, and only types 2, 3
			// and tour get the ad wrapper and map button; unlisted types leave mListAdapter null.
			switch (mDisplayContext.getScreenType()) {

				case menu_screen_1:
					mListAdapter = new MenuScreen1Adapter(this, R.layout.menu_screen_1, aTravelItems);
					break;

				case menu_screen_2:
					// Types that pass the source item's icon need getmSourceTravelItem() to be
					// non-null; otherwise the exception is caught below and no adapter is set.
					mListAdapter = new MenuScreen2Adapter(this, R.layout.menu_screen_2, aTravelItems, this, mDisplayContext.getmSourceTravelItem().getIcon());
					mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(this, 0, null, mListAdapter);
					mListAdapterAd.setCallback(this);
					mMapItem=true;
					break;
					
				case menu_screen_3:
					mListAdapter = new MenuScreen3Adapter(this, R.layout.menu_screen_3, aTravelItems);
					mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(this, 0, null, mListAdapter);
					mListAdapterAd.setCallback(this);
					mMapItem=true;
					break;

				case menu_screen_4:
					mListAdapter = new MenuScreen4Adapter(this, R.layout.menu_screen_4, aTravelItems, this, mDisplayContext.getmSourceTravelItem().getIcon());
					mListAdapter.setCallback(this);
					break;
				case menu_screen_5:
					mListAdapter = new MenuScreen5Adapter(this, R.layout.menu_screen_5, aTravelItems, this, mDisplayContext.getmSourceTravelItem().getIcon());
					mListAdapter.setCallback(this);
					break;
				case cards_list_block:
					mListAdapter = new MenuScreen5Adapter(this, R.layout.menu_screen_5, aTravelItems, this, mDisplayContext.getmSourceTravelItem().getIcon());
					mListAdapter.setCallback(this);
					break;
					
				case menu_screen_2_simple_route:
					mListAdapter = new MenuScreenSimpleRouteAdapter(this, R.layout.menu_screen_4, aTravelItems, this, mDisplayContext.getmSourceTravelItem().getIcon());
					mListAdapter.setCallback(this);
					break;

				case menu_screen_tour_list_route_me:
					mListAdapter = new MenuScreen3Adapter(this, R.layout.menu_screen_3, aTravelItems);
					mListAdapter.setCallback(this);
					break;
				case menu_screen_tour:
					mListAdapter = new MenuScreen2Adapter(this, R.layout.menu_screen_2, aTravelItems, this, mDisplayContext.getmSourceTravelItem().getIcon());
					mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(this, 0, null, mListAdapter);
					mListAdapterAd.setCallback(this);
					mMapItem=true;
					break;
				case menu_screen_sitemap:
					mListAdapter = new MenuScreenSitemapAdapter(this, R.layout.menu_screen_4, aTravelItems);
					mListAdapter.setCallback(this);
					break;
					default:
						break;

			}

		
		} catch (Exception ex) {

			// Any setup failure is only logged; the screen still continues to initList.
			Log.e(TravelMenuActivity.class.getName(), "failed to init tlc list adapter", ex);
		}
	}

	void initLocation() {
		LocationManager aLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// Called only from the loader thread, after initAdapter and only when location is enabled;
		// the adapter takes the LocationManager and handles updates itself.
		mListAdapter.init(aLocationManager);
	}

	void initList() {
		Log.d("LIB", "card initList");
		if (mIntroItem != null) {

			// Setup Header

			// check if its the detailsListScreen
			// If yes, change the % Coding to :
			if(mIntroItem.getScreentype() != null && mIntroItem.getScreentype().equals("detaillistscreen")){
				TravelItem aIntroItemClone = (TravelItem)mIntroItem.clone();

				String aDesc = aIntroItemClone.getDescription().replaceAll("%3A",":");

				aIntroItemClone.setDescription(aDesc);
				new HeaderHelper(this).setupHeader(aIntroItemClone);
			}
			else{
				new HeaderHelper(this).setupHeader(mIntroItem);
			}




			// Setup Intro
			View aView = findViewById(R.id.contentmaintext);
			// Both the intro text and the expand control open the intro item through onClick.
			aView.setOnClickListener(this);

			findViewById(R.id.contentmainexpand).setOnClickListener(this);

		}
		ListView aListView = getListView();
		// The ad wrapper contains mListAdapter, so only one of the two is bound.
		if (mListAdapterAd != null){
			aListView.setAdapter(mListAdapterAd);
		}
		else {
			aListView.setAdapter(mListAdapter);
		}

		aListView.setOnItemClickListener(this);

		//enable fastscroll if there are more than 100 items
		if(mListAdapter.getCount() > 100){
			// E.g. 150 rows turns fast scroll on even when the extra was false; exactly 100 rows
			// keeps the extra's value.
			mFastScrollEnabled = true;
		}
		aListView.setFastScrollEnabled(mFastScrollEnabled);



		Log.d("LIB", "card initList mListAdapter.getCount() "+mListAdapter.getCount());
		// With no rows, the spinner is hidden and the progress text is restyled into a "no
		// content" message.
		if(mListAdapter.getCount() == 0){

			ProgressBar lProgressBar  = (ProgressBar) findViewById(android.R.id.progress);
			lProgressBar.setVisibility(View.GONE);

			TextView lTextView = (TextView) findViewById(R.id.progresstext);
			lTextView.setPadding(10, 10, 10, 10);
			lTextView.setBackgroundResource(R.drawable.view_item_bg);
			lTextView.setText(R.string.content_none);
		} else{
			// hide empty labe view
			View emptyLabel = findViewById(android.R.id.empty);
			// With rows present, the list's empty label is hidden.
			emptyLabel.setVisibility(View.GONE);

		}

	}

	/**
	 * Check if the "isOffmap" travel content has items
	 */
	private static boolean isOffmap(final Context pContext) {
		try{
			// Returns true only when the "isOffmap" content reads with at least one item; any read
			// error counts as false.
			TravelContent mTravelContent = TravelContentRepository.readContent(pContext, "isOffmap");
			if(mTravelContent != null && mTravelContent.getTravelItems() != null && mTravelContent.getTravelItems().size() != 0 ){
				return true;
			}else{
				return false;
			}
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the cached intent for the travel item, creating it with the DisplayController on first use.
	 *
	 * @param pTravelItem
	 * @return the intent, or null if it could not be created
	 */
	protected synchronized Intent lookupContext(final TravelItem pTravelItem) {
		 // Synchronized because initAdapter calls this from the loader thread while click handlers
		 // call it on the UI thread.
		 Intent	aIntent		=mContextMap.get(pTravelItem);
		if (aIntent == null) {
			try {
				Log.d("package name", getPackageName());
				aIntent = DisplayController.handle(this, getApplicationContext(), pTravelItem);
				// When handle throws, nothing is cached and null is returned, so the next call
				// tries again.
				mContextMap.put(pTravelItem, aIntent);
			} catch (Exception e) {
				Log.e(StartActivity.class.getName(), "failed to show load travelitem context", e);
			}
		}
		return aIntent;
	}

	/*******************************************************************************************************************
	 * 
	 * callbacks
	 * 
	 * android callback methods
	 * 
	 ******************************************************************************************************************/
	
	/**
	 * Opens the activity for the clicked travel item.
	 * @param pAdapterView
	 * @param pView
	 * @param pPosition
	 * @param pId
	 */
	public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId) {

		Log.d("hier", "Bts");

		TravelItem aTravelItem = (TravelItem)pAdapterView.getItemAtPosition(pPosition);
		// Rows of type "block_header" ignore taps.
		if (aTravelItem.getType() != null && aTravelItem.getType().equals("block_header")){
			// block headers are not clickable
		} else{
			try {
				
				// A null intent makes the calls below throw, and the outer catch swallows it, so
				// the tap does nothing.
				Intent aIntent = lookupContext(aTravelItem);
				if(aIntent.getComponent() != null){
					Log.e("xxxxx", "class "+ aIntent.getComponent().getClassName());
				}
				
				// start android search // if activity is lib activity like gallery in single image screen
				if (Intent.ACTION_SEARCH.equals(aIntent.getAction())){
					onSearchRequested();
					return; 

				// SETTINGS LOCALE
				}else if(android.provider.Settings.ACTION_LOCALE_SETTINGS.equals(aIntent.getAction())){
					Log.d("locale", "change Language");
					// Locale settings are started for a result, so onActivityResult can restart
					// the start screen in the new language.
					startActivityForResult(aIntent, REQUEST_CODE_LOCALE_SETTINGS);
					return;
				}
				
				// add cat title
				else if(aIntent.getExtras() != null && aIntent.getExtras().getSerializable("tlc.travelitem") != null){
					aIntent.putExtra("tlc.title", mTitle);
				}else{
					aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
				}
		
			
				// start next activity for the tlc element
				try{
					// Up to three attempts: the intent as built, then the same simple class name
					// in this app's package, then the same name in a sibling "ttg" package.
					startActivity(aIntent);
				}catch (Exception e) {
					// try a second for package name
					// in case of specific start screens (eg menu_screen_1a)
					// we try to open generic start screen: menu_screen_1 instead


				try{
					String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					
					
					aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
					startActivity(aIntent);
				}catch (Exception ex) {
					
					// try with other package
						
						String classNameforIntent;
						try {
							classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
							// E.g. package "a.b.c" with ".MenuScreen1" gives "a.b." + "ttg" +
							// ".MenuScreen1" = "a.b.ttg.MenuScreen1".
							aIntent.setClassName(getPackageName(), getPackageName().substring(0, getPackageName().lastIndexOf('.') + 1) + "ttg" + classNameforIntent);
							startActivity(aIntent);
						}catch (Exception e1) {
							
							// still no activity
							try {
								Log.e(this.getClass().getName(), "failed", e1);
							}catch (Exception e2) {

							}
						}
					}
				}
		

			} catch (Exception e) {
				// the item cannot be opened; nothing else to do
			}
		}

	}

	/**
	 * Opens the intro item.
	 */
	public void onClick(View pView) {
		try {

			// Same flow as onItemClick for the intro item, except the fallback title is the intro
			// item's category.
			Intent aIntent = lookupContext(mIntroItem);

			if (aIntent.getExtras() != null && aIntent.getExtras().getSerializable("tlc.travelitem") != null) {
				aIntent.putExtra("tlc.title", mTitle);

			} else {
				aIntent.putExtra("tlc.title", mIntroItem.getCat());
			}
			
			// Uses the same three-step class fallback as onItemClick; a final failure is only
			// logged.
			try{
			startActivity(aIntent);

			} catch (Exception e) {
				// try a second for package name

				try{
					String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					
					
					aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
					startActivity(aIntent);
				}catch (Exception ex) {
						String classNameforIntent;
						try {
							classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
							aIntent.setClassName(getPackageName(), getPackageName().substring(0, getPackageName().lastIndexOf('.') + 1) + "ttg" + classNameforIntent);
							startActivity(aIntent);
						}catch (Exception e1) {

						try {
							Log.e(this.getClass().getName(), "failed", e1);
						}catch (Exception e2) {

						}
					}
				}
			}
		

		} catch (Exception e) {
			Log.e(getClass().getName(), "failed to show next travel item", e);
		}

	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Log.d("Search", "onQueryTextSubmit: " + query);
		startSearch(query, TravelMenuActivity.this);
		// Returning false leaves SearchView free to run its default handling after the search
		// activity has been started.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		Log.d("Search", "onQueryTextChange: " + newText);
		// Returning true marks text changes as handled; only logging happens.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After locale settings, the start screen is restarted with CLEAR_TOP, using the same
		// three-step fallback as the Home button.
		if(requestCode == REQUEST_CODE_LOCALE_SETTINGS){
			// reopen in case of Locale settings
			Intent	aIntent	= new Intent(this, MenuHelper.getStartActivity(this));
			

			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
	
			aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try{
				startActivity(aIntent);
			}catch (Exception e) {
				// in case of specific start screens (eg menu_screen_1a)
				// we try to open generic start screen: menu_screen_1 instead
				try{
					aIntent = new Intent(this, MenuHelper.getStartActivity(this));
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(aIntent);
				}catch (Exception ex){
					// in case of specific start screens (eg MenuScreen1a)
					// we try to open generic start screen: MenuScreen1 instead

					classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

					Log.e("Package", "classNameFor Intent: "+classNameforIntent);

					aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(aIntent);
				}
			}


		} else if (requestCode == 10001) {
			// Purchase or ad results for request code 10001 are handed to AdHelper.
			AdHelper.onResult(requestCode, resultCode, data);

	   }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// instance state is intentionally not saved
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();


	}
}
