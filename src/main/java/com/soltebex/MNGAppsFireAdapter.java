package com.soltebex;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.soltebex.sdk.appsfire.MNGAFUtils;
import com.soltebex.sdk.listener.MNGHimonoAdListener;
import com.soltebex.sdk.listener.MNGNativeAdListener;
import com.soltebex.sdk.listener.MNGSashimiAdListener;
import com.soltebex.sdk.listener.MNGSushiAdListener;
import com.soltebex.sdk.nativead.MNGDisplayableNativeAd;
import com.soltebex.sdk.nativead.MNGHimonoAd;
import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.nativead.MNGSashimiAd;
import com.soltebex.sdk.nativead.MNGSushiAd;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGPriceType;

import java.util.HashMap;

/**
 * Connects an ad SDK with Himono, Sashimi, Sushi and native ad types to the adapter base for
 * banners, interstitials and native ads. The publisher id comes from the "s" parameter, and every
 * request first checks it. Short banners load a Himono banner. Taller banners and all
 * interstitials load an MNGDisplayableNativeAd, from which a Sashimi view is cut on load for a
 * banner, or a Sushi ad is taken on display for an interstitial. Native requests load an
 * MNGNativeAd and wrap it in an MNGNativeObject, and all load, error and click callbacks arrive
 * here and are routed by mAdsType.
 */
class MNGAppsFireAdapter extends SolteBexAdapter implements MNGNativeAdListener,
		MNGSushiAdListener, MNGHimonoAdListener, MNGSashimiAdListener, MNGNativeObject.MNGNativeObjectListener {

	private MNGNativeAd mNativeAd;
	private MNGSushiAd mSushiAd;
	private MNGDisplayableNativeAd mDisplayableNativeAd;
	private MNGSashimiAd mSashimiAd;
	private MNGHimonoAd mHimonoAd;
	
	/**
	 * Static, so every instance shares one id and each new adapter overwrites it with its own "s"
	 * value, null included.
	 */
	private static String mAppsfirePublisherId;
	
    /**
     * Banner height at or below which the Himono banner is used instead of a Sashimi view.
     */
    private final int mAFAdSDKHimonoBannerViewHeight = 50;
    private MNGFrame mFrame;
    private MNGNativeObject mMNGNativeObject;

	public MNGAppsFireAdapter(HashMap<String, String> params,
			Context context, Handler handler, int timeOut) {
		super(params, context, handler, timeOut);
		mAppsfirePublisherId = params.get("s");
		
	}
	
	/**
	 * Method from adapter
	 * Contact server to load a banner and callback listeners
	 * 
	 * @param frame
	 * @param preference
	 * @return true when the request was started
	 */
	@Override
	public boolean createBanner(MNGFrame frame, MNGPreference preference) {
	    if (!isValidId() || frame == null) {
            return false;
        } else {
            // Frames 250 or taller are clamped in place to 300x250, changing the caller's frame
            // too: 320x480 becomes 300x250 and then takes the Sashimi path.
            if (frame.getHeight() >= 250) {
            	frame.setHeight(250);
            	frame.setWidth(300);
            }
            mFrame = frame;
            mPreferredHeight = mFrame.getHeight();
            // A frame reaching this test is at most 250 tall: 320x50 loads a Himono banner, while
            // 320x90 or 300x250 loads a displayable native ad.
            if (mFrame.getHeight() <= mAFAdSDKHimonoBannerViewHeight) {
                createAFHimono();
            } else {
                createAFSashimi();
            }
        }
        return true;
	}
	
	private void createAFHimono() {
        mHimonoAd = new MNGHimonoAd(mContext, MNGAdSize.getSolteBexHeight50Banner(mFrame.getWidth()));
        // The reported height is always 50 here, even for a shorter frame such as 320x30.
        mPreferredHeight = mAFAdSDKHimonoBannerViewHeight;
        mHimonoAd.setHimonoListener(this);
        scheduleTimer(mTimeOut);
        mHimonoAd.loadAd(mAppsfirePublisherId);
    }

    private void createAFSashimi() {
        requestDisplayableNativeAd();
    }

    private void requestDisplayableNativeAd() {
        // Banners and interstitials share this field, so a new request of either kind replaces the
        // previous displayable ad reference.
        mDisplayableNativeAd = new MNGDisplayableNativeAd(mContext, mAppsfirePublisherId);
        mDisplayableNativeAd.setNativeAdListener(this);
        scheduleTimer(mTimeOut);
        mDisplayableNativeAd.loadAd();
    }

	/**
	 * Method from adapter
	 * Contact server to load an interstitial ad and callback listeners
	 * 
	 * @return true when the request was started
	 */
	@Override
	public boolean createInterstitial(MNGPreference preference, boolean autoLoadInterstitial) {
	    // preference and autoLoadInterstitial are not read; the interstitial is the same
	    // displayable native ad used for tall banners.
	    if (!isValidId()) {
            return false;
        } else {
            requestDisplayableNativeAd();
        }
		return true;
	}
	
	
	@Override
	public boolean createNative(MNGPreference preference) {
		if(!isValidId()){
			return false;
		} 
		else{
			mNativeAd = new MNGNativeAd(mContext, mAppsfirePublisherId);
			mNativeAd.setNativeAdListener(this);
			scheduleTimer(mTimeOut);
			mNativeAd.loadAd();
			return true;
		}
	}

	@Override
	public boolean displayInterstitial() {
		if (isInterstitialReady()) {
            // The Sushi ad is taken from the loaded displayable ad only at this point, and its
            // listener is set before showAd so its clicks and dismissal reach this adapter. true
            // is returned once showAd has been called.
            mSushiAd = mDisplayableNativeAd.getSushiAd();
            mSushiAd.setSushiAdListener(this);
            mSushiAd.showAd(); 
            return true; // FIXME How can I find that sushiAd has not been displayed in order to return false?
        }
        else return false;
	}

	@Override
	public boolean isInterstitialReady() { 
		// Ready means a displayable ad exists and reports itself loaded, so the answer is false
		// before createInterstitial and after releaseMemory.
		return mDisplayableNativeAd != null? mDisplayableNativeAd.isAdLoaded() : false;
	}
	
    private boolean isValidId() {
        if( mAppsfirePublisherId == null || mAppsfirePublisherId.equals("") ){
            MNGDebugLog.e(TAG, "verify your ids");
            return false;
        }
        return true;
    }


	@Override
	public void onAdLoaded(final MNGNativeAd mngAddNativeAdParam) {
        // Both MNGDisplayableNativeAd and MNGNativeAd call this method, so mAdsType, not the
        // argument, decides the path; for a native ad the argument is the source of the native
        // object.
        switch (mAdsType) {
        case SolteBexTypeBanner:
        	setSashimiAd();
        	bannerDidLoad(mSashimiAd.getView(), mPreferredHeight);
            break;
        case SolteBexTypeInterstitial:
            interstitialDidLoad();
            break;
        case SolteBexTypeNative:
        	mMNGNativeObject = buildNativeObject(mngAddNativeAdParam,mContext);
    		 nativeObjectDidLoad(mMNGNativeObject);
            break;
        default:
            break;
    }
	}

	private void setSashimiAd() {
        // Heights 51 to 89 still get the 50-high minimal Sashimi, since the Himono path takes 50
        // and below: 320x70 gives height 50, 320x120 gives 90, and a clamped 300x250 gets the
        // extended 250 rectangle.
        if (mFrame.getHeight() < 90) {
            mPreferredHeight = 50;
            mSashimiAd = mDisplayableNativeAd.getMinimalSashimiAd(MNGAdSize.getSolteBexHeight50Banner(mFrame.getWidth()));
        } else if (mFrame.getHeight() < 250) {
            mPreferredHeight = 90;
            mSashimiAd = mDisplayableNativeAd.getMinimalSashimiAd(MNGAdSize.getSolteBexHeight90Banner(mFrame.getWidth()));
        } else {
            mPreferredHeight = 250;
            mSashimiAd = mDisplayableNativeAd.getExtendedSashimiAd(MNGAdSize.getSolteBexSizeHeight250Rectangle());
        }
        // Registered so that Sashimi clicks reach onSashimiAdClicked.
        mSashimiAd.setSashimiAdListener(this);
    }

	@Override
	public void onError(final MNGNativeAd mngAddNativeAdParam, Exception adsException) {
		
		// Errors from either ad object are routed by mAdsType to the matching failure callback;
		// other types are dropped.
		switch (mAdsType) {
        case SolteBexTypeBanner:
        	bannerDidFail(adsException);
            break;
        case SolteBexTypeInterstitial:
        	interstitialDidFail(adsException);
            break;
        case SolteBexTypeNative:
        	nativeObjectDidFail(adsException);
            break;
        default:
            break;
        }
	}
	
    /**
     * Native, Sushi, Himono and Sashimi clicks all go to the same base onAdClicked().
     */
    @Override
    public void onAdClicked(final MNGNativeAd mngAddNativeAdParam) {
    	onAdClicked();
    }

	@Override
	public void onAdClicked(MNGSushiAd sushiAd) {
		onAdClicked();
	}

	@Override
	public void onInterstitialDisplayed(MNGSushiAd sushiAd) {
		
	}

	@Override
	public void onInterstitialDismissed(MNGSushiAd sushiAd) {
		interstitialDisappear();
	}

	@Override
	public void himonoBannerViewDidFailToLoadAd(MNGHimonoAd bannerView, Exception ex) {
		bannerDidFail(ex);
	}

	@Override
	public void himonoBannerViewDidLoadAd(MNGHimonoAd bannerView) {
		bannerDidLoad(mHimonoAd, mPreferredHeight);

	}

	@Override
	public void himonoBannerViewDidRecordClick(MNGHimonoAd bannerView) {
		onAdClicked();
	}

	@Override
	public void onSashimiAdDisplayed(MNGSashimiAd sashimiAd) {

	}

	@Override
	public void onSashimiAdSeen(MNGSashimiAd sashimiAd) {

	}

	@Override
	public void onSashimiAdClicked(MNGSashimiAd sashimiAd) {
		onAdClicked();
	}

	/**
	 * This method releases the loaded ads and the listeners
	 */
	@Override
	public void releaseMemory() {
		// Each SDK object is released and set to null, so repeated calls only repeat the base
		// release; the Himono ad only has its listener removed before being dropped.
		if(mDisplayableNativeAd != null){
			mDisplayableNativeAd.destroy();
			mDisplayableNativeAd = null;
		}
		if(mSashimiAd != null){
     	   mSashimiAd.destroy();
     	   mSashimiAd = null;
	    }
		if(mHimonoAd != null){
			mHimonoAd.setHimonoListener(null);
			mHimonoAd = null;
		}
		if(mNativeAd != null){
			mNativeAd.destroy();
			mNativeAd = null;
		}
		if(mMNGNativeObject != null){
			 mMNGNativeObject.destroy();
			 mMNGNativeObject = null;
		}
		super.releaseMemory();
	}


	/**
	 * Copies the SDK ad's text, rating, icon and price into a new object that calls back into this
	 * adapter; the price type is Free when isFree() holds and Payable otherwise.
	 */
	MNGNativeObject buildNativeObject(final MNGNativeAd nativeAdAppsFire, final Context context){
   	 final MNGNativeObject nativeObject = new MNGNativeObject(context,this);
   	 nativeObject.setTitle(nativeAdAppsFire.getTitle());
   	 nativeObject.setSocialContext(nativeAdAppsFire.getCategory());
   	 nativeObject.setBody(nativeAdAppsFire.getDescription());
   	 nativeObject.setCallToAction(nativeAdAppsFire.getCallToActionButtonText());
   	 nativeObject.setStarRating(nativeAdAppsFire.getAverageUserRating());
   	 nativeObject.setAdIconUrl(nativeAdAppsFire.getIconURL());
   	 nativeObject.setPriceText(nativeAdAppsFire.getPrice());
   	 if (nativeAdAppsFire.isFree()) {
   		 nativeObject.setPriceType(MNGPriceType.MNGPriceTypeFree);
	        }
	        else {
	        		nativeObject.setPriceType(MNGPriceType.MNGPriceTypePayable);
	        	}
        // Only the first screenshot becomes the cover, and only when the array is non-null and
        // non-empty.
        if (nativeAdAppsFire.getScreenshotURLs() != null && nativeAdAppsFire.getScreenshotURLs().length > 0) {
            nativeObject.setAdCoverImageUrl(nativeAdAppsFire.getScreenshotURLs()[0]);
        }	
        // The badge bitmap is loaded from the "adbadgedark.png" asset through MNGAFUtils each time
        // a native object is built.
        nativeObject.setBadge(MNGAFUtils.getInstance().loadStaticBitmap(mContext, "adbadgedark.png").getBitmap());
   	 return nativeObject;
    }

	@Override
	public void registerViewForInteraction(View contentView) {
		// Only an ad loaded by createNative can take the view; without one the call does nothing.
		if(mNativeAd != null){
			mNativeAd.registerViewForInteraction(contentView);
		}	
	}

	@Override
	public void setMediaContainer(ViewGroup mediaContainer) {
		// The cover image is shown only once onAdLoaded has built a native object.
		if(mMNGNativeObject != null){
			mMNGNativeObject.displayCoverIamge(mediaContainer);
		}		
	}
}
