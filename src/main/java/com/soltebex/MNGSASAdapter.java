/*
 * Adapts SmartAdServer banner, interstitial and native ads to the SolteBexAdapter callbacks. The
 * constructor reads site, format and page ids from the parameter map, and each create method
 * builds an SDK view or native manager and then requests an ad. The SDK answers through
 * adLoadingCompleted/adLoadingFailed, which dispatch on mAdsType, or through
 * nativeAdLoadingCompleted/nativeAdLoadingFailed. Native results are wrapped in an
 * MNGNativeObject, while the SDK element is kept for view registration. releaseMemory destroys
 * every SDK object it holds before the base class cleans up.
 */
package com.soltebex;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGPriceType;
import com.soltebex.util.MNGUtils;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASNativeAdElement;
import com.smartadserver.android.library.model.SASNativeAdManager;
import com.smartadserver.android.library.model.SASNativeAdPlacement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.HashMap;

/**
 * The Class MNGSASAdapter is the adapter for the SmartAdServer.
 */
class MNGSASAdapter extends SolteBexAdapter implements SASAdView.AdResponseHandler, SASNativeAdManager.NativeAdResponseHandler, MNGNativeObject.MNGNativeObjectListener {
    /**
     * Each SDK object is created by its create method and destroyed and nulled in releaseMemory,
     * so all of them are null before loading and after release.
     */
    private SASNativeAdManager                              mSASNativeManager;
    private SASNativeAdElement                              mSASNativeAdElement;
    private SASBannerView                                   mBanner;
    private SASInterstitialView                             mInterstitial;
    private MNGNativeObject                                 mMNGNativeObject;


    /**
     * -1 marks an id that was missing or unparsable; isValidId rejects it.
     */
    private int                                             mSiteId                 = -1;
    private int                                             mFormatId               = -1;
    private boolean                                         mIsPrefetch;
    private String                                          mPageId;
    /**
     * Set when the interstitial expands and cleared when it returns to default, so a close is
     * reported only after a real expansion.
     */
    private boolean                                         mIntertitialExpanded;
    /**
     * Nothing in this class assigns it, so banners always get -1 as their refresh interval.
     */
    private int                                             mRefreshRate            = -1;

    /**
     * Instantiates a new MNGSASAdapter.
     * 
     * @param parameters
     *            the parameters
     * @param context
     *            attachement context
     * @param adapterDelegate
     *            the adapter delegate
     * @param timeOut
     *            the time out
     */
    public MNGSASAdapter(HashMap<String, String> parameters, Context context, Handler adapterDelegate, int timeOut) {
        super(parameters, context, adapterDelegate, timeOut);
        try {
            // Integer.parseInt throws NumberFormatException on a null or non-numeric value. If
            // siteId is "abc", the catch skips the remaining parses, so mFormatId stays -1,
            // mIsPrefetch stays false, and isValidId later refuses the request.
            mSiteId = Integer.parseInt(mParameters.get("siteId"));
            mFormatId = Integer.parseInt(mParameters.get("formatId"));
            String prefetch = mParameters.get("prefetch");
            // Only the value 1 enables prefetch: "1" gives true, "0" leaves false. A non-numeric
            // value is caught, but the two ids parsed earlier are kept.
            if (prefetch !=null && Integer.parseInt(prefetch) == 1) {
                mIsPrefetch = true;
            } 
        } catch (NumberFormatException nfe) {
            MNGDebugLog.e(TAG, nfe.toString());
        }
        // Read outside the try, so the page id is set even when number parsing failed.
        mPageId = mParameters.get("pageId");
    }

    /* * * * * * * * * * * * * * * B a n n e r  * * * * * * * * * * * * * * */

    @Override
    public boolean createBanner(MNGFrame fr, MNGPreference preference) {
        // Invalid ids fail fast with false, and no SDK view or timer is created.
        if (!isValidId()) {
            return false;
        }
        String keyword = null;
        // create the banner
            mBanner = new SASBannerView(mContext);
            if (preference != null) {
                keyword = preference.getKeyword();
                if (preference.getLocation() != null) {
                    mBanner.setLocation(preference.getLocation());
                }
            }
            // The refresh interval must be set before loadAd or displayAndPrefetchAd issues the
            // request.
            mBanner.setRefreshInterval(mRefreshRate);
            // The timeout timer starts before the request, so a slow SDK still ends in a result.
            scheduleTimer(mTimeOut);
            // call the delegate when receiving ads;
            if (mIsPrefetch) {
                // The prefetch variant uses the same ids, keyword and handler as loadAd and
                // differs only in the SDK call.
                mBanner.displayAndPrefetchAd(mSiteId, mPageId, mFormatId, true, keyword, this);
            } else {
            mBanner.loadAd(mSiteId, mPageId, mFormatId, true, keyword, this);
            }
        return true;
    }

    /* * * * * * * * * * * * * * * I n t e r s t i t i a l  * * * * * * * * * * * * * * */

    @Override
    public boolean createInterstitial(MNGPreference preference, boolean autoLoadInterstitial) {
        // Nothing is loaded unless auto-loading is requested and the ids are valid.
        if (!autoLoadInterstitial || !isValidId()) {
            return false;
        }
        mInterstitial = new SASInterstitialView(mContext);
        String keyword = null;
        if (preference != null) {
            keyword = preference.getKeyword();
            if (preference.getLocation() != null) {
                mInterstitial.setLocation(preference.getLocation());
            }
        }
        if (mIsPrefetch) {
            // For interstitials the timeout goes to the SDK call itself, and scheduleTimer is not
            // called.
            mInterstitial.displayAndPrefetchAd(mSiteId, mPageId, mFormatId, true, keyword, this, mTimeOut);
        } else {
            mInterstitial.loadAd(mSiteId, mPageId, mFormatId, true, keyword, this, mTimeOut);
        }

        // Detect the close event
        mInterstitial.addStateChangeListener(new SASAdView.OnStateChangeListener() {

            @Override
            public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
                switch (stateChangeEvent.getType()) {
                case 0:
                    // expanded state
                    mIntertitialExpanded = true;
                    break;
                case 2:
                    // back to default state after being expanded: the interstitial was closed
                    if (mIntertitialExpanded) {
                        interstitialDisappear();
                        // Resetting the flag lets a later expand and close pair report again.
                        mIntertitialExpanded = false;
                    }
                    break;
                default:
                    break;
                }
            }
        });
        return true;
    }
    
    @Override
    public boolean createNative(MNGPreference preference) {
        Location location = null;
        String keyword = null;
        if (preference != null) {
            keyword = preference.getKeyword();
            location = preference.getLocation();
        }
        // The placement binds the fixed server host to the parsed ids and the optional keyword.
        // These ids are not passed through isValidId here.
        SASNativeAdPlacement sasNativeAdPlacement = new SASNativeAdPlacement("http://mobile.smartadserver.com", mSiteId, mPageId,
                mFormatId, keyword);
        mSASNativeManager = new SASNativeAdManager(mContext, sasNativeAdPlacement);
        if (location != null) mSASNativeManager.setLocation(location);
        // As with banners, the timer starts before the native request is sent.
        scheduleTimer(mTimeOut);
        mSASNativeManager.requestNativeAd(this, 0);
        return true;
    }

    @Override
    public void adLoadingCompleted(SASAdElement adElement) {
        // mAdsType comes from the base class. Any type other than banner or interstitial ignores
        // the callback.
        switch (mAdsType) {
        case SolteBexTypeBanner:
            // Landscape height wins unless it is 0. Landscape 90 and portrait 50 give 90;
            // landscape 0 and portrait 50 give 50.
            mPreferredHeight = adElement.getLandscapeHeight() == 0 ? adElement.getPortraitHeight() : adElement.getLandscapeHeight();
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
    public void adLoadingFailed(Exception exception) {
        // Failures are routed by the same type switch as successes, so each ad kind gets only its
        // own fail callback.
        switch (mAdsType) {
        case SolteBexTypeBanner:
            bannerDidFail(exception);
            break;
        case SolteBexTypeInterstitial:
            interstitialDidFail(exception);
            break;
        default:
            break;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.soltebex.SolteBexAdapter#releaseMemory()
     */
    @Override
    public void releaseMemory() {
        // Each object is destroyed through its own API before its reference is dropped.
        // super.releaseMemory runs last, after the adapter's own resources.
        if (mBanner != null) {
            mBanner.onDestroy();
            mBanner = null;
        }
        if (mInterstitial != null) {
            mInterstitial.onDestroy();
            mInterstitial = null;
        }
        if (mSASNativeManager != null) {
           mSASNativeManager.onDestroy(); 
           mSASNativeManager = null;
           // The native element is cleared together with its manager, so
           // registerViewForInteraction becomes a no-op after release.
           mSASNativeAdElement = null;
        }
        if (mMNGNativeObject != null) {
            mMNGNativeObject.destroy();
            mMNGNativeObject = null;
        }
        super.releaseMemory();
    }

    // check for valid ID
    private boolean isValidId() {
        boolean result = true;
        // A null or empty page id counts as invalid, as does either numeric id left at -1.
        if (mFormatId == -1 || mSiteId == -1 || mPageId == null || mPageId.equals("")) {
            MNGDebugLog.e(TAG, "verify your ids");
            result = false;
        }
        return result;
    }

    /* * * * * * * * * * * * * * * N a t i v e  * * * * * * * * * * * * * * */
    /**
     * NativeAdResponseHandler
     * */
    @Override
    public void nativeAdLoadingCompleted(SASNativeAdElement nativeElement) {
        // register the click handler
        nativeElement.setClickHandler(new SASNativeAdElement.ClickHandler() {
            @Override
            public boolean handleClick(String url, SASNativeAdElement element) {
                // The click is reported to the base class before the browser is launched.
                onAdClicked();
                // open the landing page in the default browser
                Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Opens the landing URL with ACTION_VIEW from the adapter's context.
                mContext.startActivity(intentBrowser);
                // the click was handled here
                return true;
            }
        });
        // The element is stored before the listener is notified, so registerViewForInteraction
        // works as soon as nativeObjectDidLoad runs.
        mSASNativeAdElement = nativeElement;
        mMNGNativeObject = buildNativeObject(nativeElement, mContext);
        nativeObjectDidLoad(mMNGNativeObject);
    }

   
    @Override
    public void nativeAdLoadingFailed(Exception exception) {
        // Native failures skip the mAdsType switch and go straight to the native fail callback.
        nativeObjectDidFail(exception);
    }
    
    /**
     * Copies the SDK element's text, rating and image URLs into a new MNGNativeObject that reports
     * to this adapter. The icon and cover URLs are set only when those images exist, the price
     * type is always unknown, and the badge is a bitmap rendered from MNGNativeObject.getAd.
     */
    private MNGNativeObject buildNativeObject(SASNativeAdElement adElement, Context context) {
        MNGNativeObject nativeObject = new MNGNativeObject(context, this);
        nativeObject.setTitle(adElement.getTitle());
        nativeObject.setSocialContext(adElement.getSubtitle());
        nativeObject.setBody(adElement.getBody());
        nativeObject.setCallToAction(adElement.getCalltoAction());
        nativeObject.setStarRating(adElement.getRating());
        if (adElement.getIcon() != null) nativeObject.setAdIconUrl(adElement.getIcon().getUrl());
        nativeObject.setPriceType(MNGPriceType.MNGPriceTypeUnknown);
        if (adElement.getCoverImage() != null) nativeObject.setAdCoverImageUrl(adElement.getCoverImage().getUrl());
        nativeObject.setBadge(MNGUtils.getBitmapFromView(MNGNativeObject.getAd(context)));
        return nativeObject;
    }

    @Override
    public void registerViewForInteraction(View view) {
        // Does nothing until a native ad has loaded, or after releaseMemory.
        if (mSASNativeAdElement != null) {
            mSASNativeAdElement.registerView(view);
        }
    }

    @Override
    public void setMediaContainer(ViewGroup viewGroup) {
        // Hands the container to the native object for the cover image, and does nothing when no
        // native object exists.
        if (mMNGNativeObject != null) {
            mMNGNativeObject.displayCoverIamge(viewGroup);
        }
    }
}
