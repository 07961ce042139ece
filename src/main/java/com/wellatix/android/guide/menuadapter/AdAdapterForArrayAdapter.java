/*
 * Wraps an adapter of Detail rows and, when ads are on, puts one ad row at position 1, shifting
 * later rows down by one. Whether ads are on is read once in the constructor and kept in showAds,
 * so getCount, getItem and getView agree for the adapter's lifetime. The first time row 1 is
 * drawn, a RelativeLayout is made and a banner request is started, using a 1456 by 180 frame on
 * tablets and 300 by 250 on other devices. The loaded banner is added to that layout, or an
 * offline image banner if the request cannot start or fails. The same layout is returned whenever
 * row 1 is drawn.
 */
package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.util.MNGFrame;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.content.Detail;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class AdAdapterForArrayAdapter extends ArrayAdapter<Detail> {

	ArrayAdapter<Detail> delegate;
	Activity activity;

	private SolteBexFactory solteBexBannerAdsFactory;
	View adBannerView;
	RelativeLayout mBannerLayout;

	boolean showAds = false;

	//Manage ad position
	int positionOfAd = 1;

	//Helper
	TravelItem offlineBannerTravelItem = null;

	public AdAdapterForArrayAdapter(Context pContext, int pTextViewResourceId, List<Detail> pObjects, ArrayAdapter<Detail> delegate) {
		super(pContext,pTextViewResourceId,pObjects);
		this.delegate = delegate;
		this.activity = (Activity) pContext;
		// Read once, so a later change in the ad setting does not alter this adapter's rows.
		this.showAds= AdHelper.isShowAds(activity);
		solteBexBannerAdsFactory = new SolteBexFactory(activity);
		solteBexBannerAdsFactory.setBannerListener(new MNGBannerListener() {

			@Override
			public void bannerResize(MNGFrame frame) {}

			@Override
			public void bannerDidLoad(View bannerView, int loadIndex) {
				adBannerView = bannerView;
				// mBannerLayout exists here because getView makes it before calling createBanner.
				mBannerLayout.addView(bannerView);
			}

			@Override
			public void bannerDidFail(Exception exception) {
				showOfflineBanner();
			}
		});
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		if (! showAds) {
			return delegate.getView(pPosition, pConvertView, pParent);
			//if at showed position is show advertice
		} else if (pPosition == positionOfAd) {
			//the banner layout and its request are made once
			if (mBannerLayout == null) {
				mBannerLayout = new RelativeLayout(activity);

				if (TabletHelper.isTablet(activity)) {
					//Get leaderboard size
					solteBexBannerAdsFactory.setPlacementId(activity.getString(R.string.mng_leaderboard_tablet));
					Log.i("Wellatix_mng", "setPlacementId "+activity.getString(R.string.mng_leaderboard_tablet));
					// When createBanner returns false, the offline banner goes in straight away;
					// otherwise the listener fills the layout later.
					if (solteBexBannerAdsFactory.createBanner(new MNGFrame(1456, 180))) {
						Log.w("Wellatix_mng", "*** solteBexBannerAdsFactory.createBanner true - "+activity.getString(R.string.mng_leaderboard_tablet));
					} else {
						Log.w("Wellatix_mng", "*** solteBexBannerAdsFactory.createBanner false");
						showOfflineBanner();
					}
				} 
				//Else normal device
				else {
					solteBexBannerAdsFactory.setPlacementId(activity.getString(R.string.mng_mediumrectangle));
					Log.i("Wellatix_mng", "setPlacementId "+activity.getString(R.string.mng_mediumrectangle));
					if (solteBexBannerAdsFactory.createBanner(new MNGFrame(300, 250))) {
						Log.w("Wellatix_mng", "*** solteBexBannerAdsFactory.createBanner true"+activity.getString(R.string.mng_mediumrectangle));
					} else {
						Log.w("Wellatix_mng", "*** solteBexBannerAdsFactory.createBanner false");
						showOfflineBanner();
					}
				}

				//Just debug log
				Log.i("Wellatix_mng", "Number of running factory is :"+SolteBexFactory.getNumberOfRunningFactory());
			}
			// The same view instance is returned each time row 1 is drawn.
			return mBannerLayout;
		} else {
			//The banner layout is never handed to the delegate as a reusable row
			if (pConvertView != null && pConvertView == mBannerLayout) {
				pConvertView = null;
			}
			//If the delegate list get same position and the position is not the ad position
			if (pPosition < positionOfAd) {
				// Row 0 comes before the ad and needs no shift.
				return delegate.getView(pPosition, pConvertView, pParent);
				//If the delegate list need to be reduce and the position is not the ad position
			} else {
				// Example: row 2 shows delegate row 1.
				return delegate.getView(pPosition - 1, pConvertView, pParent);
			}
		}
	}

	private void showOfflineBanner() {
		try {
			TravelContent tc = TravelContentRepository.readContent(activity, "offline_detail_banner_action.tlc");
			// On any exception, including missing content, only a warning is logged, and an item
			// read in an earlier call is kept.
			offlineBannerTravelItem = tc.getTravelItems().get(0);
		} catch (Exception e) {
			Log.w("Wellatix", "offline_list_banner_action.tlc nicht vorhanden");
		} 
		ImageView offlineBannerView =  new ImageView(activity);
		// With no item, the banner layout stays empty.
		if (offlineBannerTravelItem != null) {
			offlineBannerView.setImageBitmap(ResourceLoader.getBitmap(offlineBannerTravelItem.getImage(), activity));
			// 250 dp in pixels, matching the height of the 300 by 250 phone frame.
			int dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, activity.getResources().getDisplayMetrics());
			AbsListView.LayoutParams viewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dpHeight);
			offlineBannerView.setLayoutParams(viewParams);
			mBannerLayout.addView(offlineBannerView);
			offlineBannerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("Madvertice", "Offline Banner clicked "+getClass().getName());
					try {

						// Opens the screen the content item describes; any failure is only logged.
						Intent aIntent = DisplayController.handle(activity, offlineBannerTravelItem);
						activity.startActivity(aIntent);
					} catch (Exception e) {
						Log.w("Wellatix", "Action offlineBannerTravelItem Fehler");
					}
				}
			});
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public Detail getItem(int pPosition) {
		// Like getView, the ad row has no Detail and rows after it map to the delegate row one lower.
		if (showAds && pPosition == positionOfAd) {
			return null;
		}
		if (showAds && pPosition > positionOfAd) {
			return delegate.getItem(pPosition - 1);
		}
		return delegate.getItem(pPosition);
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		if (! showAds) {
			return delegate.getCount();
		} else {
			// One extra row for the ad.
			return delegate.getCount() + 1;
		}
	}

	public static float convertPixelsToDp(float px, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Same dp formula as elsewhere: 720 px at 320 dpi gives 720 / 2 = 360 dp.
		return px / (metrics.densityDpi / 160f);
	}
}
