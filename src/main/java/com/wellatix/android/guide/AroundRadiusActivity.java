/*
 * Lists the travel items flagged as "around" from several content files named by one parent travel
 * item, sorted by distance from the device, with a footer map, a category filter and an optional
 * radius limit. onCreate reads the parent item and the item cap, then init inflates the footer and
 * loads the content files on a background thread before setting up location, trimming and the list
 * on the UI thread. The filter dialog edits the shared filterSet array and the radius position;
 * its button runs initRefresh, which reloads only the selected contents the same way.
 * filter_names, selectionMapping and filterSet are built only on the first load and kept across
 * refreshes.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.AdAdapterForAbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.DialogFilterAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AroundRadiusActivity extends ImageActivity  implements
		android.widget.AdapterView.OnItemClickListener, View.OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener{
	/**
	 * Distance-sorted list of the loaded items. It is assigned on the background loading thread,
	 * so it stays null until the first load has run.
	 */
	private AbstractLocationAwareAdapter mListAdapter;
	
	/**
	 * Footer inflated from the stub in initFooter. Kept so that the map and the filter icon can be
	 * updated after a refresh.
	 */
	private View footerView;

	private List<TravelItem> mAllItems;

	/**
	 * Parent item passed in by the launching intent. Each string in its getContents() names one
	 * content resource to load.
	 */
	private TravelItem mAround;
	
	/**
	 * Wraps mListAdapter. initList attaches this wrapper to the list in preference to the plain
	 * adapter.
	 */
	protected AdAdapterForAbstractLocationAwareAdapter mListAdapterAd;
	private static final int MENU_SEARCH = 1;
	private static final int MENU_LOCATION_CONFIG = 2;
	
	
	
	//for listfilter
	private String mTitle = null;
	/**
	 * Cleared when max_show_Around is not a number. When false, initLocation neither caps the list
	 * nor applies the radius.
	 */
	public boolean showNotAll = true;
	public int toShow;
	
 	//for filter
	private boolean [] filterSet;
 	/**
 	 * One display name per filter entry, taken from each content's intro item. It is read by the
 	 * filter dialog's adapter.
 	 */
 	private Vector<String> filter_names;
 	
	
 	//single selection
 	private boolean singleSelect=false;

		  
 	//Filter Navi
	private MenuItem filter_menuItem;
	 // map filter position to resource position
    private Vector<Integer> selectionMapping;

        
	
	
	@Override
	public void onCreate(Bundle icicle) {
		// The progress feature is requested before init() calls setContentView, so the spinner
		// shown while loading can appear in the title bar.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(icicle);	
		if (getString(R.string.hide_title).equals("yes")){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		Log.d("PoiMapActivityOffline","Offmap activity onCreate");
	

		// The launching intent must carry a TravelItem under "tlc.travelitem". getExtras() returns
		// null when the intent has no extras at all.
		mAround = (TravelItem) this.getIntent().getExtras().get("tlc.travelitem");	
		
		
		//Maximum of Pins to display		
		setTitle(R.string.m_desc_around);
		mTitle = getTitle().toString();

		try {
			// A resource value such as "50" caps the list at 50 items. Any non-numeric value lands
			// in the catch block and turns the cap off.
			toShow = Integer.parseInt(getString(R.string.max_show_Around));
		} catch (Exception e) {
			showNotAll = false;
		}
		Log.d("AroundActivity","NearMe AroundActivity toShow "+toShow);

		if (getActionBar() != null) {
			getActionBar().setHomeButtonEnabled(true);
	        getActionBar().setDisplayHomeAsUpEnabled(true);
		}


        // Starts the asynchronous load. The options menu, the footer and the list are all filled
        // in later.
        init();

        // Get tracker.
        Tracker t = ((TTG_App) getApplication()).getTracker(this);

        // Set screen name.
        t.setScreenName(mTitle);

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder()
                        .setCustomDimension(1, TTG_App.getDID(this))
                        .setCustomDimension(2, TTG_App.getLanguage())
                        .build()
        );

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.actionbar, menu);

        MenuItem aPoiMap = menu.findItem(R.id.action_bar_map);
		aPoiMap.setVisible(true);
		
		// Kept in a field so that changeFilterIcon can switch the action bar icon after a refresh.
		// It stays null until the menu has been created.
		filter_menuItem = menu.findItem(R.id.menu_filter);
		filter_menuItem.setVisible(true);


		
		return true;

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean call_super = true;

		// When the shared helper handles the item, call_super stays true and the superclass is
		// skipped. Otherwise this class handles the item and returns whatever super returns.
		if (!MenuActionsHelper.onSelect(this, item)) {
	    
			//home navigates to the start activity
			if (item.getItemId() == android.R.id.home) {
				Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
				// Keeps only the simple class name, including its leading dot. For example
				// "a.b.StartActivity" becomes ".StartActivity", which is then placed under this
				// app's own package.
				String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(this.getPackageName(), this.getPackageName()+ classNameforIntent);
				aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						this.startActivity(aIntent);
					}
					catch (Exception e) {
						try {
							// Second attempt: the start activity's class exactly as MenuHelper
							// gives it.
							aIntent = new Intent(this, MenuHelper.getStartActivity(this));
							aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							this.startActivity(aIntent);
						} catch (Exception e1) {
							// Third attempt, again under this app's package. Any exception thrown
							// here is not caught.
							classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
							Log.e("Package","classNameFor Intent: "+ classNameforIntent);
							aIntent.setClassName(this.getPackageName(), this.getPackageName()+ classNameforIntent);
							aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							this.startActivity(aIntent);
						}
					}

			}						 			
			else if (item.getItemId() == R.id.action_bar_map) {
				// The filter state and the mapping are passed so the map can show the same subset
				// of contents as the list. The negated flag is true when no item cap applies.
				com.wellatix.android.guide.helper.FooterHelper.showNearMeMap(this,mAround,mListAdapter,!showNotAll,filterSet,selectionMapping);
			
			}
			else if (item.getItemId() == R.id.menu_filter) {
				showFilterDialog();
			}
			call_super = super.onOptionsItemSelected(item);
		}
	
		
		return call_super;  
	}



	@Override
	protected void onPause() {
		super.onPause();
		
		if (mListAdapter != null) {
			// The call is posted to the main looper, so it runs after onPause returns. The null
			// check covers a pause that comes before the background load has created the adapter.
			new Handler().post(new Runnable() {
				public void run() {
					mListAdapter.disableLocationUpdates();
				}
			});
		}

	}

	@Override
	protected void onResume() {
		Log.d("PoiMapActivityOffline","Offmap activity onResume");
		
		super.onResume();

		if (mListAdapter != null) {
			this.setTitle(mTitle);
			// Re-applies the title and turns location updates back on, but only once an adapter
			// exists. On the first resume the adapter is usually still loading, and initLocation
			// starts updates later.
			new Handler().post(new Runnable() {
				public void run() {
					mListAdapter.enableLocationUpdates();
				}
			});
		}

	}

	@SuppressWarnings("deprecation")
	void init() {
		// The layout must be set before initFooter, because the footer stub is looked up in it.
		setContentView(R.layout.main);
		setProgressBarIndeterminateVisibility(true);

		initFooter();

		
		// Reading the content files happens off the UI thread. Location setup, trimming and
		// attaching the list have to follow on the UI thread, in that order, because trimming
		// changes the adapter before the list shows it.
		Thread thread = new Thread(
				new Runnable() {	
					public void run() {
						initAdapter();
						
						runOnUiThread(
								new Runnable() {
									public void run() {
										initLocation();
										initList();
										setProgressBarIndeterminateVisibility(false);
									}
							
								});
						
					}
				},
				"Loading and calculate"
		);
		thread.start();
		
		
	}

	
	void initMapForFooter() {

        // Hands the current adapter, filter state and mapping to the footer map helper.
        com.wellatix.android.guide.helper.FooterHelper.initNearMeMap(this,footerView, mAround, mListAdapter, !showNotAll,filterSet,selectionMapping);

	}
	

	
	void initFooter() {
		
		// The stub can be inflated only once, so initFooter must run once per setContentView.
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_near_me);
		View aView = aViewStub.inflate();
		initFilter(this,aView);
		footerView=aView;

		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(R.string.m_desc_around);
			
     	com.wellatix.android.guide.helper.FooterHelper.adaptNearMeMap(this,aView);

     	// The footer starts hidden. The map and filter helpers deal with it from here on.
     	aView.setVisibility(View.GONE);
	}

	void initAdapter() {
		// The list is reset first, so that if loading throws, the adapter is still built on an
		// empty list and not on items from an earlier load.
		mAllItems = new ArrayList<TravelItem>();
		try {
			
			mAllItems = loadAllWithLocation(getResources());
			
			
		} catch (Exception ex) {
			Log.e(AroundRadiusActivity.class.getName(), "failed to init tlc list adapter", ex);
		}
		
		// Same title, row layout and separator as the refresh path, with distance sorting turned
		// on so that trimming in initLocation can remove items from the end.
		mListAdapter = (AbstractLocationAwareAdapter) new MenuScreen2Adapter(this, R.layout.menu_screen_2, mAllItems, this, "  ");
		mListAdapter.setCallback(this);
		mListAdapter.setSortByDistance(true);

		mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(this, 0,
				null, mListAdapter);
		mListAdapterAd.setCallback(this);
	}
	
	//adapter refresh with the current filter
	void initAdapterRefresh() {
		mAllItems = new ArrayList<TravelItem>();
		try {
			
			mAllItems = loadAllWithLocationRefresh(getResources());
			
			
		} catch (Exception ex) {
			Log.e(AroundRadiusActivity.class.getName(), "failed to init tlc list adapter", ex);
		}
		
		mListAdapter = (AbstractLocationAwareAdapter) new MenuScreen2Adapter(this, R.layout.menu_screen_2, mAllItems, this, "  ");
		mListAdapter.setCallback(this);
		mListAdapter.setSortByDistance(true);

		mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(this, 0,
				null, mListAdapter);
		mListAdapterAd.setCallback(this);
	}
	
	/**
	 * Returns true only when the "isOffmap" content exists and has at least one item. A read error
	 * is printed and counts as false.
	 */
	private static boolean isOffmap(Context pContext) {
		boolean aIsOffmap = false;
		try {
			TravelContent mTravelContent = TravelContentRepository.readContent(pContext,"isOffmap");
			if (mTravelContent != null && mTravelContent.getTravelItems() != null && mTravelContent.getTravelItems().size()!=0) {	
				aIsOffmap = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aIsOffmap;
	}
	

	//loadAllWithLocation with the current filter
	private List<TravelItem> loadAllWithLocationRefresh(Resources pResources) {
		List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
		try {

			String[] aAroundResources = mAround.getContents();
			for (int i=0;i< aAroundResources.length;i++) {	
				// A content index that is not in selectionMapping has no filter entry and is
				// always loaded. Otherwise its position in the mapping indexes filterSet. Example:
				// mapping [0,2] with filterSet [true,false] loads contents 0 and 1 and skips 2.
				if (selectionMapping.indexOf(i) == -1 || filterSet[selectionMapping.indexOf(i)]) { // Filter 
				String aAroundResource = aAroundResources[i];
				// Each entry has the form name%icon.ext. For example "abc%def.png" gives resource
				// "abc" and icon "def". An entry without "%" throws, which ends the loop; the
				// items gathered so far are still returned.
				String aResourceName = aAroundResources[i].substring(0,aAroundResource.indexOf("%"));
				String aIconName = aAroundResources[i].substring(aAroundResource.indexOf("%")+1,aAroundResource.lastIndexOf("."));
				int aResourceId = SearchItems.getResourceIdentifier(pResources,aResourceName, getPackageName());
				// An identifier of 0 means no such resource exists in this package, so the entry
				// is skipped.
				if (aResourceId != 0)  {
					
					TravelContent aTravelContent = TravelContentRepository.readContent(getApplicationContext(),aResourceName.toLowerCase()+".tlc",aIconName);
					
					if (aTravelContent.getTravelItems() != null) {
						List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
						for (TravelItem aTravelItem : aTravelItems) {
							if (aTravelItem.isAround()) {
								// Records which content the item came from. Only items whose
								// isAround() is true are kept.
								aTravelItem.setFromForPinn(aResourceName);
								aLocationAwareItems.add(aTravelItem);	
							}
						}
						
					}
				}
				}
			}
			
			

			
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}
		return aLocationAwareItems;
	}


	
	void initLocation() {
		LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The adapter receives the location manager here, after the items are loaded, so distances
		// and sort order are known before trimming.
		mListAdapter.init(aLocationManager);
		
		if (showNotAll) {
			// Drops items from the end until at most toShow are left. For example 80 items with
			// toShow 50 lose the 30 last ones.
			while (mListAdapter.getCount()>toShow) {
				mListAdapter.remove(mListAdapter.getItem(mListAdapter.getCount()-1));
			}			
			
			//dialog radius
			if (mManuellRadiusPosition!= 0) {
				int radiusInMetre = getResources().getIntArray(R.array.dialog_radius_array_value)[mManuellRadiusPosition];
				//remove the farthest items outside the radius
				while (mListAdapter.getCount()>0 && mListAdapter.getItem(mListAdapter.getCount()-1).getDistanceInMetre()> radiusInMetre) {
					Log.d("Radius","Radius remove "+mListAdapter.getItem(mListAdapter.getCount()-1).getHeadline() +" " +  radiusInMetre + "<" +mListAdapter.getItem(mListAdapter.getCount()-1).getDistanceInMetre());
					mListAdapter.remove(mListAdapter.getItem(mListAdapter.getCount()-1));
				}
			}
		}
	}

	void initList() {
		ListView aListView = getListView();
		// The ad wrapper always exists after initAdapter, so the plain adapter is only a fallback.
		if (mListAdapterAd != null) {
			aListView.setAdapter(mListAdapterAd);
		} else {
			aListView.setAdapter(mListAdapter);
		}
		aListView.setOnItemClickListener(this);
		aListView.setFastScrollEnabled(true);
		
		// Updates the footer map with the adapter that was just built.
		initMapForFooter();
		// When no items remain, the progress spinner is hidden and the text explains why. If a
		// radius is set, it reports that nothing lies within it; otherwise it shows the general
		// empty message.
		if (mListAdapter.getCount()==0) {
			ProgressBar aProgressBar = (ProgressBar) findViewById(android.R.id.progress);
			aProgressBar.setVisibility(View.GONE);
			TextView aTextView = (TextView) findViewById(R.id.progresstext);
			aTextView.setPadding(10, 10, 10, 10); 
			aTextView.setBackgroundResource(R.drawable.view_item_bg);
			if (mManuellRadiusPosition!= 0) {
				aTextView.setText(R.string.dialog_filter_radius_none);
			}
			else {
				aTextView.setText(R.string.watchlist_none);
			}
		} else {
			View aView = findViewById(android.R.id.empty);
			aView.setVisibility(View.GONE);
		}
		
        // The first item is the nearest one. A distance of exactly 0 for it leads to the location
        // error toast.
        if (mListAdapter.getCount() != 0 && mListAdapter.getItem(0) != null) {
            TravelItem ti = mListAdapter.getItem(0);
            Log.d("Arounds","DistanceInMetre " + ti.getDistanceInMetre());
            if (ti.getDistanceInMetre() == 0) {
                Toast.makeText(this, getString(R.string.error_location_occurred), Toast.LENGTH_SHORT).show();
            }
        }
	}

	public void onItemClick(AdapterView<?> parent, View view, int pPosition,
			long arg3) {
		// The item is read through the parent view, so positions match whichever adapter, plain or
		// ad wrapper, is attached.
		TravelItem aTravelItem = (TravelItem) parent.getItemAtPosition(pPosition);
		Intent aIntent = null;
		try {			
			aIntent = DisplayController.handle(this, aTravelItem);	
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// aIntent is null if DisplayController.handle threw; nothing is started then.
		if (aIntent == null) {
			return;
		}
		// The item's category goes along as the title of the screen that opens.
		aIntent.putExtra("tlc.title",aTravelItem.getCat());
		try {	
			startActivity(aIntent);
		}
		//retry with own package, then with package ttg
        catch (Exception e) {
                try {
                        // Retry with the same simple class name placed under this app's own
                        // package.
                        String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                        aIntent.setClassName(this.getPackageName(), this.getPackageName()+ classNameforIntent);
                        startActivity(aIntent);
                }
                catch (Exception e1) {
                        try {
                                String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                                // Character 46 is '.'. For a package "a.b.guide" the package
                                // prefix "a.b." is kept and "ttg" is put in place of the last
                                // segment, giving "a.b.ttg" plus the class name.
                                aIntent.setClassName(this.getPackageName(), this.getPackageName().substring(0,this.getPackageName().lastIndexOf(46)+1)+"ttg"+ classNameforIntent);
                                startActivity(aIntent);
                        } catch (Exception e3) {
                                Log.e(getClass().getName(), "failed", e3);
                        }
                }
        }
	}

	private List<TravelItem> loadAllWithLocation(Resources pResources) {
		List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
		try {
			
			// Filter data is created fresh here, on the first load only. If anything throws before
			// filterSet is assigned, filterSet stays null and both filter dialogs return without
			// opening.
			filter_names = new Vector<String>();
			//Mapping filter position to real position because not every content has an intro element 
			selectionMapping = new Vector<Integer>();
			
			String[] aAroundResources = mAround.getContents();
			for (int i=0;i< aAroundResources.length;i++) {	
				String aAroundResource = aAroundResources[i];
				String aResourceName = aAroundResources[i].substring(0,aAroundResource.indexOf("%"));
				String aIconName = aAroundResources[i].substring(aAroundResource.indexOf("%")+1,aAroundResource.lastIndexOf("."));		
				int aResourceId = SearchItems.getResourceIdentifier(pResources,aResourceName, getPackageName());
				if (aResourceId != 0)  {
					
					TravelContent aTravelContent = TravelContentRepository.readContent(getApplicationContext(),aResourceName.toLowerCase()+".tlc",aIconName);
					
					// The parsing and loading work the same way as in loadAllWithLocationRefresh,
					// but without the filter check, so every content resource that exists is read.
					if (aTravelContent.getTravelItems() != null) {
						List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
						for (TravelItem aTravelItem : aTravelItems) {
							if (aTravelItem.isAround()) {
								aTravelItem.setFromForPinn(aResourceName);
								aLocationAwareItems.add(aTravelItem);	
							}
						}
						
					}
					
					//add filters
					if (aTravelContent.getIntroItem() != null && (aTravelContent.getIntroItem().getTypes() != null || aTravelContent.getIntroItem().getHeadline() != null ) ) {
						//get Types from every tlc and add to filter names
						if (aTravelContent.getIntroItem().getTypes() != null  && aTravelContent.getIntroItem().getTypes().length > 0 && aTravelContent.getIntroItem().getTypes()[0] != null) {						
							// The first type is preferred as the filter label, and the headline is
							// used only when there are no usable types.
							filter_names.add(aTravelContent.getIntroItem().getTypes()[0]);	
						}
						else if (aTravelContent.getIntroItem().getHeadline() != null) { //if no types add headline
							filter_names.add(aTravelContent.getIntroItem().getHeadline());	
						}
						selectionMapping.add(i);
					}	
					
				}
			}
			//init filter

			filterSet = new boolean[filter_names.size()];
			// Every filter starts switched on, so the first load shows all contents.
			for(int y=0;y<filterSet.length;y++){
				filterSet[y]=true;
			}		

			
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}
		return aLocationAwareItems;
	}
	
	
	
	//Filter
	//init Filter Button in the footer
	private void initFilter(Activity pActivity, View pView) {
		// Shows the footer filter button with the "off" icon and sends its clicks to
		// onClick(View), which opens the filter dialog.
		View aFilterButton = pView.findViewById(R.id.button_filter);
		aFilterButton.setVisibility(View.VISIBLE);
		ImageButton aButton = (ImageButton)pView.findViewById(R.id.button_filter);
		int aIdentifier = getApplicationContext().getResources().getIdentifier("filter_off", "drawable", getPackageName());
		Log.d("Identifier"," "+aIdentifier);
		aButton.setImageDrawable(getApplicationContext().getResources().getDrawable(aIdentifier));
		aButton.setOnClickListener(this);		
	}
	
	/**
	 * Opens the filter dialog from the action bar. The adapter and the row listener both use the
	 * same filterSet array, so each tap changes the live filter at once. The list is reloaded only
	 * when the dialog button is pressed.
	 */
	public void showFilterDialog() {
		if (filter_names == null || filterSet == null) {
			return;
		}
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_filter);
		dialog.setTitle(R.string.filter);
		Button dialogButton = (Button) dialog.findViewById(R.id.dialog_button);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			        dialog.dismiss();
			        initRefresh();
			    }
		});
		
		ListView listView = (ListView) dialog.findViewById(R.id.dialog_listview);
		DialogFilterAdapter aListAdapter = new DialogFilterAdapter(this, R.layout.dialog_filter_entry, filter_names,filterSet);
		listView.setAdapter(aListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			  Log.d("AroundFilterActivity","AroundFilterActivity onItemClick"+position);
			  // Flips the entry in place. If the dialog is closed without its button, the change
			  // stays in filterSet and is applied at the next refresh.
			  filterSet[position]=!filterSet[position];
			 
			}
		});
		

		//Radius
		Spinner spinner = (Spinner) dialog.findViewById(R.id.dialog_radius_options);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		        R.array.dialog_radius_array, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);
		// The listener stores the choice in mManuellRadiusPosition straight away. The previous
		// choice is preselected below.
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		spinner.setSelection(mManuellRadiusPosition);
			
		dialog.show();
	}
	
	/**
	 * Builds the same dialog as showFilterDialog, here opened from the footer filter button.
	 */
	public void onClick(View v) {
		if (filter_names == null || filterSet == null) {
			return;
		}

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_filter);
		dialog.setTitle(R.string.filter);
		Button dialogButton = (Button) dialog.findViewById(R.id.dialog_button);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			        dialog.dismiss();
			        initRefresh();
			    }
		});
		
		ListView listView = (ListView) dialog.findViewById(R.id.dialog_listview);
		DialogFilterAdapter aListAdapter = new DialogFilterAdapter(this, R.layout.dialog_filter_entry, filter_names,filterSet);
		listView.setAdapter(aListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			  Log.d("AroundFilterActivity","AroundFilterActivity onItemClick"+position);
			  filterSet[position]=!filterSet[position];
			 
			}
		});
		

		//Radius
		Spinner spinner = (Spinner) dialog.findViewById(R.id.dialog_radius_options);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		        R.array.dialog_radius_array, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		spinner.setSelection(mManuellRadiusPosition);
			
		dialog.show();
		
	}

	/**
	 * The dialog interfaces are implemented with empty bodies. The filter dialogs use their own
	 * listeners.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	/**
	 * Stops location updates on the current adapter before it is replaced, updates the footer map
	 * and the filter icon, then reloads on a background thread the same way init does.
	 */
	private void initRefresh() {

		if (mListAdapter != null) {

			mListAdapter.disableLocationUpdates();
		}
		initMapForFooter();
		changeFilterIcon(this, footerView);

		Thread thread = new Thread(
				new Runnable() {	
					public void run() {

						initAdapterRefresh();
						
						runOnUiThread(
								new Runnable() {
									public void run() {
										initLocation();
										initList();
										setProgressBarIndeterminateVisibility(false);
									}
							
								});
						
					}
				},
				"Loading and calculate"
				);
		thread.start();

	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	}

	private void changeFilterIcon(Activity pActivity, View pView) {

		
		boolean filter = false;
		// Any switched-off entry counts as an active filter. If all entries are on, or the array
		// is empty, the "off" icon is used.
		for (int i=0;i<filterSet.length; i++) {
			if (filterSet[i] == false) {
				filter=true;
			}
		}
		
		if (filter) {
			View aFilterButton = pView.findViewById(R.id.button_filter);
			aFilterButton.setVisibility(View.VISIBLE);
			ImageButton aButton = (ImageButton)pView.findViewById(R.id.button_filter);
			int aIdentifier = getApplicationContext().getResources().getIdentifier("filter_on", "drawable", getPackageName());
			Log.d("Identifier"," "+aIdentifier);
			aButton.setImageDrawable(getApplicationContext().getResources().getDrawable(aIdentifier));
			// filter_menuItem is set only in onCreateOptionsMenu, so this relies on the options
			// menu having been created.
			filter_menuItem.setIcon(getApplicationContext().getResources().getDrawable(aIdentifier));
		} else {
			View aFilterButton = pView.findViewById(R.id.button_filter);
			aFilterButton.setVisibility(View.VISIBLE);
			ImageButton aButton = (ImageButton)pView.findViewById(R.id.button_filter);
			int aIdentifier = getApplicationContext().getResources().getIdentifier("filter_off", "drawable", getPackageName());
			Log.d("Identifier"," "+aIdentifier);
			aButton.setImageDrawable(getApplicationContext().getResources().getDrawable(aIdentifier));
			filter_menuItem.setIcon(getApplicationContext().getResources().getDrawable(aIdentifier));	
		}	
	}

	
@Override
protected void onDestroy() {
	super.onDestroy();
	
}
			
	//Radius spinner selection
	 
	 private int mManuellRadiusPosition = 0;

    /**
     * Keeps the radius spinner position in the activity. initLocation and initList read it on the
     * next refresh, and the dialogs use it as the initial selection.
     */
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent,
            View view, int pos, long id) {
          // The position is read from the spinner itself, and it is the same index used for the
          // radius metre array.
          mManuellRadiusPosition = parent.getSelectedItemPosition();
        }

        public void onNothingSelected(AdapterView parent) {
          // Do nothing.
        }
    }
	
	

}
