/*
 * Wraps the Google Mobile Ads publisher SDK behind the SolteBexAdapter interface for banners,
 * interstitials and native ads, taking the unit id and an optional forced banner size from the
 * parameter map. Each create method checks the unit id, builds a PublisherAdRequest from
 * MNGPreference targeting, starts the timeout with scheduleTimer and then loads, returning true
 * once the request is sent. SDK listener callbacks report through the bannerDidLoad,
 * interstitialDidLoad and nativeObjectDidLoad family, their failure counterparts and onAdClicked.
 * A loaded native ad is kept both as the SDK object and as an MNGNativeObject, which
 * registerViewForInteraction and setMediaContainer use afterwards; releaseMemory tears everything
 * down.
 */
package com.soltebex;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.soltebex.util.MNGAdSize;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGPriceType;
import com.soltebex.util.MNGUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MNGNativeObjectListener and passes itself to each MNGNativeObject it builds.
 */
class MNGDFPAdapter extends SolteBexAdapter implements
        MNGNativeObject.MNGNativeObjectListener {

    /**
     * Field initializers run after the superclass constructor, so this reads mParameters as that
     * constructor left it. A missing or empty id makes every create method return false.
     */
    private String mUnitId = mParameters.get("unitId");
    private PublisherAdView mBanner;
    private PublisherInterstitialAd mInterstitial;
    private AdLoader mNativeAdLoader;
    private NativeContentAd mContentAd;
    private NativeAppInstallAd mAppInstallAd;
    private MNGNativeObject mMNGNativeObject;
    /**
     * Set only from a parseable forceSize parameter; when both sides are non-zero it overrides the
     * frame passed to createBanner.
     */
    private MNGFrame mForceSizeFrame;

    public MNGDFPAdapter(HashMap<String, String> parameters, Context mContext,
                         Handler timerHander, int mTimeOut) {
        super(parameters, mContext, timerHander, mTimeOut);

        // forceSize is JSON such as {"w":320,"h":50}, giving a 320x50 frame. optInt yields 0 for a
        // missing key, which createBanner treats as no forced size, and malformed JSON is logged
        // and leaves the field null.
        String sizeForce = mParameters.get("forceSize");
        if (sizeForce != null) {
            try {
                JSONObject size = new JSONObject(sizeForce);
                this.mForceSizeFrame = new MNGFrame(size.optInt("w"), size.optInt("h"));
            } catch (JSONException e) {
                MNGDebugLog.e(TAG, e.toString());
            }
        }

    }

    @Override
    public boolean createBanner(MNGFrame frame, MNGPreference preference) {
        // Without a usable forced size, a caller frame is required, because the size search below
        // reads its width and height.
        if (!this.isValidId() || (frame == null && (mForceSizeFrame == null
                || mForceSizeFrame.getWidth() == 0 || mForceSizeFrame.getHeight() == 0))) {
            return false;
        }

        this.mBanner = new PublisherAdView(this.mContext);
        if (mForceSizeFrame == null || mForceSizeFrame.getWidth() == 0
                || mForceSizeFrame.getHeight() == 0) {
            MNGFrame mFrame = frame;
            // The first listed standard size that fits inside the frame wins. For example, a frame
            // too small for the medium rectangle but large enough for the leaderboard gets the
            // leaderboard, and if none fits, the caller's frame itself is requested.
            MNGFrame[] sizes = new MNGFrame[]{MNGAdSize.MNG_MEDIUM_RECTANGLE,
                    MNGAdSize.MNG_LEADERBOARD, MNGAdSize.MNG_FULL_BANNER,
                    MNGAdSize.MNG_LARGE_BANNER, MNGAdSize.MNG_BANNER};
            for (MNGFrame _frame : sizes) {
                if (_frame.getWidth() <= frame.getWidth()
                        && _frame.getHeight() <= frame.getHeight()) {
                    mFrame = _frame;
                    break;
                }
            }
            // mPreferredHeight is the height reported with the loaded banner, so it follows
            // whichever size is actually requested.
            this.mPreferredHeight = mFrame.getHeight();
            this.mBanner.setAdSizes(new AdSize(mFrame.getWidth(), mFrame
                    .getHeight()));
        } else {
            this.mPreferredHeight = mForceSizeFrame.getHeight();
            this.mBanner.setAdSizes(new AdSize(mForceSizeFrame.getWidth(),
                    mForceSizeFrame.getHeight()));
        }

        this.mBanner.setAdUnitId(this.mUnitId);
        // The listener is attached before loadAd, and the SDK opening the ad is reported as a
        // click.
        this.mBanner.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                MNGDFPAdapter.this.onAdClicked();
            }

            @Override
            public void onAdLoaded() {
                // The PublisherAdView itself is handed over as the banner view.
                bannerDidLoad(mBanner, mPreferredHeight);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                bannerDidFail(new Exception(getErrorReason(errorCode)));
            }
        });
        PublisherAdRequest.Builder adRequestBuilder = createRequest(preference);
        PublisherAdRequest adRequest = adRequestBuilder.build();

        // The timeout starts before the request is sent, so it covers the whole load.
        this.scheduleTimer(this.mTimeOut);

        this.mBanner.loadAd(adRequest);
        return true;
    }

    @Override
    public boolean createInterstitial(MNGPreference preference,
                                      boolean autoLoadInterstitial) {
        if (!this.isValidId()) {
            return false;
        }

        this.mInterstitial = new PublisherInterstitialAd(this.mContext);
        this.mInterstitial.setAdUnitId(this.mUnitId);
        this.mInterstitial.setAdListener(new AdListener() {

            // Leaving the app from the interstitial counts as a click, and closing it reports
            // interstitialDisappear.
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                MNGDFPAdapter.this.onAdClicked();
            }

            @Override
            public void onAdLoaded() {
                interstitialDidLoad();
            }

            @Override
            public void onAdClosed() {
                interstitialDisappear();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialDidFail(new Exception(getErrorReason(errorCode)));
            }

        });
        PublisherAdRequest.Builder adRequestBuilder = createRequest(preference);
        PublisherAdRequest adRequest = adRequestBuilder.build();

        this.scheduleTimer(this.mTimeOut);

        this.mInterstitial.loadAd(adRequest);

        return true;
    }

    @Override
    public boolean createNative(MNGPreference preference) {
        if (!this.isValidId()) {
            return false;
        }
        // One loader accepts both app-install and content native formats; whichever arrives is
        // stored in its own field and converted to an MNGNativeObject before nativeObjectDidLoad.
        // Image assets are requested as URLs, which buildNativeObject reads through getUri for the
        // icon and cover.
        this.mNativeAdLoader = new AdLoader.Builder(this.mContext, this.mUnitId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

                    @Override
                    public void onAppInstallAdLoaded(
                            NativeAppInstallAd appInstallAd) {
                        mAppInstallAd = appInstallAd;
                        mMNGNativeObject = buildNativeObject(appInstallAd, mContext);
                        nativeObjectDidLoad(mMNGNativeObject);

                    }
                }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        mContentAd = contentAd;
                        mMNGNativeObject = buildNativeObject(contentAd, mContext);
                        nativeObjectDidLoad(mMNGNativeObject);

                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        MNGDFPAdapter.this.onAdClicked();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        nativeObjectDidFail(new Exception(getErrorReason(errorCode)));
                    }

                }).withNativeAdOptions(
                        new NativeAdOptions.Builder().setReturnUrlsForImageAssets(true)
                                .build()).build();

        PublisherAdRequest.Builder adRequestBuilder = createRequest(preference);
        PublisherAdRequest adRequest = adRequestBuilder.build();

        this.scheduleTimer(this.mTimeOut);
        this.mNativeAdLoader.loadAd(adRequest);
        return true;
    }

    /**
     * A null preference yields an untargeted request; otherwise each targeting value present is
     * added.
     */
    private PublisherAdRequest.Builder createRequest(MNGPreference preference){
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

        if (preference != null) {
            if (preference.getKeyword() != null) {
                // Keywords are separated by ';', so "sport;news" adds "sport" and "news".
                String[] keywords = preference.getKeyword().split(";");
                for (int i = 0; i < keywords.length; i++) {
                    adRequestBuilder.addKeyword(keywords[i]);
                }
            }

            // -1 means no age was given. Otherwise the birthday is today minus age*365 days, so
            // age 30 sets it 10950 days back.
            if (preference.getAge() != -1) {
                Calendar myDate = Calendar.getInstance();
                myDate.setTime(new Date());
                myDate.add(Calendar.DATE, preference.getAge() * -365);
                adRequestBuilder.setBirthday(myDate.getTime());
            }

            // Gender values other than these three leave the gender unset.
            switch (preference.getGender()) {
                case MNGGenderUnknown:
                    adRequestBuilder.setGender(AdRequest.GENDER_UNKNOWN);
                    break;
                case MNGGenderMale:
                    adRequestBuilder.setGender(AdRequest.GENDER_MALE);
                    break;
                case MNGGenderFemale:
                    adRequestBuilder.setGender(AdRequest.GENDER_FEMALE);
                    break;
            }

            if (preference.getLocation() != null) {
                adRequestBuilder.setLocation(preference.getLocation());
            }
        }

        return adRequestBuilder;
    }

    @Override
    public void releaseMemory() {

        // Each SDK object is destroyed or unhooked and its field nulled, so a second call skips
        // them.
        if (this.mBanner != null) {
            this.mBanner.destroy();
            this.mBanner = null;
        }
        if (this.mInterstitial != null) {
            // The interstitial only has its listener cleared, so later SDK callbacks no longer
            // reach this adapter.
            this.mInterstitial.setAdListener(null);
            this.mInterstitial = null;
        }

        this.mNativeAdLoader = null;
        if (this.mContentAd != null) {
            this.mContentAd.destroy();
            this.mContentAd = null;
        }
        if (this.mAppInstallAd != null) {
            this.mAppInstallAd.destroy();
            this.mAppInstallAd = null;
        }
        if (this.mMNGNativeObject != null) {
            this.mMNGNativeObject.destroy();
            this.mMNGNativeObject = null;
        }
        // Superclass cleanup runs last, after the SDK objects are gone.
        super.releaseMemory();
    }

    // INTERNAL FUNCTION
    private String getErrorReason(int errorCode) {
        // Codes not listed return the empty string, giving an exception with an empty message.
        String errorReason = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }

    @Override
    public boolean displayInterstitial() {
        // Showing is attempted only once the SDK reports the interstitial loaded; otherwise false
        // is returned and nothing is shown.
        if (this.isInterstitialReady()) {
            this.mInterstitial.show();
            return true;
        }
        return false;
    }

    @Override
    public boolean isInterstitialReady() {
        if (this.mInterstitial != null) {
            return this.mInterstitial.isLoaded();
        }
        return false;
    }

    private boolean isValidId() {
        // Rejects null and empty ids and logs the problem.
        if (this.mUnitId != null && !this.mUnitId.equals("")) {
            return true;
        }
        MNGDebugLog.e(TAG, "verify your ids");
        return false;
    }

    /**
     * Content ads map the advertiser to social context and the logo to the icon, and the first
     * image, if any, becomes the cover. The price type is set to unknown, and the badge is a
     * bitmap rendered from MNGNativeObject.getAd.
     */
    private MNGNativeObject buildNativeObject(NativeContentAd contentAd, Context mContext) {
        MNGNativeObject mngNativeObject = new MNGNativeObject(mContext,
                this);
        if (contentAd.getHeadline() != null) {
            mngNativeObject.setTitle(contentAd.getHeadline().toString());
        }
        if (contentAd.getAdvertiser() != null) {
            mngNativeObject.setSocialContext(contentAd.getAdvertiser().toString());
        }
        if (contentAd.getBody() != null) {
            mngNativeObject.setBody(contentAd.getBody().toString());
        }
        if (contentAd.getCallToAction() != null) {
            mngNativeObject.setCallToAction(contentAd.getCallToAction().toString());
        }
        mngNativeObject.setPriceType(MNGPriceType.MNGPriceTypeUnknown);
        if (contentAd.getLogo() != null) {
            mngNativeObject.setAdIconUrl(contentAd.getLogo().getUri().toString());
        }
        if (contentAd.getImages() != null && contentAd.getImages().size() > 0) {
            mngNativeObject.setAdCoverImageUrl(contentAd.getImages().get(0).getUri()
                    .toString());
        }

        mngNativeObject.setBadge(MNGUtils.getBitmapFromView(MNGNativeObject.getAd(mContext)));
        return mngNativeObject;
    }

    /**
     * App-install ads map the store to social context and also carry price text and star rating.
     * Icon and first image are handled as for content ads.
     */
    MNGNativeObject buildNativeObject(NativeAppInstallAd appInstallAd, Context mContext) {
        MNGNativeObject mngNativeObject = new MNGNativeObject(mContext,
                this);
        if (appInstallAd.getHeadline() != null) {
            mngNativeObject.setTitle(appInstallAd.getHeadline().toString());
        }
        if (appInstallAd.getStore() != null) {
            mngNativeObject.setSocialContext(appInstallAd.getStore().toString());
        }
        if (appInstallAd.getBody() != null) {
            mngNativeObject.setBody(appInstallAd.getBody().toString());
        }
        if (appInstallAd.getCallToAction() != null) {
            mngNativeObject.setCallToAction(appInstallAd.getCallToAction().toString());
        }
        mngNativeObject.setPriceType(MNGPriceType.MNGPriceTypeUnknown);
        if (appInstallAd.getPrice() != null) {
            mngNativeObject.setPriceText(appInstallAd.getPrice().toString());
        }
        mngNativeObject.setStarRating(appInstallAd.getStarRating());
        if (appInstallAd.getIcon() != null) {
            mngNativeObject.setAdIconUrl(appInstallAd.getIcon().getUri().toString());
        }
        if (appInstallAd.getImages() != null && appInstallAd.getImages().size() > 0) {
            mngNativeObject.setAdCoverImageUrl(appInstallAd.getImages().get(0).getUri()
                    .toString());
        }

        mngNativeObject.setBadge(MNGUtils.getBitmapFromView(MNGNativeObject.getAd(mContext)));
        return mngNativeObject;
    }

    @Override
    public void registerViewForInteraction(View adClickView) {
        // Does nothing until a native ad has loaded, and a content ad takes precedence when both
        // fields are set.
        if (mMNGNativeObject != null) {
            if (mContentAd != null) {
                NativeContentAdView nativeAdView = new NativeContentAdView(mContext);
                if (updateView(nativeAdView, adClickView)) {
                    // The caller's view becomes the call-to-action inside the SDK's native view,
                    // so taps on it go through the SDK.
                    nativeAdView.setCallToActionView(adClickView);
                    nativeAdView.setNativeAd(mContentAd);
                }
            } else if (mAppInstallAd != null) {
                NativeAppInstallAdView nativeAdView = new NativeAppInstallAdView(mContext);
                if (updateView(nativeAdView, adClickView)) {
                    nativeAdView.setCallToActionView(adClickView);
                    nativeAdView.setNativeAd(mAppInstallAd);
                }
            }
        }
    }

    @Override
    public void setMediaContainer(ViewGroup containerNativeView) {
        // Delegates to the native object and is ignored before a native ad loads.
        if (this.mMNGNativeObject != null) {
            this.mMNGNativeObject.displayCoverIamge(containerNativeView);
        }
    }

    /**
     * Puts nativeAdView in adClickView's place: the wrapper takes over the click view's layout
     * params and child index, and the click view is made to fill it and moved inside. Returns
     * false when the click view has no parent, leaving nothing to wrap.
     */
    private boolean updateView(ViewGroup nativeAdView, View adClickView) {
        nativeAdView.setLayoutParams(adClickView.getLayoutParams());
        adClickView
                .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup adClickParent = (ViewGroup) adClickView.getParent();
        if (adClickParent == null)
            return false;
        int index = adClickParent.indexOfChild(adClickView);
        // Inserting at the click view's index before removing it leaves the wrapper in the same
        // slot. The click view must leave its old parent before addView, since an Android view can
        // have only one parent.
        adClickParent.addView(nativeAdView, index);
        adClickParent.removeView(adClickView);
        nativeAdView.addView(adClickView);

        return true;
    }

}
