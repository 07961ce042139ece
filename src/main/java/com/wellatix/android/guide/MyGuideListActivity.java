/*
 * Lists the user's saved guide items from "user_data" content, with a placeholder row appended,
 * and opens the activity that belongs to a tapped item. onCreate reads the title, the
 * DisplayContext and flags from the intent extras. init then builds the adapter on a worker
 * thread, binds it to the list on the UI thread and, when location is enabled, gives the adapter a
 * LocationManager. onResume rebuilds the adapter through refreshList and enables location updates;
 * onPause disables them. lookupContext builds each item's intent once and caches it in
 * mContextMap. Starting an activity retries with the class name rebased onto this app's package,
 * then onto a sibling "ttg" package.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.location.Location;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreenMyGuideAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGuideListActivity extends ImageActivity
        implements
        AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Item ids handled in onOptionsItemSelected: search, and the system location-source settings.
     */
    private static final int MENU_SEARCH = 1;
    private static final int MENU_LOCATION_CONFIG = 2;

    public DisplayContext mDisplayContext;
    protected TravelItem mIntroItem;
    protected String mTitle;
    protected boolean mFastScrollEnabled;
    private boolean mSearchEnabled;
    /**
     * Intent built for each item by lookupContext. Keyed by TravelItem, so hits depend on its
     * equals and hashCode.
     */
    private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
    /**
     * Built by initAdapter, on the worker thread during init and on the UI thread during
     * refreshList.
     */
    protected AbstractLocationAwareAdapter mListAdapter;
    private boolean mLocationEnabled;

    @Override
    public void onCreate(Bundle icicle) {

        // Requested before any setContentView (done in init) so the progress spinner can be shown.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(icicle);

        // The value "yes" in the hide_title string hides the title. Otherwise the action bar, if
        // present, gets an up button that onOptionsItemSelected handles as home.
        if(getString(R.string.hide_title).equals("yes"))
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        else if(getActionBar()!=null) {
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The extras and the display context are required; without them the calls below throw.
        Bundle aBundle = getIntent().getExtras();

        mTitle = aBundle.getString("tlc.title");
        mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
        mIntroItem = mDisplayContext.getIntroItem();
        mLocationEnabled = mDisplayContext.isLocationEnabled();
        // When the extras are absent, fast scroll defaults to off and search defaults to on.
        mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);
        mSearchEnabled = aBundle.getBoolean("search.enabled", true);

        setTitle(mTitle);
        init();

    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     *
     * @param menu The options menu in which you place your items.
     * @return You must return true for the menu to be displayed;
     * if you return false it will not be shown.
     * @see #onPrepareOptionsMenu
     * @see #onOptionsItemSelected
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     * The default implementation simply returns false to have the normal
     * processing happen (calling the item's Runnable or sending a message to
     * its Handler as appropriate).  You can use this method for any items
     * for which you would like to do processing without those other
     * facilities.
     * <p/>
     * <p>Derived classes should call through to the base class for it to
     * perform the default menu handling.</p>
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     * @see #onCreateOptionsMenu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // Home goes back to the start activity with CLEAR_TOP. Its class name is rebased onto
            // this app's package: "a.b.StartActivity" yields ".StartActivity", which becomes the
            // package name plus ".StartActivity". If that start throws, the class as returned is
            // tried, and then the class in the sibling "ttg" package.
            Class aStartClass = MenuHelper.getStartActivity(this);
            Intent aIntent = new Intent(this, aStartClass);
            String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
            Log.d("LIB", "StartActivity " + this.getPackageName() + classNameforIntent);
            aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);
            aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(aIntent);
            } catch (Exception e) {
                try {
                    aStartClass = MenuHelper.getStartActivity(this);
                    aIntent = new Intent(this, aStartClass);
                    aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(aIntent);
                } catch (Exception e1) {
                    classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                    Log.e("Package", "classNameFor Intent: " + classNameforIntent);
                    aIntent.setClassName(this.getPackageName(), this.getPackageName().substring(0,this.getPackageName().lastIndexOf('.')+1)+ "ttg"+classNameforIntent);
                    aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        startActivity(aIntent);
                    } catch (Exception exc) {
                        Log.e(getClass().getName(), "failed", exc);
                    }
                }
            }
        }

        // The home id matches no case, so after the navigation above it still reaches the default
        // branch and returns the superclass result.
        switch (item.getItemId()) {
            case MENU_SEARCH:
                onSearchRequested();
                break;
            case MENU_LOCATION_CONFIG:
                Intent aIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(aIntent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onSearchRequested() {
        // Search is refused when the caller passed search.enabled as false.
        if (mSearchEnabled)
            return super.onSearchRequested();
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLocationEnabled && mListAdapter != null) {
            // Posted to the main looper instead of run inline, so the adapter call happens after
            // onPause has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mListAdapter.disableLocationUpdates();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("onResume", "onResume myguide list");
        // Rebuilds the adapter from storage on every resume, so changes to the stored content
        // appear on return.
        refreshList();
        if (mLocationEnabled && mListAdapter != null) {
            // Resetting the title drops any accuracy suffix that updateTitle added.
            setTitle(mTitle);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mListAdapter.enableLocationUpdates();
                }
            });
        }
    }

    /**
     * Appends the fix accuracy, formatted by LocationHelper.formatMeters, only when the location
     * has one; otherwise the title stays.
     */
    public void updateTitle(Location pLocation) {
        Log.i(getClass().getName(),"location accuracy: "+(pLocation != null && pLocation.hasAccuracy()));
        if (pLocation != null && pLocation.hasAccuracy()) {
            setTitle(mTitle+" / "+getString(R.string.location_accuracy)+" "+LocationHelper.formatMeters(pLocation.getAccuracy()));
        }
    }

    void init() {
        setContentView(R.layout.main);

        setProgressBarIndeterminateVisibility(true);

        // Storage is read off the UI thread, and list binding is posted back to it. initLocation
        // is set up by refreshList in onResume. An adapter already built by refreshList is kept.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                synchronized (MyGuideListActivity.this) {
                    if (mListAdapter == null) {
                        initAdapter();
                    }
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        initList();
                        setProgressBarIndeterminateVisibility(false);
                    }
                });
            }
        }, "Loading and calculate");
        thread.start();
    }

    void initFooter() {
        ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
        aViewStub.setLayoutResource(R.layout.footer_text);
        View aView = aViewStub.inflate();

        TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
        aTextView.setText(mTitle);

        FooterHelper.adaptHome(this, aView);
    }

    /**
     * Items come from "user_data" content, or from the display context when that list is null. A
     * placeholder with "-" as description, category and headline is appended as the last row. Each
     * item's intent is resolved in advance through lookupContext. Failures are logged and leave
     * mListAdapter as it was, which is null on the first run.
     */
    public void initAdapter() {
        try {
            TravelContent aTravelContent = TravelContentRepository.readContent(this, "user_data");

            List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
            if (aTravelItems == null)
                aTravelItems = new ArrayList<TravelItem>(mDisplayContext.getAllItems());

            TravelItem btnItem = new TravelItem();
            btnItem.setDescription("-");
            btnItem.setCat("-");
            btnItem.setHeadline("-");

            // Appended to the list read from the content or to a copy of the display context's,
            // so a list re-built on resume gets one placeholder.
            aTravelItems.add(btnItem);

            for (TravelItem aTravelItem : aTravelItems) {
                lookupContext(aTravelItem);
            }

            // The count passed includes the placeholder row.
            mListAdapter = new MenuScreenMyGuideAdapter(this, R.layout.menu_screen_2,
                    aTravelItems, this, mDisplayContext.getmSourceTravelItem().getIcon(),aTravelItems.size(),this);
            mListAdapter.setCallback(this);


        } catch (Exception ex) {
            Log.e(MyGuideListActivity.class.getName(), "failed to init tlc list adapter", ex);
        }
    }

    void initLocation() {
        LocationManager aLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        mListAdapter.init(aLocationManager);
    }

    /**
     * If the adapter has no rows, the progress bar is hidden and the progress text becomes a
     * no-content message; otherwise the empty view is hidden.
     */
    void initList() {
        setListAdapter(null);

        if (mIntroItem != null) {
            new HeaderHelper(this).setupHeader(mIntroItem);
        }

        ListView aListView = getListView();
        aListView.setAdapter(mListAdapter);
        aListView.setOnItemClickListener(this);
        aListView.setFastScrollEnabled(mFastScrollEnabled);

        if (mListAdapter.getCount() == 0) {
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
     * Synchronized because it is called from the worker thread through initAdapter and from the UI
     * thread through onItemClick. Returns null when DisplayController.handle throws; nothing is
     * cached then, so the next call tries again.
     */
    protected synchronized Intent lookupContext(TravelItem pTravelItem) {
        Intent aIntent = mContextMap.get(pTravelItem);

        if (aIntent == null) {
            try {
                aIntent = DisplayController.handle(getApplicationContext(), pTravelItem);
                mContextMap.put(pTravelItem, aIntent);
            } catch (Exception ex) {
                Log.e(StartActivity.class.getName(), "failed to show load travelitem context", ex);
            }
        }
        return aIntent;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.d("hier","Bts");
        TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);

        try {
            Intent aIntent = lookupContext(aTravelItem);

            // Intents that carry a travel item get the list title. If the item refers to another
            // file, the item with refId is loaded from refFile + ".tlc" and replaces both the
            // travel-item extra and the title. All other intents get the item's own headline.
            if (aIntent.getExtras() != null && aIntent.getExtras().getSerializable("tlc.travelitem") != null) {
                aIntent.putExtra("tlc.title", mTitle);
                if (aTravelItem.getRefId() != null && aTravelItem.getRefFile() != null) {
                    aTravelItem = TravelContentRepository.readContentItem(MyGuideListActivity.this, aTravelItem.getRefFile() + ".tlc", aTravelItem.getRefId());
                    Log.d("TOC", "TOC comment set poi item "+aTravelItem);
                    aIntent.putExtra("tlc.travelitem", aTravelItem);
                    aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
                }
            } else
                aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
            // Three attempts are made: the intent as built, then the class rebased onto this
            // package, then onto a sibling "ttg" package. For example, package
            // "com.wellatix.android.guide" and class "x.y.Detail" give
            // "com.wellatix.android.guide.Detail" and then "com.wellatix.android.ttg.Detail".
            try {
                startActivity(aIntent);
            } catch (Exception e) {
                try {
                    String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                    aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);
                    startActivity(aIntent);
                } catch (Exception e1) {
                    try {
                        String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                        aIntent.setClassName(this.getPackageName(), this.getPackageName().substring(0, this.getPackageName().lastIndexOf('.') + 1) + "ttg" + classNameforIntent);
                        startActivity(aIntent);
                    } catch (Exception e2) {
                        Log.e(getClass().getName(), "failed", e2);
                    }
                }
            }
        } catch (Exception ex) {
            // item could not be resolved; the click is ignored
        }
    }


    @Override
    public void onClick(View v) {
        try {
            Button button = (Button)v;
            Intent aIntent = new Intent(MyGuideListActivity.this, MyGuideNewActivity.class);
            startActivity(aIntent);
        } catch(Exception e1) {
            Log.e(getClass().getName(), "failed to show new My Guide Activity", e1);
        }
    }


    /**
     * Runs on the UI thread from onResume and reads storage synchronously. Rebinding and
     * notifyDataSetChanged need a non-null mListAdapter.
     */
    private synchronized void refreshList(){
        initAdapter();
        if (mLocationEnabled)
            initLocation();
        ListView aListView = getListView();
        aListView.setAdapter(mListAdapter);
        mListAdapter.notifyDataSetChanged();
    }
}
