/*
 * Keeps a process-wide singleton index that maps lower-cased headline prefixes to lists of travel
 * items for search suggestions. Loading runs on a background thread. ensureLoaded reads the main
 * menu content and takes the codes of its first menu_screen_search item. It then reads each named
 * .tlc content into the index. ensureLoadedOtherTravelguides does the same for a fixed list, but
 * swaps headline and category first. getLeadingMatches and getSelection look up at most the first
 * six characters of a query. Once a load completes, mLoaded makes further ensure calls do nothing
 * until setmLoaded resets it.
 */
package com.wellatix.android.guide.provider;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Prefix index of travel items for search suggestions.
 */
public class SearchItems {

	public static boolean hasToBeUpdated = false;

	private static final SearchItems
		_INSTANCE = new SearchItems();

	/**
	 * Keys are prefixes of 2 to 7 characters; values are CopyOnWriteArrayList so readers can
	 * iterate while a load is still adding items.
	 */
	private Map<String, List<TravelItem>>
		mTravelItemMap = new ConcurrentHashMap<String, List<TravelItem>>();

	boolean mLoaded = false;

	public static SearchItems getInstance() {
		return _INSTANCE;
	}

	private SearchItems() {
		super();
	}

	public void setmLoaded(boolean mLoaded) {
		this.mLoaded = mLoaded;
	}

	/**
	 * Laden der Elemente, die dann suchbar sind.
	 */
	public synchronized void ensureLoaded(final Resources pResources,
								final String packageName, final Context pContext) {
		// The flag is checked under the lock but set later by the thread, so this returns before
		// any item is indexed.
		if (!mLoaded) {

			new Thread(new Runnable() {
				public void run() {
					String[] aResourcesToSearch = checkSearchable(pResources);
					if (aResourcesToSearch.length > 0) {
						loadLeadingTravelItems(pResources, aResourcesToSearch,
								packageName, pContext,false);
					}

				}

			}).start();
		}
	}
	
	public synchronized void ensureLoadedOtherTravelGuides(final Resources pResources,
			final String packageName, final Context pContext) {
			if (!mLoaded) {
				new Thread(new Runnable() {
					public void run() {
						String[] aResourcesToSearch = checkSearchableOtherDestinations(pResources);
						if (aResourcesToSearch.length > 0) {
							loadLeadingTravelItems(pResources, aResourcesToSearch,
									packageName, pContext,true);
						}

					}

				}).start();
			}
		}


	/**
	 * Always returns the single name destination; the Resources argument is not read.
	 */
	public synchronized String[] checkSearchableOtherDestinations(Resources pResources) {
		return new String[]{"destination"};
	}

	/**
	 * Liefert die Codes des ersten Elements mit dem Screentype
	 * menu_screen_search.
	 */
	public synchronized String[] checkSearchable(Resources pResources) {
		try {
			TravelContent aTravelContent
					= TravelContentRepository.readContent(
							pResources, R.raw.main_menu_travel,null);
			List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
			// Items without a screen type are skipped; a screen type unknown to ScreenType makes
			// valueOf throw, which ends the scan and yields an empty array.
			for (TravelItem aTravelItem : aTravelItems) {

				if (aTravelItem.getScreentype() == null) {
					continue;
				}
				ScreenType aScreenType
						= ScreenType.valueOf(aTravelItem.getScreentype());
				if (ScreenType.menu_screen_search == aScreenType) {
					Log.i(this.getClass().getName(),
								"searchable with: "
									+ Arrays.asList(
										aTravelItem.getCodes()));
					return aTravelItem.getCodes();
				}

			}
		} catch (Exception ex) {
			Log.e(this.getClass().getName(),
					"failed to load items for search", ex);
		}
		return new String[0];
	}

	/**
	 * Each name must exist as a raw resource, but the content is then read by name plus .tlc
	 * through the Context. Any exception stops the loop and leaves mLoaded false, while items
	 * already added stay in the map.
	 */
	private synchronized void loadLeadingTravelItems(Resources pResources,
			String[] pSearchableResources, final String packageName, final Context pContext,boolean isOtherTravelguide) {
		try {
			for (String aResourceName : pSearchableResources) {

				Log.i(this.getClass().getName(),
						"load for search " + aResourceName);

				int aResourceId
						= SearchItems.getResourceIdentifier(
								pResources, aResourceName,packageName);
				if (aResourceId != 0) {

					TravelContent aTravelContent
							= TravelContentRepository.readContent(pContext,	
									aResourceName+".tlc",null);
					List<TravelItem> aTravelItems

						= aTravelContent.getTravelItems();

					for (TravelItem aTravelItem : aTravelItems) {
						if(isOtherTravelguide){
							addSearchItemOtherTravelguides(aTravelItem);
						}else{
							addSearchItem(aTravelItem);
						}
					}
				}
			}
			mLoaded = true;
		} catch (Exception ex) {
			Log.e(this.getClass().getName(),
				"failed to load travelitems for search: " + pSearchableResources, ex);
		}
	}

	public TravelItem getSelection(String pSelection) {

		String aLook = pSelection;
		// Lookups use at most six characters, although keys go up to seven; "Barcelona" looks up
		// "barcel", then needs an exact, case-sensitive headline match.
		if (pSelection.length() > 6) {
			aLook = pSelection.substring(0, 6);
		}

		List<TravelItem> aPrefixItems = mTravelItemMap.get(aLook.toLowerCase());
		TravelItem aTravelItem = null;
		if (aPrefixItems == null) {
			return null;
		}
		
		Iterator<TravelItem> iter = aPrefixItems.iterator();
		 
	    while( iter.hasNext()){
	    		aTravelItem = iter.next();
	    		if( aTravelItem.getHeadline().equals(pSelection) ){
	    			return aTravelItem;
	    			
	    		}
	    		// Resetting to null makes the method return null when no headline in the list
	    		// matches.
	    		aTravelItem = null;
	    	}
		return aTravelItem;
		
	}
	

	public List<TravelItem> getLeadingMatches(String query) {

		String aLook = query;
		if (query.length() > 6) {
			aLook = query.substring(0, 6);
		}
		List<TravelItem> list = mTravelItemMap.get(aLook.toLowerCase());
		if (list == null) {
			// Queries shorter than two characters, including the empty one, have no key and so
			// give an empty list.
			return Collections.emptyList();
		}
		// The stored list itself is returned, so callers also see items added to it later.
		return list;
	}

	private void addSearchItem(TravelItem pTravelItem) {

		String aHeadline = pTravelItem.getHeadline();
		if (aHeadline == null || aHeadline.length() <= 0) {
			return;
		}
		int len = aHeadline.length();
		// Indexes prefixes from length 2 up to the smaller of 7 and the headline length; "Rome"
		// gives "ro", "rom" and "rome".
		for (int i = 2; i <= len && i <= 7; i++) {
			String prefix = aHeadline.substring(0, i).toLowerCase();
			addMatch(prefix, pTravelItem);
		}
	}
	private void addSearchItemOtherTravelguides(TravelItem pTravelItem) {
		String aHeadline = pTravelItem.getHeadline();
		String aCat = pTravelItem.getCat();
		// Headline and category are swapped on the item itself, so anything reading this item
		// afterwards sees the swapped values; prefixes come from the new headline.
		pTravelItem.setHeadline(aCat);
		pTravelItem.setCat(aHeadline);
		aHeadline = pTravelItem.getHeadline();
		if (aHeadline == null || aHeadline.length() <= 0) {
			return;
		}
		int len = aHeadline.length();
		for (int i = 2; i <= len && i <= 7; i++) {
			String prefix = aHeadline.substring(0, i).toLowerCase();
			addMatch(prefix, pTravelItem);
		}
	}

	private void addMatch(String query, TravelItem pTravelItem) {
		List<TravelItem> matches = this.mTravelItemMap.get(query.toLowerCase());
		if (matches == null) {
			matches = new CopyOnWriteArrayList<TravelItem>();
			this.mTravelItemMap.put(query, matches);
		}
		// Readers may iterate the list while items are added; adds rely on loadLeadingTravelItems being synchronized.
		matches.add(pTravelItem);
	}
	
	/**
	 * Strips the last .tlc suffix, so "city.tlc" and "city" both look up raw resource city;
	 * returns 0 for a null or unknown name.
	 */
	public static int getResourceIdentifier(Resources pResources,
			String pResourceName,String packageName) {
		int aResourceId = 0;
			if (pResourceName != null) {
				String aFilteredId = pResourceName;
				if (pResourceName.lastIndexOf(".tlc") != -1) {
					aFilteredId = pResourceName.substring(0,
							pResourceName.lastIndexOf(".tlc"));
				}

				aResourceId = pResources.getIdentifier(aFilteredId,
						"raw", packageName);
			}
		return aResourceId;
	}




	public void delmTravelItemMap() {
		// Replaces the map instead of clearing it, so lists already handed out keep their items;
		// mLoaded is left unchanged.
		mTravelItemMap = new ConcurrentHashMap<String, List<TravelItem>>();
	}

}
