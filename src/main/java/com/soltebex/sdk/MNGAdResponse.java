package com.soltebex.sdk;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltebex.sdk.util.MNGAdClickType;
import com.soltebex.util.MNGAdClosePosition;
import com.soltebex.sdk.util.MNGAdFormat;
import com.soltebex.sdk.util.MNGAdType;
import com.soltebex.sdk.util.MNGDebugLog;
import com.soltebex.sdk.util.MNGUtils;

import java.util.Arrays;

import org.json.JSONArray;

/**
 * mng ad response
 */
public class MNGAdResponse implements Parcelable {

    private String           mContentUrl            = "";
    private int              mBackground            = 0;
    private MNGAdFormat      mFormat;
    private MNGAdClickType   mClicktype;
    private String           mUrlClick;
    private int              mRefresh;
    private String           mContent               = "";
    private int              mAdId;
    private int              mAutoclose;
    private MNGAdType        mType;
    private String           mUrlImpressions[];
    private MNGAdClosePosition  mClosePosition     = MNGAdClosePosition.TOPRIGHT;
    private int              mCloseAppearanceDelay;
    private int              mDuration;
    private boolean          mMraid;
    private MNGRequestBuilder   mMNGRequestBuilder;
    private static final String TAG = MNGAdResponse.class.getSimpleName();
    
    private String mTitle;
    private String mDescription;
    private String mCategory;
    private String mPrice;
    private String mCTAText;
    private String mIconURL;
    private String[] mScreenshotURLs;
    private int mRatingCount;
    private double mAverageUserRating;

    @Override
    public String toString() {
        return "MNGAdResponse [mContentUrl=" + mContentUrl + ", mBackground=" + mBackground + ", mFormat=" + mFormat
                + ", mClicktype=" + mClicktype + ", mUrlClick=" + mUrlClick + ", mRefresh=" + mRefresh + ", mContent="
                + mContent + ", mAdId=" + mAdId + ", mAutoclose=" + mAutoclose + ", mType=" + mType
                + ", mUrlImpressions=" + Arrays.toString(mUrlImpressions) + ", mClosePosition=" + mClosePosition
                + ", mCloseAppearanceDelay=" + mCloseAppearanceDelay + ", mDuration=" + mDuration + ", mMraid="
                + mMraid + ", mTitle=" + mTitle + ", mCategory= " + mCategory + ", mPrice= " + mPrice + ", mCTAText= " + mCTAText + ", mIconURL="
                + mIconURL + ", mScreenshotURLs= " + Arrays.toString(mScreenshotURLs) + ", mRatingCount=" + mRatingCount + ", mAverageUserRating="
                + mAverageUserRating + "]";
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; adding a field means
     * changing both places at the same position.
     */
    public MNGAdResponse(Parcel in) {
        mContentUrl = in.readString();
        mBackground = in.readInt();
        int tmpMFormat = in.readInt();
        // Enums are stored by ordinal with -1 for null, matching writeToParcel; reordering an
        // enum's constants changes what a parceled value means.
        mFormat = tmpMFormat == -1 ? null : MNGAdFormat.values()[tmpMFormat];
        int tmpMClicktype = in.readInt();
        mClicktype = tmpMClicktype == -1 ? null : MNGAdClickType.values()[tmpMClicktype];
        mUrlClick = in.readString();
        mRefresh = in.readInt();
        mContent = in.readString();
        mAdId = in.readInt();
        mAutoclose = in.readInt();
        int tmpMType = in.readInt();
        mType = tmpMType == -1 ? null : MNGAdType.values()[tmpMType];
        mUrlImpressions = in.createStringArray();
        int tmpMClosePosition = in.readInt();
        mClosePosition = tmpMClosePosition == -1 ? null : MNGAdClosePosition.values()[tmpMClosePosition];
        mCloseAppearanceDelay = in.readInt();
        mDuration = in.readInt();
        mMraid = in.readByte() != 0;
        // Uses the builder's own class loader so the nested Parcelable can be rebuilt when the
        // parcel crosses processes.
        mMNGRequestBuilder = in.readParcelable(MNGRequestBuilder.class.getClassLoader());
        mTitle = in.readString();
        mDescription = in.readString();
        mCategory = in.readString();
        mPrice = in.readString();
        mCTAText = in.readString();
        mIconURL = in.readString();
        mScreenshotURLs = in.createStringArray();
        mRatingCount = in.readInt();
        mAverageUserRating = in.readDouble();
    }

    /**
     * constructor for ad response
     * @param adRequest creating ad response
     */
    public MNGAdResponse(MNGRequestBuilder adRequest) {
        mMNGRequestBuilder = adRequest;
    }

    /**
     * return the close button position
     * @return the close position
     */
    public MNGAdClosePosition getClosePosition() {
        return mClosePosition;
    }

    /**
     * apply the close button position configuration
     * @param closePosition parsed from the Ad server
     */
    public void setClosePosition(MNGAdClosePosition closePosition) {
        mClosePosition = closePosition;
    }

    /**
     * return the time before closing button will appear
     * @return time in milliSeconds
     */
    public int getCloseAppearanceDelay() {
        return mCloseAppearanceDelay;
    }

    /**
     * apply the close button configuration
     * @param closeAppearanceDelay parsed from the Ad server as seconds
     */
    public void setCloseAppearanceDelay(int closeAppearanceDelay) {
        // Zero or negative values are ignored and the previous value kept; positive seconds become
        // milliseconds, e.g. 5 gives 5000.
        if (closeAppearanceDelay > 0) {
            mCloseAppearanceDelay = closeAppearanceDelay * 1000;
        }
    }

    /**
     * return the Video/Interstitial duration
     * @return time in milliSeconds
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * apply  Video/Interstitial duration parsed from the Ad server
     * @param duration time in seconds
     */
    public void setDuration(int duration) {
        // Same rule as the close delay: only positive seconds are stored, converted to
        // milliseconds, e.g. 30 gives 30000.
        if (duration > 0) {
            mDuration = duration * 1000;
        }
    }

    /**
     * @return the mContentUrl
     */
    public String getContentUrl() {
        return mContentUrl;
    }

    /**
     * @param contentUrl
     *            the mContentUrl to set
     */
    public void setContentUrl(String contentUrl, MNGRequestBuilder adRequest) {
        // Macros use the current ad id and click url, so setAdId and setUrlClick must run before
        // this for them to be filled in.
        mContentUrl = MNGUtils.applayMacro(contentUrl, mAdId, mUrlClick, adRequest);
    }

    /**
     * @return the mBackground
     */
    public int getBackground() {
        return mBackground;
    }

    /**
     * set background color to set for the ad
     * @param background
     *            hex color
     */
    public void setBackground(String background) {
        if (background != null) {
            String newbackground = background;
            // A missing leading '#' is added so both "FF0000" and "#FF0000" are accepted by
            // Color.parseColor.
            if (!background.startsWith("#")) {
                newbackground = "#".concat(background);
            }
            try {
                mBackground = Color.parseColor(newbackground);
            } catch (IllegalArgumentException exception) {
                MNGDebugLog.e(TAG, "IllegalArgumentException parsin color " + exception.toString());
                // An unparseable color resets to 0, which is a fully transparent color; a null
                // input leaves the old value unchanged.
                mBackground = 0;
            }
        }
    }

    /**
     * return the ad click action, open In-App popup, in external Browser, some banners/interstitials may have no action
     * @return the click type
     */
    public MNGAdClickType getClicktype() {
        return mClicktype;
    }

    /**
     * apply the click type
     * @param clicktype
     *            the mClicktype to set
     */
    public void setClicktype(MNGAdClickType clicktype) {
        mClicktype = clicktype;
    }

    /**
     * @return the refresh time for banners
     */
    public int getRefresh() {
        return mRefresh;
    }

    /**
     * Set the refresh time for banner parsed from the Ad server as seconds
     * @param refresh
     *            the mRefresh to set
     */
    public void setRefresh(int refresh) {
        // Unlike the other timing setters there is no positive check, so 0 or negative seconds are
        // stored as-is after scaling, e.g. 60 gives 60000.
        mRefresh = refresh * 1000;
    }

    /**
     * return get time before Auto closing the banner, parsed from the Ad server as seconds
     * @return the autoclose time
     */
    public int getAutoclose() {
        return mAutoclose;
    }

    /**
     * apply get time before Auto closing the interstitial, parsed from the Ad server as seconds
     * @param autoclose
     *            the mAutoclose to set
     */
    public void setAutoclose(int autoclose) {
        // Stored as given, with no conversion to milliseconds.
        mAutoclose = autoclose;
    }

    /**
     * return the Ad content like html/js/ text
     * @return the mContent
     */
    public String getContent() {
        return mContent;
    }

    /**
     * apply the Ad content like html/js/ text
     * @param content
     *            the mContent to set
     */
    public void setContent(String content, MNGRequestBuilder adRequest) {
        // Depends on mAdId and mUrlClick being set first, like setContentUrl.
        mContent = MNGUtils.applayMacro(content, mAdId, mUrlClick, adRequest);
    }

    /**
     * return the Type of Ad
     * @return the mType
     */
    public MNGAdType getType() {
        return mType;
    }

    /**
     * apply the Ad type
     * @param type
     *            the mType to set
     */
    public void setType(MNGAdType type) {
        mType = type;
    }

    /**
     * return the Format of Ad
     * @return the mFormat
     */
    public MNGAdFormat getFormat() {
        return mFormat;
    }

    /**
     * apply the Format of Ad
     * @param format
     *            the mFormat to set
     */
    public void setFormat(MNGAdFormat format) {
        mFormat = format;
    }

    /**
     * return the ad id of the Ad
     * @return the adID
     */
    public int getAdId() {
        return mAdId;
    }

    /**
     * apply the ad id of the Ad
     * @param adId
     *            the adId to set
     */
    public void setAdId(int adId) {
        mAdId = adId;
    }

    /**
     * return mUrlImpressions
     * @return the mUrlImpressions
     */
    public String[] getUrlImpressions() {
        return mUrlImpressions;
    }

    /**
     * apply the Impression url
     * @param jsonUrlImpresions
     *            the mUrlImpressions list to set
     * @param adRequest
     *            the adRequest to be set
     */
    public void setUrlImpressions(JSONArray jsonUrlImpresions, MNGRequestBuilder adRequest) {
        if (jsonUrlImpresions != null) {
            // A null array gives an empty array rather than null, so callAdImpressionUrl can loop
            // without a null check.
            mUrlImpressions = new String[jsonUrlImpresions.length()];
            for (int i = 0; i < jsonUrlImpresions.length(); i++) {
                // Missing or non-string entries become "" before macro substitution.
                mUrlImpressions[i] = MNGUtils.applayMacro(jsonUrlImpresions.optString(i, ""), mAdId, mUrlClick, adRequest);
            }
        } else {
            mUrlImpressions = new String[0];
        }
    }

    /**
     * return the Url click of the Ad
     * @return the mUrlClick
     */
    public String getUrlClick() {
        return mUrlClick;
    }

    /**
     * apply the Url to be called if Ad was clicked
     * @param urlClick
     *            the urlClick to set
     */
    public void setUrlClick(String urlClick, MNGRequestBuilder adRequest) {
        // The previous click url is passed as the macro value for the new one, so a click-url
        // macro inside urlClick expands to whatever was set before, or null on first call.
        mUrlClick = MNGUtils.applayMacro(urlClick, mAdId, mUrlClick, adRequest);
    }

    /**
     * return if Ad is based on MRAID (Mobile Rich Media Ads Intiative)
     * @return the mMraid
     */
    public boolean isMraid() {
        return mMraid;
    }

    /**
     * Set if Ad is based on MRAID (Mobile Rich Media Ads Intiative)
     * @param mMraid
     *            the mMraid to set
     */
    public void setMraid(boolean mMraid) {
        this.mMraid = mMraid;
    }

    /**
     * return title if NATIVE.
     * @return the mTitle
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Set the title if NATIVE
     * @param title to set
     */
    public void setTitle(String title) {
        // Null native text fields are stored as "" so callers can use them without null checks.
        this.mTitle = title == null ? "" : title;
    }

    /**
     * return description if NATIVE.
     * @return the mDescription
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Set the description if NATIVE
     * @param description
     *            to set
     */
    public void setDescription(String description) {
        this.mDescription = description == null ? "" : description;
    }

    /**
     * get the category of the app if NATIVE
     * @return the mCategory
     */
    public String getCategory() {
        return mCategory;
    }

    /**
     * Set the category of the app if NATIVE
     * @param category
     *            to set
     */
    public void setCategory(String category) {
        this.mCategory = category == null ? "" : category;
    }

    /**
     * get the price of the app if NATIVE
     * @return the mPrice
     */
    public String getPrice() {
        return mPrice;
    }

    /**
     * Set the price of the app if NATIVE
     * @param price
     *            to set
     */
    public void setPrice(String price) {
        this.mPrice = price == null ? "" : price;
    }
    
    public String getCTAText() {
        return mCTAText;
    }

    /**
     * Set the call to action text if NATIVE
     * @param ctaText to set
     */
    public void setCTAText(String ctaText) {
        this.mCTAText = ctaText == null ? "" : ctaText;
    }

    
    public String getIconURL() {
        return mIconURL;
    }

    /**
     * set the url to the image representing the ad of the app if NATIVE
     * @param iconURL
     *            to set
     */
    public void setIconURL(String iconURL) {
        this.mIconURL = iconURL == null ? "" : iconURL;
    }

    public String[] getScreenshotURLs() {
        return mScreenshotURLs;
    }

    /**
     * setting urls corressponding to the screenshots of the app if NATIVE
     * @param screenshotURLs
     *           to set
     */
    public void setScreenshotURLs(JSONArray screenshotURLs) {
        // A null array becomes an empty array, and missing entries become "".
        if (screenshotURLs != null) {
            mScreenshotURLs = new String[screenshotURLs.length()];
            for (int i = 0; i < screenshotURLs.length(); i++) {
                mScreenshotURLs[i] = screenshotURLs.optString(i, "");
            }
        } else {
            mScreenshotURLs = new String[0];
        }
    }
    
    public int getUserRatingCount() {
        return mRatingCount;
    }

    /**
     * Set the user rating count of the app if NATIVE
     * @param ratingCount
     *            to set
     */
    public void setUserRatingCount(int ratingCount) {
        this.mRatingCount = ratingCount;
    }

    public double getAverageUserRating() {
        return mAverageUserRating;
    }

    public void setAverageUserRating(double averageUserRating) {
        mAverageUserRating = averageUserRating;
    }

    /**
     * * Call the Ad impression url * then clear them to not be called again 
     */
    public synchronized void callAdImpressionUrl() {
        String urlString;
        // getUrlImpressions is null until setUrlImpressions or the parcel constructor has run, so
        // calling this earlier throws.
        for (int i = 0; i < getUrlImpressions().length; i++) {
            urlString = getUrlImpressions()[i];
            MNGDebugLog.d(TAG, "Ad impression was called " + urlString);
            MNGUtils.callHttpURLBackground(urlString);
        }
        // Clearing after the loop makes each impression fire at most once per response.
        mUrlImpressions = new String[0];
    }

    public MNGRequestBuilder getRequestBuilder() {
        return mMNGRequestBuilder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mContentUrl);
        dest.writeInt(mBackground);
        dest.writeInt(mFormat == null ? -1 : mFormat.ordinal());
        dest.writeInt(mClicktype == null ? -1 : mClicktype.ordinal());
        dest.writeString(mUrlClick);
        dest.writeInt(mRefresh);
        dest.writeString(mContent);
        dest.writeInt(mAdId);
        dest.writeInt(mAutoclose);
        dest.writeInt(mType == null ? -1 : mType.ordinal());
        dest.writeStringArray(mUrlImpressions);
        dest.writeInt(mClosePosition == null ? -1 : mClosePosition.ordinal());
        dest.writeInt(mCloseAppearanceDelay);
        dest.writeInt(mDuration);
        dest.writeByte((byte) (mMraid ? 1 : 0));
        dest.writeParcelable(mMNGRequestBuilder, flags);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mCategory);
        dest.writeString(mPrice);
        dest.writeString(mCTAText);
        dest.writeString(mIconURL);
        dest.writeStringArray(mScreenshotURLs);
        dest.writeInt(mRatingCount);
        dest.writeDouble(mAverageUserRating);
    }

    public static final Parcelable.Creator<MNGAdResponse> CREATOR = new Parcelable.Creator<MNGAdResponse>() {
        @Override
        public MNGAdResponse createFromParcel(Parcel in) {
            return new MNGAdResponse(in);
        }

        @Override
        public MNGAdResponse[] newArray(int size) {
            return new MNGAdResponse[size];
        }
    };
}
