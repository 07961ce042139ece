/*
 * Shows a list of nearby travel items gathered from the content sources named by the travel item
 * passed in the intent. The list is sorted by distance, cut to a configured maximum, and
 * optionally cut to a radius picked in a filter dialog. onActivityCreated calls init, which
 * inflates the footer and its filter button and then posts the loading work to the UI thread:
 * initAdapter builds the items and the filter state, initLocation trims them, and initList
 * attaches them. The filter dialog flips entries in filterSet and stores the radius choice; its
 * confirm button calls initRefresh, which rebuilds the list and skips sources whose flag is off. A
 * row click shows the item on the map pane, opens a detail fragment, or starts an activity.
 */
package com.wellatix.android.guide.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.wellatix.android.guide.AroundRadiusActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.TabletHelper;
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
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Acts as the click listener for list rows and for the footer filter button; the image callback
 * and dialog-button callback methods have empty bodies.
 */
public class AroundRadiusList_Fragment extends ListFragment implements ImageReceivedCallback, AdapterView.OnItemClickListener, View.OnClickListener, DialogInterface.OnClickListener {

	/**
	 * Replaced on every load; the row adapter is built over this list.
	 */
	private List<TravelItem> mAllItems;
	/**
	 * Read from the "tlc.travelitem" intent extra; each entry of its getContents() names one
	 * content source, in the form name%icon.ext.
	 */
	private TravelItem mAround; 
	/**
	 * Holds the located items in distance order; initLocation trims it from the end, and
	 * FooterHelper receives it for the map.
	 */
	private AbstractLocationAwareAdapter mListAdapter;
	/**
	 * Wrapper around mListAdapter that the ListView displays; counts and trimming always go
	 * through mListAdapter instead.
	 */
	private AbstractLocationAwareAdapter mListAdapterAd; //Easy Ad Adapter
	private View footerView;
	
	/**
	 * filter_names, filterSet and selectionMapping run in parallel by filter index. Example:
	 * contents [a, b, c] where only a and c have intro items gives selectionMapping [0, 2], two
	 * names and two flags.
	 */
	private Vector<String> filter_names;
	private boolean[] filterSet;
	private Vector<Integer> selectionMapping;
	
	/**
	 * Row limit parsed from a string resource; it is applied only while showNotAll is true.
	 */
	public int toShow;
	/**
	 * Set to false when the limit cannot be parsed, which turns off both the row cap and the
	 * radius trim; FooterHelper is given its negation.
	 */
	public boolean showNotAll = true;
	
	private String mTitle = null;
	private boolean singleSelect = false;
	/**
	 * Spinner index into the radius arrays; 0 means no radius trim. It persists across dialog
	 * openings.
	 */
	private int mManuellRadiusPosition = 0;
	private final static int MENU_SEARCH = 1;
	private final static int MENU_LOCATION_CONFIG = 2;
	
	/**
	 * Stores the spinner choice at once, but it only takes effect at the next initLocation, which
	 * runs after the dialog button is pressed.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

	    @Override
	    public void onItemSelected(AdapterView<?> parent,
	        View view, int pos, long id) {
	    	mManuellRadiusPosition = parent.getSelectedItemPosition();
	    }

	    @Override
	    public void onNothingSelected(AdapterView parent) {
	      // Do nothing.
	    }
	}
	
	public static AroundRadiusList_Fragment newInstance() {
		return new AroundRadiusList_Fragment();
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		if (getString(R.string.hide_title).equals("yes")) {
			getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		Log.d("PoiMapActivityOffline", "Offmap activity onCreate");
		// Every later load reads the contents of this item, so the extra must be present when the
		// fragment is created.
		mAround = (TravelItem) this.getActivity().getIntent().getExtras().get("tlc.travelitem");
		this.getActivity().setTitle(R.string.m_desc_around);
		// Captured after setTitle so that onResume can put the same title back.
		mTitle = this.getActivity().getTitle().toString();
		
		// Try to load the maximum number of items to show
        try {
                String showNr = getString(R.string.max_show_Around);

                // Example: "25" gives toShow 25. A missing resource or non-numeric text falls into
                // the catch, which leaves toShow at 0 and removes the cap.
                toShow = Integer.parseInt(showNr);
        } catch (Exception e) {
                showNotAll = false;
        }

        Log.d("AroundActivity", "NearMe AroundActivity toShow " + toShow);
        //Google Analytics
		Tracker t = ((TTG_App) getActivity().getApplication()).getTracker(getActivity());
		t.setScreenName(mTitle);
		// Sends a screen view with the device id and the language as custom dimensions 1 and 2.
		t.send(new HitBuilders.AppViewBuilder().setCustomDimension(1, TTG_App.getDID(getActivity())).setCustomDimension(2, TTG_App.getLanguage()).build());
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// The null check covers a pause that happens before the posted loading work has built the
		// adapter; the disable call runs after onPause returns.
		if (mListAdapter != null) {
			new Handler().post(new Runnable() {
				
				public void run() {
					mListAdapter.disableLocationUpdates();
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		Log.d("PoiMapActivityOffline", "Offmap activity onResume");
		super.onResume();
		if (mListAdapter != null) {
			this.getActivity().setTitle(mTitle);
			new Handler().post(new Runnable() {
				
				public void run() {
					mListAdapter.enableLocationUpdates();
				}
			});
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// ListFragment needs a ListView with the id android.R.id.list in this layout. The code
		// also looks up footer_stub, progress and progresstext through the activity.
		return inflater.inflate(R.layout.main, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs here rather than in onCreateView because initFooter and initList look up views
		// through the activity.
		init();
	}
	
	
	void init() {		
		this.getActivity().setProgressBarIndeterminateVisibility(true);
		initFooter();
		
		// The thread only posts back to the UI thread, so loading, sorting and trimming all run on
		// the main thread after init returns. The order matters: the adapter must exist before
		// initLocation uses it, and trimming must finish before the list and the map read it.
		Thread thread = new Thread(new Runnable() {
			
			public void run() {
				getActivity().runOnUiThread(new Runnable() {

					
					public void run() {
						initAdapter();
						initLocation();
						initList();
						initMapForFooter();
						FooterHelper.showNearMeMap(getActivity(), mAround, mListAdapter, !showNotAll, filterSet, selectionMapping, null);
						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
		
		// This runs before the posted loading work. It works because the list view exists once
		// onCreateView has returned.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	void initMapForFooter() {
		// Hands the map the current adapter and filter state; both init and initList call this, so
		// it runs more than once per load.
		FooterHelper.initNearMeMap(getActivity(), footerView, mAround, mListAdapter, !showNotAll, filterSet, selectionMapping);
	}
	
	void initFooter() {
		ViewStub aViewStub = (ViewStub) this.getActivity().findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_near_me);
		// ViewStub.inflate replaces the stub in the hierarchy, so a second lookup of footer_stub
		// finds nothing; initFooter must run only once per view.
		View aView = aViewStub.inflate();
		
		initFilter(this.getActivity(), aView);
		
		this.footerView = aView;
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(R.string.m_desc_around);
		
		FooterHelper.adaptNearMeMap(getActivity(), aView);
		
		//Hide Footer
		footerView.setVisibility(View.GONE);
	}

	/**
	 * If loading throws, the empty list assigned first stays, so the adapter never receives null.
	 * This call also builds filter_names, selectionMapping and filterSet, which the dialog and
	 * refresh depend on.
	 */
	void initAdapter() {
		mAllItems = new ArrayList<TravelItem>();
		try {
			mAllItems = loadAllWithLocation(getResources());
		} catch (Exception ex) {
			Log.e(AroundRadiusActivity.class.getName(), "failed to init tlc list adapter", ex);
		}
		mListAdapter = new MenuScreen2Adapter(getActivity(), R.layout.menu_screen_2, mAllItems, this, "  ");
	    // Sorting is set before initLocation, whose trim loops remove items from the end of the
	    // list.
	    mListAdapter.setSortByDistance(true);
	    
	    mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(getActivity(), R.layout.menu_screen_2, null, mListAdapter);
	    // Here the callback goes to the inner adapter; the refresh path sets it on the wrapper
	    // instead.
	    mListAdapter.setCallback(getActivity());
	}
	
	/**
	 * This is called on the UI thread in initRefresh. It rebuilds the items using the current
	 * filterSet but keeps filter_names and selectionMapping unchanged.
	 */
	void initAdapterRefresh() {
		mAllItems = new ArrayList<TravelItem>();
		try {
			mAllItems = loadAllWithLocationRefresh(getResources());
		} catch (Exception ex) {
			Log.e(AroundRadiusActivity.class.getName(), "failed to init tlc list adapter", ex);
		}
		mListAdapter = new MenuScreen2Adapter(getActivity(), R.layout.menu_screen_2, mAllItems, this, "  ");
		mListAdapterAd = new AdAdapterForAbstractLocationAwareAdapter(getActivity(), R.layout.menu_screen_2, mAllItems, mListAdapter);
	    mListAdapterAd.setCallback(getActivity());
	    mListAdapter.setSortByDistance(true);
	}
	
	
	/**
	 * Returns true only when the "isOffmap" content loads and holds at least one item; any
	 * exception yields false.
	 */
	private static boolean isOffmap(Context pContext) {
		TravelContent mTravelContent;
		boolean found = false;
		
		try {
			mTravelContent = TravelContentRepository.readContent(pContext, "isOffmap");
			if (mTravelContent != null && mTravelContent.getTravelItems() != null && mTravelContent.getTravelItems().size() != 0) {
				found = true;
			}
		} catch (Exception e) {e.printStackTrace(); }
	
		return found;
	}
	
	/**
	 * Parses sources the same way as loadAllWithLocation but leaves filter_names, selectionMapping
	 * and filterSet unchanged, so it requires that loadAllWithLocation has already run.
	 */
	private List<TravelItem> loadAllWithLocationRefresh(Resources pResources) {
		List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
		
		try {
		    String[] aAroundResources = mAround.getContents();
		    
			for (int i = 0; i < aAroundResources.length; i++) {
				
				// A source with no filter entry is always loaded; otherwise its flag decides.
				// Example: with selectionMapping [0, 2] and filterSet [true, false], i=0 loads,
				// i=1 loads (no entry), and i=2 is skipped.
				if (selectionMapping.indexOf(i) == -1 || filterSet[selectionMapping.indexOf(i)] == true) {
				
					String aAroundResource = aAroundResources[i];
					String aResourceName = aAroundResources[i].substring(0, aAroundResource.indexOf("%"));
					// Example: "hotels%hotel_icon.png" gives the name "hotels" and the icon
					// "hotel_icon". An entry without "%" makes substring throw, and the outer
					// catch then returns only the items collected so far.
					String aIconName = aAroundResources[i].substring(aAroundResource.indexOf("%") + 1, aAroundResource.lastIndexOf("."));
					int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getActivity().getPackageName());
					// An id of 0 means no resource has that name, so the source is skipped.
					if (aResourceId != 0) {
						TravelContent aTravelContent = TravelContentRepository.readContent(getActivity().getApplicationContext(), aResourceName.toLowerCase() + ".tlc", aIconName);
						if (aTravelContent.getTravelItems() != null) {
							List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
							for (Iterator iterator = aTravelItems.iterator(); iterator.hasNext();) {
								TravelItem aTravelItem = (TravelItem) iterator.next();
								// Only items flagged isAround are kept, and each is tagged with
								// the name of its source.
								if (aTravelItem.isAround()) {
									aTravelItem.setFromForPinn(aResourceName);
									aLocationAwareItems.add(aTravelItem);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex) {
			Log.e(this.getClass().getName(), "failed to load around resources", ex);
		}


		return aLocationAwareItems;
	}
	
	void initLocation() {
		LocationManager aLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// Hands the location manager to the adapter before any trimming. The trims below read
		// getDistanceInMetre.
		mListAdapter.init(aLocationManager);

		if(showNotAll == true) {
    		// Removes rows from the end until the count fits. Example: 40 items with toShow 25
    		// removes 15.
    		while (mListAdapter.getCount() > toShow) {
    			mListAdapter.remove(mListAdapter.getItem(mListAdapter.getCount()-1));
    		}
			if (mManuellRadiusPosition != 0) {
				// Indexes the value array with the spinner position, so dialog_radius_array and
				// dialog_radius_array_value must list their entries in the same order.
				int rad = this.getResources().getIntArray(R.array.dialog_radius_array_value)[mManuellRadiusPosition];
				// Stops at the first tail item within range, so it relies on ascending distance
				// order. Example: rad 1000 with tail distances 800, 1200, 1500 removes two items.
				while (mListAdapter.getCount() > 0 && mListAdapter.getItem(mListAdapter.getCount()-1).getDistanceInMetre() > rad) {
					Log.d("Radius", "Radius remove " + mListAdapter.getItem(mListAdapter.getCount()-1).getHeadline());
					mListAdapter.remove(mListAdapter.getItem(mListAdapter.getCount()-1));
				} 
			}
		}
	}
	
	void initList() {
		ListView aListView = getListView();
		// The wrapper is what gets displayed, so row positions in click events refer to the
		// wrapper's rows.
		aListView.setAdapter(mListAdapterAd);
		aListView.setOnItemClickListener(this);
		aListView.setFastScrollEnabled(true);
		initMapForFooter();
		
		//No Items exist display text instead "Please wait"
		if(mListAdapter.getCount() == 0) {
			ProgressBar t = (ProgressBar) getActivity().findViewById(android.R.id.progress);
			t.setVisibility(View.GONE);
			
			TextView aTextView = (TextView) getActivity().findViewById(R.id.progresstext);
			aTextView.setPadding(10, 10, 10, 10);
			aTextView.setBackgroundResource(R.drawable.view_item_bg);
			// The radius message shows when a radius was chosen; otherwise a general empty-list
			// message shows.
			if (mManuellRadiusPosition != 0) {
				aTextView.setText(R.string.dialog_filter_radius_none);
			} else {
				aTextView.setText(R.string.watchlist_none);
			}	
		}
		// GPS Problem; 0 == Default Dist, which indicates a Error
		if(mListAdapter.getCount() != 0 && mListAdapter.getItem(0)!= null) {
			TravelItem ti = mListAdapter.getItem(0);
			
			Log.d("Arounds", "DistanceInMetre " + ti.getDistanceInMetre());
			// Shows a short warning only for the nearest item; the rows are still shown.
			if(ti.getDistanceInMetre() == 0) { 
				Toast.makeText(this.getActivity(), getString(R.string.error_location_occurred), Toast.LENGTH_SHORT).show(); 
			}
		}
	}
	
	/**
	 * The row comes from the wrapper adapter and is cast to TravelItem. DisplayController picks
	 * the intent, and the item's category is added as "tlc.title".
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		TravelItem aTravelItem = (TravelItem) parent.getItemAtPosition(position);
		Intent aIntent = null;
		
		try {
			aIntent = DisplayController.handle(getActivity(), aTravelItem);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		aIntent.putExtra("tlc.title", aTravelItem.getCat());
		
		// Detail targets stay inside this screen. An item with a location goes to the map pane
		// while isMapView is true; otherwise the detail fragment replaces the detailview pane.
		if (aIntent.getComponent().getClassName().equals(TravelDetailActivity.class.getName())) {
			if (isMapView && aTravelItem.hasLocation()) {
				// The online and offline modes use different map fragment classes in the same
				// detailview pane.
				if (!TabletHelper.isOffline(getActivity().getApplicationContext())) {//online version
					try {
						AroundRadiusOnlineMapFragment map = (AroundRadiusOnlineMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);
						map.showPoint(aTravelItem);
					} catch (Exception e) {
						// If the pane does not hold an online map fragment yet, the near-me map is
						// shown first and the lookup is tried again.
						FooterHelper.showNearMeMap(getActivity(), mAround, mListAdapter, !showNotAll, filterSet, selectionMapping, null);
						AroundRadiusOnlineMapFragment map = (AroundRadiusOnlineMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);
						map.showPoint(aTravelItem);
					}

				} else { //offline version
					try {
						AroundRadiusOfflineMapFragment mapFragment = (AroundRadiusOfflineMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);
						mapFragment.showPoint(aTravelItem);	
					}catch (Exception e) {
						// In offline mode the fallback passes the item itself to showNearMeMap
						// instead of calling showPoint afterwards.
						FooterHelper.showNearMeMap(getActivity(),  mAround,  mListAdapter,  !showNotAll,  filterSet,  selectionMapping, aTravelItem);
					}
				}
			} else {
				TravelMenuDetailFragment detailFrag;   
				detailFrag = TravelMenuDetailFragment.newInstance(aIntent, null, true);
		        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, detailFrag).commit();
			}
		} else {
			try {
				startActivity(aIntent);
			} catch (Exception e) {
				try {
					// substring from lastIndexOf(".") keeps the leading dot. Example: target
					// p.q.Foo in app package a.b.app is retried as a.b.app.Foo, then as
					// a.b.ttg.Foo.
					String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));				
					aIntent.setClassName(getActivity().getPackageName(), (getActivity().getPackageName() + classNameforIntent));					
					startActivity(aIntent);
				} catch (Exception e1) {
					try {
						String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
						// The second fallback swaps the last segment of the app package for "ttg";
						// if that start also fails, the error is only logged.
						aIntent.setClassName(getActivity().getPackageName(), (getActivity().getPackageName().substring(0,getActivity().getPackageName().lastIndexOf('.') + 1) + "ttg" + classNameforIntent));
						startActivity(aIntent);
					} catch (Exception e3) {
						Log.e(this.getClass().getName(), "failed", e3);
					}
				}
			} 
		}
	}
	
	/**
	 * Builds a fresh filter_names and selectionMapping on every call. A source gets a filter entry
	 * only when its content has an intro item with types or a headline.
	 */
	private List<TravelItem> loadAllWithLocation(Resources pResources) {
		List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
		
		try {
			filter_names = new Vector<String>();
			selectionMapping = new Vector<Integer>();
		    String[] aAroundResources = mAround.getContents();
			for (int i = 0; i < aAroundResources.length; i++) {
				String aAroundResource = aAroundResources[i];
				String aResourceName = aAroundResources[i].substring(0, aAroundResource.indexOf("%"));
				String aIconName = aAroundResources[i].substring(aAroundResource.indexOf("%") + 1, aAroundResource.lastIndexOf("."));
				int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getActivity().getPackageName());
				if (aResourceId != 0) {
					TravelContent aTravelContent = TravelContentRepository.readContent(getActivity().getApplicationContext(), aResourceName.toLowerCase() + ".tlc", aIconName);
					if (aTravelContent.getTravelItems() != null) {
						List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
						for (Iterator iterator = aTravelItems.iterator(); iterator.hasNext();) {
							TravelItem aTravelItem = (TravelItem) iterator.next();
							if (aTravelItem.isAround()) {
								aTravelItem.setFromForPinn(aResourceName);
								aLocationAwareItems.add(aTravelItem);
							}
						}
					}
					// Filter name comes from the intro item's first type, else its headline
					if (aTravelContent.getIntroItem() !=null && (aTravelContent.getIntroItem().getTypes() != null || aTravelContent.getIntroItem().getHeadline() != null)) {
						if(aTravelContent.getIntroItem().getTypes() != null && aTravelContent.getIntroItem().getTypes().length > 0 && aTravelContent.getIntroItem().getTypes()[0] != null) {
							filter_names.add(aTravelContent.getIntroItem().getTypes()[0]);
						} else if (aTravelContent.getIntroItem().getHeadline() != null) {
							filter_names.add(aTravelContent.getIntroItem().getHeadline());
						}
						// Records the position of the source in getContents(), so that filter
						// index k later maps back to source selectionMapping.get(k).
						selectionMapping.add(i);
					}
				}
			}
		}
		catch (Exception ex) {
			Log.e(this.getClass().getName(), "failed to load around resources", ex);
		}
		// All filters start selected. If an exception happens earlier, filterSet covers the entries gathered so far.
		filterSet = new boolean[filter_names.size()];
		for(int y = 0; y < filterSet.length; y++) {
			filterSet[y] = true;
		}
		
		return aLocationAwareItems;
	}

	/**
	 * getIdentifier returns 0 when no drawable is named "filter_off"; the button is made visible
	 * before its icon and listener are set.
	 */
	private void initFilter(Activity pActivity, View pView) {
		pView.findViewById(R.id.button_filter).setVisibility(View.VISIBLE);
		
		ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);
		int aIdentifier = this.getActivity().getApplicationContext().getResources().getIdentifier("filter_off", "drawable", this.getActivity().getPackageName());
		Log.d("Identifier", " " + aIdentifier);
		aButton.setImageDrawable(this.getActivity().getApplicationContext().getResources().getDrawable(aIdentifier));
		aButton.setOnClickListener(this);
	}

	
	/**
	 * Row taps change filterSet at once, while the list is only rebuilt when the dialog button is
	 * pressed. Flags toggled without pressing the button stay toggled for the next refresh.
	 */
	public void onClick(View v) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.dialog_filter);
		dialog.setTitle(R.string.filter);
		
		Button dialogButton = (Button) dialog.findViewById(R.id.dialog_button);
		dialogButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				dialog.dismiss();
				initRefresh();
			}
		});
		ListView listView = (ListView) dialog.findViewById(R.id.dialog_listview);
		DialogFilterAdapter aListAdapter = new DialogFilterAdapter(getActivity(), R.layout.dialog_filter_entry, filter_names, filterSet);
		listView.setAdapter(aListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Log.d("AroundFilterActivity", "AroundFilterActivity onItemClick"+arg2);
                // The row position is used directly as the filter index into filterSet.
                filterSet[arg2] = !filterSet[arg2];
            }
        });
		Spinner spinner = (Spinner)dialog.findViewById(R.id.dialog_radius_options);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.dialog_radius_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		// Opens at the last chosen radius, so the choice carries over between dialogs.
		spinner.setSelection(mManuellRadiusPosition);
		
		dialog.show();
		}
	
	/**
	 * Location updates stop on the old adapter before it is replaced, because the refresh builds a
	 * new adapter object.
	 */
	private void initRefresh() {
		if (mListAdapter != null) {
			mListAdapter.disableLocationUpdates();
		}
		initMapForFooter();
		
		Thread thread = new Thread(new Runnable() {
			
			public void run() {
				// The work is handed back to the UI thread, so the adapter fields are replaced and
				// used there.
				getActivity().runOnUiThread(new Runnable() {
					
					public void run() {
						// Same order as in init, but filterSet is kept, and changeFilterIcon runs
						// last so that the icon reflects the flags just applied.
						initAdapterRefresh();
						initLocation();
						initList();
						initMapForFooter();
						FooterHelper.showNearMeMap(getActivity(), mAround, mListAdapter, !showNotAll, filterSet, selectionMapping, null);
						getActivity().setProgressBarIndeterminateVisibility(false);
						changeFilterIcon();
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
		
	}
	
	/**
	 * filter becomes true when any flag is off; the icon change goes to whichever map fragment
	 * type matches the offline mode.
	 */
	void changeFilterIcon() {

		boolean filter = false;
		for(int i=0; i < filterSet.length; i++) {
			if (filterSet[i] == false) {
				filter = true;
			}
		}

		if (filter) {
			if (TabletHelper.isOffline(getActivity())) {
				AroundRadiusOfflineMapFragment frag = (AroundRadiusOfflineMapFragment) 
						getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);	
				// The null check covers a detailview pane with no fragment in it.
				if(frag != null)
					frag.changeActionBarFilterIconON();
				}
			else  {
				AroundRadiusOnlineMapFragment frag = (AroundRadiusOnlineMapFragment) 
						getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);
					if(frag != null)
						frag.changeActionBarFilterIconON();
				}
		} else {
			if (TabletHelper.isOffline(getActivity()))  {
				AroundRadiusOfflineMapFragment frag = (AroundRadiusOfflineMapFragment) 
						getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);
				if(frag != null)
					frag.changeActionBarFilterIconOFF();
			}
			else  {
				AroundRadiusOnlineMapFragment frag = (AroundRadiusOnlineMapFragment) 
						getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);
					if(frag != null)
						frag.changeActionBarFilterIconOFF();
			}
		} 
	}
	
	/**
	 * Both callbacks are required by ImageReceivedCallback; their bodies are empty.
	 */
	public void onImageReceived(ImageDisplayer pImageDisplayer) { }
	public void onConnectionError(Exception pEx) { }
	
	public void clearListSelections() {
		// Clears the single-choice highlight that init enables.
		getListView().clearChoices();
		getListView().clearFocus();
	}
	
	/**
	 * Builds the same dialog as the filter button, with the same toggle, radius and confirm
	 * behaviour.
	 */
	public void showFilterDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.dialog_filter);
		dialog.setTitle(R.string.filter);
		
		Button dialogButton = (Button) dialog.findViewById(R.id.dialog_button);
		dialogButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				dialog.dismiss();
				initRefresh();
			}
		});
		ListView listView = (ListView) dialog.findViewById(R.id.dialog_listview);
		DialogFilterAdapter aListAdapter = new DialogFilterAdapter(getActivity(), R.layout.dialog_filter_entry, filter_names, filterSet);
		listView.setAdapter(aListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Log.d("AroundFilterActivity", "AroundFilterActivity onItemClick"+arg2);
                filterSet[arg2] = !filterSet[arg2];
            }
        });
		Spinner spinner = (Spinner)dialog.findViewById(R.id.dialog_radius_options);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.dialog_radius_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		spinner.setSelection(mManuellRadiusPosition);
		
		dialog.show();
	}

	
	public void onClick(DialogInterface arg0, int arg1) {
		
	}
	
	/**
	 * Starts true and is set true again in showMap; while it is true, onItemClick sends located
	 * detail items to the map pane.
	 */
	boolean isMapView = true;
	
	public void showMap(TravelItem mTravelItem) {
		// Passes the item so that the map can open with that point in view.
		FooterHelper.showNearMeMap(getActivity(), mAround, mListAdapter, !showNotAll, filterSet, selectionMapping, mTravelItem);
		isMapView = true;
	}
	
	
}
