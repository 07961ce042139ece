/*
 * Shows a weather list for the guide's current location, using the code of the first item in
 * lage.tlc. onCreate reads the title, the DisplayContext and the flags from the intent extras.
 * init then builds the list adapter on a background thread and installs it on the UI thread. When
 * the DisplayContext has no items, ContentFromWetterInterface.getTravelItemAndSafe is called for
 * the code; on success the items are read from the lowercased code plus ".tlc". On failure a
 * one-item placeholder adapter is used, and the start activity is opened with an "Internet" extra.
 * The update button repeats the fetch in updateData and reinstalls the list through mHandler.
 */
package com.wellatix.android.guide;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreenWetterAdapter;
import com.wellatix.android.guide.tlc.ContentFromWetterInterface;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the update button and is passed as the callback to each list
 * adapter.
 */
public class WetterActivity extends ImageActivity implements View.OnClickListener {

	private static final int MENU_SEARCH = 1;

	private static final int MENU_LOCATION_CONFIG = 2;

	private TravelItem mIntroItem;

	protected String mTitle;

	private boolean mSearchEnabled;

	private boolean mLocationEnabled;

	private boolean mFastScrollEnabled;

	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

	private DisplayContext mDisplayContext;

	private AbstractLocationAwareAdapter mListAdapter;

	private ProgressDialog dialog;

	// Need handler for callbacks to the UI thread
	final Handler mHandler = new Handler();

	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
		// Posted through mHandler by the update thread, so initList runs on the thread that
		// created the activity.
		public void run() {
			updateResultsInUi();
		}
	};

	/**
	 * Set by initAdapter or updateData when the fetch fails and read by initList; updateData
	 * resets it to false after a successful fetch.
	 */
	private boolean internetProblem = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Hide Header
		if (getString(R.string.hide_title).equals("yes")) {
			// Window features must be requested before init calls setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		final Bundle aBundle = getIntent().getExtras();

		mTitle = aBundle.getString("tlc.title");

		// The "tlc.displaycontext" extra must be present; its intro item and location flag are
		// read at once.
		mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
		mIntroItem = mDisplayContext.getIntroItem();

		mLocationEnabled = mDisplayContext.isLocationEnabled();

		// Fast scroll defaults to off and search defaults to on when the extras omit them.
		mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);

		mSearchEnabled = aBundle.getBoolean("search.enabled", true);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setTitle(mTitle);

		if (!TabletHelper.isTablet(this) && getActionBar() != null) {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (mSearchEnabled) {
			menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.search_menu).setIcon(android.R.drawable.ic_search_category_default)
					.setAlphabeticShortcut(SearchManager.MENU_KEY);
		}

		if (mLocationEnabled) {
			// The location entry opens the system location-source settings.
			menu.add(1, MENU_LOCATION_CONFIG, 1, R.string.m_desc_location).setIcon(android.R.drawable.ic_menu_manage);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_SEARCH:
				onSearchRequested();
				return true;
			case MENU_LOCATION_CONFIG:
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
				return true;
			case android.R.id.home:

				Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));

				// Shortens the class name to its last dotted part, so "a.b.Main" becomes ".Main",
				// and then re-targets it under getPackageName().
				String classNameforIntent = aIntent.getComponent().getClassName()
						.substring(aIntent.getComponent().getClassName().lastIndexOf("."));

				aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
				aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				try {
					startActivity(aIntent);

				} catch (Exception e) {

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
						// Only this last fallback returns directly; the other paths fall through
						// to the superclass call.
						return true;
					}
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onSearchRequested() {
		if (mSearchEnabled) {
			return super.onSearchRequested();
		}
		// Disabled search swallows the request, so the search key does nothing.
		return false;
	}

	void init() {

		setTitle(getIntent().getExtras().getString("tlc.title"));
		setContentView(R.layout.main_wetter);

		Button aButton = (Button) findViewById(R.id.update_wheater);
		// Pressing the update button runs onClick, which refreshes the data on a new thread.
		aButton.setOnClickListener(this);

		/*
		 * Show our progress bar because our object creation below takes time it
		 * seems.
		 */
		setProgressBarIndeterminateVisibility(true);

		// Building the adapter can involve reading files and the network, so it runs off the UI
		// thread; initList is posted back and initLocation then runs on this worker thread.
		Thread thread = new Thread(new Runnable() {

			public void run() {

				initAdapter();

				runOnUiThread(new Runnable() {

					public void run() {
						initList();
						/*
						 * Hide our progress bar because our creation of the
						 * list adapter is done.
						 */
						setProgressBarIndeterminateVisibility(false);
					}
				});

				if (mLocationEnabled) {
					initLocation();
				}

			}

		}, "Loading and calculate");

		thread.start();
	}

	/**
	 * Inflates the footer stub with the footer_text layout, shows the title there and hands the
	 * view to FooterHelper.
	 */
	protected void initFooter() {

		// Footer
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();

		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(mTitle);

		FooterHelper.adaptHome(this, aView);

	}

	void initAdapter() {
		// Weather data is fetched only when the context has no items; otherwise the existing items
		// are shown.
		if (mDisplayContext.getMoreItems() == null || mDisplayContext.getMoreItems().isEmpty()) {

			/* find weather code of the current location */

			String wetterCode = "XXX";

			try {
				TravelContent lageTlc = TravelContentRepository.readContent(getApplicationContext(), "lage.tlc");

				if (lageTlc != null && lageTlc.getTravelItems() != null && lageTlc.getTravelItems().size() > 0) {
					TravelItem lageTi = lageTlc.getTravelItems().get(0);
					// "XXX" remains the code if lage.tlc is missing, empty or fails to read.
					wetterCode = lageTi.getCode();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			boolean internet = ContentFromWetterInterface.getTravelItemAndSafe(getApplicationContext(), wetterCode, true);

			// On failure a single empty TravelItem is shown through MenuScreen2Adapter, and the
			// early return skips the weather adapter.
			if (internet == false) {
				List<TravelItem> listForAdapter = new ArrayList<TravelItem>(0);
				listForAdapter.add(new TravelItem());

				mListAdapter = new MenuScreen2Adapter(this, R.layout.menu_screen_2, listForAdapter, this, " ");

				mListAdapter.setCallback(this);
				internetProblem = true;
				return;
			}
			try {
				// The file name is the lowercased code, so code "ABC" reads "abc.tlc"; read errors
				// are only printed.
				mDisplayContext.setItems(TravelContentRepository.readContent(getApplicationContext(), wetterCode.toLowerCase() + ".tlc"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		try {
			List<TravelItem> aTravelItems = mDisplayContext.getMoreItems();
			// If building the adapter fails, mListAdapter keeps its previous value, which is null
			// on the first run.
			mListAdapter = new MenuScreenWetterAdapter(this, R.layout.menu_screen_wetter, aTravelItems);
			mListAdapter.setCallback(this);

		} catch (Exception ex) {
			Log.e(WetterActivity.class.getName(), "failed to init tlc list adapter", ex);
		}
	}

	void initLocation() {
		LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Hands the location service to whichever adapter initAdapter created.
		mListAdapter.init(aLocationManager);
	}

	void initList() {
		// Sets up the header from the intro item before filling the list.
		HeaderHelper aHeaderHelper = new HeaderHelper(this);
		aHeaderHelper.setupHeader(mIntroItem);

		ListView aListView = getListView();

		Log.d("mf_wetter", "listview == null " + (aListView == null));
		Log.d("mf_wetter", "listadapter == null" + (mListAdapter == null));

		aListView.setAdapter(mListAdapter);
		aListView.setFastScrollEnabled(mFastScrollEnabled);

		// After a failed fetch, opens the start activity with the "Internet" message; if that
		// launch throws, retries with the class re-targeted under this package.
		if (internetProblem) {

			Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
			aIntent.putExtra("Internet", getString(R.string.internet_problem));

			try {

				startActivity(aIntent);

			} catch (Exception e) {

				String classNameforIntent = aIntent.getComponent().getClassName()
						.substring(aIntent.getComponent().getClassName().lastIndexOf("."));

				aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);

				startActivity(aIntent);

			}

		}
	}

	@Override
	public void onClick(View v) {

		// A blocking progress dialog covers the refresh; it is dismissed from the worker thread
		// after the UI update is posted.
		dialog = ProgressDialog.show(WetterActivity.this, "", "Loading. Please wait...", true);

		new Thread() {
			@Override
			public void run() {
				try {

					// Errors are only logged, so the UI update is still posted when updateData
					// fails.
					updateData();

				} catch (Exception e) {
					Log.e("tag", "GTTG Error " + e.getMessage());

				}

				// Send a notice to the UI that we are done and post the
				// runnable to
				// finish up

				mHandler.post(mUpdateResults);

				dialog.dismiss();
			}
		}.start();

	}

	/**
	 * Unlike initAdapter, this always fetches, even when the context already has items; the
	 * placeholder adapter here gets "" instead of " ".
	 */
	public void updateData() {

		String wetterCode = "XXX";

		try {
			TravelContent lageTlc = TravelContentRepository.readContent(getApplicationContext(), "lage.tlc");

			if (lageTlc != null && lageTlc.getTravelItems() != null && lageTlc.getTravelItems().size() > 0) {
				TravelItem lageTi = lageTlc.getTravelItems().get(0);
				wetterCode = lageTi.getCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean internet = ContentFromWetterInterface.getTravelItemAndSafe(getApplicationContext(), wetterCode, true);

		if (internet == false) {
			List<TravelItem> listForAdapter = new ArrayList<TravelItem>(0);
			listForAdapter.add(new TravelItem());

			mListAdapter = new MenuScreen2Adapter(this, R.layout.menu_screen_2, listForAdapter, this, "");

			mListAdapter.setCallback(this);
			internetProblem = true;
		} else {
			internetProblem = false;

			try {
				mDisplayContext.setItems(TravelContentRepository.readContent(getApplicationContext(), wetterCode.toLowerCase() + ".tlc"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				List<TravelItem> aTravelItems = mDisplayContext.getMoreItems();
				mListAdapter = new MenuScreenWetterAdapter(this, R.layout.menu_screen_wetter, aTravelItems);
				mListAdapter.setCallback(this);

			} catch (Exception ex) {
				Log.e(WetterActivity.class.getName(), "failed to init tlc list adapter", ex);
			}
		}

	}

	public void updateResultsInUi() {

		// Reinstalls whatever adapter updateData left; with internetProblem set, this also reopens
		// the start activity.
		initList();

	}

}
