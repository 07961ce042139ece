/*
 * Wires the footer and tab-bar buttons of a guide screen to navigation, and starts the target
 * activity or, on tablets, shows a map fragment. The adapt and init methods look up buttons inside
 * a given root view and attach click listeners, and each listener calls one of the public show
 * methods. Those methods build an Intent with TravelItem extras and pick the online or offline map
 * class from a string resource and a content check. Footer items come from a raw content file and
 * are cached in one static list, which getFooterItem, initAllInTLC and showfromTravelItemContext
 * share. If starting an activity throws, each show method rebuilds the component name under the
 * calling app's package and tries once more.
 */
package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.wellatix.android.guide.AroundRadiusActivity;
import com.wellatix.android.guide.ImpressionOverviewActivity;
import com.wellatix.android.guide.NearMeMapActivity;
import com.wellatix.android.guide.NearMeMapActivityOffline;
import com.wellatix.android.guide.PoiMapActivity;
import com.wellatix.android.guide.PoiMapActivityOffline;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.fragments.AroundRadiusOfflineMapFragment;
import com.wellatix.android.guide.fragments.AroundRadiusOnlineMapFragment;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreenSearchLocationAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;
import java.util.Vector;

/**
 * Holds only static methods and one static cache, so every activity in the process shares the same
 * footer item list.
 */
public class FooterHelper {
	
	/**
	 * Cached TravelItems from the tabbar_menu raw file, filled lazily on the first read that
	 * returns at least one item. Stays null until then, so a failed or empty read is retried on
	 * the next call.
	 */
	private static List<TravelItem> mFooterItems = null;
	
	
	public static void adaptHome(final Activity pActivity, final View pView) {
		initHome(pActivity, pView);
	}
	
	/**
	 * Wires only the home button, the same as adaptHome, and does nothing with the passed
	 * listener.
	 */
	public static void adaptHomeFilter(final Activity pActivity, final View pView, OnClickListener clicklistener) {
		initHome(pActivity, pView);
	}
	
	/**
	 * Expects the layout to contain the around, impression, maps and info buttons. The init
	 * methods this calls do not null-check the view they look up, unlike initHome.
	 */
	public static void adaptAll(final Activity pActivity, final View pView) {
		initAround(pActivity, pView);
		initImpression(pActivity, pView);
		initPoiMap(pActivity, pView);
		initInfo(pActivity, pView);
	}
	
	public static void adaptMap(final Activity pActivity, final View pView) {
		initHome(pActivity, pView);
		initPoiMap(pActivity, pView);
	}
	
	/**
	 * Used for search-result screens: the maps button is shown only when the adapter has items
	 * with coordinates, and a click opens the near-me map with those items.
	 */
	public static void adaptMap(final Activity pActivity, final View pView, final MenuScreenSearchLocationAdapter pSearchResultsAdapter) {
		initHome(pActivity, pView);
		initSearchResultPoiMapList(pActivity, pView, pSearchResultsAdapter);
	}
	
	/**
	 * The maps button depends on the geo items in the display context, and a click opens the POI
	 * map for the context's source item.
	 */
	public static void adaptMap(final Activity pActivity, final View pView, final DisplayContext pDisplayContext) {
		initHome(pActivity, pView);
		initPoiMapList(pActivity, pView, pDisplayContext);
	}
	
	/**
	 * For a detail screen: the maps button is hidden when the given item has no location.
	 */
	public static void adaptMap(final Activity pActivity, final View pView, final TravelItem pTravelItem) {
		initHome(pActivity, pView);
		initPoiMap(pActivity, pView, pTravelItem);
	}
	
	/**
	 * Wires only home; the maps button for this screen is bound separately through initNearMeMap,
	 * which needs the list adapter and filter state.
	 */
	public static void adaptNearMeMap(final Activity pActivity, final View pView) {
		initHome(pActivity, pView);
	}

	/**
	 * Tolerates layouts without a home button by skipping the listener when findViewById returns
	 * null.
	 */
	private static void initHome(final Activity pActivity, final View pView) {
		final View aHome = pView.findViewById(R.id.button_home);
		if (aHome != null) {
			
			final OnClickListener aHomeListener = new OnClickListener() {

				@Override
				public void onClick(View pV) {
					showHome(pActivity);
				}
				
			};
			aHome.setOnClickListener(aHomeListener);
		}
	}
	
	private static void initAround(final Activity pActivity, final View pView) {
		final View aAround = pView.findViewById(R.id.button_around);
		aAround.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View pV) {
				showAround(pActivity);
			}
			
		});
	}
	
	private static void initImpression(final Activity pActivity, final View pView) {
		final View aImpression = pView.findViewById(R.id.button_impression);
		aImpression.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View pV) {
				showImpression(pActivity);
			}
			
		});
	}
	
	/**
	 * Passing null makes the button always visible, and a click falls back to the footer item for
	 * the map screen.
	 */
	private static void initPoiMap(final Activity pActivity, final View pView) {
		initPoiMap(pActivity, pView, null);
	}
	
	/**
	 * Visibility is decided once, when the listener is set. The item is captured by the listener,
	 * so later changes to its location do not re-hide the button.
	 */
	private static void initPoiMap(final Activity pActivity, final View pView, final TravelItem pTravelItem) {
		final View aPoiMap = pView.findViewById(R.id.button_maps);
		if (pTravelItem != null && !pTravelItem.hasLocation()) {
			aPoiMap.setVisibility(View.GONE);
		} else {
			aPoiMap.setVisibility(View.VISIBLE);
		}
		aPoiMap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View pV) {
				showPoiMap(pActivity, pTravelItem);
			}
			
		});
	}
	
	/**
	 * Visible only for a non-null, non-empty geo item list. For example, a context with zero geo
	 * items sets the button to GONE, so it takes no layout space.
	 */
	private static void initPoiMapList(final Activity pActivity, final View pView, final DisplayContext pDisplayContext) {
		final View aPoiMap = pView.findViewById(R.id.button_maps);
		List<TravelItem> aTravelItems = pDisplayContext.getGeoItems();
		if (aTravelItems != null && aTravelItems.size() > 0) {
			aPoiMap.setVisibility(View.VISIBLE);
		} else  {
			aPoiMap.setVisibility(View.GONE);		
		}
		
		aPoiMap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View pV) {
				showPoiMap(pActivity, pDisplayContext);
			}
			
		});
	}
	
	/**
	 * Same visibility rule as initPoiMapList, but reads the geo items from the search adapter at
	 * bind time, while the click handler reads them again when it runs.
	 */
	private static void initSearchResultPoiMapList(final Activity pActivity, final View pView, final MenuScreenSearchLocationAdapter pSearchResultsAdapter) {
		final View aPoiMap = pView.findViewById(R.id.button_maps);
		List<TravelItem> aTravelItems = pSearchResultsAdapter.getGeoTravelItems();
		if (aTravelItems != null && aTravelItems.size() > 0) {
			aPoiMap.setVisibility(View.VISIBLE);
		} else {
			aPoiMap.setVisibility(View.GONE);
		}
		
		aPoiMap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View pV) {
				showPoiMap(pActivity, pSearchResultsAdapter);
			}
			
		});
	}
	
	
	/**
	 * Public so a near-me screen can bind its maps button with the current list, filter flags and
	 * mapping. The arrays and vector are captured by reference, so the click uses whatever they
	 * hold at click time.
	 */
	public static void initNearMeMap(final Activity pActivity, final View pView, final TravelItem pTravelItem,final AbstractLocationAwareAdapter mListAdapter,final boolean all,final boolean[] filterSet,final Vector<Integer> selectMapping) {
		final View aPoiMap = pView.findViewById(R.id.button_maps);
		aPoiMap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View pV) {
				showNearMeMap(pActivity, pTravelItem,mListAdapter,all,filterSet,selectMapping);
			}
			
		});
	}
	
	private static void initInfo(final Activity pActivity, final View pView) {
		final View aInfo = pView.findViewById(R.id.button_wellatix);
		aInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View pV) {
				showWellatixInfo(pActivity);
			}
			
		});
	}
	
	/**
	 * Resolves the start activity class through MenuHelper, so the home target can differ per app
	 * build.
	 */
	public static void showHome(final Activity pActivity) {
		final Intent aIntent = new Intent(pActivity.getApplicationContext(), MenuHelper.getStartActivity(pActivity));
		// CLEAR_TOP brings an existing instance of the start activity to the front and finishes
		// the activities above it in the task, instead of stacking a new home screen.
		aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			pActivity.startActivity(aIntent);
		} catch (Exception e) {
			// Fallback: keeps the simple class name with its leading dot and prefixes the caller's
			// package. For example, component a.b.StartActivity in package c.d becomes
			// c.d.StartActivity, which is then started without a further catch.
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf(".")); 
			aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName()+classNameforIntent);
			pActivity.startActivity(aIntent);
		}
	}

	/**
	 * Passes the footer item whose screentype is menu_screen_nearme. That item may be null if no
	 * footer item matches, and a null extra is still put.
	 */
	public static void showAround(final Activity pActivity) {
		final TravelItem aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_nearme);
		final Intent aIntent = new Intent(pActivity.getApplicationContext(), AroundRadiusActivity.class);
		aIntent.putExtra("tlc.travelitem", aTravelItem);
		try {
			pActivity.startActivity(aIntent);
		} catch (Exception e) {
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf(".")); 
			aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName()+classNameforIntent);
			pActivity.startActivity(aIntent);
		}
	}
	
	/**
	 * Starts the impression overview with no extras, using the same one-retry fallback as the
	 * other show methods.
	 */
	public static void showImpression(final Activity pActivity) {
		final Intent aIntent = new Intent(pActivity.getApplicationContext(), ImpressionOverviewActivity.class);
		try {
			pActivity.startActivity(aIntent);
		} catch (Exception e) {
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf(".")); 
			aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName()+classNameforIntent);
			pActivity.startActivity(aIntent);
		}
	}
	
	/**
	 * Falls back to the footer item for the map screen when no item is given, such as a click from
	 * the plain maps button.
	 */
	public static void showPoiMap(final Activity pActivity, final TravelItem pTravelItem) {
		TravelItem aTravelItem = pTravelItem;
		if (aTravelItem == null) {
			aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_map);
		}
		Intent aIntent = new Intent(pActivity.getApplicationContext(), PoiMapActivity.class);
		// Offline is chosen when map_type is "offline", or when it is "online" and isOffmap finds
		// content. Any other map_type value keeps the online PoiMapActivity.
		if(pActivity.getString(R.string.map_type).equals("offline")||(pActivity.getString(R.string.map_type).equals("online")&&isOffmap(pActivity))){
			aIntent = new Intent(pActivity.getApplicationContext(), PoiMapActivityOffline.class);
		}
		aIntent.putExtra("tlc.travelitem", aTravelItem);
		// Only a launch from StartActivity asks the map screen to show its filter.
		if (pActivity instanceof StartActivity) {
			aIntent.putExtra("show_filter", true);
		}
		try {
			pActivity.startActivity(aIntent);
		} catch (Exception e) {
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf(".")); 
			aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName()+classNameforIntent);
			pActivity.startActivity(aIntent);
		}
	}
	
	/**
	 * Uses the context's source item, or the map footer item when the context has none. No list of
	 * items is passed, only that one item.
	 */
	public static void showPoiMap(final Activity pActivity, final DisplayContext pDisplayContext) {
		TravelItem aTravelItem = pDisplayContext.getmSourceTravelItem();
		if (aTravelItem == null) {
			aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_map);
		}
		Intent aIntent = new Intent(pActivity.getApplicationContext(), PoiMapActivity.class);
		if(pActivity.getString(R.string.map_type).equals("offline")||(pActivity.getString(R.string.map_type).equals("online")&&isOffmap(pActivity))){
			aIntent = new Intent(pActivity.getApplicationContext(), PoiMapActivityOffline.class);
		}
		aIntent.putExtra("tlc.travelitem", aTravelItem);
		
		try {
			pActivity.startActivity(aIntent);
		} catch (Exception e) {
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf(".")); 
			aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName()+classNameforIntent);
			pActivity.startActivity(aIntent);
		}
	}
	/**
	 * Always uses the near-me footer item, because aTravelItem starts as null. The search results
	 * go in as individual extras.
	 */
	public static void showPoiMap(final Activity pActivity, final MenuScreenSearchLocationAdapter pSearchResultsAdapter) {		
		Log.d("showPoiMap","showPoiMap showPoiMap(Activity pActivity, MenuScreenSearchAdapter pSearchResultsAdapter)" );

		TravelItem aTravelItem = null;
		if (aTravelItem == null) {
			aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_nearme);
		}
		Intent aIntent = new Intent(pActivity.getApplicationContext(), NearMeMapActivity.class);
		if(pActivity.getString(R.string.map_type).equals("offline")||(pActivity.getString(R.string.map_type).equals("online")&&isOffmap(pActivity))){
			aIntent = new Intent(pActivity.getApplicationContext(), NearMeMapActivityOffline.class);
		}
		
		Log.d("showPoiMap","showPoiMap " + aTravelItem.getContent());
		aIntent.putExtra("tlc.travelitem", aTravelItem);
		// The count under "Anzahl" matches the number of "List"+i extras that follow, keyed List0,
		// List1 and so on. A receiver can read them back by index up to that count.
		aIntent.putExtra("Anzahl", pSearchResultsAdapter.getGeoTravelItems().size());
		aIntent.putExtra("all", false);		
		int i=0;
		for(TravelItem mtravel:pSearchResultsAdapter.getGeoTravelItems()){
			Log.d("uebergabe","List"+i+":"+mtravel.getHeadline() );
			aIntent.putExtra("List"+i, mtravel);
			i++;
		}
		try {
			pActivity.startActivity(aIntent);
		} catch (Exception e) {
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf(".")); 
			aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName()+classNameforIntent);
			pActivity.startActivity(aIntent);
		}
	}
	/**
	 * Builds a copy of the anchor item with only the contents the filter allows, plus the list
	 * items unless all is true. Then it starts the near-me map activity, online or offline.
	 */
	public static void showNearMeMap(final Activity pActivity, final TravelItem pTravelItem, final AbstractLocationAwareAdapter mListAdapter,final boolean all, final boolean[] filterSet, final Vector<Integer> selectMapping) {
		TravelItem aTravelItem = pTravelItem;
		if (aTravelItem == null) {
			aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_nearme);
		}
		Intent aIntent = new Intent(pActivity.getApplicationContext(), NearMeMapActivity.class);
		if(pActivity.getString(R.string.map_type).equals("offline")||(pActivity.getString(R.string.map_type).equals("online")&&isOffmap(pActivity))){
			aIntent = new Intent(pActivity.getApplicationContext(), NearMeMapActivityOffline.class);
		}
		
		// Works on a clone so the caller's item keeps its full contents list. The filtered array
		// is set only on the copy.
		TravelItem travelItemChangedContent = (TravelItem) aTravelItem.clone();
	    Vector<String> content = new Vector<String>();
	    for (int i = 0; i < aTravelItem.getContents().length; i++) {
	        // A content index is kept when selectMapping does not contain it, or when filterSet is
	        // true at the position where it appears. For example, with three contents,
	        // selectMapping [2,0] and filterSet [false,true], index 0 maps to position 1 and is
	        // kept, index 1 is unmapped and is kept, and index 2 maps to position 0 and is
	        // dropped.
	        if(selectMapping.indexOf(i)==-1||filterSet[selectMapping.indexOf(i)]) {
	           content.add(aTravelItem.getContents()[i]);
	        }
	    }
	    // When nothing survives the filter, toArray fills the one-slot array with a single null,
	    // so the copy gets a length-one array rather than an empty one.
	    travelItemChangedContent.setContents(content.toArray(new String[1]));
		aIntent.putExtra("tlc.travelitem", travelItemChangedContent);
		// "Anzahl" always carries the adapter's size, but the per-item "List" extras are added
		// only when all is false. With all true, the count has no matching entries.
		aIntent.putExtra("Anzahl", mListAdapter.getmTravelItems().size());
		aIntent.putExtra("all", all);
		int i=0;
		if(!all){
			for(TravelItem mtravel:mListAdapter.getmTravelItems()){
				Log.d("uebergabe","List"+i+":"+mtravel.getHeadline() );
				aIntent.putExtra("List"+i, mtravel);
				i++;
			}
		}
		try {
			pActivity.startActivity(aIntent);
		} catch (Exception e) {
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf(".")); 
			aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName()+classNameforIntent);
			pActivity.startActivity(aIntent);
		}
	}
	
	
	/**
	 * Tablet variant of showNearMeMap: the same filtered intent is built, but on tablets it is
	 * handed to a map fragment in the detailview container, along with the clicked item. On phones
	 * the activity is started as before.
	 */
	public static void showNearMeMap(final Activity pActivity, final TravelItem pTravelItem, final AbstractLocationAwareAdapter mListAdapter,final boolean all, final boolean[] filterSet, final Vector<Integer> selectMapping,TravelItem clickedItem) {
		TravelItem aTravelItem = pTravelItem;
		// Records the online or offline decision so the tablet branch can pick the matching
		// fragment class.
		boolean isOffmap=false;
		if (aTravelItem == null) {
			aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_nearme);
		}
		Intent aIntent = new Intent(pActivity.getApplicationContext(), NearMeMapActivity.class);
		
		if(pActivity.getString(R.string.map_type).equals("offline")||(pActivity.getString(R.string.map_type).equals("online")&&isOffmap(pActivity))){
			isOffmap=true;
			aIntent = new Intent(pActivity.getApplicationContext(), NearMeMapActivityOffline.class);
		}
		TravelItem travelItemChangedContent = (TravelItem) aTravelItem.clone();
	    Vector<String> content = new Vector<String>();
	    for (int i = 0; i < aTravelItem.getContents().length; i++) {
	        if(selectMapping.indexOf(i)==-1||filterSet[selectMapping.indexOf(i)]) {
	           content.add(aTravelItem.getContents()[i]);
	        }
	    }
	    travelItemChangedContent.setContents(content.toArray(new String[1]));
		aIntent.putExtra("tlc.travelitem", travelItemChangedContent);
		aIntent.putExtra("Anzahl", mListAdapter.getmTravelItems().size());
		aIntent.putExtra("all", all);
		int i=0;
		if(!all){
			for(TravelItem mtravel:mListAdapter.getmTravelItems()){
				Log.d("uebergabe","List"+i+":"+mtravel.getHeadline() );
				aIntent.putExtra("List"+i, mtravel);
				i++;
			}
		}
		try {
			
		
			// Any exception in the tablet path, including a failed cast of the activity to
			// FragmentActivity, falls into the catch below, which starts the map activity instead.
			if(TabletHelper.isTablet(pActivity.getApplicationContext())){ // tablet: show the map as fragment
				
				if(!isOffmap){ // online

					AroundRadiusOnlineMapFragment frag=AroundRadiusOnlineMapFragment.newInstance(aIntent,clickedItem);
					FragmentActivity factivity=(FragmentActivity)pActivity;
					FragmentTransaction trans=factivity.getSupportFragmentManager().beginTransaction();
					// The online fragment is tagged "map" so it can be found through the fragment
					// manager later. The offline one has no tag.
					trans.replace(R.id.detailview, frag,"map" ).commit();	

				}else{ //offline

					AroundRadiusOfflineMapFragment frag=AroundRadiusOfflineMapFragment.newInstance(aIntent,clickedItem);
					frag.setIntent(aIntent);
					FragmentActivity factivity=(FragmentActivity)pActivity;
					FragmentTransaction trans=factivity.getSupportFragmentManager().beginTransaction();
					// The offline fragment gets the intent both through newInstance and through
					// setIntent before the transaction commits.
					trans.replace(R.id.detailview, frag ).commit();	
				}

			}else{ // phone: start the map activity
				pActivity.startActivity(aIntent);
			}
	
		
		} catch (Exception e) {
			// Fallback on any failure: rebuilds the component under the caller's package and
			// starts it as an activity, even on tablets.
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf(".")); 
			aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName()+classNameforIntent);
			pActivity.startActivity(aIntent);
		}

	}


	/**
	 * Shows the first item of the author raw file in the detail screen, under the info title
	 * string. Nothing happens when the file holds no items, and read errors are only logged.
	 */
	public static void showWellatixInfo(final Activity pActivity) {
		try {
			final TravelContent aTravelContent = TravelContentRepository.readContent(pActivity.getResources(), R.raw.author, null);
			// Guards against a null result or an empty item list before taking index 0.
			if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0) {
				final TravelItem aTravelItem = aTravelContent.getTravelItems().get(0);
				
				final Intent aIntent = new Intent(pActivity.getApplicationContext(), TravelDetailActivity.class);
				aIntent.putExtra("tlc.travelitem", aTravelItem);
				aIntent.putExtra("tlc.title", pActivity.getResources().getString(R.string.m_desc_wellatix));
				try {
					pActivity.startActivity(aIntent);
				} catch (Exception e) {
					String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf(".")); 
					aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName()+classNameforIntent);
					pActivity.startActivity(aIntent);
				}
			}
		} catch (Exception e) {
			Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.author, e);
		}
	}
	
	
	/**
	 * Returns the first cached footer item whose screentype matches, or null when none does. Each
	 * item's screentype string must name a ScreenType constant, or valueOf throws
	 * IllegalArgumentException.
	 */
	private static TravelItem getFooterItem(final Resources pResources, final ScreenType pScreenType) {
		// Loads the cache only once per process. A failed or empty read leaves it null, so the
		// next call reads again.
		if (mFooterItems == null) {
			try {
				final TravelContent aTravelContent = TravelContentRepository.readContent(pResources, R.raw.tabbar_menu, null);
				if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0) {
					mFooterItems = aTravelContent.getTravelItems();
				}
			} catch (Exception e) {
				Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.tabbar_menu, e);
			}
		}
		
		// When the read failed, mFooterItems is still null here and the loop throws a
		// NullPointerException.
		for (final TravelItem aItem : mFooterItems) {
			final ScreenType aScreenType = ScreenType.valueOf(aItem.getScreentype());
			if (pScreenType == aScreenType) {
				return aItem;
			}
		}
		return null;
	}
	
	
	/*
	 * DYNAMIC NAVIGANTION BAR
	 */
	public static void initAllInTLC(final Activity pActivity, final View pView) {
		// Same lazy load as getFooterItem, so whichever runs first fills the shared cache for
		// both.
		if (mFooterItems == null) {
			try {
				final TravelContent aTravelContent = TravelContentRepository.readContent(pActivity.getResources(), R.raw.tabbar_menu, null);
				if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0) {
					mFooterItems = aTravelContent.getTravelItems();
				}
			} catch (Exception e) {
				Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.tabbar_menu, e);
			}
		}
		

		
		// The counter starts at 1 to match button_1 through button_4, and the index passed to the
		// click handler is one lower, matching the item's position in mFooterItems. Items after
		// the fourth advance the counter but hit no case, so they get no button.
		int i=1;
		for (final TravelItem aTravelItem : mFooterItems) {
			switch(i){
			case 1: final ImageButton aButton = (ImageButton)pView.findViewById(R.id.button_1);
				 Log.d("icon"," "+aTravelItem.getImage());
				 // Resolves the drawable by the item's icon name at runtime. An unknown name
				 // yields identifier 0, which getDrawable rejects with a
				 // Resources.NotFoundException.
				 int aIdentifier =pActivity.getApplicationContext().getResources().getIdentifier(aTravelItem.getIcon(), "drawable", pActivity.getPackageName());
				 aButton.setImageDrawable(pActivity.getApplicationContext().getResources().getDrawable(aIdentifier));
				 final OnClickListener aButtonListener = new OnClickListener() {
						@Override
						public void onClick(View pV) {
							// Passes the list position, not the item, so the click reads
							// mFooterItems again when it runs.
							showfromTravelItemContext(pActivity, 0);
						}				 
				 };
				 aButton.setOnClickListener(aButtonListener);
				 break;
			case 2: final ImageButton aButton1 = (ImageButton)pView.findViewById(R.id.button_2);
					int aIdentifier1 =pActivity.getApplicationContext().getResources().getIdentifier(aTravelItem.getIcon(), "drawable", pActivity.getPackageName());
					aButton1.setImageDrawable(pActivity.getApplicationContext().getResources().getDrawable(aIdentifier1));
					final OnClickListener aButtonListener1 = new OnClickListener() {
							@Override
							public void onClick(View pV) {
								showfromTravelItemContext(pActivity, 1);
							}				 
					 };
					aButton1.setOnClickListener(aButtonListener1);
					break;
			case 3: final ImageButton aButton2 = (ImageButton)pView.findViewById(R.id.button_3);
					int aIdentifier2 =pActivity.getApplicationContext().getResources().getIdentifier(aTravelItem.getIcon(), "drawable", pActivity.getPackageName());
					aButton2.setImageDrawable(pActivity.getApplicationContext().getResources().getDrawable(aIdentifier2));
					final OnClickListener aButtonListener2 = new OnClickListener() {
							@Override
							public void onClick(View pV) {
								showfromTravelItemContext(pActivity, 2);
							}				 
					 };
					aButton2.setOnClickListener(aButtonListener2);
					break;
			case 4: final ImageButton aButton3 = (ImageButton)pView.findViewById(R.id.button_4);
					int aIdentifier3 =pActivity.getApplicationContext().getResources().getIdentifier(aTravelItem.getIcon(), "drawable", pActivity.getPackageName());
					aButton3.setImageDrawable(pActivity.getApplicationContext().getResources().getDrawable(aIdentifier3));
					final OnClickListener aButtonListener3 = new OnClickListener() {
							@Override
							public void onClick(View pV) {
								showfromTravelItemContext(pActivity, 3);
							}				 
					 };
					aButton3.setOnClickListener(aButtonListener3);
					break;
			
			
			}
			
			i++;
		}
			
			
			
	}
	/**
	 * Lets DisplayController turn the footer item at position i into an Intent, then tries up to
	 * three class names in turn. An exception from handle or from get(i) is only printed.
	 */
	public static void showfromTravelItemContext(final Activity pActivity, int i) {
		Intent aIntent;
		try {
			aIntent = DisplayController.handle(pActivity.getApplicationContext(), mFooterItems.get(i));
			try {
				pActivity.startActivity(aIntent);
			} catch (Exception e) {
				
				try {
					// Second try: the same simple class name under the caller's package, as in the
					// other fallbacks.
					String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf(".")); 
					aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName()+classNameforIntent);
					pActivity.startActivity(aIntent);
				} catch (Exception r) {
					try{
						String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf(".")); 
					// Third try: replaces the last segment of the caller's package with "ttg". For
					// example, package a.b.guide and component x.y.MapScreen give
					// a.b.ttg.MapScreen. A failure here is only logged.
					aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName().substring(0, pActivity.getPackageName().lastIndexOf('.')+1)+"ttg"+ classNameforIntent);
					pActivity.startActivity(aIntent);
					} catch (Exception q) {
					try {Log.e(pActivity.getClass().getName(),"failed", q);}
					catch (Exception c) {c.printStackTrace();}
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reports true only when a content named "isOffmap" can be read and holds at least one item.
	 * An exception while reading is printed and yields false, which keeps the online map.
	 */
	private static boolean isOffmap(Activity pActivity){
		boolean res=false;
		try {
			TravelContent mTravelContent = TravelContentRepository.readContent(pActivity, "isOffmap");
			// A null item list is checked before size, so a content without items still counts as
			// not offline.
			if (mTravelContent != null && mTravelContent.getTravelItems() != null 
					&& mTravelContent.getTravelItems().size() != 0) {
				res=true;
			}else{
				res=false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return res;
	}
}
