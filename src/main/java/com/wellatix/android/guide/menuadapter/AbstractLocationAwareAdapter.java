/*
 * Keeps a list of travel items and, once it has a LocationManager and an Activity, listens for
 * position changes to work out each item's distance. It can re-sort the list nearest-first and
 * then refreshes the list view. init and setCallback must both have been called before
 * updateBestProvider does anything. updateBestProvider picks the best enabled provider, seeds
 * distances from the last known fix and registers this adapter for updates on the UI thread. Every
 * location callback ends in updateLocation, which makes all list changes on the UI thread.
 */
package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.wellatix.android.guide.TravelMenuActivity;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

abstract public class AbstractLocationAwareAdapter extends ArrayAdapter<TravelItem> implements LocationListener, Serializable {

	protected boolean mShowDistance;

	/**
	 * When true, each location update reorders the list by ascending distance.
	 */
	protected boolean mSortByDistance = false;
	
	protected boolean mEnabled = true;

	private LocationManager mLocationManager;

	private String mBestProvider;
	private Activity mTravelActivity;

	/**
	 * Minimum time between updates in milliseconds (10 s), passed to requestLocationUpdates
	 * together with UPDATE_DISTANCE in metres.
	 */
	private static final long UPDATE_TIME = 10000;
	private static final float UPDATE_DISTANCE = 50;
	protected List<TravelItem> mTravelItems;
	
	protected boolean highlightFirstItem = false;

	public AbstractLocationAwareAdapter(
			final Context pContext,
			final int pTextViewResourceId,
			final List<TravelItem> pObjects) {
		super(pContext, pTextViewResourceId, pObjects);
		this.mTravelItems = pObjects;
	}

	public List<TravelItem> getmTravelItems() {
		return mTravelItems;
	}

	public void setmTravelItems(List<TravelItem> mTravelItems) {
		// Skipped when the same list object is passed, so the list is not cleared and then
		// re-added onto itself.
		if (mTravelItems != this.mTravelItems) {
			clear();
			addAll(mTravelItems);
		}
	}

	public void setSortByDistance(boolean pSortByDistance) {
		this.mSortByDistance = pSortByDistance;
	}

	public void setCallback(final Activity pActivity) {
		mTravelActivity = pActivity;
	}

	/**
	 * @param pLocationManager
	 */
	public void init(final LocationManager pLocationManager) {
		mLocationManager = pLocationManager;

		updateBestProvider();
	}

	public void enableLocationUpdates() {
		updateBestProvider();
	}

	public void disableLocationUpdates() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
	}

	/**
	 * called by the {@link LocationManager} whenever the location is updated.
	 *
	 * @see android.location.LocationListener#onLocationChanged(android.location.Location)
	 */
	@Override
	public void onLocationChanged(
			final Location pNewLocation) {
		updateLocation(pNewLocation);
	};

	/**
	 *
	 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
	 */
	@Override
	public void onProviderDisabled(
			final String pProvider) {
		// Only the provider in use matters: the listener is unregistered and a new best provider
		// is chosen. If no provider was picked yet, mBestProvider is null, equals returns false
		// and nothing happens.
		if (pProvider.equals(mBestProvider)) {
			disableLocationUpdates();
			updateBestProvider();
		}
	}

	/**
	 *
	 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
	 */
	@Override
	public void onProviderEnabled(
			final String pProvider) {
		updateBestProvider();
	}

	/**
	 *
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String,
	 *      int, android.os.Bundle)
	 */
	@Override
	public void onStatusChanged(
			final String pProvider,
			final int pStatus,
			final Bundle pExtras) {
	}

	/**
	 * checks for a new update of the GPS position
	 */
	void requestLocationUpdates() {
		if (mLocationManager != null) {
			// Removing first keeps this listener registered only once when the provider changes or
			// this method runs again.
			mLocationManager.removeUpdates(this);
			mLocationManager.requestLocationUpdates(mBestProvider, UPDATE_TIME, UPDATE_DISTANCE, this);
		}
	}

	public void updateBestProvider() {

		Log.d("LIB", "loc updateBestProvider mShowDistance " + mShowDistance);
		if (mLocationManager != null && mTravelActivity != null) {
			// Passing true limits the choice to enabled providers; a null result means none, and
			// then no fix is read and no updates are requested.
			mBestProvider = mLocationManager.getBestProvider(new Criteria(), true);
			Log.d("LIB", "loc updateBestProvider " + mBestProvider);
			if (mBestProvider != null) {
				Location aLocation = mLocationManager.getLastKnownLocation(mBestProvider);
				if (aLocation == null) {
					// Falls back to the network provider's cached fix when the best provider has
					// none.
					aLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				Log.d("LIB", "loc updateBestProvider getLastKnownLocation " + aLocation);
				if (aLocation != null) {
					// initial entfernung errechnen
					mShowDistance = true;
					updateLocation(aLocation);
				}
				// get location periodically
				mTravelActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						requestLocationUpdates();
					}

				});

			}
		}


	}

	void updateLocation(final Location pNewLocation) {
		// A null fix or a missing Activity means nothing is recalculated.
		if (pNewLocation != null && mTravelActivity != null) {
			mTravelActivity.runOnUiThread(new Runnable() {


				public void run() {
					if (mTravelActivity instanceof TravelMenuActivity) {
						((TravelMenuActivity) mTravelActivity).updateTitle(pNewLocation);
					}
					mShowDistance = true;
					// Distances are written into the items themselves, so the sort and the row
					// views read them afterwards.
					LocationHelper.calculateDistance(mTravelItems, pNewLocation);
					if (mSortByDistance)  {
						sortByDistance();
					}
					AbstractLocationAwareAdapter.this.notifyDataSetChanged();
				}
			});
		}
	}

	protected void sortByDistance() {
		// sort this list by distance
		sort(new Comparator<TravelItem>() {
			@Override
			public int compare(
					TravelItem pO1,
					TravelItem pO2) {
				
				final Integer thisVal = pO1.getDistanceInMetre();
				final Integer anotherVal = pO2.getDistanceInMetre();
				return thisVal.compareTo(anotherVal);
			}
		});
	}
	@Override
	public int getCount() {
		// mTravelItems is the adapter's own list; setmTravelItems fills it with the new items.
		return mTravelItems.size(); 
	}

	/**
	 * The plain adapter wraps nothing; a wrapping subclass returns the adapter it delegates to.
	 */
	public AbstractLocationAwareAdapter getOriginAdapter() {
		return null;
	}

	public void highlightFirstItem(boolean highlight) {
		this.highlightFirstItem = highlight;
	}
	
    public void addAll(TravelItem ... items) {
    	// ArrayAdapter.addAll is used only above API level 13; earlier levels add each item
    	// through add.
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) { 
			super.addAll(items);
		} else {
			for (int i = 0; i < items.length; i++) {
				super.add(items[i]);
			}
		}
    }

    public void addAll(Collection<? extends TravelItem> collection) {
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) { 
			super.addAll(collection);
		} else {
			Iterator<? extends TravelItem> iterator = collection.iterator();
			while(iterator.hasNext()) {
				TravelItem travelItem = iterator.next();
				super.add(travelItem);
			}
		}
    }
}
