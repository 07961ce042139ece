package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.util.Log;

import com.wellatix.android.guide.gttg.TTG_App;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Repository for watchlist management
 *
 */
public class WatchlistRepository {

	/**
	 * Compares by code when both have one, else by cat, else by headline. When no pair is present
	 * on both it returns -1 regardless of order, which does not give a consistent ordering for
	 * such items.
	 */
	private static final Comparator<TravelItem> CAT_COMPARE = new Comparator<TravelItem>() {
		@Override
		public int compare(TravelItem arg0, TravelItem arg1) {
			if (arg0.getCode() != null && arg1.getCode() != null)
				return arg0.getCode().compareTo(arg1.getCode());
			else if (arg0.getCat() != null && arg1.getCat() != null)
				return arg0.getCat().compareTo(arg1.getCat());
			else if (arg0.getHeadline() != null && arg1.getHeadline() != null)
				return arg0.getHeadline().compareTo(arg1.getHeadline());

			return -1;
		}
	};
	final Context mContext;
	List<TravelItem> mWatchlist;
	final String mFilename;
	
	public WatchlistRepository(Context pContext) {
		mContext = pContext;
		mFilename = "favorit.tlc";
	}
	
	/**
	 * Retrieve current watchlist
	 * @return the current watchlist
	 */
	public List<TravelItem> getWatchlist() {
		// Loaded lazily and cached until updateWatchlist clears the cache. Any read failure falls
		// back to an empty, read-only list, so the result is never null.
		if (mWatchlist == null) {
			try {
			TravelContent aTravelContent = TravelContentRepository.readContent(mContext, mFilename);
			// An empty or missing local file falls back to the copy read from the root location.
			if ( aTravelContent == null || aTravelContent.getTravelItems().size() == 0)
				aTravelContent = TravelContentRepository.readContentFromRoot(mContext, mFilename, null);
			
			if (aTravelContent != null && aTravelContent.getTravelItems() != null) 
				//Only getting all TravelItems without Header
				mWatchlist = Collections.unmodifiableList(aTravelContent.getTravelItems());
			
			} catch (Exception e) {
				Log.e(this.getClass().getName(), "failed to read watchlist");
			}
			if (mWatchlist == null)
				mWatchlist = Collections.unmodifiableList(new ArrayList<TravelItem>());
		}
		return mWatchlist;
	}

	public void clearWatchlist() {
		mContext.deleteFile(mFilename);
		new File(mContext.getFilesDir(), TTG_App.loadProp(mContext, TTG_App.PROP_CONTENTCODE) + "/" + mFilename).delete();
		mWatchlist = null;
	}

	/**
	 * Checks if pLookup is contained in the watchlist
	 * @param pLookup item to lookup
	 * @return true if pLookup is part of the current watchlist, false otherwise
	 * 
	 */
	public boolean contains(TravelItem pLookup) {
		for (TravelItem aTravelItem : getWatchlist()) {
			// Codes are compared ignoring case; items without a code never match.
			if (aTravelItem.getCode() != null && aTravelItem.getCode().equalsIgnoreCase(pLookup.getCode())) {
				return true;
			}
		}		
		return false;		
	}
	
	/**
	 * Add pToAdd to current watchlist
	 * @param pToAdd item to add to the list
	 * @return true if adding was successful, false otherwise
	 */
	public boolean addWatchItem(TravelItem pToAdd) {
		
		if (pToAdd == null || contains(pToAdd)) {
			return false;
		}
		
		// A copy is made because the cached list is unmodifiable.
		List<TravelItem> aTravelItems = new ArrayList<TravelItem>(getWatchlist().size()+1);
		aTravelItems.addAll(getWatchlist());
		
		if (pToAdd.getCode() == null) {
			// Items without a code get the current time in milliseconds as a code, so contains and
			// removeWatchItem can find them later.
			pToAdd.setCode(""+new Date().getTime());
		}
		
		aTravelItems.add(pToAdd);
		
		return updateWatchlist(aTravelItems);	
	}
	
	/**
	 * remove pToRemove from current watchlist
	 * @param pToRemove item to remove
	 * @return true if removing was successful, false otherwise
	 */
	public boolean removeWatchItem(TravelItem pToRemove) {

		if (pToRemove == null || getWatchlist().size() <= 0) {
			return false;
		}

		List<TravelItem> aTravelItems = new ArrayList<TravelItem>(getWatchlist().size() - 1);
		for (TravelItem aTravelItem : getWatchlist()) {
			// Keeps every item whose code differs, so all case-insensitive matches are removed;
			// items without a code are dropped too.
			if (aTravelItem.getCode() != null && !aTravelItem.getCode().equalsIgnoreCase(pToRemove.getCode()))
				aTravelItems.add(aTravelItem);
		}

		return updateWatchlist(aTravelItems);
	}
	
	private boolean updateWatchlist(List<TravelItem> pTravelItems) {
		boolean ret;
		//writing watchlist
		TravelContent aTravelContent = new TravelContent();
				
		if (pTravelItems.size() > 1)
			Collections.sort(pTravelItems, CAT_COMPARE);
		
		aTravelContent.setTravelItems(pTravelItems);
		
		try {
			TravelContentRepository.writeContent(mContext, mFilename, aTravelContent);
			//invalidate current watchlist 
			mWatchlist = null;
			ret = true;
		} catch (Exception ex) {
			Log.e(this.getClass().getName(), "failed to write watchlist", ex);
			ret = false;
		}
		
		return ret;
		
	}
}
