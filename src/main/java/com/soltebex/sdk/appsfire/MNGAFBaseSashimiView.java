package com.soltebex.sdk.appsfire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGBaseAdContainer;
import com.soltebex.sdk.util.MNGDebugLog;

import java.util.Timer;
import java.util.TimerTask;

public class MNGAFBaseSashimiView extends MNGBaseAdContainer
{
    private final static String TAG = "MNGAFBaseSashimiView";

    /**
     * Defines a listener to be notified of key events during the lifecycle of a sashimi view
     */
    public interface EventListener
    {
        /**
         * Notify about the sashimi ad view assets being available for checking for impressions
         * @param sashimiView sashimi view for which assets have been provided
         */
        public void onSashimiDisplayed(MNGAFBaseSashimiView sashimiView);

        /**
         * Notify about the sashimi ad view having been seen by the user (impression recorded)
         * @param sashimiView sashimi view that has been seen
         */
        public void onSashimiSeen(MNGAFBaseSashimiView sashimiView);

        /**
         * Notify about the sashimi ad view being clicked
         * @param sashimiView sashimi view that has been clicked
         */
        public void onSashimiClicked(MNGAFBaseSashimiView sashimiView);
    }

    /**
     * Provides the size for a sashimi ad
     */
    public interface AFAdSizeProvider
    {
        AFAdSize provideSize();
    }

    /**
     * Width and height of a sashimi ad
     */
    public static class AFAdSize
    {
        public int height;
        public int width;
    }

    /**
     * Sets the {@link EventListener} for the custom ad view
     * @param eventListener {@link EventListener} to be notified of sashimi key events
     */
    public void setEventListener(MNGAFBaseSashimiView.EventListener eventListener)
    {
        m_eventListener = eventListener;

        // A listener set after assets have arrived still gets exactly one onSashimiDisplayed call.
        // m_bDisplayNotified stops repeats when the listener is set again.
        if(m_bAssetsReceived && (m_eventListener != null) && !m_bDisplayNotified)
        {
            // notify about display having occurred
            m_bDisplayNotified = true;
            m_eventListener.onSashimiDisplayed(this);
        }
    }

    String m_strAdAppName = "";
    String m_strAdAppCategory = "";
    String m_strAdAppDescription = "";
    String m_strAdAppPrice = "";

    String m_strAdAppPackageName;
    long m_nAdAppId;
    long m_nCampaignId;

    EventListener m_eventListener;

    MNGAdResponse m_adResponse;

    AFAdSDKSashimiAdType m_adType;

    boolean m_bAssetsReceived;
    boolean m_bDisplayNotified;

    Bitmap m_adIconBitmap;
    Bitmap m_adScreenshotBitmap;

    Timer m_impressionCheckTimer = null;
    int m_nImpressionCheckState = 0;

    Context m_context;
    public MNGAFBaseSashimiView(Context context, MNGBaseAdContainer.ImpressionListener impressionListener, MNGAdResponse adResponse)
    {
        super(context, impressionListener);

        m_context = context;
        m_adResponse = adResponse;
        m_adType = AFAdSDKSashimiAdType.Minimal;

        m_strAdAppName = m_adResponse.getTitle();
        m_strAdAppCategory = m_adResponse.getCategory();
        m_strAdAppDescription = m_adResponse.getDescription();

        m_strAdAppPrice = m_adResponse.getPrice();
        // A missing price or the literal "0" is shown as the free price text.
        if( (m_strAdAppPrice == null) || m_strAdAppPrice.equals("0"))
            m_strAdAppPrice = MNGAFUtils.getInstance().getFreePriceText();
    }

    /**
     * Stores the icon and screenshot bitmaps; only the first call has any effect
     * @param adIconBitmap icon bitmap of the advertised app
     * @param adScreenshotBitmap screenshot bitmap of the advertised app
     */
    public void provideAssets(Bitmap adIconBitmap, Bitmap adScreenshotBitmap)
    {
        // Only the first delivery is kept; later calls are ignored even when they pass other
        // bitmaps.
        if(!m_bAssetsReceived)
        {
            m_bAssetsReceived = true;
            m_adIconBitmap = adIconBitmap;
            m_adScreenshotBitmap = adScreenshotBitmap;
        }
    }

    public Bitmap getAdIconBitmap()
    {
        return m_adIconBitmap;
    }

    public Bitmap getAdScreenshotBitmap()
    {
        return m_adScreenshotBitmap;
    }

    public void finish()
    {
        // Drops the bitmap references only. Later calls to getExtScreenshotAsBitmap return null.
        m_adIconBitmap = null;
        m_adScreenshotBitmap = null;
    }

    /**
     * Returns the id of the app advertised in the sashimi ad
     * @return id of the app advertised in the sashimi ad
     */
    public long getAdAppId()
    {
        return m_nAdAppId;
    }

    /**
     * Specifies the sashimi style mode (dark/light)
     */
    public enum AFAdSDKSashimiStyleMode
    {
        AFAdSDKSashimiMinimalStyleModeLight,/**< sashimi style for displays that have a light background*/
        AFAdSDKSashimiMinimalStyleModeDark,/**< sashimi style for displays that have a dark background*/
    };

    /**
     * Returns the style mode for the sashimi
     * @return style mode for the sashimi
     */
    public AFAdSDKSashimiStyleMode getStyleMode()
    {
        return AFAdSDKSashimiStyleMode.AFAdSDKSashimiMinimalStyleModeLight;
    };

    /**
     * Sets the style mode of the sashimi
     * @param styleMode new style mode for the sashimi
     */
    public void setStyleMode(AFAdSDKSashimiStyleMode styleMode)
    {

    };

    /**
     * Specifies the sashimi ad type
     */
    public enum AFAdSDKSashimiAdType
    {
        Custom,
        Minimal,
        Extended
    };

    /**
     * Returns the sashimi ad type
     * @return sashimi ad type
     */
    public AFAdSDKSashimiAdType getSashimiAdType() { return m_adType; };

    /**
     * Sets the sashimi ad type
     * @param adType sashimi ad type
     */
    public void setSashimiAdType(AFAdSDKSashimiAdType adType) { m_adType = adType; };

    /**
     * Defines the possible typeface resources for replacement
     */
    public enum AFAdSDKSashimiAssetTypeface
    {
        /**
         * Regular typeface
         */
        AFAdSDKSashimiAssetTypefaceRegular,
        /**
         * Bold typeface
         */
        AFAdSDKSashimiAssetTypefaceBold,
        /**
         * Black (very bold) typeface
         */
        AFAdSDKSashimiAssetTypefaceBlack,
    };

    /**
     * Returns the view typeface matching the specified key, if available
     * @param eAssetType key for the typeface asset resource
     * @return the typeface that matches the specified key if available, null otherwise
     */
    public Typeface getTypeface(AFAdSDKSashimiAssetTypeface eAssetType)
    {
        Typeface result = null;

        switch (eAssetType)
        {
        case AFAdSDKSashimiAssetTypefaceRegular:
            result = MNGAFUtils.getInstance().loadStaticTypeface(m_context, "affont.ttf");
            break;

        case AFAdSDKSashimiAssetTypefaceBold:	
            result = MNGAFUtils.getInstance().loadStaticTypeface(m_context, "affontbold.ttf");
            break;

        case AFAdSDKSashimiAssetTypefaceBlack:
            result = MNGAFUtils.getInstance().loadStaticTypeface(m_context, "affontblack.ttf");
            break;

        default:
            break;
        }

        return result;
    }

    public enum AFAdSDKSashimiAssetBitmap
    {
        AFAdSDKSashimiAssetBitmapAdBadgeLight,
        AFAdSDKSashimiAssetBitmapAdBadgeDark,
        AFAdSDKSashimiAssetBitmapRoundedMask,
    }

    /**
     * Returns the view asset drawable matching the specified key, if available
     * @param eAssetType key for the drawable asset resource
     * @return the drawable that matches the specified key if available, null otherwise
     */
    public BitmapDrawable getAssetDrawable(AFAdSDKSashimiAssetBitmap eAssetType)
    {
        BitmapDrawable result = null;

        switch (eAssetType)
        {
        // The light badge key loads the dark-named file and the dark key loads the light-named
        // file.
        case AFAdSDKSashimiAssetBitmapAdBadgeLight:
            result = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "adbadgedark.png");
            break;

        case AFAdSDKSashimiAssetBitmapAdBadgeDark:
            result = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "adbadgelight.png");
            break;

        case AFAdSDKSashimiAssetBitmapRoundedMask:
            result = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "round_mask.png");
            break;

        default:
            break;
        }

        return result;
    }

    /**
     * Multiplies 2 bitmaps and returns the resulting multiplied bitmap
     * @return the multiplied bitmap
     */
    public Bitmap multiplyBitmaps(Bitmap bm1, Bitmap bm2) { return MNGAFUtils.getInstance().multiplyBitmaps(bm1, bm2);};

    /**
     * Returns the sashimi content background color (only valid when the sashimi ad type is set to Extended)
     * @return sashimi content background color
     */
    public int getContentBackgroundColor() { return Color.WHITE; };

    /**
     * Sets the sashimi content background color (only valid when the sashimi ad type is set to Extended)
     * @param nColor new sashimi content background color
     */
    public void setContentBackgroundColor(int nColor) { };

    /**
     * The sashimi ad title text
     * @return ad title text
     * @see setTitleText:
     */
    public CharSequence getTitleText() { return m_strAdAppName != null ? m_strAdAppName : "";};

    /**
     * Sets the sashimi ad title text
     * @param titleText new sashimi ad title text
     */
    public void setTitleText(CharSequence titleText)
    {
        if(titleText != null)
        {
            m_strAdAppName = titleText.toString();
        }
        else
        {
            m_strAdAppName = "";
        }
    }

    /**
     * The sashimi ad title text color
     * @return ad title text color
     * @see setTitleTextColor:
     */
    public int getTitleTextColor() { return Color.WHITE; };

    /**
     * Sets the sashimi ad title text color
     * @param nColor new sashimi ad title text color
     */
    public void setTitleTextColor(int nColor) { };

    /**
     * The sashimi ad category text
     * @return ad category text
     * @see setCategoryText:
     */
    public CharSequence getCategoryText() { return m_strAdAppCategory != null ? m_strAdAppCategory : ""; };

    /**
     * Sets the sashimi ad category text
     * @param categoryText new sashimi ad category text
     */
    public void setCategoryText(CharSequence categoryText)
    {
        if(categoryText != null)
        {
            m_strAdAppCategory = categoryText.toString();
        }
        else
        {
            m_strAdAppCategory = "";
        }
    }

    /**
     * The sashimi ad category text color
     * @return ad category text color
     * @see setCategoryTextColor:
     */
    public int getCategoryTextColor() { return Color.WHITE; };

    /**
     * Sets the sashimi ad category text color
     * @param nColor new sashimi ad category text color
     */
    public void setCategoryTextColor(int nColor) { };

    /**
     * The sashimi ad tagline text
     * @return ad tagline text
     * @see setTaglineText:
     */
    public CharSequence getTaglineText() { return m_strAdAppDescription != null ? m_strAdAppDescription : ""; };

    /**
     * Sets the sashimi ad tagline text
     * @param taglineText new sashimi ad tagline text
     */
    public void setTaglineText(CharSequence taglineText)
    {
        if(taglineText != null)
        {
            m_strAdAppDescription = taglineText.toString();
        }
        else
        {
            m_strAdAppDescription = "";
        }
    }

    /**
     * The sashimi ad tagline text color
     * @return ad tagline text color
     * @see setTaglineTextColor:
     */
    public int getTaglineTextColor() { return Color.WHITE; };

    /**
     * Sets the sashimi ad tagline text color
     * @param nColor new sashimi ad tagline text color
     */
    public void setTaglineTextColor(int nColor) { };

    /**
     * The sashimi ad price text
     * @return ad price text
     * @see setPriceText:
     */
    public CharSequence getPriceText() { return m_strAdAppPrice; };

    /**
     * Sets the sashimi ad price text
     * @param priceText new sashimi ad price text
     */
    public void setPriceText(CharSequence priceText)
    {
        if(priceText != null)
        {
            m_strAdAppPrice = priceText.toString();
        }
        else
        {
            m_strAdAppPrice = "";
        }
    }

    /**
     * The sashimi ad price text color
     * @return ad price text color
     * @see setPriceTextColor:
     */
    public int getPriceTextColor() { return Color.WHITE; };

    /**
     * Sets the sashimi ad price text color
     * @param nColor new sashimi ad price text color
     */
    public void setPriceTextColor(int nColor) { };

    /**
     * The sashimi ad price background color
     * @return ad price background color
     * @see setPriceBackgroundColor:
     */
    public int getPriceBackgroundColor() { return Color.WHITE; };

    /**
     * Sets the sashimi ad price background color
     * @param nColor new sashimi ad price background color
     */
    public void setPriceBackgroundColor(int nColor) { };

    /**
     * Indicates if the ad price can be drawn - checks for format errors
     * @return true if the ad price can be drawn without issues, false otherwise
     */
    public boolean canDrawPrice()
    {
        return MNGAFUtils.getInstance().canDrawPriceString(m_strAdAppPrice);
    };

    /**
     * Returns the sashimi ad CTA button background color
     * @param bPushed indicates if the color for the button in push state should be returned
     * @return ad CTA button background color
     * @see setCallToActionButtonColor:bIsPushed:
     */
    public int getCallToActionButtonColor(boolean bPushed) { return Color.WHITE; };

	/**
	 * Sets the sashimi ad CTA button background color
	 * @param bPushed indicates if the color needs to be set for the button in push state
	 * @param nColor new sashimi ad CTA button background color
	 */
    public void setCallToActionButtonColor(boolean bPushed, int nColor) { };

	/**
	 * Returns the sashimi ad icon border color
	 * @return ad icon border color
	 * @see setIconBorderColor:
	 */
    public int getIconBorderColor() { return Color.WHITE; };

	/**
	 * Sets the sashimi ad icon border color
	 * @param nColor new sashimi ad icon border color
	 */
    public void setIconBorderColor(int nColor) { };

	/**
	 * Returns the sashimi ad blur effect overlay color
	 * @return sashimi ad blur effect overlay color
	 * @see setBlurOverlayColor:
	 */
    public int getBlurOverlayColor() { return 0x4cffffff; };

	/**
	 * Sets the sashimi ad blur effect overlay color
	 * @param nColor new sashimi ad blur effect overlay color
	 */
    public void setBlurOverlayColor(int nColor) { };

	/**
	 * Returns the sashimi ad blur effect blur radius (Android version). Higher values result in a more blurred result. A value of 0 effectively disables the blurring.
	 * @return sashimi ad blur effect blur radius
	 * @see setBlurRadius
	 */
    public float getBlurRadius() { return (float)30.0; };

	/**
	 * Sets the sashimi ad blur effect blur radius (Android version). Higher values result in a more blurred result. A value of 0 effectively disables the blurring.
	 * @param fRadius new value for the blurring effect (0 or nil disables the blurring entirely, higher values result in a more blurred result)
	 */
    public void setBlurRadius(float fRadius) { };

    /**
     * Notifies the Appsfire sashimi ad event listener about click events
     */
    protected void onAdClicked()
    {
        if(m_eventListener != null)
        {
            m_eventListener.onSashimiClicked(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
    }

    /**
     * Called when the impression checking timer kicks off
     */
    void onCheckForImpression()
    {
        // Runs on Timer threads and can also be entered again by the timers it schedules, so the
        // state and timer fields are changed only under this lock.
        synchronized (this) {

            // check if the user is activating the application
            Rect scrollBounds = new Rect();

            boolean bViewIsVisible = false;
            // The view counts as visible only if its on-screen rect is at least 30x30 pixels and
            // covers at least 60 percent of the view's area. For a 200x100 view, at least 12000
            // visible square pixels are needed.
            bViewIsVisible = (getGlobalVisibleRect(scrollBounds)
                    && (scrollBounds.width() >= 30)
                    && (scrollBounds.height() >= 30)
                    && (((scrollBounds.width() * scrollBounds.height()) >= ((getWidth() * getHeight() * 6) / 10)) ? true:false));

            // invalidate the impression timer and re-run it
            if(m_impressionCheckTimer != null)
            {
                m_impressionCheckTimer.cancel();
                m_impressionCheckTimer = null;
            }

            // Impression state: 0 means polling every 500ms, 1 means visible once and waiting
            // 800ms to confirm, 2 means impression recorded. State 2 schedules nothing more, so
            // polling stops.
            switch(m_nImpressionCheckState)
            {
                // if the application was not foreground, wait for the 500ms timer and check again
                case 0:
                {
                    if(bViewIsVisible)
                    {
                        // the view is visible: check again in 800ms before recording the impression
                        m_nImpressionCheckState = 1;

                        m_impressionCheckTimer = new Timer();
                        m_impressionCheckTimer.schedule(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                onCheckForImpression();
                            }
                        }, 800);
                    }
                    else
                    {
                        // keep the timer running for 500ms more, just to check if the window comes to the foreground
                        m_nImpressionCheckState = 0;

                        m_impressionCheckTimer = new Timer();
                        m_impressionCheckTimer.schedule(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                onCheckForImpression();
                            }
                        }, 500);
                    }

                    break;
                }

                // if the application has just came to the foreground, wait for the 800ms timer still needed to record an impression
                case 1:
                {
                    if(bViewIsVisible)
                    {
                        // if the view is still visible, record the impression (automatically)
                        m_nImpressionCheckState = 2;

                        // No new timer is scheduled, so checking ends after the impression is
                        // recorded.
                        onSashimiAdImpression();
                    }
                    else
                    {
                        // otherwise, start over the 500ms short checking timer
                        m_nImpressionCheckState = 0;

                        m_impressionCheckTimer = new Timer();
                        m_impressionCheckTimer.schedule(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                onCheckForImpression();
                            }
                        }, 500);
                    }

                    break;
                }

                default:
                    // impression already recorded
                    break;
            }
        }
    }

    /**
     * Called when we've considered this sashimi to be displayed to the user and record the impression
     */
    void onSashimiAdImpression()
    {
        MNGDebugLog.v(TAG, "record Sashimi ad impression");

        if(m_eventListener != null)
        {
            m_eventListener.onSashimiSeen(this);
        }
    }

    /**
     * Stops impression polling. State is left unchanged, so a later onCheckForImpression call
     * starts a new timer again.
     */
    public void internalCleanup()
    {
        if(m_impressionCheckTimer != null)
        {
            m_impressionCheckTimer.cancel();
            m_impressionCheckTimer = null;
        }
    }

    public String getIconURL() {
        String iconURLString = null;
        try
        {
            iconURLString = m_adResponse.getIconURL();
        }
        catch (Exception e)
        {
        }

        return iconURLString;
    }

    public String[] getScreenshotURLs() {
        // Returns null when the lookup throws, including when there is no response.
        String[] screenshotUrls = null;
        try
        {
            screenshotUrls = m_adResponse.getScreenshotURLs();
        }
        catch (Exception e)
        {
        }

        return screenshotUrls;
    }

    public String getAppName() {
        String appName = null;
        try
        {
            appName = m_adResponse.getTitle();
        }
        catch (Exception e)
        {
        }

        return appName;
    }
    public String getAppCategory() {
        String category = null;
        try
        {
            category = m_adResponse.getCategory();
        }
        catch (Exception e)
        {
        }

        return category;
    }
    public String getAppTagline() {
        String appDescription = null;
        try
        {
            appDescription = m_adResponse.getDescription();
        }
        catch (Exception e)
        {
        }

        return appDescription;
    }
    public boolean isFree() {
        return true;
    }
    public Double getStarRating() {
        // A value of -1.0 means no rating: it is returned when the response lookup throws. It can
        // also be null if the response yields null.
        Double rating = -1.0;
        try
        {
            rating = m_adResponse.getAverageUserRating();
        }
        catch (Exception e)
        {
            rating = -1.0;
        }
        return rating;
    }
    public String getCallToActionButtonText() {
        String title = null;
        if (m_adResponse != null)
        {
            title = m_adResponse.getCTAText();
        }
        // An empty or missing CTA text falls back to the default action button text.
        if ((title == null) || (title.length() == 0)) {
            title = MNGAFUtils.getInstance().getActionButtonText();
        }
        return title;
    }
    public String getDestinationURL() {
        // Unlike the other getters, this one does not catch exceptions, so a null response throws
        // here.
        return m_adResponse.getUrlClick();
    }
    public void reportImpression()
    {
        // if a view impression hasn't been recorded yet
        if(m_nImpressionCheckState != 2)
        {
            // pre-emptively halt any further checking, since the impression is being recorded now
            m_nImpressionCheckState = 2;

            // record the Sashimi impression
            onSashimiAdImpression();
        }
    }
    public void reportClick()
    {
        onAdClicked();
    }

    //screenshot stuff
    public Bitmap getExtScreenshotAsBitmap(float blurRadius, int width, int height)
    {
        try
        {
            if (m_adScreenshotBitmap == null)
            {
                return null;
            }

            // resize the screenshot to a tiny size (to make for a faster blur)
            Bitmap tinyScreenshotBitmap = Bitmap.createScaledBitmap(m_adScreenshotBitmap, 50, 50, true);

            // blur the screenshot bitmap
            tinyScreenshotBitmap = MNGAFUtils.getInstance().blurBitmap(tinyScreenshotBitmap, (int)((blurRadius + 14.0f)/15.0f));

            // set-up the tiny screenshot
            BitmapDrawable tinyScreenshotDrawable = new BitmapDrawable(m_context.getResources(), tinyScreenshotBitmap);

            // set-up the front device image
            BitmapDrawable deviceFrontBitmap = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "phone_front.png");

            // set-up the final output bitmap
            Bitmap finalImageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // set-up the output drawing canvas
            Canvas finalImageCanvas = new Canvas(finalImageBitmap);

            // set-up a base drawing paint
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);

            // set-up the overlay paint for the blurry screenshot
            Paint shadowPaint = new Paint();
            shadowPaint.setColor(0x2cffffff);




            // The background is a cover fit: first scale to the output height, and if that leaves
            // it narrower than the output, scale to the width instead. For a 512x954 screenshot
            // into 300x200, height fit gives width 107, which is under 300, so width 300 and
            // height 558 are used.
            int originalScreenshotWidth = m_adScreenshotBitmap.getWidth();
            int originalScreenshotHeight = m_adScreenshotBitmap.getHeight();

            int destHeight = height;
            // Integer division throughout: a screenshot with zero height or width throws here and
            // the method returns null through the catch.
            int destWidth = (originalScreenshotWidth * destHeight)/originalScreenshotHeight;

            if (destWidth < width)
            {
                destWidth = width;
                destHeight = (originalScreenshotHeight * destWidth)/originalScreenshotWidth;
            }

            // Enlarges the background by a tenth on each axis so it overhangs the output. In the
            // example above, 300x558 becomes 330x613.
            destWidth += destWidth/10;
            destHeight += destHeight/10;

            // Centres the enlarged background on the output, so the overhang is cut evenly from
            // every side.
            int dstLeft = width/2;
            int dstTop = height/2;
            tinyScreenshotDrawable.setBounds(dstLeft - destWidth/2, dstTop  - destHeight/2, dstLeft  + destWidth/2, dstTop + destHeight/2);

            tinyScreenshotDrawable.draw(finalImageCanvas);

            // Draws the overlay one pixel past every edge so rounding cannot leave an uncovered
            // border row or column.
            finalImageCanvas.drawRect(new RectF(-1, -1, width + 1, height + 1), shadowPaint);




            originalScreenshotWidth = m_adScreenshotBitmap.getWidth();
            originalScreenshotHeight = m_adScreenshotBitmap.getHeight();

            // The sharp screenshot takes half the output width, keeping its aspect ratio. With a
            // 300 pixel output and a 512x954 screenshot, destWidth is 150 and destHeight is 279.
            destWidth = (int)(width * 0.5);
            destHeight = (originalScreenshotHeight * destWidth)/originalScreenshotWidth;

            int deltaScreenshotX = (width - destWidth) / 2;
            int deltaScreenshotY = 0;
            // destHeight is a product and quotient of non-negative sizes, so this branch is never
            // entered and the screenshot is always drawn from the top edge.
            if (destHeight < 0)
            {
                deltaScreenshotY = (0 - destHeight) / 2;
            }

            // The device frame is scaled by the same factor as the screenshot: its offsets 28 and
            // 93 and the extra size beyond 512x954 are in source screenshot pixels. With destWidth
            // 150 of 512, the 28 pixel left offset becomes 8.
            deviceFrontBitmap.setBounds(deltaScreenshotX - 28*destWidth/originalScreenshotWidth, deltaScreenshotY - 93*destHeight/originalScreenshotHeight,
                    deltaScreenshotX + destWidth + (deviceFrontBitmap.getBitmap().getWidth() - 512)*destWidth/originalScreenshotWidth,
                    deltaScreenshotY + destHeight + (deviceFrontBitmap.getBitmap().getHeight() - 954)*destHeight/originalScreenshotHeight);

            deviceFrontBitmap.draw(finalImageCanvas);

            // Drawn after the frame so the screenshot sits on top of it.
            finalImageCanvas.drawBitmap(m_adScreenshotBitmap, null, new Rect(deltaScreenshotX, deltaScreenshotY,
                    deltaScreenshotX +destWidth,
                    deltaScreenshotY +destHeight), paint);


            return finalImageBitmap;
        }
        catch (Exception e)
        {
            MNGDebugLog.d(TAG,"exception in getExtScreenshotAsBitmap: " + e.toString());
        }

        return null;
    }

}
