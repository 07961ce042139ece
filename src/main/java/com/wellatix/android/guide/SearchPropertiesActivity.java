/*
 * Lists travel items from the app's content that meet every search criterion carried in the
 * display context, sorted by distance from the device. init reads the chosen item and the display
 * context from the intent extras. search builds the list, progress and location views, and
 * executeSearch then runs findMatches on a background thread. findMatches walks each content
 * resource and filters its items with doesMatchInItem, may narrow them with an availability
 * request through checkFreeOnServer, and posts each resource's matches to the adapter on the UI
 * thread. The adapter, the progress views, the search thread and the match counters are shared
 * between the UI thread and the worker.
 */
package com.wellatix.android.guide;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.menuadapter.MenuScreenSearchLocationAdapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Search with optional geo-coordinates. Property based like ContactData.
 * Property: ContactData => Query or Search keyword exactly one value.
 * Multiple Property: ContactData => Query or Search Keywords splitted by '#'.
 * Property: BookingWebsite => Only items with Website are checked for availability
 * Property: BusinessHours => "true" on a checkfree item enables the availability check on the server
 *
 */
public class SearchPropertiesActivity extends ListActivity implements AdapterView.OnItemClickListener {
    private static final int MENU_SEARCH = 1;
    /**
     * Overwritten for every criterion in findMatches, so it only ever holds the last lowercased
     * query that was tested.
     */
    protected String mQuery;
    protected String mHeaderTemplate;
    private ProgressBar mSearchProgressBar;
    private TextView mSearchProgressText;
    private TravelItem mTravelItem;
    private MenuScreenSearchLocationAdapter mSearchResultsAdapter;
    private Thread mSearchThread;
    private DisplayContext mDisplayContext;
    /**
     * Counts every match across all resources of one search, including matches that are no longer
     * kept because the mMaxCount limit was passed; findMatches resets it and initFooter compares
     * it with mMaxCount.
     */
    int mIndex = 0;
    /**
     * An item is kept only while mIndex <= mMaxCount, so up to mMaxCount + 1 items are kept. A
     * checkfree criterion raises it to 5000, and neither findMatches nor onNewIntent sets it back.
     */
    int mMaxCount = 200;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Window features must be requested before setContentView, which runs later through init
        // and search.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        init(getIntent());
    }

    @Override
    protected void onNewIntent(Intent pIntent) {
        super.onNewIntent(pIntent);
        // Clears the per-search state so init can rebuild the adapter and views for the new
        // intent. Clearing mSearchThread means a later cancelSearch can only reach the thread
        // started by this intent.
        cancelSearch();
        mQuery = null;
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
        // cancelSearch only sets the interrupt flag; findMatches checks that flag once per
        // resource, after the resource has been processed.
        cancelSearch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mSearchResultsAdapter != null)
		{
			// Location updates run only while the activity is visible, paired with the disable
			// call in onPause; both calls are posted through a Handler so they run after the
			// lifecycle callback returns.
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					mSearchResultsAdapter.enableLocationUpdates();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mSearchResultsAdapter != null)
		{
			final MenuScreenSearchLocationAdapter aAdapter = mSearchResultsAdapter;
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					aAdapter.disableLocationUpdates();
				}
			});
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a search item with an 's' shortcut; onOptionsItemSelected answers it with
        // onSearchRequested.
        menu.add(0, MENU_SEARCH, 0, R.string.search_menu).setIcon(android.R.drawable.ic_search_category_default)
                .setAlphabeticShortcut('s');
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case (MENU_SEARCH):
            onSearchRequested();
            return true;
        }
        // Up/home navigation keeps the start activity's simple class name and moves it under this
        // app's package. Example: class "a.b.Start" in package "x.y" becomes "x.y.Start", because
        // the substring keeps the leading dot.
        if(item.getItemId() == android.R.id.home)
		{
        	Intent aIntent = new Intent(this,MenuHelper.getStartActivity(this));

    		String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
    		
    		aIntent.setClassName(this.getPackageName(), this.getPackageName()+classNameforIntent);
    		aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		try
    		{
    			startActivity(aIntent);
    		}
    		catch(Exception ee)
    		{
    			// The first fallback uses the start activity class unchanged, and the second
    			// repeats the package rewrite; an exception thrown by that last attempt is not
    			// caught here.
    			try
    			{
    				aIntent = new Intent(this, MenuHelper.getStartActivity(this));
    				//could not start, restart app
    				aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    				startActivity(aIntent);
    			}
    			catch(Exception e)
    			{
    				classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
    	    		Log.e("Package","classNameFor Intent: "+classNameforIntent);
    				aIntent.setClassName(this.getPackageName(), this.getPackageName()+classNameforIntent);
    				aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				startActivity(aIntent);
    			}
    		}
		}

        // The super result is returned even after the home item has been handled.
        return super.onOptionsItemSelected(item);
    }

    void init(Intent pIntent) {
        // The extras must hold "tlc.travelitem" and "tlc.displaycontext". A missing bundle or item
        // throws here or at getHeadline.
        Bundle aBundle = pIntent.getExtras();
        mTravelItem = (TravelItem) aBundle.get("tlc.travelitem");
        mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
        setTitle(mTravelItem.getHeadline());
        
		// getActionBar can return null when the window has no action bar, so the up affordance is
		// enabled only when one exists.
		if (getActionBar() != null) {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
        
        search(pIntent);
    }

    void search(Intent pIntent) {
        // The order matters: the layout must be set before views are looked up, initList creates
        // the adapter that initLocation and updateHeader use, and executeSearch comes last so the
        // worker finds the adapter and progress views ready.
        mHeaderTemplate = getString(R.string.search_properties_results);
        setContentView(R.layout.main);
        HeaderHelper.hideApplicationHeader(this);
        initList();
        initProgress();
        initLocation();
        updateHeader(false);
        executeSearch();
    }

    void initFooter() {
 	    // Warns when more items matched than were kept. Example: mIndex 201 with mMaxCount 200
 	    // shows the toast.
 	    if(mIndex > mMaxCount)
	    {
	    	Toast.makeText(this, getString(R.string.search_toomany), Toast.LENGTH_SHORT).show();	
	    }
    	
        ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
        aViewStub.setLayoutResource(R.layout.footer_map);
        View aView = aViewStub.inflate();

        TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
        aTextView.setText(mTravelItem.getHeadline());
        FooterHelper.adaptMap(this, aView, mSearchResultsAdapter);
    }

    void initList() {
        // The adapter starts empty; findMatches adds one batch of items per resource.
        mSearchResultsAdapter = new MenuScreenSearchLocationAdapter(this, R.layout.menu_screen_3,
                new ArrayList<TravelItem>());
        mSearchResultsAdapter.setCallback(this);
        // Distance sorting relies on the LocationManager that initLocation passes to the adapter.
        mSearchResultsAdapter.setSortByDistance(true);
        ListView aListView = getListView();

        aListView.setAdapter(mSearchResultsAdapter);
        aListView.setOnItemClickListener(this);
        aListView.setFastScrollEnabled(true);
    }

    void initProgress() {
        // Both views come from R.layout.main; findMatches later sets the bar's maximum to the
        // number of resources.
        mSearchProgressBar = (ProgressBar) findViewById(android.R.id.progress);
        mSearchProgressText = (TextView) findViewById(R.id.progresstext);
        mSearchProgressText.setText(R.string.p_data_search);
    }

    protected void executeSearch() {
		Log.d("im searchactivity", "searchactivity executeSearch");
    	
        setProgressBarVisibility(true);
        setProgressBarIndeterminateVisibility(true);
        // The completion runnable is posted whenever findMatches returns, whether it finished,
        // stopped on an interrupt or caught an exception, so the header and progress indicators
        // of the current search are always finalised.
        mSearchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                findMatches(getResources());
                final Thread aWorker = Thread.currentThread();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (aWorker != mSearchThread) {
                            return;
                        }
                        // With no results, the progress text becomes a tappable not-found entry
                        // that reopens the search dialog.
                        if (mSearchResultsAdapter.getCount() == 0) {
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
                        }
                        // Passing true drops the trailing "..." so the title shows the final
                        // count.
                        updateHeader(true);
                        setProgressBarIndeterminateVisibility(false);
                        setProgressBarVisibility(false);
                    }
                    
                });
            }
        }, "Searching");
        mSearchThread.start();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);
        showResultItem(aTravelItem);
    }

    private void showResultItem(TravelItem pTravelItem) {
    	Intent aIntent = null;
    	try {
			// DisplayController picks the target screen for the item.
			aIntent = DisplayController.handle(this, pTravelItem);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}

        // The title extra passes the search label to the target screen.
        aIntent.putExtra("tlc.title", getString(R.string.search_label));
        try {
			startActivity(aIntent);
		} catch (Exception e) {
			//maybe active class not really in the normal directory?
			try
			{
	    		// Retries with the same simple class name under this app's package, then under a
	    		// sibling package named "ttg". Example: package "x.y.app" and class ".Detail" give
	    		// "x.y.ttg.Detail". A failure of the last attempt is only logged.
	    		String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(this.getPackageName(), this.getPackageName()+classNameforIntent);
				startActivity(aIntent);
			}
			catch(Exception ee)
			{
				//try the class in the sibling "ttg" package
				try
				{
		    		String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					aIntent.setClassName(this.getPackageName(), this.getPackageName().substring(0,this.getPackageName().lastIndexOf('.')+1)+"ttg"+classNameforIntent);
					startActivity(aIntent);
				}
				catch(Exception e3)
				{
					Log.e(this.getClass().getName(),"failed",e3);
				}
			}
		}
    }

    private void findMatches(Resources pResources) {
    	// Reset at the start of each search so the mMaxCount limit applies to the whole search and
    	// not to each resource.
    	mIndex = 0;
        try {
            boolean doFreeCheck = false;
            String doFreeCheckDate = "";
            // The item's codes name the content resources to search; when there are none,
            // SearchItems supplies the list of searchable resources.
            String[] aSearchableResource = mTravelItem.getCodes();
            if (aSearchableResource == null || aSearchableResource.length == 0) {
                aSearchableResource = SearchItems.getInstance().checkSearchable(pResources);
            }
            final int aSearchResourceSize = aSearchableResource.length;
            // The bar counts resources; it is set to i at the end of pass i, so the last value is
            // size - 1.
            mSearchProgressBar.setMax(aSearchResourceSize);
            for (int i = 0; i < aSearchableResource.length; i++) {
                final String aResourceName = aSearchableResource[i];

				Log.d("Search","SearchProps aResourceName "+aResourceName);

                final List<TravelItem> aMatchingItems = new ArrayList<TravelItem>();
                // An identifier of 0 means the resource does not exist; it is skipped but still
                // advances the progress.
                int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getPackageName());
                if (aResourceId != 0) {
                	// Content read from the app context under name + ".tlc" comes first, and the
                	// raw resource is the fallback when that content is null or holds no items.
                	TravelContent aTravelContent = TravelContentRepository.readContent(getApplicationContext(), aResourceName+".tlc", aResourceName);
                	if(aTravelContent == null || aTravelContent.getTravelItems() == null || aTravelContent.getTravelItems().size() == 0)
                	{
                		aTravelContent = TravelContentRepository.readContent(pResources, aResourceId, null);
                	}
                    List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
                    
                    // Every criterion must hold: aMatch starts true and each test is combined with
                    // &=.
                    for (TravelItem aTravelItem : aTravelItems) {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        String aQueryArray[] = null;
                        boolean aMatch = true;

                        // All criteria come from the display context; each item is tested against
                        // the whole list.
                        List<TravelItem> aTravelSearchItems = mDisplayContext.getAllItems();
                        for (TravelItem aTravelSearchItem : aTravelSearchItems) {

                        	// A "single" criterion uses the whole ContactData as one substring
                        	// query against the item's contactdata.
                        	if (aTravelSearchItem.getScreentype() != null  && aTravelSearchItem.getScreentype().equals("single")) {
                        		mQuery = aTravelSearchItem.getContactData();
                        		if (mQuery != null) {
                        			mQuery = mQuery.toLowerCase();
                                    aMatch &= doesMatchInItem(aTravelItem, mQuery, new String[] { "contactdata" });
                        		}
                        	} else if (aTravelSearchItem.getScreentype() != null  && aTravelSearchItem.getScreentype().equals("multiple")) {
                        		if (aTravelSearchItem.getContactData() != null) {
                        			// A "multiple" criterion splits on '#', and every part must
                        			// occur. Example: "pool#sauna" needs both words. An empty
                        			// part, as in "a##b", matches any non-null contactdata,
                        			// because indexOf("") returns 0.
                        			aQueryArray = aTravelSearchItem.getContactData().split("#");
	                        		for (int j=0; j<aQueryArray.length; j++){
	                        			mQuery = aQueryArray[j];
	                        			if (mQuery != null) {
	                        				mQuery = mQuery.toLowerCase();
	                        				aMatch &= doesMatchInItem(aTravelItem, mQuery, new String[] { "contactdata" });
	                        			}
	                        		}
                        		}
                        	} else if (aTravelSearchItem.getScreentype() != null  && aTravelSearchItem.getScreentype().equals("text")) {
                        		// A "text" criterion matches if the query occurs in either the
                        		// headline or the description.
                        		mQuery = aTravelSearchItem.getContactData();
                        		if (mQuery != null) {
                        			mQuery = mQuery.toLowerCase();
                        			//only headline+description
                                    aMatch &= doesMatchInItem(aTravelItem, mQuery, new String[] { "headline", "description" });
                        		}
                        	} else if (aTravelSearchItem.getScreentype() != null  && aTravelSearchItem.getScreentype().equals("checkfree")
                        			   && aTravelSearchItem.getBusinessHours() != null && aTravelSearchItem.getBusinessHours().equals("true")) {
                        		//checkfree
                        		if (aMatch) {
                        			// A checkfree criterion applies only if the item still
                        			// matches. Items with a booking website mark the resource for
                        			// the availability check, and its ContactData becomes the date
                        			// string; items without a website are rejected. Criteria
                        			// listed after it can still reject the item.
                        			if (aTravelItem.getBookingWebsite() != null && aTravelItem.getBookingWebsite().length() >0) {
                        				doFreeCheck = true;
                        				if (aTravelSearchItem.getContactData() != null) {
                        					doFreeCheckDate = aTravelSearchItem.getContactData();
                        				}
                        				//higher result limit when checking availability
                        				mMaxCount = 5000;
                        			} else {
                        				aMatch = false;
                        			}
                        		}
                        	}
                        } // for each travelsearchitem

                        // mIndex counts every match, but items are kept only while mIndex <=
                        // mMaxCount. Example: with 200, indices 0 to 200 are kept, so 201 items
                        // are kept.
                        if (aMatch) {
                        	if (mIndex<=mMaxCount){
                                // Tags the kept item with the name of the resource it came from.
                                aTravelItem.setFromForPinn(aResourceName);
                        		aMatchingItems.add(aTravelItem);
                        	}
                        }
                        if (aMatch) mIndex ++;
                    }// for each location
                    
                }
                
                // doFreeCheck is set while this resource's items are scanned and cleared here, so
                // the server check runs per resource and only on that resource's matches;
                // doFreeCheckDate keeps its last value.
                if (doFreeCheck == true) {
                	//check on server if free and remove the items that are not free
                	doFreeCheck = false;
                	Log.d("aResourceName", "checkFreeOnServer: " + aResourceName);
                	checkFreeOnServer(aMatchingItems, doFreeCheckDate);
                }
                
                // This reads the flag that cancelSearch set on the current worker; isInterrupted
                // leaves the flag set.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                } else {

                    if (!aMatchingItems.isEmpty()) {
                        // aMatchingItems is a new list for each resource and the worker does not
                        // touch it again after posting, so the UI thread can add it safely.
                        final Thread aWorker = Thread.currentThread();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (aWorker != mSearchThread) {
                                    return;
                                }
                                mSearchResultsAdapter.addItems(aMatchingItems);
                                updateHeader(false);
                            }
                        });
                    }
                }
                // The window progress scale is 0 to 10000, and the integer division happens first.
                // Example: 3 resources give 3333 * i, which is 0, 3333 and 6666. With more than
                // 10000 resources it always stays 0.
                setProgress(10000 / aSearchResourceSize * i);
                mSearchProgressBar.setProgress(i);
            }
        } catch (Exception ex) {
            // Any exception ends the whole search; the batches already posted stay in the list.
            Log.e(this.getClass().getName(), "failed to search in resources", ex);
        }
    }


    /**
     * The listed attributes are ORed: one attribute containing the query is enough. "cat" is
     * supported here, but findMatches never asks for it.
     */
    private boolean doesMatchInItem(TravelItem pSourceTravelItem, String pQuery, String[] pSearchAttributes) {
        boolean aMatch = false;
        List<String> pSearchAttributesList = Arrays.asList(pSearchAttributes);
        if (pSearchAttributesList.contains("headline")) {
            aMatch |= doesMatch(pSourceTravelItem.getHeadline(), pQuery);
        }
        if (pSearchAttributesList.contains("cat")) {
            aMatch |= doesMatch(pSourceTravelItem.getCat(), pQuery);
        }
        if (pSearchAttributesList.contains("description")) {
            aMatch |= doesMatch(pSourceTravelItem.getDescription(), pQuery);
        }
        if (pSearchAttributesList.contains("contactdata")) {
            aMatch |= doesMatch(pSourceTravelItem.getContactData(), pQuery);
        }
        return aMatch;
    }

    private boolean doesMatch(String pSource, String pQuery) {
        // Only the source is lowercased, so callers must pass a lowercased query; a null source
        // never matches.
        return (pSource != null && pSource.toLowerCase().indexOf(pQuery) != -1);
    }
    
    private void cancelSearch()
    {
    	// Only a live thread is interrupted; a finished or never-started search is ignored.
    	if(mSearchThread != null && mSearchThread.isAlive())
    	{
    		Log.e("thread working", "destroy activity");
    		mSearchThread.interrupt();
    	}
    }

    protected void updateHeader(boolean pFinished) {
        // Builds a title such as " <template> 12..." while the search runs, and the same title
        // without the dots once it has finished.
        StringBuilder aBuilder = new StringBuilder(" " + mHeaderTemplate);
        aBuilder.append(" ").append(mSearchResultsAdapter.getCount());
        if (!pFinished) {
            aBuilder.append("...");
        }
        setTitle(aBuilder);
    }
    
    /**
     * Filters the list in place: afterwards it holds only items whose external id appears in the
     * server response. If no ids can be extracted or the request fails, the list ends up empty.
     */
    public void checkFreeOnServer(List<TravelItem> pMatchingItems, String pDoFreeCheckDate){
    	String aDate1;
    	String aDate2;
    	String aUIDS = "";
    	SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
    	Calendar cArrival = java.util.Calendar.getInstance();
		Calendar cDeparture = java.util.Calendar.getInstance();
		// The date string is read as "year#month#day#nights". Departure is the arrival day plus
		// the night count, and Calendar carries an overflowing day into the next month. A string
		// that is not a number throws, and the exception reaches the catch in findMatches.
		String[] aDateArray = pDoFreeCheckDate.split("#");
    	cArrival.set(Integer.parseInt(aDateArray[0]), Integer.parseInt(aDateArray[1]), Integer.parseInt(aDateArray[2]));
    	cDeparture.set(Integer.parseInt(aDateArray[0]), Integer.parseInt(aDateArray[1]), Integer.parseInt(aDateArray[2]) + Integer.parseInt(aDateArray[3]));
    	aDate1 = df1.format(cArrival.getTime());
    	aDate2 = df1.format(cDeparture.getTime());
    	
    	List<TravelItem> travelItemsFromCheck = new ArrayList<TravelItem>(10);

    	Iterator<TravelItem> iterator = pMatchingItems.iterator();
		while (iterator.hasNext()) {
			TravelItem aTravelSearchItem = iterator.next();
			if (aTravelSearchItem.getBookingWebsite() != null && aTravelSearchItem.getBookingWebsite().length() > 0) {
				//set type field in travelitem with external UID
				try  {
					// The external id is the text after "vID=" up to the character before "lang=".
					// Example: "...vID=123&lang=de" gives "123". It is stored in the item's type
					// field; bounds that make substring throw set the type to null.
					String aExternalID = aTravelSearchItem.getBookingWebsite().substring(aTravelSearchItem.getBookingWebsite().indexOf("vID=")+4,aTravelSearchItem.getBookingWebsite().indexOf("lang=")-1);
					aTravelSearchItem.setType(aExternalID);
					// The ids are joined with commas for a single request.
					if (aUIDS.length() == 0) {
						aUIDS += aExternalID;
					} else  {
						aUIDS += (","+aExternalID);
					}
				} catch (Exception eee) {
					aTravelSearchItem.setType(null);
				}
			}
		}
		if (aUIDS.length() > 0) {
			//determine only free rooms
            String url_address = "http://www.guide-service.example/php/belegungsplan2/checkbelegung.php?von="+aDate1+"&bis="+aDate2+"&LOID="+aUIDS;
            Log.d("checkFreeOnServer","checkFreeOnServer, call "+url_address);
            URL url = null;
            URLConnection conn = null;
            String linegesamt = "";
            BufferedReader in = null;
            
            try {
                url = new URL(url_address);
                conn = url.openConnection();
                // Timeouts of 8 seconds bound each blocking step; this runs on the search thread,
                // never on the UI thread.
                conn.setReadTimeout(8000);
                conn.setConnectTimeout(8000);
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                // Lines are joined without separators before searching.
                while ((line = in.readLine()) != null){linegesamt += line; }

                //if uid is in result then it is free
                if (linegesamt != null) {
                	Iterator<TravelItem> iterator2 = pMatchingItems.iterator();
    				while (iterator2.hasNext()) {
    					TravelItem aTravelSearchItem = iterator2.next();
    					// An item counts as free only if its id appears wrapped in ">" and "<", so
    					// id 12 does not match ">123<".
    					if (aTravelSearchItem.getType() != null && aTravelSearchItem.getType().length() > 0) {
    						//only <ZAHLEN>
    						if (linegesamt.indexOf(">"+aTravelSearchItem.getType()+"<") != -1){
    							//Loc is free, take this as result
    							travelItemsFromCheck.add(aTravelSearchItem);
    						}
    					}
    				}
                }
            } catch (Exception e) {
            	// Network or parse errors are only logged, so the filtered list stays empty.
            	Log.d("Error", "Internet Connection"+ e.getClass().toString() +e.getMessage());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } 
		} else {
			Log.d("checkFreeOnServer", "checkFreeOnServer no valid UDIDs !?");
		}
		//only free locs will be returned within pMatchingItems
	    pMatchingItems.clear();
		// The caller's list object is refilled in place, so the caller keeps its reference.
		pMatchingItems.addAll(travelItemsFromCheck);
    }

    /**
     * Checks a single id against a fixed date range in the query and returns false on any error.
     */
    public boolean checkFreeOnServer(String pExternalId){
    	boolean aFree = false;
		//determine only free rooms
        String url_address = "http://www.guide-service.example/php/belegungsplan2/checkbelegung.php?von=2012-07-12&bis=2012-07-14&LOID="+pExternalId;
        URL url = null;
        URLConnection conn = null;
        String linegesamt = "";
        BufferedReader in = null;
        try {
            url = new URL(url_address);
            conn = url.openConnection();
            conn.setReadTimeout(8000);
            conn.setConnectTimeout(8000);
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null){linegesamt += line; }
            //if uid is in result then it is free
            if (linegesamt != null) {
              // This is a plain substring test, so id "12" is also found inside "123".
              if (linegesamt.indexOf(pExternalId) != -1){aFree = true; } 
            }
        } catch (Exception e) {
        	Log.d("Error", "Internet Connection"+ e.getClass().toString() +e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }   	
	    return aFree;
    }

    void initLocation() {
        // The adapter receives the LocationManager for distance sorting; this must run after
        // initList has created the adapter.
        LocationManager aLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        mSearchResultsAdapter.init(aLocationManager);
    }
}
