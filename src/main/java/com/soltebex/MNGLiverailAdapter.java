/*
 * Wraps a VPAID video ad view so the shared adapter flow can load it and show it full screen with
 * a close button. The constructor reads the publisher and placement ids and the close-button
 * delay, then registers five VPAID event listeners on the ad view. createInterstitial checks the
 * ids and the root view before starting the load; the AdLoaded event sets mIsViewLoaded, which
 * isInterstitialReady reports. displayInterstitial makes the window full screen, places the ad
 * inside a closeable container on the activity's root view, and starts playback shortly after.
 * Closing, stopping, errors after load and releaseMemory all detach the views.
 */
package com.soltebex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.liverail.library.AdView;
import com.liverail.library.events.VPAIDEvent;
import com.liverail.library.events.VPAIDEventListener;
import com.soltebex.util.MNGAdClosePosition;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGPreference;
import com.soltebex.view.MNGCloseableContainer;

import java.util.HashMap;
import java.util.Map;

class MNGLiverailAdapter extends SolteBexAdapter implements
		MNGCloseableContainer.CloseableListener {

	/**
	 * Both ids come from the mediation parameters and are also copied into mLiverailParameters,
	 * which is what initAd receives.
	 */
	private String mPublisherId;
	private String mPlacementId;
	private boolean mIsViewLoaded;
	/**
	 * Set only just before startAd and cleared on stop, close, error or release, so stopAd is
	 * called only while an ad is actually playing.
	 */
	private boolean mAdPlaying;
	/**
	 * Milliseconds until the close button appears; 0 when the parameter is absent or not an
	 * integer.
	 */
	private int mCloseAppearanceDelay;
	private ViewGroup mExpandParentView = null;
	/**
	 * True only when this adapter turned on full screen itself, so onDetached leaves a full-screen
	 * app as it found it.
	 */
	private boolean mClearFlag;
	private AdView mAdView;
	private MNGCloseableContainer mCloseableContainer;

	/**
	 * One field holds the click event name so that the add and remove calls always use the same
	 * key.
	 */
	private String VPAIDEventClick = "AdClickThru";

	Map<String, Object> mLiverailParameters;

	public MNGLiverailAdapter(HashMap<String, String> pDicParameters,
			Context pContext, Handler pHandler, int pTimeOut) {
		super(pDicParameters, pContext, pHandler, pTimeOut);
		mAdView = new AdView(pContext);
		mLiverailParameters = new HashMap<String, Object>();

		mPublisherId = mParameters.get("LR_PUBLISHER_ID");
		mPlacementId = mParameters.get("LR_PLACEMENT_ID");
		mLiverailParameters.put("LR_PUBLISHER_ID", mPublisherId);
		mLiverailParameters.put("LR_PLACEMENT_ID", mPlacementId);
		try {
			// Integer.parseInt throws NumberFormatException on null as well as on bad text, so a
			// missing parameter also ends in 0; a value of "5" gives 5000.
			mCloseAppearanceDelay = Integer.parseInt(mParameters
					.get("closeAppearanceDelay")) * 1000;
		} catch (NumberFormatException e) {
			mCloseAppearanceDelay = 0;
		}
		// Listeners are registered once per adapter and removed in releaseMemory, so no event
		// reaches this object after release.
		mAdView.addEventListener("AdLoaded", onAdLoaded);
		mAdView.addEventListener("AdImpression", onAdImpression);
		mAdView.addEventListener("AdStopped", onAdStopped);
		mAdView.addEventListener(VPAIDEventClick, onAdClicked);
		mAdView.addEventListener("AdError", onAdError);
		mAdView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
	}

	@Override
	protected boolean createInterstitial(MNGPreference pPreference,
			boolean pUseMediation) {
		boolean resultOperation = false;
		// Neither the timer nor initAd is started unless the ids are non-empty and the context is
		// an Activity with a usable root view.
		if (isValidId() && isValidRootView()) {
			scheduleTimer(mTimeOut);
			mAdView.initAd(mLiverailParameters);
			resultOperation = true;
		}
		return resultOperation;
	}

	/**
	 * Runs on AdLoaded; marks the view loaded so isInterstitialReady and the error listener can
	 * tell pre-load from post-load, then reports success for the current ad type.
	 */
	private void onAdLoad() {
		mIsViewLoaded = true;
		switch (mAdsType) {
		case SolteBexTypeBanner: {
			bannerDidLoad(mAdView, mPreferredHeight);
			break;
		}
		case SolteBexTypeInterstitial: {
			interstitialDidLoad();
			break;
		}

		}
	}

	@Override
	public boolean displayInterstitial() {
		boolean operationSuccess = true;
		if (isInterstitialReady()) {
			Activity actvity = (Activity) mContext;
			Window appWindow = actvity.getWindow();
			// Records whether the full-screen flag was absent before adding it; the bit test is 0
			// when the window was not full screen.
			mClearFlag = (appWindow.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
			appWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Margins come back as left, top, right, bottom; the top margin is passed as 0 because
			// the window is now full screen.
			int[] margins = getNeededMargin();
			mCloseableContainer = new MNGCloseableContainer(mContext,
					MNGAdClosePosition.BOTTOMLEFT, this);
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			layout.setMargins(margins[0], 0, margins[2], margins[3]);
			mCloseableContainer.addView(mAdView);
			mCloseableContainer.showCloseButton(mCloseAppearanceDelay);
			getAdRootView().addView(mCloseableContainer, layout);
			// Playback starts 200 ms after the container is added; the check skips startAd if the
			// ad is already playing or the view was released in the meantime.
			mCloseableContainer.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!mAdPlaying && mAdView != null) {
						mAdPlaying = true;
						mAdView.startAd();
					}
				}
			}, 200);

		} else {
			operationSuccess = false;
		}
		return operationSuccess;
	}

	@Override
	public boolean isInterstitialReady() {
		boolean isLoad = false;
		if (mAdView != null) {
			isLoad = mIsViewLoaded;
		}
		return isLoad;
	}

	@Override
	public void releaseMemory() {

		// Listeners are removed first, then any playback is stopped and the views detached, before
		// the references are dropped.
		if (mAdView != null) {
			mAdView.removeEventListener("AdLoaded", onAdLoaded);
			mAdView.removeEventListener("AdImpression", onAdImpression);
			mAdView.removeEventListener("AdStopped", onAdStopped);
			mAdView.removeEventListener(VPAIDEventClick, onAdClicked);
			mAdView.removeEventListener("AdError", onAdError);

			if (mAdPlaying) {
				mAdView.stopAd();
				mAdPlaying = false;
			}

			removeAdView();
			mAdView = null;
			mCloseableContainer = null;
		}

		super.releaseMemory();
	}

	/**
	 * Resolves the view the container is attached to and caches it: the decor view if it is a
	 * FrameLayout, otherwise its android.R.id.content child if that is one. Returns null when
	 * neither fits, and lookup is retried on the next call.
	 */
	public ViewGroup getAdRootView() {
		if (mExpandParentView == null) {
			Activity activity = (Activity) mContext;
			View rootContentView = activity.getWindow().getDecorView();
			if (rootContentView instanceof FrameLayout) {
				mExpandParentView = (FrameLayout) rootContentView;
			} else if (rootContentView != null) {
				rootContentView = rootContentView
						.findViewById(android.R.id.content);
				if (rootContentView instanceof FrameLayout) {
					mExpandParentView = (FrameLayout) rootContentView;
				}
			}
		}
		return mExpandParentView;

	}

	/**
	 * Insets are computed only when the root view starts at the top of the screen. For example, a
	 * visible frame with top 50 and bottom 1800 in a root view 1920 high gives a top of 50 and a
	 * bottom of 120.
	 */
	private int[] getNeededMargin() {
		int topMargin = 0;
		int bottomMargin = 0;
		int leftMarin = 0;
		int rightMargin = 0;

		ViewGroup expandParentView = getAdRootView();
		int locationOnScreen[] = new int[2];
		if (expandParentView != null) {
			expandParentView.getLocationOnScreen(locationOnScreen);
			if (locationOnScreen[1] == 0) {
				Rect r = new Rect();
				expandParentView.getWindowVisibleDisplayFrame(r);
				topMargin = r.top;
				leftMarin = r.left;
				bottomMargin = expandParentView.getHeight() - r.bottom;
				rightMargin = expandParentView.getWidth() - r.right;
			}
		}
		MNGDebugLog.d(TAG, " leftMarin : " + leftMarin + " topMargin : "
				+ topMargin + " rightMargin : " + rightMargin
				+ " bottomMargin : " + bottomMargin);
		return new int[] { leftMarin, topMargin, rightMargin, bottomMargin };
	}

	private boolean isValidRootView() {
		boolean isValid = false;
		if (!(mContext instanceof Activity)) {
			MNGDebugLog.e(TAG, "context is not instanceof activity");
		} else if (getAdRootView() == null) {
			MNGDebugLog.e(TAG, "cannot find root view");
		} else {
			isValid = true;
		}
		return isValid;
	}

	private boolean isValidId() {
		boolean isValid;

		if (mPublisherId == null || mPublisherId.equals("")
				|| mPlacementId == null || mPlacementId.equals("")) {
			MNGDebugLog.e(TAG, "verify your ids");
			isValid = false;
		} else {
			isValid = true;
		}
		return isValid;
	}

	@Override
	public void onClose() {
		if (mAdView != null && mAdPlaying) {
			mAdView.stopAd();
			mAdPlaying = false;
		}
		removeAdView();
	}

	@Override
	public void onDetached() {
		if (mClearFlag) {
			((Activity) mContext).getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		interstitialDisappear();
	}

	/**
	 * Detaches the ad view from its current parent and the container from the root view; either
	 * may already be detached, so both parents are checked first.
	 */
	private void removeAdView() {
		if (mAdView != null && mAdView.getParent() != null) {
			if (mAdView.getParent() instanceof ViewGroup) {
				((ViewGroup) mAdView.getParent()).removeView(mAdView);
			}
		}
		if (mCloseableContainer != null
				&& mCloseableContainer.getParent() != null) {
			if (mCloseableContainer.getParent() instanceof ViewGroup) {
				((ViewGroup) mCloseableContainer.getParent())
						.removeView(mCloseableContainer);
			}
		}
	}

	private final VPAIDEventListener onAdLoaded = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
			MNGDebugLog.d(TAG, "VPAID Event AdLoaded");
			onAdLoad();
		}
	};

	private final VPAIDEventListener onAdImpression = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
			MNGDebugLog.d(TAG, "VPAID Event AdImpression");
		}
	};

	private final VPAIDEventListener onAdStopped = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
			MNGDebugLog.d(TAG, "VPAID Event AdStopped");
			// A stop ends playback and removes the ad but does not report a dismissal; that comes
			// from onDetached once the container leaves the window.
			mAdPlaying = false;
			removeAdView();

		}
	};

	private final VPAIDEventListener onAdClicked = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
			MNGDebugLog.d(TAG, "VPAID Event AdClicked");
			onAdClicked();
		}
	};

	private final VPAIDEventListener onAdError = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
			MNGDebugLog.e(TAG, "VPAID Event AdError" + event.toString());
			// Errors after load only tear down the display, since success was already reported;
			// errors before load are reported as a failure for the current ad type.
			if (mIsViewLoaded) {
				MNGDebugLog.e(TAG, "error occurred after load video");
				mAdPlaying = false;
				removeAdView();
			} else {
				switch (mAdsType) {
				case SolteBexTypeBanner: {
					bannerDidFail(new Exception(event.toString()));
					break;
				}
				case SolteBexTypeInterstitial: {
					interstitialDidFail(new Exception(event.toString()));
					break;
				}
				}
			}
		}
	};

}
