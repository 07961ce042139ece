/*
 * Adapts the Amazon device ads SDK to the banner and interstitial calls of the adapter base. The
 * constructor reads the "AppKey" parameter and registers it with AdRegistration. createBanner and
 * createInterstitial then check that key, build the SDK view or ad, set this object as its
 * AdListener, schedule the timeout and start loading. SDK callbacks come back through the
 * AdListener methods, which pick the banner or interstitial callback from mAdsType. releaseMemory
 * destroys the banner and detaches the interstitial before the base release.
 */
package com.soltebex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.InterstitialAd;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGUtils;

import java.util.HashMap;

public class MNGAmazonAdapter extends SolteBexAdapter implements AdListener{

	private String mMNGAppKey;
	private AdLayout mBanner;
	private InterstitialAd mInterstitial;

	MNGAmazonAdapter(HashMap<String, String> params, Context context, Handler handler, int timeOut) {
		super(params, context, handler, timeOut);
		mMNGAppKey = mParameters.get("AppKey");
		try {
            AdRegistration.setAppKey(mMNGAppKey);
        }
        catch (IllegalArgumentException e) {
        	 MNGDebugLog.e(TAG, "IllegalArgumentException thrown: " + e.toString());
        }
	}

	@Override
	public boolean createBanner(MNGFrame frame, MNGPreference preference) {
		if(!isValidId()){
			return false;
		}
		if (frame == null) {
			MNGDebugLog.e(TAG, "banner frame is null");
			return false;
		}
		final MNGFrame[] frames = new MNGFrame[] {
                new MNGFrame(300, 250),
                new MNGFrame(728, 90),
                new MNGFrame(600, 90),
                new MNGFrame(1024, 50),
                new MNGFrame(320, 50),
                new MNGFrame(300, 50)
        };
        // If no candidate fits, the requested frame is used as is: a 200x40 frame is smaller than
        // every entry and reaches AdSize unchanged.
        MNGFrame mFrame = frame;
        for (MNGFrame candidate : frames) {
            // frame is not null here; a null frame, as the one-argument createBanner(MNGPreference)
            // passes, returned false above. The first candidate that fits wins, so the list order is the preference
            // order: a 320x100 frame gets 320x50, while 300x250 is skipped for its height.
            if (candidate.getWidth() <= frame.getWidth() && candidate.getHeight() <= frame.getHeight()) {
            	mFrame = candidate;
                break;
            }
        }
        // The height kept here is the one passed to bannerDidLoad when onAdLoaded reports the
        // banner.
        mPreferredHeight = mFrame.getHeight();
        mBanner = new AdLayout((Activity) mContext, new AdSize(mFrame.getWidth(), mFrame.getHeight()));
        // AdSize takes the frame in dp, while the layout params need pixels, so both sides are
        // converted through MNGUtils.
        final int widthPX = (int) MNGUtils.convertDpToPixel(mFrame.getWidth(), mContext);
        final int heightPX = (int) MNGUtils.convertDpToPixel(mFrame.getHeight(), mContext);
        mBanner.setLayoutParams( new ViewGroup.LayoutParams(widthPX,heightPX));
        mBanner.setListener(this);

         // The timer is scheduled before loadAd, so it is already running when the request starts.
         scheduleTimer(mTimeOut);
        mBanner.loadAd();
		return true;
	}

	@Override
	public boolean createInterstitial(MNGPreference preference, boolean autoLoadInterstitial) {
		if (!isValidId()) {
            return false;
        }
		 //TODO autoloadInterstitial
        else {
            // preference and autoLoadInterstitial are not read, and each call replaces any earlier
            // InterstitialAd.
            mInterstitial = new InterstitialAd((Activity) mContext);
            mInterstitial.setListener(this);
            scheduleTimer(mTimeOut);
            mInterstitial.loadAd();
        }
		 
		return true;
	}
	
	 @Override
	    public boolean displayInterstitial() {
	        // Returns false both before any createInterstitial and while the SDK reports the ad as
	        // not ready.
	        if (!isInterstitialReady()) {
	        	return false;
	        }
	        mInterstitial.showAd();
	        return true;
	    }

	 @Override
	    public boolean isInterstitialReady() {
	        return mInterstitial != null ? mInterstitial.isReady() : false;
	    }

	    ///////
	    /// Interface "AdListener"
	    ////
	    
	    @Override
	    public void onAdCollapsed(Ad ad) {
	    	
	    }

	    @Override
	    public void onAdDismissed(Ad ad) {
	    	interstitialDisappear();
	    }

	    @Override
	    public void onAdExpanded(Ad ad) {
	    }

	    /**
	     * A failure is routed by mAdsType, with the SDK message wrapped in an Exception; any other
	     * ad type is ignored.
	     */
	    @Override
	    public void onAdFailedToLoad(Ad ad, AdError adError) {
	        switch (mAdsType) {
	        	case SolteBexTypeBanner:
	        		bannerDidFail(new Exception(adError.getMessage()));
	        		break;
	            case SolteBexTypeInterstitial:
	            	interstitialDidFail(new Exception(adError.getMessage()));
	                break;
	            default:
	                break;
	        }
	    }

	    @Override
	    public void onAdLoaded(Ad ad, AdProperties adProperties) {
	        // For a banner the AdLayout itself is the view handed on, with the height picked in
	        // createBanner.
	        switch (mAdsType) {
	        	case SolteBexTypeBanner:
	        		bannerDidLoad(mBanner, mPreferredHeight);
	        		break;
	            case SolteBexTypeInterstitial:
	                interstitialDidLoad();
	                break;
	            default:
	                break;
	        }
	    	
	    }
	    
	    @Override
	    public void releaseMemory() {
	    	// Fields are set to null after release, so a second call skips both blocks and only
	    	// repeats the base release.
	    	if(mBanner != null){
	     	   mBanner.destroy();
	     	   mBanner = null;
	    	}
	    	if(mInterstitial != null){
	     	   mInterstitial.setListener(null);
	     	   mInterstitial = null;
		   }
	        super.releaseMemory();
	    }
	    
	    private boolean isValidId() {
	        if ((mMNGAppKey == null || mMNGAppKey.equals(""))) {
	        	MNGDebugLog.e(TAG, "verify your ids");
	            return false;
	        }
	        return true;
	    }
}
