/*
 * Lists travel items near the user, gathered from several content resources named in the
 * TravelItem that started the activity and sorted by distance through a location-aware adapter.
 * onCreate reads that item and an optional display limit, then init loads the items on a
 * background thread and hands the adapter to the UI thread, which starts location tracking, trims
 * the list to the limit and binds the ListView and the footer map. The first load also builds the
 * filter names, a mapping from filter index to resource index, and one checked flag per filter.
 * The filter dialog edits those flags, and OK reloads through the refresh path, which skips
 * unchecked resources. Location updates are turned off on pause and back on at resume.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AroundActivity extends ImageActivity implements
		OnItemClickListener, OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener {

	private static final int MENU_SEARCH = Menu.FIRST;

	private static final int MENU_LOCATION_CONFIG = Menu.FIRST + 1;

	/**
	 * Replaced by a new adapter on every load, so any reference held elsewhere goes stale after a
	 * filter refresh.
	 */
	private AbstractLocationAwareAdapter mListAdapter;

	private TravelItem mAround;

	private List<TravelItem> mAllItems;
	/**
	 * True only when max_show_Around parses as an integer; the list is then cut to toShow entries.
	 */
	public boolean showNotAll = true;
	public int toShow;
	/**
	 * Captured after setTitle in onCreate so onResume can put the same text back.
	 */
	private String mTitle = null;

	private boolean singleSelect = false;

	/**
	 * Set by initFooter; the footer map and changeFilterIcon both work on this view.
	 */
	private View footerView;
	/**
	 * One flag per entry of filter_names at the same index, all true after the first load; the
	 * filter dialog writes the user's choices into this array.
	 */
	private boolean[] filterSet;
	private Vector<String> filter_names;
	/**
	 * Entry y holds the index in mAround.getContents() of the resource behind filter y, so filter
	 * y maps to resource selectionMapping.get(y).
	 */
	private Vector<Integer> selectionMapping;

	private final Object mLoadLock = new Object();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		if (getString(R.string.hide_title).equals("yes")) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		Log.d("PoiMapActivityOffline", "Offmap activity onCreate");
		// The starting Intent must carry extras with "tlc.travelitem"; with no extras at all
		// getExtras() returns null and this line throws.
		mAround = (TravelItem) getIntent().getExtras().get(
				"tlc.travelitem");

		// Window features must be requested before content is set, which happens later in init.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.m_desc_around);
		mTitle = getTitle().toString();

		try {
			// A non-numeric value leaves toShow at 0 and turns trimming off, so every item is
			// shown.
			toShow = Integer.parseInt(getString(R.string.max_show_Around));
		} catch (Exception ex) {
			showNotAll = false;
		}

		Log.d("AroundActivity", "NearMe AroundActivity toShow " + toShow);

		if (getActionBar() != null) {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SEARCH, 0, R.string.search_menu).setIcon(
				android.R.drawable.ic_search_category_default)
				.setAlphabeticShortcut('s');
		menu.add(1, MENU_LOCATION_CONFIG, Menu.FIRST,
				R.string.m_desc_location).setIcon(
				android.R.drawable.ic_menu_manage);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_SEARCH:
			onSearchRequested();
			break;
		case MENU_LOCATION_CONFIG:
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mListAdapter != null) {
			// Posted through a Handler so the adapter call runs on the main thread after the
			// current lifecycle callback returns.
			new Handler().post(new Runnable() {
				public void run() {
					mListAdapter.disableLocationUpdates();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		Log.d("PoiMapActivityOffline", "Offmap activity onResume");
		super.onResume();
		if (mListAdapter != null) {
			setTitle(mTitle);
			new Handler().post(new Runnable() {
				public void run() {
					mListAdapter.enableLocationUpdates();
				}
			});
		}
	}

	void init() {
		setContentView(R.layout.main);
		setProgressBarIndeterminateVisibility(true);

		// Resource parsing runs off the UI thread; initLocation and initList touch views and the
		// adapter, so they are sent back through runOnUiThread and run only after initAdapter has
		// built mListAdapter.
		Thread t = new Thread(new Runnable() {
			public void run() {
				synchronized (mLoadLock) {
					initAdapter();
					runOnUiThread(new Runnable() {
						public void run() {
							initLocation();
							initList();
							setProgressBarIndeterminateVisibility(false);
						}
					});
				}
			}
		}, "Loading and calculate");

		t.start();

	}

	void initMapForFooter() {
		// The negated flag tells the helper whether the whole list is shown; the filter flags and
		// mapping go along so the map can show the same selection.
		FooterHelper.initNearMeMap(AroundActivity.this, footerView, mAround, mListAdapter, !showNotAll,filterSet, selectionMapping);
	}

	void initFooter() {
		// A ViewStub can be inflated only once, because it replaces itself in the layout, so this
		// must not run twice for the same content view.
		ViewStub s = (ViewStub) findViewById(R.id.footer_stub);
		s.setLayoutResource(R.layout.footer_near_me);
		View v = s.inflate();

		initFilter(this, v);

		this.footerView = v;
		TextView text = (TextView) v.findViewById(R.id.footer_text);
		text.setText(R.string.m_desc_around);

		FooterHelper.adaptNearMeMap(AroundActivity.this, v);

	}

	void initAdapter() {
		mAllItems = new ArrayList<TravelItem>();
		try {
			// loadAllWithLocation catches its own errors, so a bad resource yields a shorter or
			// empty list rather than a null one.
			mAllItems = loadAllWithLocation(getResources());
		} catch (Exception ex) {
			Log.e(AroundActivity.class.getName(),
					"failed to init tlc list adapter", ex);
		}
		AbstractLocationAwareAdapter adapter = new MenuScreen2Adapter(this,
				R.layout.menu_screen_2, mAllItems, this, "  ");
		adapter.setCallback(this);
		adapter.setSortByDistance(true);
		swapAdapter(adapter);
	}

	private void swapAdapter(final AbstractLocationAwareAdapter adapter) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mListAdapter != null) {
					mListAdapter.disableLocationUpdates();
				}
				mListAdapter = adapter;
			}
		});
	}
	
	/**
	 * Same as initAdapter, but it keeps the existing filter names, mapping and flags instead of
	 * rebuilding them.
	 */
	void initAdapterRefresh() {
		mAllItems = new ArrayList<TravelItem>();
		try {
			mAllItems = loadAllWithLocationRefresh(getResources());
		} catch (Exception ex) {
			Log.e(AroundActivity.class.getName(),
					"failed to init tlc list adapter", ex);
		}
		AbstractLocationAwareAdapter adapter = new MenuScreen2Adapter(this,
				R.layout.menu_screen_2, mAllItems, this, "  ");
		adapter.setCallback(this);
		adapter.setSortByDistance(true);
		swapAdapter(adapter);
	}

	/**
	 * Needs selectionMapping and filterSet from loadAllWithLocation; the first load must have
	 * finished before this is called.
	 */
	private List<TravelItem> loadAllWithLocationRefresh(Resources pResources) {
		List<TravelItem> locationAwares = new ArrayList<TravelItem>();
		try {
			String[] aroundResources = mAround.getContents();
			for (int i=0; i<aroundResources.length; i++ ) {
				// resources without a filter entry are always shown, the others only when selected
				if(selectionMapping.indexOf(i) == -1 || filterSet[selectionMapping.indexOf(i)]){
					String aroundResource = aroundResources[i];
					// An entry such as "sights%pin.png" gives resource "sights" and icon "pin"; an
					// entry without "%" makes substring throw, and the outer catch then stops
					// processing all later entries.
					String resourceName = aroundResources[i].substring(0, aroundResource.indexOf("%"));
					String iconName = aroundResources[i].substring(aroundResource.indexOf("%")+1, aroundResource.lastIndexOf("."));
	
					int id = SearchItems.getResourceIdentifier(pResources,resourceName,getPackageName());
					// An identifier of 0 means no resource by that name exists, and the entry is
					// skipped.
					if (id != 0) {
						final TravelContent tlcContentAround = TravelContentRepository
								.readContent(this, pResources, id, iconName, resourceName);
						List<TravelItem> allAroundItems = tlcContentAround.getTravelItems();
						for (TravelItem travelItem : allAroundItems) {
							// Only items flagged as around are kept; each is tagged with the
							// resource it came from.
							if (travelItem.isAround()) {
								travelItem.setFromForPinn(resourceName);
								locationAwares.add(travelItem);
							}
						}
					} 
				}
			}
				
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}
		return locationAwares;
	}

	void initLocation() {
		LocationManager locationMgr = (LocationManager) getSystemService(LOCATION_SERVICE);
		mListAdapter.init(locationMgr);
		if (showNotAll) {

			// Drops items from the end until the count equals toShow, so 30 items with a limit of
			// 20 lose the last 10.
			while (mListAdapter.getCount() > toShow) {
				mListAdapter
						.remove(mListAdapter.getItem(mListAdapter
								.getCount() - 1));
			}
		}

	}

	void initList() {
		ListView lv = getListView();
		lv.setAdapter(mListAdapter);
		lv.setOnItemClickListener(this);
		lv.setFastScrollEnabled(true);
		initMapForFooter();
	}

	public void onItemClick(AdapterView<?> aAdapter, View aView, int aPosition,
			long aId) {
		// The adapter hands back the TravelItem for the tapped row, and DisplayController turns it
		// into the Intent to start.
		TravelItem travelItem = (TravelItem) aAdapter.getItemAtPosition(aPosition);
		Intent intent = null;
		try {
			intent = DisplayController.handle(AroundActivity.this,
					travelItem);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		intent.putExtra("tlc.title", travelItem.getCat());
		try {
			startActivity(intent);
		} catch (Exception ex) {
			// retry with the activity class inside this package, then inside the sibling "ttg" package
			try {
				// For a target class "a.b.Detail" the suffix is ".Detail", dot included, and it is
				// appended to this app's package name.
				String classNameforIntent = intent.getComponent()
						.getClassName().substring(
								intent.getComponent().getClassName()
										.lastIndexOf("."));
				intent.setClassName(this.getPackageName(), this
						.getPackageName()
						+ classNameforIntent);

				startActivity(intent);

			} catch (Exception ex1) {
				try {
					String classNameforIntent = intent.getComponent()
							.getClassName().substring(
									intent.getComponent().getClassName()
											.lastIndexOf("."));
					// With package "p.q.r" the retry target becomes "p.q.ttg.Detail", which
					// replaces the last package segment with "ttg".
					intent.setClassName(this.getPackageName(), this
							.getPackageName().substring(
									0,
									this.getPackageName().lastIndexOf('.') + 1)
							+ "ttg" + classNameforIntent);
					startActivity(intent);
				} catch (Exception ex2) {
					Log.e(getClass().getName(), "failed", ex2);
				}
			}
		}
	}

	/**
	 * Besides collecting items, this builds filter_names, selectionMapping and filterSet from
	 * every resource that resolves.
	 */
	private List<TravelItem> loadAllWithLocation(Resources pResources) {
		List<TravelItem> locationAwares = new ArrayList<TravelItem>();
		try {
			filter_names = new Vector<String>();
			selectionMapping = new Vector<Integer>();
			String[] aroundResources = mAround.getContents();
			for (int i = 0; i<aroundResources.length; i++) {
				final String aroundResource = aroundResources[i];
				final String resourceName = aroundResources[i].substring(0, aroundResource.indexOf("%"));
				final String iconName = aroundResources[i].substring(aroundResource.indexOf("%")+1, aroundResource.lastIndexOf("."));

				int id = SearchItems.getResourceIdentifier(pResources,resourceName,getPackageName());
				if (id != 0) {
					final TravelContent tlcContentAround = TravelContentRepository
							.readContent(this, pResources, id, iconName, resourceName);
					List<TravelItem> allAroundItems = tlcContentAround
							.getTravelItems();
					for (TravelItem travelItem : allAroundItems) {
						if (travelItem.isAround()) {
							travelItem.setFromForPinn(resourceName);
							locationAwares.add(travelItem);
						}
					}
					
					// Only resources whose intro item has types or a headline get a filter entry;
					// the label is the first type when present, otherwise the headline.
					if(tlcContentAround.getIntroItem() != null && (tlcContentAround.getIntroItem().getTypes() != null || tlcContentAround.getIntroItem().getHeadline() != null)){
						if(tlcContentAround.getIntroItem().getTypes() != null && tlcContentAround.getIntroItem().getTypes().length > 0 && tlcContentAround.getIntroItem().getTypes()[0] != null)
							filter_names.add(tlcContentAround.getIntroItem().getTypes()[0]);
						else if (tlcContentAround.getIntroItem().getHeadline() != null)
							filter_names.add(tlcContentAround.getIntroItem().getHeadline());
						selectionMapping.add(i);
					}
				}
			}
			// Every filter starts checked, so the first load shows all resources.
			filterSet = new boolean[filter_names.size()];
			for(int y = 0; y <filterSet.length; y++)
				filterSet[y] = true;
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}
		return locationAwares;
	}

	/**
	 * Shows the footer's filter button in its "off" state; a click opens the selection dialog in
	 * onClick(View).
	 */
	private void initFilter(Activity pActivity, View pView) {
		pView.findViewById(R.id.button_filter).setVisibility(View.VISIBLE);
		ImageButton button = (ImageButton) pView
				.findViewById(R.id.button_filter);
		int identifier = getApplicationContext().getResources().getIdentifier(
				"filter_off", "drawable", getPackageName());
		Log.d("Identifier", " " + identifier);
		button.setImageDrawable(getApplicationContext().getResources()
				.getDrawable(identifier));
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.filter));
		// Labels are in filter order and share their indices with filterSet, so each dialog
		// checkbox updates the flag with the same index.
		String[] filterNames = filter_names.toArray(new String[filter_names.size()]);
		builder.setMultiChoiceItems(filterNames, filterSet, this);
		builder.setPositiveButton("OK", this);

		AlertDialog alert = builder.create();
		alert.show();		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button registers this listener, so confirming the dialog always
		// reloads with the current flags.
		initRefresh();
	}

	private void initRefresh() {
		// Called before the reload, so the map gets the adapter from the previous load, since the
		// new one is built on the thread.
		initMapForFooter();
		changeFilterIcon(this, footerView);
		// Runs the same load pipeline as init, but through initAdapterRefresh, which honours the
		// filter flags.
		Thread t = new Thread(new Runnable() {
			public void run() {
				synchronized (mLoadLock) {
					initAdapterRefresh();
					runOnUiThread(new Runnable() {
						public void run() {
							initLocation();
							initList();
							setProgressBarIndeterminateVisibility(false);
						}
					});
				}
			}
		}, "Loading and calculate");
		t.start();

	}

	/**
	 * Intentionally empty; the dialog itself writes each checkbox change into filterSet.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {

	}
	/**
	 * Shows the "filter_on" icon if any flag is unchecked, otherwise "filter_off"; for example
	 * {true, false, true} gives "filter_on".
	 */
	private void changeFilterIcon(Activity pActivity, View pView) {
		boolean filter = false;
		for(int i = 0; i<filterSet.length; i++){
			if(!filterSet[i])
				filter = true;
		}	
		if (filter) {
			View poimap = pView.findViewById(R.id.button_filter);
			poimap.setVisibility(View.VISIBLE);
			ImageButton button = (ImageButton) pView
					.findViewById(R.id.button_filter);
			int identifier = getApplicationContext().getResources()
					.getIdentifier("filter_on", "drawable", getPackageName());
			Log.d("Identifier", " " + identifier);
			button.setImageDrawable(getApplicationContext().getResources()
					.getDrawable(identifier));

		} else {
			View poimap = pView.findViewById(R.id.button_filter);
			poimap.setVisibility(View.VISIBLE);
			ImageButton button = (ImageButton) pView
					.findViewById(R.id.button_filter);
			int identifier = getApplicationContext().getResources()
					.getIdentifier("filter_off", "drawable", getPackageName());
			Log.d("Identifier", " " + identifier);
			button.setImageDrawable(getApplicationContext().getResources()
					.getDrawable(identifier));
		}
	
	}
}
