/*
 * Shows the list of travel-guide destinations read from a bundled resource, with downloaded guides
 * grouped ahead of the others, and handles taps on them. onCreate resets the shared SearchItems
 * index, reads the DisplayContext and flags from the intent extras, then init() builds the adapter
 * on a worker thread and attaches it to the list on the UI thread. Tapping a downloaded guide
 * stores its code and relaunches SplashActivity; a "market" link opens that URI; any other
 * destination opens a detail screen whose intent is cached per item. Location updates follow
 * onResume/onPause when the display context enables them.
 */
package com.wellatix.android.guide.gttg;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.ImageActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.dialogs.DestinationDetailActivity_Dialog;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OtherTravelGuidesActivity extends ImageActivity implements  AdapterView.OnItemClickListener , View.OnClickListener {	
	
	/**
	 * Filled lazily by lookupContext, so DisplayController builds each item's intent once. After
	 * that the same Intent object is reused and gets more extras on each tap.
	 */
	private final Map<TravelItem, Intent> mContextMap = new HashMap();
	
	private DisplayContext mDisplayContext;
	
	/**
	 * mLocationEnabled comes from the DisplayContext. mFastScrollEnabled is read from the extras
	 * with a default of false. mSearchEnabled defaults to true and decides whether the search
	 * action is visible.
	 */
	private boolean mLocationEnabled, mFastScrollEnabled, mSearchEnabled;
	
	private AbstractLocationAwareAdapter mListAdapter;
	

	private TravelItem mIntroItem;
	
	/**
	 * Marker stored in the cat field of the synthetic header rows made by setSectionItems;
	 * onItemClick ignores rows carrying it.
	 */
	public static String SECTION_ITEM = "section_item";
	
	private TravelContent mDestinationList;
    
	protected String mTitle;
	
	/**
	 * Starts true and is set false by initAdapter once any guide's main.tlc exists. It must be
	 * computed before setSectionItems runs, which reads it to decide whether headers are added.
	 */
	private boolean noGuideAvailabe = true;
	
	private static final int MENU_SEARCH = 1;
	private static final int MENU_LOCATION_CONFIG = 2;
	
    public void onCreate(Bundle icicle) {
    		// Must precede setContentView, which happens later in init(), or the window feature
    		// request is rejected.
    		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(icicle);
        // Clears the shared search index and marks it unloaded so the following
        // ensureLoadedOtherTravelGuides call starts from an empty, unloaded state.
        SearchItems.getInstance().delmTravelItemMap();
        SearchItems.getInstance().setmLoaded(false);
        SearchItems.getInstance().ensureLoadedOtherTravelGuides(this.getResources(),this.getPackageName(), this);
        SearchItems.hasToBeUpdated=true;
        Bundle aBundle = getIntent().getExtras();
        mTitle = getString(R.string.all_travel_destinations);
        // The intent must carry extras holding a DisplayContext under this key; without them the
        // next lines throw.
        mDisplayContext =(DisplayContext)(
        		aBundle.getSerializable("tlc.displaycontext"));        
       
        mIntroItem = mDisplayContext.getIntroItem();
        
        mLocationEnabled = mDisplayContext.isLocationEnabled();
        
        mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);
        
        mSearchEnabled = aBundle.getBoolean("search.enabled", true);
        setTitle(mTitle);
        
        // When DISABLE_HOME is true the up/home button stays off; showDestinationDetail also
        // passes this flag on to the detail screen.
        boolean disableHome = this.getIntent().getExtras().getBoolean("DISABLE_HOME");
        if (this.getActionBar()!=null && !disableHome){
        	this.getActionBar().setHomeButtonEnabled(true);
        	this.getActionBar().setDisplayHomeAsUpEnabled(true);
    	}
        init();
    
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuActionsHelper.createMenu(this, menu, R.menu.start);
		
		// The search action comes from R.menu.start and is hidden when the extras set
		// search.enabled to false.
		MenuItem item = menu.findItem(R.id.action_bar_search);
		item.setVisible(mSearchEnabled);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// MenuActionsHelper gets the first chance at the item; only items it leaves unhandled
		// reach the search and home branches.
		if (!MenuActionsHelper.onSelect(this, item)) {
			if (item.getItemId() == R.id.action_bar_search)  { 
				onSearchRequested();
			} else if (item.getItemId() == android.R.id.home) { // Home, loads startscreen  
				Intent aIntent = new Intent(this,MenuHelper.getStartActivity(this));
				// Keeps the suffix from the last dot and re-roots it under this app's package; for
				// example "a.b.StartActivity" with package "p.q" becomes "p.q.StartActivity".
				String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
				aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					startActivity(aIntent);
			    } catch (Exception e) {
			    	try {
			    		// First fallback: the class exactly as MenuHelper returns it.
			    		aIntent = new Intent(this,MenuHelper.getStartActivity(this));
				    	aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(aIntent);
			    	} catch (Exception ex) {
			    		classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			    		Log.e("Package", "classNameFor Intent: " + classNameforIntent);
			    		// Second fallback swaps the package's last segment for "ttg": package
			    		// "a.b.c" and suffix ".X" give "a.b.ttg.X".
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
			
		}
		// Returns true even when no branch matched, so the item counts as consumed.
		return true;
	}

	protected void onPause() {
		super.onPause();
		// The null check is needed because the adapter is built on a worker thread and may not
		// exist yet. The Handler posts to the UI thread's queue, so updates stop just after
		// onPause returns.
		if(mLocationEnabled && mListAdapter!=null) {
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					mListAdapter.disableLocationUpdates();
				}
			});
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	protected void onResume() {
		super.onResume();
		
		// The title is reset because updateTitle may have appended an accuracy suffix.
		if(mLocationEnabled && mListAdapter!=null) {
			setTitle(mTitle);
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					mListAdapter.enableLocationUpdates();
				}
			});
		}
		// onResume follows onCreate, so on first start this repeats the reset already done there,
		// and it repeats on every return to the screen.
		SearchItems.getInstance().delmTravelItemMap();
	    SearchItems.getInstance().setmLoaded(false);
		SearchItems.getInstance().ensureLoadedOtherTravelGuides(this.getResources(),this.getPackageName(), this);
		SearchItems.hasToBeUpdated=true;
	}

	public void updateTitle(Location pLocation) {
		Log.i(getClass().getName(), "location accuracy: " + (pLocation!=null && pLocation.hasAccuracy()));
		// The title changes only for a non-null location that reports accuracy; otherwise it keeps
		// its current text.
		if(pLocation!=null && pLocation.hasAccuracy()) {
			setTitle(mTitle + " / " + getString(R.string.location_accuracy) + " " + LocationHelper.formatMeters(pLocation.getAccuracy()));
		}
	}
	void init() {
		// Sets the layout before the progress indicator is shown and before initList looks up its
		// views.
		setContentView(R.layout.main);

		setProgressBarIndeterminateVisibility(true);

		// Reading the resource and checking files happens off the UI thread. initList is queued
		// back to the UI thread, while initLocation runs on this worker, possibly before initList
		// has run.
		Thread thread = new Thread(new Runnable() {
			
			public void run() {
				initAdapter();

				runOnUiThread(new Runnable() {
					
					public void run() {
						initList();
						setProgressBarIndeterminateVisibility(false);
					}
				}); 
				
				if(mLocationEnabled) {
					initLocation();
				}
			}
		}, "Loading and calculate");
		thread.start();		

	}
	/*	SYSTEM CHECKS	*/
	public boolean isOnline() {
	    // Returns true only when the service exists and an active network is connected or
	    // connecting, and false in every other case.
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	      if (cm != null && ((cm.getActiveNetworkInfo()) != null)) {  
	    	  return cm.getActiveNetworkInfo().isConnectedOrConnecting();
	      }
	      return false;
	} 
	
    
	protected void initFooter(){
		TTG_App appState = ((TTG_App)getApplicationContext());
		if (appState.isContentAvilable()){
			// The stub can be inflated only once; a second call finds no stub and fails, so this
			// must run at most once per content view.
			ViewStub aViewStub = ((ViewStub) findViewById(R.id.footer_stub)); 
			aViewStub.setLayoutResource(R.layout.footer_text);
			View aView = aViewStub.inflate();
			TextView aTextView = (TextView)aView.findViewById(R.id.footer_text);
			aTextView.setText(mTitle);
			FooterHelper.adaptHome(this,aView);		
		}
	}
	
	void initAdapter() {
		try {
			// A null result ends the activity through the check below.
			TravelContent tc = TravelContentRepository.readContent(getResources(), 
					R.raw.destination, null);
			 	mDestinationList = tc;
			    // finish() does not stop this method, so it returns right after finish() when
			    // the list is null.
			    if(mDestinationList == null) {
			    	this.finish();
			    	return;
			    }
			    TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE);
			    final List<TravelItem> tempElements = new ArrayList<TravelItem>(tc.getTravelItems());
				// Reversing before the TreeMap puts matters because equal keys overwrite. Among
				// items with the same prefix and cat, the one that came first in the resource
				// order is kept.
				Collections.reverse(tempElements);
			    TreeMap tm = new TreeMap();
			    for(TravelItem travelItem : tempElements) {
			    		
					// A guide counts as downloaded when <code>/main.tlc exists in the app's files
					// directory.
					File file = new File(this.getFilesDir(), travelItem.getCode() + "/main.tlc");
					if(file.exists()){
						// The author field is reused as the section label that setSectionItems
						// groups by.
						travelItem.setAuthor(getString(R.string.other_guides_downloaded));
						// The prefix makes the TreeMap sort all downloaded guides ("1…") ahead of
						// the rest ("2…"), each group ordered by cat; for example "1Rome" comes
						// before "2Berlin".
						tm.put("1" + travelItem.getCat(), travelItem);
						noGuideAvailabe = false;
					}else{
						travelItem.setAuthor(getString(R.string.other_guides_other));
						tm.put("2" + travelItem.getCat(), travelItem);		
					}
			    }
			    List<TravelItem> tempElements1 = new ArrayList<TravelItem>();
			    tempElements1.addAll(tm.values());
			    tc.setTravelItems(tempElements1);
			    tc.setTravelItems(setSectionItems(tc.getTravelItems()));
			    mDisplayContext.setItems(tc);
				mIntroItem = mDisplayContext.getIntroItem();
				// The adapter gets the list with headers, so header rows take list positions.
				mListAdapter = new MenuScreenOtherDestinationsAdapter(getApplicationContext(), R.layout.menu_screen_other_guides, tc.getTravelItems());
				mListAdapter.setCallback(this);
		} catch (Exception ex) {
			// On any failure mListAdapter stays null, so initList skips the list and the location
			// calls do nothing.
			Log.e(OtherTravelGuidesActivity.class.getName(), "failed to init tlc list adapter", ex);
		}
	}
	
	  private List<TravelItem> setSectionItems(List<TravelItem> aTravelItems) {
	    System.gc();
	    List<TravelItem> aTravelItemsWithIndex = new ArrayList<TravelItem>();
	    
	    TravelItem aParentItem = null;
	    // Adds a header before the first item and whenever the author label changes. The input is
	    // already sorted, so [D1, D2, O1] becomes [H(downloaded), D1, D2, H(other), O1]. With no
	    // downloads, a plain copy is returned. Every item needs a non-null author, which
	    // initAdapter sets.
	    for (int i = 0; i < aTravelItems.size(); i++) {
	      TravelItem aCurrentItem = aTravelItems.get(i); 
	      if (aParentItem == null || 
	    		  aParentItem != null &&  !aParentItem.getAuthor().equals(aCurrentItem.getAuthor())) {	    	
	        String aSectionHeader = aCurrentItem.getAuthor(); 
	
	        // show headers only if at least one guide is downloaded
	        if (!noGuideAvailabe) {
	          TravelItem aIndexTravelItem = new TravelItem();
	          aIndexTravelItem.setCat(SECTION_ITEM);
	          aIndexTravelItem.setType(aSectionHeader); 
	          aIndexTravelItem.setHeadline(aSectionHeader);
	
	          aTravelItemsWithIndex.add(aIndexTravelItem);
	        }
	      }
	      aTravelItemsWithIndex.add(aCurrentItem);
	      aParentItem = aCurrentItem;
	    }
	    return aTravelItemsWithIndex;
	  }
	void initLocation() {
		// Runs on the worker thread from init; with no adapter nothing is registered.
		LocationManager aLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE); 
		
		if(mListAdapter!=null) {
			mListAdapter.init(aLocationManager);
		}
	}
	 
    
	
	void initList() {
		if(mIntroItem!=null) {
			new HeaderHelper(this).setupHeader(mIntroItem);
			
			// The header's text and expand views become clickable, leading to onClick, only when
			// the intro item has some contact, web or coordinate data.
			if(mIntroItem.getPhone()!=null || mIntroItem.getEmail()!=null || mIntroItem.getContactData()!=null || mIntroItem.getWebsite()!=null
					|| mIntroItem.getLatitude()!=null || mIntroItem.getLongitude()!=null) {
				View aView = findViewById(R.id.contentmaintext);
				aView.setOnClickListener(this);
				findViewById(R.id.contentmainexpand).setOnClickListener(this);
			}
		}

		// If initAdapter failed, mListAdapter is still null and the list is not set. An empty list
		// leaves the empty view visible.
		if(mListAdapter!=null && mListAdapter.getmTravelItems()!=null && mListAdapter.getmTravelItems().size()>0) {
			ListView aListView = getListView();
			aListView.setAdapter(mListAdapter);
			aListView.setOnItemClickListener(this);
			aListView.setFastScrollEnabled(true);
			// The empty view is hidden only once a non-empty adapter is attached.
			findViewById(android.R.id.empty).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Synchronized so that concurrent callers share one cache entry. If DisplayController throws,
	 * the error is logged, null is returned and nothing is cached, so the next call tries again.
	 */
	synchronized Intent lookupContext(TravelItem pTravelItem) {
		Intent aIntent = mContextMap.get(pTravelItem);
		if(aIntent==null) {
			try {
				aIntent = DisplayController.handle(getApplicationContext(), pTravelItem);
				mContextMap.put(pTravelItem, aIntent);
			} catch (Exception e) {
				Log.e(StartActivity.class.getName(), "failed to show load travelitem context", e);
			}
		}
		
		return aIntent;
	}
	 
	
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);
		// Header rows do nothing when tapped.
		if(aTravelItem.getCat() != null && aTravelItem.getCat().equals(SECTION_ITEM)) {
	        return;
	      }else 
		if (aTravelItem.getWebsite() != null && aTravelItem.getWebsite().startsWith("market")){
	        	Intent intent = new Intent(Intent.ACTION_VIEW);
	        	intent.setData(Uri.parse(aTravelItem.getWebsite()));
	        	startActivity(intent);
	        }
		else {
			
			File file = new File(this.getFilesDir(), aTravelItem.getCode() + "/main.tlc");
			if(file.exists()){
				// Stores the chosen guide's code and name, then restarts SplashActivity with
				// CLEAR_TOP and a Reload extra so the app loads that guide.
				TTG_App.saveProp(OtherTravelGuidesActivity.this, TTG_App.PROP_CONTENTCODE, aTravelItem.getCode());
				TTG_App.saveProp(OtherTravelGuidesActivity.this, TTG_App.PROP_DEST_NAME, aTravelItem.getCat());
				Log.d("LIB","DEST_NAME "+aTravelItem.toTlcString());
				Intent aIntent =  new Intent(getApplicationContext(),SplashActivity.class);
				aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				aIntent.putExtra("Reload", getString(R.string.reload_app));
				startActivity(aIntent);
				
			}else{
				showDestinationDetail(aTravelItem);
			}

		}
	}

	private void showDestinationDetail(TravelItem pTravelItem){
		// These fields are set before lookupContext because the intent is built from the item. A
		// cached intent from an earlier tap is returned unchanged.
		pTravelItem.setScreentype("menu_screen_destination_detail");
		pTravelItem.setContactData(null);
		Log.d("set screentype","menu_screen_destination_detail");
		try {
			Intent aIntent = lookupContext(pTravelItem);			
	        // The title is mTitle when the intent carries a travel item extra, and the item's cat
	        // otherwise.
	        if (aIntent.getExtras()!=null && aIntent.getExtras().getSerializable("tlc.travelitem")!=null) {
	        	aIntent.putExtra("tlc.title", mTitle);
	        }else{
	        	aIntent.putExtra("tlc.title", pTravelItem.getCat());
	        }
	
	        try {
	        	// On tablets the same intent targets the dialog-style detail activity.
	        	if (TabletHelper.isTablet(this.getApplicationContext())){
					aIntent.setClass(getApplicationContext(), DestinationDetailActivity_Dialog.class);
				}
	        	if (this.getIntent().getExtras().getBoolean("DISABLE_HOME")){
					aIntent.putExtra("DISABLE_HOME", true);
		    	}		    	
				startActivity(aIntent);
		    } catch (Exception e) {
		    	// Same class-name fallbacks as the home action: first this package, then the
		    	// sibling "ttg" package.
		    	try {
		    		String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					aIntent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
					startActivity(aIntent);
		    	} catch (Exception ex) {
		    		try {
		    			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
		    			aIntent.setClassName(getPackageName(), getPackageName().substring(0,getPackageName().lastIndexOf('.')+1)+ "ttg"+classNameforIntent);
						startActivity(aIntent);
						
					} catch (Exception exc) {
			    		Log.e(getClass().getName(), "failed", exc);
					}
		    	}
		    }
		} catch (Exception ex) {
			// Also catches a null intent from lookupContext, which fails at getExtras.
			Log.e(getClass().getName(), "failed to show next travel item", ex);
		}
		
		
		
	}

	@Override
	public void onClick(View v) {
		try {
			// Same flow as showDestinationDetail but for the intro item, without the tablet or
			// DISABLE_HOME handling.
			Intent aIntent = lookupContext(mIntroItem);			
	        if (aIntent.getExtras()!=null && aIntent.getExtras().getSerializable("tlc.travelitem")!=null) {
	        	aIntent.putExtra("tlc.title", mTitle);
	        }else{
	        	aIntent.putExtra("tlc.title", mIntroItem.getCat());
	        }
	
	        try {
				startActivity(aIntent);
		    } catch (Exception e) {
		    	try {
		    		String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					aIntent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
					startActivity(aIntent);
		    	} catch (Exception ex) {
		    		try {
		    			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
		    			aIntent.setClassName(getPackageName(), getPackageName().substring(0,getPackageName().lastIndexOf('.')+1)+ "ttg"+classNameforIntent);
						startActivity(aIntent);
						
					} catch (Exception exc) {
			    		Log.e(getClass().getName(), "failed", exc);
					}
		    	}
		    }
		} catch (Exception ex) {
			// no context for the intro item; nothing to show
		}	
	}
		
}
