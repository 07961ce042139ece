/*
 * Connects the ad SDK's banner view and interstitial manager to the shared adapter interface,
 * using the placement id from parameter "placementId". createBanner sizes the banner to the given
 * frame and createInterstitial builds the manager; both pass age and keywords from the
 * preferences, start the timer, and request an ad. A single AdListener implementation receives the
 * callbacks for both formats and reports success, no fill, clicks and closing to the base class by
 * mAdsType. releaseMemory releases both SDK objects.
 */
package com.soltebex;

import android.content.Context;
import android.os.Handler;

import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.retency.sdk.android.Ad;
import com.retency.sdk.android.AdListener;
import com.retency.sdk.android.AdManager;
import com.retency.sdk.android.banner.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class MNGRetencyAdapter extends SolteBexAdapter implements AdListener {

	private AdManager mInterstitial;
	private AdView mBanner;
	private String mRetencyPlacementId;

	public MNGRetencyAdapter(HashMap<String, String> pDicParameters,
			Context pContext, Handler pHandler, int pTimeOut) {
		super(pDicParameters, pContext, pHandler, pTimeOut);
		mRetencyPlacementId = mParameters.get("placementId");
	}

	@Override
	public boolean createBanner(MNGFrame pFrame, MNGPreference pPreference) {

		boolean resultOperation = false;
		if (isValidId() && pFrame != null) {
			mBanner = new AdView(mContext, mRetencyPlacementId);
			// The banner is requested at exactly the frame's width and height, and the reported
			// height is the frame height.
			mPreferredHeight = pFrame.getHeight();
			mBanner.setAdspaceWidth(pFrame.getWidth());
			mBanner.setAdspaceHeight(pFrame.getHeight());
			mBanner.setAdListener(this);

			if (pPreference != null) {
				// An age of -1 means no age was given and is not sent.
				if (pPreference.getAge() != -1) {
					mBanner.setUserAge(pPreference.getAge());
				}

				if (pPreference.getKeyword() != null) {
					List<String> keyWords = new ArrayList<String>();
					// Keywords arrive as one string split on semicolons, so "sport;music" becomes
					// two entries; trailing empty pieces are dropped by String.split.
					String arrayKeyWord[] = pPreference.getKeyword().split(";");
					for (int index = 0; index < arrayKeyWord.length; index++) {
						keyWords.add(arrayKeyWord[index]);
					}
					mBanner.setKeywords(keyWords);
				}
			}

			scheduleTimer(mTimeOut);
			mBanner.loadNextAd();
			resultOperation = true;
		}
		return resultOperation;
	}

	@Override
	public boolean createInterstitial(MNGPreference pPreference,
			boolean pUseMediation) {
		boolean resultOperation = false;
		if (isValidId()) {

			mInterstitial = new AdManager(mContext, mRetencyPlacementId);
			mInterstitial.setListener(this);

			if (pPreference != null) {
				if (pPreference.getAge() != -1) {
					mInterstitial.setUserAge(pPreference.getAge());
				}

				if (pPreference.getKeyword() != null) {
					List<String> keyWords = new ArrayList<String>();
					String arrayKeyWord[] = pPreference.getKeyword().split(";");
					for (int index = 0; index < arrayKeyWord.length; index++) {
						keyWords.add(arrayKeyWord[index]);
					}
					mInterstitial.setKeywords(keyWords);
				}
			}

			// The timer starts before the request so it covers the whole load.
			scheduleTimer(mTimeOut);
			mInterstitial.requestAd();
			resultOperation = true;
		}
		return resultOperation;
	}

	@Override
	public void adClicked() {
		onAdClicked();
	}

	@Override
	public void adClosed(Ad ad, boolean flag) {
		interstitialDisappear();

	}

	@Override
	public void adLoadSucceeded(Ad ad) {
		// The same callback serves both formats, so mAdsType decides which success is reported.
		switch (mAdsType) {
		case SolteBexTypeBanner: {
			bannerDidLoad(mBanner, mPreferredHeight);
			break;
		}
		case SolteBexTypeInterstitial: {
			interstitialDidLoad();
			break;
		}

		}

	}

	@Override
	public void adShown(Ad ad, boolean flag) {

	}

	@Override
	public void noAdFound() {
		switch (mAdsType) {
		case SolteBexTypeBanner: {
			bannerDidFail(new Exception("noAdFound"));
			break;
		}
		case SolteBexTypeInterstitial: {
			interstitialDidFail(new Exception("noAdFound"));
			break;
		}

		}
	}

	@Override
	public void releaseMemory() {

		if (mBanner != null) {
			mBanner.release();
			mBanner = null;
		}

		if (mInterstitial != null) {
			mInterstitial.release();
			mInterstitial = null;
		}
		super.releaseMemory();
	}

	@Override
	public boolean displayInterstitial() {
		boolean operationSuccess = true;
		if (isInterstitialReady()) {
			mInterstitial.showAd();
		} else {
			operationSuccess = false;
		}
		return operationSuccess;
	}

	@Override
	public boolean isInterstitialReady() {
		boolean isLoaded = false;
		if (mInterstitial != null) {
			isLoaded = mInterstitial.isAdLoaded();
		}
		return isLoaded;
	}

	private boolean isValidId() {
		boolean isValid;

		if (mRetencyPlacementId == null || mRetencyPlacementId.equals("")) {
			MNGDebugLog.e(TAG, "verify your ids");
			isValid = false;
		} else {
			isValid = true;
		}
		return isValid;
	}

}
