/*
 * Adapts the network's own banner and interstitial SDK classes to the shared adapter interface,
 * using one ad id read from parameter "s". createBanner picks a banner size class from the frame
 * height, createInterstitial builds the interstitial, and both apply gender, age and location from
 * the preferences, start the timer, and begin loading. SDK callbacks route success, failure,
 * clicks and dismissal back to the base class by mAdsType. releaseMemory destroys whichever ad
 * objects exist.
 */
package com.soltebex;

import android.content.Context;
import android.os.Handler;

import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.banner.MNGAdView;
import com.soltebex.sdk.interstitial.MNGInterstitialAd;
import com.soltebex.sdk.listener.MNGAdListener;
import com.soltebex.sdk.listener.MNGInterstitialAdListener;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.sdk.util.MNGGender;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;

import java.util.HashMap;

class MNGMngPerfAdapter extends SolteBexAdapter implements MNGAdListener,
		MNGInterstitialAdListener {
	private MNGAdView mBanner;
	private MNGInterstitialAd mInterstitial;

	private String mMNGperfAdId;

	/**
	 * Height thresholds in the frame's units that split requests into 50, 90 and 250 high formats.
	 */
	private final int MNGPERF_BANNER_HEIGHT90 = 90;
	private final int MNGPERF_BANNER_HEIGHT250 = 250;

	public MNGMngPerfAdapter(HashMap<String, String> pDicParameters,
			Context pContext, Handler pHandler, int pTimeOut) {
		super(pDicParameters, pContext, pHandler, pTimeOut);
		mMNGperfAdId = mParameters.get("s");
	}

	@Override
	public boolean createBanner(MNGFrame pFrame, MNGPreference pPreference) {
		boolean resultOperation = false;
		MNGAdSize size;
		if (isValidId() && pFrame != null) {

			// A frame below 90 gets a 50-high banner, from 90 to 249 a 90-high banner, and 250 or
			// more the fixed rectangle; a height of 100 therefore asks for the 90 format at the
			// frame's width.
			if (pFrame.getHeight() < MNGPERF_BANNER_HEIGHT90) {
				mPreferredHeight = 50;
				size = MNGAdSize.getSolteBexHeight50Banner(pFrame.getWidth());
			} else if (pFrame.getHeight() < MNGPERF_BANNER_HEIGHT250) {
				mPreferredHeight = MNGPERF_BANNER_HEIGHT90;
				size = MNGAdSize.getSolteBexHeight90Banner(pFrame.getWidth());
			} else {
				mPreferredHeight = MNGPERF_BANNER_HEIGHT250;
				size = MNGAdSize.getSolteBexSizeHeight250Rectangle();
			}

			mBanner = new MNGAdView(mContext, mMNGperfAdId, size);
			mBanner.setAdListener(this);
			if (pPreference != null) {
				// Only male and female are passed to the SDK; any other gender leaves it unset.
				switch (pPreference.getGender()) {
				case MNGGenderMale:
					mBanner.setGender(MNGGender.MALE);
					break;
				case MNGGenderFemale:
					mBanner.setGender(MNGGender.FEMALE);

					break;
				default:
					break;
				}

				// An age of -1 means none was given, so the SDK is not told an age.
				if (pPreference.getAge() != -1) {
					mBanner.setAge("" + pPreference.getAge());
				}

				if (pPreference.getLocation() != null) {
					mBanner.setLocation(pPreference.getLocation());
				}
			}
			// The timer is started before loadAd so it covers the whole request.
			scheduleTimer(mTimeOut);
			mBanner.loadAd();
			resultOperation = true;
		}
		return resultOperation;
	}

	@Override
	public boolean createInterstitial(MNGPreference pPreference,
			boolean pUseMediation) {
		boolean resultOperation = false;
		if (isValidId()) {
			mInterstitial = new MNGInterstitialAd(mContext, mMNGperfAdId);
			mInterstitial.setInterstitialAdListener(this);
			if (pPreference != null) {
				switch (pPreference.getGender()) {
				case MNGGenderMale:
					mInterstitial.setGender(MNGGender.MALE);
					break;
				case MNGGenderFemale:
					mInterstitial.setGender(MNGGender.FEMALE);
					break;
				default:
					break;
				}

				if (pPreference.getAge() != -1) {
					mInterstitial.setAge("" + pPreference.getAge());
				}

				if (pPreference.getLocation() != null) {
					mInterstitial.setLocation(pPreference.getLocation());
				}

			}
			scheduleTimer(mTimeOut);
			mInterstitial.loadAd();
			resultOperation = true;
		}
		return resultOperation;
	}

	@Override
	public void releaseMemory() {

		if (mBanner != null) {
			mBanner.destroy();
			mBanner = null;
		}

		if (mInterstitial != null) {
			mInterstitial.destroy();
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
			// Readiness is left to the SDK's own loaded state rather than tracked here.
			isLoaded = mInterstitial.isAdLoaded();
		}
		return isLoaded;
	}

	private boolean isValidId() {
		boolean isValid;

		if (mMNGperfAdId == null || mMNGperfAdId.equals("")) {
			MNGDebugLog.e(TAG, "verify your ids");
			isValid = false;
		} else {
			isValid = true;

		}
		return isValid;
	}

	@Override
	public void onAdClicked(MNGAd ad) {
		onAdClicked();
	}

	@Override
	public void onAdLoaded(MNGAd ad) {
		// One callback serves both formats, so mAdsType decides whether banner or interstitial
		// success is reported.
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
	public void onError(MNGAd ad, Exception ex) {
		switch (mAdsType) {
		case SolteBexTypeBanner: {
			bannerDidFail(ex);
			break;
		}
		case SolteBexTypeInterstitial: {
			interstitialDidFail(ex);
			break;
		}
		}

	}

	@Override
	public void onInterstitialDismissed(MNGAd ad) {
		interstitialDisappear();
	}

	@Override
	public void onInterstitialDisplayed(MNGAd ad) {

	}
}
