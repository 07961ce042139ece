/*
 * Searches the travel items of several raw content resources for a query and lists the matches, or
 * opens one item's detail screen when started with a view intent. On tablets the same intent is
 * handed to a dialog variant, and this activity finishes at once. A search runs on one worker
 * thread that reads each resource in turn and posts that resource's matches to the UI thread,
 * where the adapter grows and the title shows a running count; a last posted task ends the
 * progress display. Results from a worker are applied only while that worker is still the one held
 * in mSearchThread, so a search replaced by a new intent cannot touch the new list.
 */
package com.wellatix.android.guide.gttg;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.dialogs.DestinationDetailActivity_Dialog;
import com.wellatix.android.guide.dialogs.SearchOtherDestinationsDialogActivity;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.MenuScreenSearchAdapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

public class SearchOtherDestinationsActivity extends ListActivity implements AdapterView.OnItemClickListener {

	
	private static final int MENU_SEARCH = Menu.FIRST;
	private String mQuery;

	private ProgressBar mSearchProgressBar;
	private TextView mSearchProgressText;

	protected String mHeaderTemplate;
	protected MenuScreenSearchAdapter mSearchResultsAdapter;

	/**
	 * Current worker. The UI-thread callbacks compare against it, and cancelSearch interrupts it;
	 * it is replaced on each search and cleared on a new intent.
	 */
	private Thread mSearchThread;
	
	

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		boolean isTablet=checkTablet();

		// Only the target class of the intent changes, so its action and query reach the dialog
		// activity unchanged; this activity finishes without showing anything.
		if(isTablet){
			Intent intent=getIntent();
			intent.setClass(this, SearchOtherDestinationsDialogActivity.class);
			startActivity(intent);
			finish();
		} else {
			Log.d("im searchactivity" , "ja");
			// Window features must be requested before any content view is set, which happens
			// later in search(). The determinate bar carries per-resource progress, and the
			// spinner shows until the search ends.
			requestWindowFeature(Window.FEATURE_PROGRESS);
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

			init(getIntent());
		}

	}

	protected boolean checkTablet(){
		return TabletHelper.isTablet(this);
	}

	@Override
	protected void onNewIntent(Intent pIntent) {
		// Resets per-search state so init() starts from scratch for the new intent; the old thread
		// is interrupted and its reference dropped.
		cancelSearch();
		mQuery=null;
		mHeaderTemplate=null;
		mSearchResultsAdapter=null;
		mSearchThread=null;
		mSearchProgressBar= null;
		mSearchProgressText=null;

		init(pIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelSearch();
	}

	// MENU
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuActionsHelper.createMenu(this, menu,R.menu.search_menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuActionsHelper.onSelect(this, item) ? true : super.onOptionsItemSelected(item);
	}

	// HELPER

	void init(Intent pIntent) {
		setTitle(R.string.search_label);

		// Any other action leaves the activity with only its title set and no content view.
		if (Intent.ACTION_VIEW.equals(pIntent.getAction())) {
			view(pIntent);
		} else if (Intent.ACTION_SEARCH.equals(pIntent.getAction())) {
			search(pIntent);
		}
	}

	void view(Intent pIntent) {
		// The data string is the lookup key for SearchItems. The detail screen is launched and
		// this activity finishes, so it does not stay behind the detail.
		String aSelection = pIntent.getDataString();

		TravelItem aTravelItem = SearchItems.getInstance().getSelection(aSelection);
		launchDetail(aTravelItem);
		finish();
	}

	void search(Intent pIntent) {
		mQuery = pIntent.getStringExtra(SearchManager.QUERY);
		
		
		// Formatted once with the query; updateHeader appends the live result count to it.
		mHeaderTemplate = getString(R.string.search_results, mQuery);

		setContentView(R.layout.main);
		HeaderHelper.hideApplicationHeader(this);

		initList();
		initProgress();
		// The title shows a count of 0 with trailing dots until the worker finishes.
		updateHeader(false);

		executeSearch();
	}

	void initList() {
		mSearchResultsAdapter = new MenuScreenSearchAdapter(this);

		ListView aListView = getListView();
		aListView.setAdapter(mSearchResultsAdapter);
		aListView.setOnItemClickListener(this);
		aListView.setFastScrollEnabled(true);
	}

	void initProgress() {
		mSearchProgressBar = (ProgressBar) findViewById(android.R.id.progress);
		mSearchProgressText = (TextView) findViewById(R.id.progresstext);
		mSearchProgressText.setText(R.string.p_data_search);
	}

	private void executeSearch() {
		
		
		setProgressBarVisibility(true);
		setProgressBarIndeterminateVisibility(true);
		
		// Copied into a final local so the worker keeps the query of this search even after
		// onNewIntent clears mQuery.
		final String aQuery = mQuery;
		mSearchThread = new Thread(new Runnable() {
			public void run() {

				final Thread aWorker = Thread.currentThread();
				// Runs to the end of all resources or until interrupted; by then, matches have
				// already been posted per resource.
				findMatches(getResources(), aQuery);

				
				runOnUiThread(new Runnable() {
					public void run() {
						
						// A newer search or a new intent has replaced or cleared mSearchThread, so
						// this stale worker must not change the current views.
						if (mSearchThread != aWorker) {
							return;
						}
						// This task is queued after every per-resource post from the same worker,
						// because runOnUiThread from a background thread posts tasks in order, so
						// the count here is final.
						if (mSearchResultsAdapter.getCount() == 0) {

							mSearchProgressBar.setVisibility(View.GONE);

							// text view
							mSearchProgressText.setPadding(10, 10, 10, 10);
							mSearchProgressText.setBackgroundResource(R.drawable.view_item_bg);
							mSearchProgressText.setText(R.string.search_notfound);
							// The not-found notice becomes a tappable row that reopens the search
							// box for a new query.
							mSearchProgressText.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									onSearchRequested();

								}
							});

						}						
						// Passing true drops the trailing dots from the title.
						updateHeader(true);
						setProgressBarIndeterminateVisibility(false);
						setProgressBarVisibility(false);		
						
					}
				});
			}
		}, "Searching");
		mSearchThread.start();
	}

	public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pRowId) {
		TravelItem aTravelItem = (TravelItem) pAdapterView.getItemAtPosition(pPosition);
		launchDetail(aTravelItem);
	}

	private void launchDetail(TravelItem pTravelItem) {

		Intent aIntent;

		aIntent = new Intent(this, DestinationDetailActivity.class);
		// The item goes to the detail screen as an extra, with its contact data cleared first.
		pTravelItem.setContactData(null);

		aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
		aIntent.putExtra("tlc.travelitem", pTravelItem);

		// for tablet set dialog activity
		if(TabletHelper.isTablet(this)){
			aIntent.setClass(this, DestinationDetailActivity_Dialog.class);
		}
		
		// fall back to the activity class in the app's own package, then in the sibling "ttg" package

		try{
			startActivity(aIntent);
		}catch (Exception e) {
			try{
				// The simple name keeps its leading dot: for a component
				// a.b.DestinationDetailActivity the substring is .DestinationDetailActivity, which
				// is appended to this app's package name.
				String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf(".")); //$NON-NLS-1$
				aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
				startActivity(aIntent);
			}catch (Exception e2) {

				try{
					String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf(".")); //$NON-NLS-1$
					// Replaces the last segment of the package name with ttg: for package a.b.gttg
					// the target becomes a.b.ttg.DestinationDetailActivity. If this also fails,
					// the error is only logged and nothing opens.
					aIntent.setClassName(getPackageName(), getPackageName().substring(0, getPackageName().lastIndexOf('.')+1) + "ttg" + classNameforIntent); //$NON-NLS-1$
					startActivity(aIntent);

				}catch (Exception e3) {
					Log.e(getClass().getName(), "failed", e3); //$NON-NLS-1$
				}
			}
		}



	}

	private void findMatches(Resources pResources, String pQuery) {
		// Lower-cased once here, while doesMatch lower-cases each field, so matching ignores case.
		// An empty query matches every item that has any non-null searched field.
		pQuery = pQuery.toLowerCase();
		final Thread aWorker = Thread.currentThread();

		try {

			String[] aSearchableResource = SearchItems.getInstance().checkSearchableOtherDestinations(pResources);
			final int aSearchResourceSize = aSearchableResource.length;

			// The bar's maximum is the resource count, so it advances one step per resource read.
			mSearchProgressBar.setMax(aSearchResourceSize);

			for (int i = 0; i < aSearchableResource.length; i++) {
				final String aResourceName = aSearchableResource[i];		

				String aSource;
				boolean aMatch;
				// A fresh list per resource is handed whole to the UI thread, and the worker does
				// not touch it again after posting.
				final List<TravelItem> aMatchingItems = new ArrayList<TravelItem>();

				// Each pass reads the raw resource that aResourceName names.
				final TravelContent aTravelContent = TravelContentRepository.readContent(getResources(), SearchItems.getResourceIdentifier(getResources(), aResourceName, getPackageName()), null);
				
				Log.d("SearchActivity check file", "GTTG " + aResourceName +" "+ (aTravelContent != null && aTravelContent.getTravelItems() != null ? aTravelContent.getTravelItems().size() : 0));


				if (aTravelContent != null) {
					if(aTravelContent.getTravelItems()!=null){ 
						final List<TravelItem> aTravelItems = aTravelContent.getTravelItems();

						for (TravelItem aTravelItem : aTravelItems) {

							// searching in headline
							aSource = aTravelItem.getHeadline();
							// The three field checks are OR-ed, so an item is added once even when
							// the query occurs in several fields.
							aMatch = doesMatch(aSource, pQuery);

							// searching in category
							aSource = aTravelItem.getCat();
							aMatch |= doesMatch(aSource, pQuery);

							//searching in contact data
							aSource = aTravelItem.getContactData();
							aMatch |= doesMatch(aSource, pQuery);

							// results
							if (aMatch) {
								aMatchingItems.add(aTravelItem);
							}
						}
					}

				}
				// Interruption is checked only after a whole resource is read, so cancelling waits
				// for the current read, and that resource's matches are dropped.
				if (aWorker.isInterrupted()) {
					break;
				}

				if (!aMatchingItems.isEmpty()) {
					runOnUiThread(new Runnable() {
						public void run() {

							if (mSearchThread != aWorker) {
								return;
							}
							mSearchResultsAdapter.addItems(aMatchingItems);
							updateHeader(false);
							
						}
					});

				}
				// Window progress runs from 0 to 10000, and the integer division comes first: with
				// 3 resources, 10000 / 3 = 3333, and i = 2 gives 6666. With no resources the loop
				// body never runs, so this division is not reached with zero.
				setProgress(10000 / aSearchResourceSize * i);
				mSearchProgressBar.setProgress(i);
			}

		} catch (Exception ex) {
			// Any failure ends the search with the matches posted so far; the final UI task in
			// executeSearch still runs.
			Log.e(getClass().getName(), "failed to search in resources", ex);
		}
	}

	private boolean doesMatch(String pSource, String pQuery) {
		// Null fields never match.
		return pSource != null && pSource.toLowerCase().indexOf(pQuery) != -1;
	}

	private void cancelSearch() {
		// Only sends an interrupt; the worker notices it between resources in findMatches.
		if ((mSearchThread != null) && mSearchThread.isAlive()) {
			Log.e("thread working", "destroy activity");
			mSearchThread.interrupt();			
		}
	}

	private void updateHeader(boolean pFinished) {
		// With template T and 5 results, the title reads " T 5..." while running and " T 5" once
		// finished.
		StringBuilder aBuilder = new StringBuilder(" " + mHeaderTemplate); //$NON-NLS-1$
		aBuilder.append(" ").append(mSearchResultsAdapter.getCount()); //$NON-NLS-1$
		if (!pFinished) {
			aBuilder.append("..."); //$NON-NLS-1$
		}
		setTitle(aBuilder);
	}

}
