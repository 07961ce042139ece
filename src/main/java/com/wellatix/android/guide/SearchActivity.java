/*
 * Searches travel content for the query in a search intent, or opens one selected item for a view
 * intent; on tablets the intent goes to a fragment-based activity instead. For a search, a
 * background thread reads each searchable resource and posts each resource's matches to the list
 * adapter on the UI thread. When the thread ends, one last UI step shows either a tappable
 * not-found message or the list, and the title is rewritten with the final count.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatix.android.guide.fragments.SearchFragmentActivity;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.MenuScreenSearchAdapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends ImageActivity implements AdapterView.OnItemClickListener{
    private static final int MENU_SEARCH = Menu.FIRST;

    protected String mQuery;
    protected String mHeaderTemplate;

    private MenuScreenSearchAdapter mSearchResultsAdapter;

    private ProgressBar mSearchProgressBar;
    private TextView mSearchProgressText;

    /**
     * The worker that runs findMatches; cancelSearch interrupts it, and findMatches checks the
     * interrupt flag once after each resource.
     */
    private Thread mSearchThread;



    @Override
    public void onCreate(Bundle icicle) {


        // Both features are requested before super.onCreate and before any setContentView, since
        // window features cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(icicle);
        // On tablets the same intent, with its action and extras, goes to SearchFragmentActivity
        // and this activity finishes without calling init, so none of its fields are set.
        if( TabletHelper.isTablet(getApplicationContext())){
        	Intent intent = getIntent();
        	intent.setClass(getApplicationContext(), SearchFragmentActivity.class);
        	startActivity(intent);
        	finish();
        } else {
        init(getIntent());

        getActionBar().setHomeButtonEnabled(true);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onNewIntent(Intent pIntent) {
        super.onNewIntent(pIntent);

        // clear the view
        cancelSearch();
        mQuery = null;
        // Every field that search sets is reset before init runs again with the new intent.
        mHeaderTemplate = null;
        mSearchResultsAdapter = null;
        mSearchThread = null;
        mSearchProgressBar = null;
        mSearchProgressText = null;

        init(pIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // After the interrupt, findMatches stops at its next per-resource check, and matches from
        // the resource it was reading are dropped.
        cancelSearch();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SEARCH, 0, R.string.search_menu).setIcon(
                android.R.drawable.ic_search_category_default).setAlphabeticShortcut('s');

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
        case MENU_SEARCH:
            onSearchRequested();
            break;
        default:
            // The home item finishes the activity and is still passed to super, whose return value
            // becomes the result.
            if(item.getItemId() == android.R.id.home){
                finish();
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    void init(Intent pIntent) {

        setTitle(R.string.search_label);

        // Only ACTION_VIEW and ACTION_SEARCH are handled; for any other action the screen gets
        // only its title.
        if (Intent.ACTION_VIEW.equals(pIntent.getAction())) {
            view(pIntent);
        } else if (Intent.ACTION_SEARCH.equals(pIntent.getAction())) {
            search(pIntent);
        }
    }

    void view(Intent pIntent) {
        // The data string is the key SearchItems resolves to an item; the activity finishes right
        // after launching it, so it never shows its own layout.
        String aSelection = pIntent.getDataString();

        TravelItem aTravelItem = SearchItems.getInstance().getSelection(aSelection);
        launchDetail(aTravelItem);

        finish();
    }

    void search(Intent pIntent) {

        mQuery = pIntent.getStringExtra("query");
        mHeaderTemplate = getString(R.string.search_results, mQuery);



        // The order matters: initList and initProgress look up views in this layout, and
        // updateHeader needs both the adapter and the header template before executeSearch starts
        // posting results.
        setContentView(R.layout.main);
        initList();
        initProgress();

        updateHeader(false);
        executeSearch();
    }

    void initFooter() {

        ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
        aViewStub.setLayoutResource(R.layout.footer_text);
        View aView = aViewStub.inflate();
        TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
        aTextView.setText(R.string.search_label);

        com.wellatix.android.guide.helper.FooterHelper.adaptHome(this, aView);
    }

    void initList() {
        // A fresh adapter is made for each search; clicks on its rows go to onItemClick.
        mSearchResultsAdapter = new MenuScreenSearchAdapter(this);

        ListView aListView = getListView();
        aListView.setAdapter(mSearchResultsAdapter);
        aListView.setOnItemClickListener(this);
        aListView.setFastScrollEnabled(true);
    }

    void initProgress() {
        mSearchProgressBar = (android.widget.ProgressBar) findViewById(android.R.id.progress);
        mSearchProgressText = (TextView) findViewById(R.id.progresstext);
        mSearchProgressText.setText(R.string.p_data_search);
    }

    protected void executeSearch() {
    	Log.d("im searchactivity", "searchactivity executeSearch");
        // Start searching off in another thread
        setProgressBarVisibility(true);
        setProgressBarIndeterminateVisibility(true);
        mSearchThread = new Thread(new Runnable() {
            public void run() {
                final Thread aSearchThread = Thread.currentThread();
                findMatches(getResources(), mQuery);

                // This runnable is posted after all the per-resource posts from findMatches, so it
                // runs after them and sees the final count. It also runs when findMatches returned
                // early after an interrupt or stopped on a caught exception.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (aSearchThread != mSearchThread) {
                            return;
                        }

                        // With no results, the bar is hidden and the progress text becomes a
                        // not-found message that reopens the search dialog when tapped; otherwise
                        // the empty view is hidden.
                        if(mSearchResultsAdapter.getCount() == 0){

                        mSearchProgressBar.setVisibility(View.GONE);
                        mSearchProgressText.setPadding(10, 10, 10, 10);
                        mSearchProgressText.setBackgroundResource(R.drawable.view_item_bg);
                        mSearchProgressText.setText(R.string.search_notfound);


                        mSearchProgressText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                        	Log.d("im searchactivity", "searchactivity onSearchRequested");
                            onSearchRequested();

                        }
                    });
                    } else {
                    	View aView = findViewById(android.R.id.empty);
                    	aView.setVisibility(View.GONE);
                    }

                        updateHeader(true);
                        setProgressBarIndeterminateVisibility(false);
                        setProgressBarVisibility(false);
                    }
                });
            }
        }, "Searching");
        mSearchThread.start();
    }

    public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long id) {
        TravelItem aTravelItem = (TravelItem) pParent.getItemAtPosition(pPosition);
        launchDetail(aTravelItem);
    }

    private void launchDetail(TravelItem pTravelItem) {

        Intent aIntent = null;
		try {
			// DisplayController.handle chooses the target screen for the item and builds the
			// intent for it.
			aIntent = DisplayController.handle(this, pTravelItem);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
        // The detail screen receives the search label under the key tlc.title.
        aIntent.putExtra("tlc.title",getString(R.string.search_label));

        try {
            startActivity(aIntent);
        } catch (Exception ex) {
            try {
                // If the first start fails, the class is moved into this app's package. For
                // example, with component class x.y.DetailActivity and package p.q.r, the
                // substring keeps the dot, giving ".DetailActivity", so the retry targets
                // p.q.r.DetailActivity.
                String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
                startActivity(aIntent);
            } catch (Exception ex2) {
                try {
                    String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                    // Last retry: the final package segment is replaced with "ttg"; in the same
                    // example that targets p.q.ttg.DetailActivity.
                    aIntent.setClassName(getPackageName(), getPackageName().substring(0, getPackageName().lastIndexOf('.') + 1) + "ttg" + classNameforIntent);
                    startActivity(aIntent);
                } catch (Exception ex3) {
                    Log.e(getClass().getName(), "failed", ex3);
                }
            }
        }

    }

    private void findMatches(Resources pResources, String pQuery) {

        // The query is lowercased once here, and doesMatch lowercases each source, so matching is
        // a case-insensitive substring test.
        pQuery = pQuery.toLowerCase();
        final Thread aSearchThread = Thread.currentThread();

        try {

        	// Each returned name is read as name plus ".tlc".
        	String[] aSearchableResource = SearchItems.getInstance().checkSearchable(pResources);
            int aSearchResourceSize = aSearchableResource.length;
            // The bar's maximum is the resource count and its progress is the loop index, so the
            // last value it reaches is the count minus one.
            mSearchProgressBar.setMax(aSearchResourceSize);

            for (int i = 0; i < aSearchableResource.length; i++) {
                String aResourceName = aSearchableResource[i];
                // A new final list is made for each resource, because the posted runnable still
                // holds it while the loop goes on.
                final List<TravelItem> aMatchingItems = new ArrayList<TravelItem>();

                Log.d("Search","GTTG Search" + aResourceName);
                TravelContent aTravelContent = TravelContentRepository.readContent(
                        getApplicationContext(), aResourceName + ".tlc", aResourceName);

                if (aTravelContent != null && aTravelContent.getTravelItems() != null) {
                    List<TravelItem> aTravelItems = aTravelContent.getTravelItems();

                    for (TravelItem aTravelItem : aTravelItems) {
                        boolean aMatch = doesMatch(aTravelItem.getHeadline(), pQuery);
                        // The non-short-circuit |= tests all three fields; an item that matches
                        // several fields is still added only once.
                        aMatch |= doesMatch(aTravelItem.getCat(), pQuery);
                        aMatch |= doesMatch(aTravelItem.getDescription(), pQuery);
                        if (aMatch) {
                            aMatchingItems.add(aTravelItem);
                        }
                    }
                }

                // The check runs only after a resource has been fully read, so an interrupt during
                // a read does not stop that read.
                if (aSearchThread.isInterrupted()) {
                    // Nobody cares about the results
                    return;
                }

                // Resources with no matches post nothing; each post updates the title with the
                // "..." suffix.
                if (!aMatchingItems.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (aSearchThread != mSearchThread) {
                                return;
                            }
                            mSearchResultsAdapter.addItems(aMatchingItems);
                            updateHeader(false);
                        }
                    });
                }
                // The division happens first: with 3 resources, 10000/3 is 3333, giving 0, 3333
                // and 6666, so 10000 is never reached. With 0 resources the loop body never runs,
                // so nothing divides by zero.
                setProgress(10000 / aSearchResourceSize * i);
                mSearchProgressBar.setProgress(i);
            }
        } catch (Exception ex) {
            // Any failure ends the search, but matches already posted stay in the list.
            Log.e(getClass().getName(), "failed to search in resources", ex);
        }
    }

    private boolean doesMatch(String pSource, String pQuery) {
        // A null source never matches; an empty query matches any non-null source, since indexOf
        // of "" is 0.
        return (pSource != null && pSource.toLowerCase().indexOf(pQuery) != -1);
    }

    private void cancelSearch() {
        if (mSearchThread != null && mSearchThread.isAlive()) {
            Log.e("thread working","destroy activity");
            mSearchThread.interrupt();
        }
    }

    protected void updateHeader(boolean pFinished) {
        // With template "Results for x" and 4 items while still running, the title becomes "
        // Results for x 4...".
        StringBuilder aBuilder = new StringBuilder(" " + mHeaderTemplate);
        aBuilder.append(" ").append(mSearchResultsAdapter.getCount());
        if (!pFinished) {
            aBuilder.append("...");
        }
        setTitle(aBuilder);
    }

}
