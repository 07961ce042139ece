/*
 * Wraps another location-aware adapter and inserts ad rows into its list. While ads are on, row 0
 * and every tenth row after it are ads, and all other rows are mapped back to the delegate's
 * positions. Location and list calls are forwarded to the delegate, and a data observer on the
 * delegate repeats its change notices here, so the list view redraws after distance updates. One
 * RelativeLayout holds the banner and is returned for every ad row. It is made on the first ad
 * row, which also starts the banner request; if the request cannot start or fails, an offline
 * image banner read from content is shown instead.
 */
package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.util.MNGFrame;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class AdAdapterForAbstractLocationAwareAdapter extends AbstractLocationAwareAdapter {

	AbstractLocationAwareAdapter delegate;
	Activity activity;

	private SolteBexFactory solteBexBannerAdsFactory;
	View adBannerView;
	RelativeLayout mBannerLayout;

	//Manage ad position
	boolean loopAd = true;
	/**
	 * Spacing of ad rows in loop mode: rows 0, 10, 20 and so on are ads.
	 */
	int loopItemDistance = 10;
	/**
	 * Used only when loopAd is false: a single ad at row 5.
	 */
	int positionOfAd = 5;
	//Helper
	TravelItem offlineBannerTravelItem = null;

	public AdAdapterForAbstractLocationAwareAdapter (Context pContext, int pTextViewResourceId, List<TravelItem> pObjects, AbstractLocationAwareAdapter delegate) {
		super(pContext,pTextViewResourceId,pObjects);
		this.delegate = delegate;
		// The context must be an Activity, or this cast throws ClassCastException.
		this.activity = (Activity) pContext;
		// the list watches this wrapper: each change of the delegate (new distances) is passed on
		delegate.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});

		solteBexBannerAdsFactory = new SolteBexFactory(pContext);
		solteBexBannerAdsFactory.setBannerListener(new MNGBannerListener() {

			@Override
			public void bannerResize(MNGFrame frame) {}

			@Override
			public void bannerDidLoad(View bannerView, int loadIndex) {
				// Relies on getView having made mBannerLayout, which it does before calling
				// createBanner.
				adBannerView = bannerView;
				mBannerLayout.addView(bannerView);
			}

			@Override
			public void bannerDidFail(Exception exception) {
				showOfflineBanner();
			}
		});
	}


	@Override
	public int getCount() {
		// AdHelper.isShowAds is asked on every call, so the counts and positions follow its
		// current answer.
		if (! AdHelper.isShowAds(activity)) {
			return delegate.getCount();
		} else {
			//If ad is on the list then adapter count should be increased
			if (loopAd) {
				//Calculate the real count of loop ads + items
				int fullCount = delegate.getCount();
				// Each round covers one ad plus the 9 item rows after it. Example for 20 items:
				// counterPos goes 9, 18, 27 and fullCount goes 21, 22, 23, so there are 23 rows
				// with ads at 0, 10 and 20. An empty list still gives 1 row, the ad.
				int counterPos = 0;
				do {
					counterPos += loopItemDistance - 1;
					fullCount ++;
				} while(counterPos < delegate.getCount());
				return fullCount;
			} else {
				// The delegate's rows plus the single ad row.
				return delegate.getCount() + 1;
			}
		}
	}

	@Override
	public TravelItem getItem(int position) {

		if (! AdHelper.isShowAds(activity)) {
			return delegate.getItem(position); 
		} else if (showAd(position)) {
			// an ad row has no item of the list
			return null;
		} else {
			if (loopAd) {
				//Reduce the pos to correct
				position = position - (int) Math.ceil(position/loopItemDistance) - 1;

			} else {
				//If ad on the list is conflicting with the ad pos we should decrease the position variable
				if (position >= positionOfAd) {
					// Rows after the fixed ad move up by one.
					position--;
				}
			}

			return delegate.getItem(position); 
		}

	}

	@Override
	public boolean isEnabled(int position) {
		// Ad rows cannot be clicked or selected.
		return !showAd(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is passed on as the list row, without the shift that getItem applies.
		return delegate.getItemId(position); 
	}



	/**
	 * Returns the banner at ad positions, otherwise the delegate's view for the shifted position
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The shared banner layout must not be handed to the delegate to refill as an item row.
		if (convertView == mBannerLayout) {
			convertView = null;
		}

		if (! AdHelper.isShowAds(activity)) {
			return delegate.getView(position, convertView, parent);
			//if at showed position is show advertice
		} else { 
			// The same RelativeLayout is returned at every ad position.
			if (showAd(position)) {
				//the banner layout and its request are made once
				if (mBannerLayout == null) {
					mBannerLayout = new RelativeLayout(activity);


					// Screen width in pixels, converted to dp below for the phone banner frame;
					// tablets use a fixed 300 by 250 frame instead.
					int frameWidth = activity.getResources().getDisplayMetrics().widthPixels;
					frameWidth = (int)convertPixelsToDp(frameWidth, activity);   //convert px to dp
					int frameHeight = 50;
					if (TabletHelper.isTablet(activity)) {
						frameWidth = 300;
						frameHeight = 250;
						solteBexBannerAdsFactory.setPlacementId(activity.getString(R.string.mng_mediumrectangle_tablet));
					} else {
						solteBexBannerAdsFactory.setPlacementId(activity.getString(R.string.mng_banner));
					}

					// When createBanner returns false, the offline banner is placed in the layout
					// at once; otherwise bannerDidLoad or bannerDidFail fills it later.
					if (solteBexBannerAdsFactory.createBanner(new MNGFrame(frameWidth, frameHeight))) {
						Log.w("Wellatix_mng", "*** solteBexBannerAdsFactory.createBanner true "+activity.getString(R.string.mng_mediumrectangle_tablet)+" OR "+activity.getString(R.string.mng_banner));
					} else {
						Log.w("Wellatix_mng", "*** solteBexBannerAdsFactory.createBanner false");
						showOfflineBanner();
					}

					//Just debug log
					Log.i("Wellatix_mng", "Number of running factory is :"+SolteBexFactory.getNumberOfRunningFactory());
				}
				// Every ad row gets this same view instance.
				return mBannerLayout;
			} else {
				if (loopAd) {
					//Reduce the pos by i
					int i = position - (int) Math.ceil(position/loopItemDistance) - 1;
					return delegate.getView(i, convertView, parent);
				} else {
					//If the delegate list get same position and the position is not the ad position
					if (position < positionOfAd) {
						return delegate.getView(position, convertView, parent);
						//If the delegate list need to be reduce and the position is not the ad position
					} else {
						return delegate.getView(position - 1, convertView, parent);
					}
				}
			}
		}
	}

	private void showOfflineBanner() {
		try {
			// Exceptions such as missing content or an empty item list are only logged; an item
			// read in an earlier call is then kept.
			TravelContent tc = TravelContentRepository.readContent(activity, "offline_list_banner_action.tlc");

			offlineBannerTravelItem = tc.getTravelItems().get(0);
		} catch (Exception e) {
			Log.w("Wellatix", "offline_list_banner_action.tlc nicht vorhanden");
		} 


		ImageView offlineBannerView =  new ImageView(activity);
		// Without an item, the banner layout stays empty.
		if (offlineBannerTravelItem != null) {
			offlineBannerView.setImageBitmap(ResourceLoader.getBitmap(offlineBannerTravelItem.getImage(), activity));

			// 50 dp converted to pixels for the current screen density.
			int dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics());
			AbsListView.LayoutParams viewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dpHeight);
			offlineBannerView.setLayoutParams(viewParams);
			mBannerLayout.addView(offlineBannerView);
			offlineBannerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("Madvertice", "Offline Banner clicked "+getClass().getName());
					try {

						// Opens whatever screen the content item describes; any failure is only
						// logged.
						Intent aIntent = DisplayController.handle(activity, offlineBannerTravelItem);
						activity.startActivity(aIntent);
					} catch (Exception e) {
						Log.w("Wellatix", "Action offlineBannerTravelItem Fehler");
					}
				}
			});
		}
	}

	@Override
	public AbstractLocationAwareAdapter getOriginAdapter() {
		return delegate;
	} 


	/**
	 * @param position
	 * @return true if set a ad at this time
	 */
	private boolean showAd(int position) {
		boolean showAdAtThisUpdate = false;

		// Always false while ads are off, so no row is treated as an ad.
		if (AdHelper.isShowAds(activity)) {
			if (loopAd) {
				// Example: with a spacing of 10, rows 0, 10 and 20 are ads.
				if (position % loopItemDistance == 0) {
					showAdAtThisUpdate = true;
				}
			} else {
				if (position == positionOfAd) {
					showAdAtThisUpdate = true;
				}
			}
		}
		return showAdAtThisUpdate;
	}

	@Override
	public List<TravelItem> getmTravelItems() {
		// List and settings calls act on the delegate, which owns the items shown.
		return delegate.getmTravelItems();
	}


	@Override
	public void setmTravelItems(List<TravelItem> mTravelItems) {
		delegate.setmTravelItems(mTravelItems);
	}


	@Override
	public void setSortByDistance(boolean pSortByDistance) {
		delegate.setSortByDistance(pSortByDistance);
	}


	@Override
	public void setCallback(Activity pActivity) {
		delegate.setCallback(pActivity);
	}


	@Override
	public void init(LocationManager pLocationManager) {
		delegate.init(pLocationManager);
	}


	@Override
	public void enableLocationUpdates() {
		delegate.enableLocationUpdates();
	}


	@Override
	public void disableLocationUpdates() {
		delegate.disableLocationUpdates();
	}


	@Override
	public void onLocationChanged(Location pNewLocation) {
		delegate.onLocationChanged(pNewLocation);
	}


	@Override
	public void onProviderDisabled(String pProvider) {
		delegate.onProviderDisabled(pProvider);
	}


	@Override
	public void onProviderEnabled(String pProvider) {
		delegate.onProviderEnabled(pProvider);
	}


	/**
	 * Ignored here, as in the base class.
	 */
	@Override
	public void onStatusChanged(String pProvider, int pStatus, Bundle pExtras) {}


	@Override
	void requestLocationUpdates() {
		delegate.requestLocationUpdates();
	}


	@Override
	public void updateBestProvider() {
		delegate.updateBestProvider();
	}


	@Override
	void updateLocation(Location pNewLocation) {
		delegate.updateLocation(pNewLocation);
	}


	@Override
	protected void sortByDistance() {
		delegate.sortByDistance();
	}



	@Override
	public void remove(TravelItem object) {
		delegate.remove(object);
	}


	public static float convertPixelsToDp(float px, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the dp scale factor, so 1080 px at 480 dpi gives 1080 / 3 = 360 dp.
		return px / (metrics.densityDpi / 160f);
	}

}
