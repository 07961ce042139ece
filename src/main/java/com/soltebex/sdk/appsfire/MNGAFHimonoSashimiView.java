/*
 * Draws a one-row ad banner: a round-masked app icon on the left, a one-line title with an ad
 * badge and a one-line tagline beside it, and a rounded call-to-action button on the right. The
 * constructor sets up paints, the badge image and typefaces, and provideAssets then builds the
 * icon, screenshot and blurred images before handing off to the base view. onSizeChanged turns the
 * view size and display metrics into a centred content box, text sizes and a badge width fraction
 * stored in fields, and dispatchDraw reads those fields on each frame. Touches press the whole
 * view like a button and report an ad click on release. After finish recycles the icon, nothing
 * more is drawn.
 */
package com.soltebex.sdk.appsfire;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGBaseAdContainer;
import com.soltebex.sdk.util.MNGDebugLog;

public class MNGAFHimonoSashimiView extends MNGAFBaseSashimiView {

    
    /**
     * Kept to reach resources and assets; setActionButtonState casts it to Activity, so the view
     * must be built with an Activity context.
     */
    Context m_context;
    /**
     * Set by onSizeChanged; dispatchDraw draws nothing until this is true, because the layout
     * fields below are still zero before then.
     */
    boolean m_bSizeKnown;
    boolean m_bActionButtonPushed;
    boolean m_bFinished;
    AFAdSDKSashimiStyleMode m_styleMode;
    /**
     * Content box inside the full view, centred and clamped by onSizeChanged; m_nViewHeightForFrac
     * is the height that icon and text sizes are scaled from.
     */
    int m_nViewX, m_nViewY, m_nViewWidth, m_nViewHeight, m_nViewHeightForFrac;
    /**
     * Full view size as given to onSizeChanged; the background, button and icon x position use
     * these rather than the clamped box.
     */
    int m_nTotalViewWidth, m_nTotalViewHeight;
    Paint m_backgroundPaint, m_actionButtonNormalPaint, m_actionButtonPushedPaint, m_appIconBorderPaint, m_blurOverlayPaint, m_adBadgePaint;
    TextPaint m_appNameTextPaint, m_appDetailsTextPaint, m_actionButtonTextPaint; 
    BitmapDrawable m_iconImage, m_screenshotImage, m_roundMaskImage, m_deviceImage, m_blurredImage, m_adBadgeImage;
    float m_fBlurRadius;
    boolean m_bAdIsLandscape;
    
    Typeface m_normalTypeface, m_boldTypeface, m_blackTypeface;

    static final String TAG = "MNGAFHimonoSashimiView";
    
    /**
     * Icon height is 72% of m_nViewHeightForFrac, e.g. 200 px gives a 144 px icon.
     */
    final float m_fIconHeightFraction = 0.72f; /* as fraction of height */
    /**
     * Only used in onSizeChanged as the base for title and tagline text sizes, e.g. 200 px gives
     * 150 px, then scaled to font sizes.
     */
    final float m_fTextHeightFraction = 0.75f; /* as fraction of height */
    /**
     * Badge width as a share of m_nViewWidth; 0.125 is only the start value until onSizeChanged
     * works it out from the badge image's aspect ratio.
     */
    float m_fAdBadgeWidthFraction = 0.125f; 
    
    public MNGAFHimonoSashimiView(Context context, MNGBaseAdContainer.ImpressionListener listener, MNGAdResponse m_adResponse ) {
        super(context, listener, m_adResponse);
        MNGDebugLog.d(TAG, "create");
        m_context = context;
        // Light is the starting mode, and the colours below match the light branch of
        // setStyleMode, so that method does nothing until a different mode is passed.
        m_styleMode = AFAdSDKSashimiStyleMode.AFAdSDKSashimiMinimalStyleModeLight;
        m_backgroundPaint = new Paint();
        m_backgroundPaint.setColor(Color.WHITE);
        m_actionButtonNormalPaint = new Paint();
        m_actionButtonNormalPaint.setColor(0xffb3c833);
        m_actionButtonNormalPaint.setAntiAlias(true);
        m_actionButtonPushedPaint = new Paint();
        m_actionButtonPushedPaint.setColor(0xff939812);
        m_actionButtonPushedPaint.setAntiAlias(true);
        m_appNameTextPaint = new TextPaint();
        m_appNameTextPaint.setColor(0xff474747);
        m_appNameTextPaint.setAntiAlias(true);
        m_appDetailsTextPaint = new TextPaint();
        m_appDetailsTextPaint.setColor(0xff474747);
        m_appDetailsTextPaint.setAntiAlias(true);
        m_appIconBorderPaint = new Paint();
        m_appIconBorderPaint.setColor(Color.TRANSPARENT);
        m_appIconBorderPaint.setAntiAlias(true);
        m_adBadgePaint = new Paint();
        m_adBadgePaint.setColor(Color.WHITE);
        m_adBadgePaint.setAntiAlias(true);
        m_adBadgePaint.setFilterBitmap(true);
        m_blurOverlayPaint = new Paint();
        m_blurOverlayPaint.setColor(0x2cffffff);
        m_actionButtonTextPaint = new TextPaint();
        m_actionButtonTextPaint.setColor(Color.WHITE);
        m_actionButtonTextPaint.setAntiAlias(true);
        
        // The dark badge goes with the light background; setStyleMode swaps in the light badge for
        // the dark style.
        m_adBadgeImage = MNGAFUtils.getInstance().loadStaticBitmap(context, "adbadgedark.png");
        m_normalTypeface = MNGAFUtils.getInstance().loadStaticTypeface(context, "affont.ttf");
        m_boldTypeface = MNGAFUtils.getInstance().loadStaticTypeface(context, "affontbold.ttf");
        m_blackTypeface = MNGAFUtils.getInstance().loadStaticTypeface(context, "affontblack.ttf");
        // A font is applied only when its file loaded; otherwise the paint keeps the platform
        // default typeface.
        if (m_normalTypeface != null) {
            m_appDetailsTextPaint.setTypeface(m_normalTypeface);
        }
        if (m_boldTypeface != null) {
            m_appNameTextPaint.setTypeface(m_boldTypeface);
            m_actionButtonTextPaint.setTypeface(m_boldTypeface);
        }
    }

    @Override
    public void provideAssets(Bitmap adIconBitmap, Bitmap adScreenshotBitmap) {        
        BitmapDrawable iconImage;
        if (adIconBitmap != null) {
            // With no downloaded icon, the bundled default_icon.png is used so there is always
            // something to mask and draw.
            iconImage = new BitmapDrawable(m_context.getResources(), adIconBitmap);
        } else {
            iconImage = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "default_icon.png");
        }

        // round mask the icon
        m_roundMaskImage = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "round_mask.png");
        // An Error is caught as well as an Exception, so a failure such as running out of memory
        // while multiplying by the mask only drops the rounding: the check below falls back to the
        // unmasked icon.
        try {
            m_iconImage = new BitmapDrawable(m_context.getResources(),
                    multiplyBitmaps(iconImage.getBitmap(), m_roundMaskImage.getBitmap()));
        } catch (Error err) {
            MNGDebugLog.e(TAG, "error in fixBitmapEdges: " + err.toString());
            m_iconImage = null;
        } catch (Exception ex) {
            MNGDebugLog.e(TAG, "exception in fixBitmapEdges: " + ex.toString());
            m_iconImage = null;
        }

        if (m_iconImage == null) {
            m_iconImage = iconImage;
        }
        
        if (adScreenshotBitmap != null) {
            try {
                // Same fallback scheme as the icon: if fixBitmapEdges throws, the raw screenshot
                // is wrapped as is.
                m_screenshotImage = new BitmapDrawable(m_context.getResources(), MNGAFUtils.getInstance().fixBitmapEdges(adScreenshotBitmap));
            } catch (Error err) {
                MNGDebugLog.e(TAG, "error in fixBitmapEdges: " + err.toString());
                m_screenshotImage = null;
            } catch (Exception ex) {
                MNGDebugLog.e(TAG, "exception in fixBitmapEdges: " + ex.toString());
                m_screenshotImage = null;
            }
            if (m_screenshotImage == null) {
                m_screenshotImage = new BitmapDrawable(m_context.getResources(), adScreenshotBitmap);
            }

        } else {
            m_screenshotImage = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "default_screenshot.jpeg");
        }
        
        m_screenshotImage.setFilterBitmap(true);
        m_screenshotImage.setAntiAlias(true);
        
        if (adScreenshotBitmap != null) {
            // A missing screenshot, which means the bundled default is used, always counts as
            // portrait.
            m_bAdIsLandscape = adScreenshotBitmap.getWidth() > adScreenshotBitmap.getHeight();
        } else {
            m_bAdIsLandscape = false;
        }
                
        m_fBlurRadius = 30.0f;
        if (m_screenshotImage != null) {
            // The blur works on a 50x50 copy; the radius passed is (30+14)/15 = 2.93, truncated to
            // 2.
            Bitmap bitmap = Bitmap.createScaledBitmap(m_screenshotImage.getBitmap(), 50, 50, true);        
            bitmap = MNGAFUtils.getInstance().blurBitmap(bitmap, (int)((m_fBlurRadius+14.0f)/15.0f));
            m_blurredImage = new BitmapDrawable(m_context.getResources(), bitmap);
            m_deviceImage = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "phone_front.png");
        }
        // The base view gets the original bitmaps, not the masked or edge-fixed copies made above.
        super.provideAssets(adIconBitmap, adScreenshotBitmap);

    }
    
    @Override
    public void finish() {
        // Set before recycling so that dispatchDraw, which checks this flag first, stops touching
        // the icon bitmap.
        m_bFinished = true;
        
        // Manually recycle the icon bitmap
        if (m_iconImage != null) {
            MNGDebugLog.d(TAG, "recycle sashimi bitmaps");
            // Once recycled the bitmap cannot be drawn; dispatchDraw also bails out on a null or
            // recycled icon.
            m_iconImage.getBitmap().recycle();
            m_iconImage = null;
        }
    }

    @Override
    public AFAdSDKSashimiStyleMode getStyleMode() {
        return m_styleMode;
    }

    @Override
    public void setStyleMode(AFAdSDKSashimiStyleMode styleMode) {
        // Setting the current mode again does nothing, so custom colours set through the setters
        // survive that call; switching modes overwrites all of them.
        if (m_styleMode != styleMode) {
            m_styleMode = styleMode;
            if (m_styleMode == AFAdSDKSashimiStyleMode.AFAdSDKSashimiMinimalStyleModeDark) {
                m_backgroundPaint.setColor(0xff474747);
                m_appNameTextPaint.setColor(Color.WHITE);
                m_appDetailsTextPaint.setColor(Color.WHITE);
                m_actionButtonNormalPaint.setColor(0xffb3c833);
                m_actionButtonPushedPaint.setColor(0xff939812);
                m_appIconBorderPaint.setColor(0x88000000);
                // The LightingColorFilter multiplies by the border colour and adds 1, tinting
                // whatever is drawn with this paint.
                m_appIconBorderPaint.setColorFilter(new LightingColorFilter(0x88000000, 1));
                m_blurOverlayPaint.setColor(0x2c000000);
                m_adBadgeImage = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "adbadgelight.png");
            } else {
                m_backgroundPaint.setColor(Color.WHITE);
                m_appNameTextPaint.setColor(0xff474747);
                m_appDetailsTextPaint.setColor(0xff474747);
                m_actionButtonNormalPaint.setColor(0xffb3c833);
                m_actionButtonPushedPaint.setColor(0xff939812);
                m_appIconBorderPaint.setColor(Color.TRANSPARENT);
                m_appIconBorderPaint.setColorFilter(null);
                m_blurOverlayPaint.setColor(0x2cffffff);
                m_adBadgeImage = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "adbadgedark.png");
            }
        }
    }
    
    @Override
    public int getContentBackgroundColor() {
        return m_backgroundPaint.getColor();
    }
    
    @Override
    public void setContentBackgroundColor(int nColor) {
        m_backgroundPaint.setColor(nColor);
    }
    
    @Override
    public int getTitleTextColor() {
        return m_appNameTextPaint.getColor();
    }
    
    @Override
    public void setTitleTextColor(int nColor) {
        m_appNameTextPaint.setColor(nColor);
    }

    @Override
    public int getTaglineTextColor() {
        return m_appDetailsTextPaint.getColor();
    }
    
    @Override
    public void setTaglineTextColor(int nColor) {
        m_appDetailsTextPaint.setColor(nColor);
    }
    
    @Override
    public int getCallToActionButtonColor(boolean bPushed) {
        return bPushed ? m_actionButtonPushedPaint.getColor() : m_actionButtonNormalPaint.getColor();
    }
    
    @Override
    public void setCallToActionButtonColor(boolean bPushed, int nColor) {
        if (bPushed) {
            m_actionButtonPushedPaint.setColor(nColor);
        } else {
            m_actionButtonNormalPaint.setColor(nColor);
        }
    }
    
    @Override
    public int getIconBorderColor() {
        return m_appIconBorderPaint.getColor();
    }
    
    @Override
    public void setIconBorderColor(int nColor) {
        m_appIconBorderPaint.setColor(nColor);
        // Unlike the other colour setters this also replaces the colour filter, with the same
        // multiply-by-colour, add-1 filter the dark style uses.
        m_appIconBorderPaint.setColorFilter(new LightingColorFilter(nColor,1));
    }
    
    @Override
    public int getBlurOverlayColor() {
        // This returns the overlay paint color; the setter below ignores its input.
        return m_blurOverlayPaint.getColor();
    }
    
    @Override
    public void setBlurOverlayColor(int nColor) {
        // disabled
    }
        
    @Override
    public float getBlurRadius() { 
        return m_fBlurRadius;
    }

    @Override
    public void setBlurRadius(float fRadius) {
        // The "<" and ">" tests act as an inequality test; an equal radius skips the costly
        // rebuild.
        if ((m_fBlurRadius < fRadius) || (m_fBlurRadius > fRadius)) {
            m_fBlurRadius = fRadius;
            if (m_screenshotImage != null) {
                if (m_fBlurRadius > 0) {
                    // This path uses a 100x100 copy and (r+9)/10 as the radius, e.g. 30 gives 3.9,
                    // truncated to 3, unlike the 50x50, (r+14)/15 pass in provideAssets.
                    Bitmap bitmap = Bitmap.createScaledBitmap(m_screenshotImage.getBitmap(), 100, 100, true);
                    bitmap = MNGAFUtils.getInstance().blurBitmap(bitmap, (int)((m_fBlurRadius+9.0f)/10.0f));
                    m_blurredImage = new BitmapDrawable(m_context.getResources(), bitmap);
                } else {
                    // A radius of zero or less shows the screenshot unblurred by sharing the same
                    // drawable.
                    m_blurredImage = m_screenshotImage;
                }
            }
        }
    }
    
    /**
     * Every tap anywhere on the view ends here through performClick; the base view's onAdClicked
     * does the reporting.
     */
    void onActionButtonClicked() {
        // tell ads we were clicked
        onAdClicked();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        int nMaxWidth = -1;
        int nMaxHeight = -1;
        int nDimForAdBadge = -1;
        
        MNGDebugLog.d(TAG, "onSizeChanged");
        m_bSizeKnown = true;
                
        if (m_context != null) {
            WindowManager wm = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                    DisplayMetrics dm = new DisplayMetrics();
                    display.getMetrics(dm);
                    // Width in pixels times dpi, clamped to 115200..192000, picks a width share
                    // that drops linearly from 90% to 60%. E.g. 480 px at 240 dpi gives 115200, so
                    // the max width is 432 px and the max height 216 px; 1080 px at 480 dpi clamps
                    // to 192000, giving 648 by 324 px.
                    double fXDots = ((double)(dm.widthPixels)) * ((double)(dm.densityDpi));
                    if (fXDots < 115200) {
                        fXDots = 115200;
                    }
                    if (fXDots > 192000) {
                        fXDots = 192000;
                    }
                    nMaxWidth = (int)(((double)(dm.widthPixels)) * (0.90 - 0.30 * (fXDots - 115200.0) / (192000.0-115200.0)));
                    nMaxHeight = nMaxWidth / 2;
                    // Only its sign is read later, as a guard that display metrics were found
                    // before the badge fraction is changed.
                    nDimForAdBadge = Math.max(dm.widthPixels, dm.heightPixels);
                    if (dm.widthPixels < dm.heightPixels) {
                        nDimForAdBadge = (int)(((double)nDimForAdBadge) * 0.80);
                    }
                }
            }
        }
        
        m_nViewX = 0;
        m_nViewY = 0;
        m_nViewWidth = w;
        m_nViewHeight = h;
        
        m_nTotalViewWidth = w;
        m_nTotalViewHeight = h;
        
        m_nViewHeightForFrac = m_nViewHeight;
        // First pass: Minimal and Extended banners cap the scaling height at half the full width;
        // for Extended this also caps the maximum content height.
        if (getSashimiAdType() == AFAdSDKSashimiAdType.Minimal || getSashimiAdType() == AFAdSDKSashimiAdType.Extended) {
            if (m_nViewHeightForFrac > (m_nViewWidth / 2)) {
                m_nViewHeightForFrac = m_nViewWidth / 2;
            }
        }
        
        if (getSashimiAdType() == AFAdSDKSashimiAdType.Extended) {
            if (nMaxHeight > m_nViewHeightForFrac) {
                nMaxHeight = m_nViewHeightForFrac;
            }
        }
        
        // The clamp only runs when display metrics were read; otherwise the content box stays the
        // full view. Extra space is split evenly, e.g. 1080 wide with max 648 gives x = 216.
        if (nMaxWidth > 0 && nMaxHeight > 0) {
            
            if (m_nViewWidth > nMaxWidth) {
                m_nViewX = (m_nViewWidth - nMaxWidth) / 2;
                m_nViewWidth = nMaxWidth;
            }
            
            if (m_nViewHeight > nMaxHeight) {
                m_nViewY = (m_nViewHeight - nMaxHeight) / 2;
                m_nViewHeight = nMaxHeight;
            }
        }
        
        MNGDebugLog.d(TAG, "view changed to " + m_nViewX + "," + m_nViewY + " " + w + " x " + h);
        
        // Second pass recomputes the scaling height from the clamped box, so sizes follow the
        // narrower content width.
        m_nViewHeightForFrac = m_nViewHeight;
        if (getSashimiAdType() == AFAdSDKSashimiAdType.Minimal || getSashimiAdType() == AFAdSDKSashimiAdType.Extended) {
            if (m_nViewHeightForFrac > (m_nViewWidth / 2)) {
                m_nViewHeightForFrac = m_nViewWidth / 2;
            }
        }
        
        // Icon sizes
        int nImageWidth, nImageHeight, nScaledImageWidth, nRescaledImageHeight;
        if (m_iconImage != null) {
            nImageWidth = m_iconImage.getBitmap().getWidth();
            nImageHeight = m_iconImage.getBitmap().getHeight();
        } else {
            nImageWidth = nImageHeight = 1;
        }
        // Text sizes scale from 75% of the scaling height; e.g. 200 px gives 150 px, a title size
        // of 150*0.32*14/11 = 61 and a tagline size of 52, each clamped to 8..90.
        nRescaledImageHeight = (int)((float)m_nViewHeightForFrac * m_fTextHeightFraction);
        nScaledImageWidth = (nImageWidth * nRescaledImageHeight) / nImageHeight;
        
        // set the textsize
        // app name
        int nTextSize = (int)((double)nRescaledImageHeight * 0.32 * 14.0/11.0);
        if (nTextSize < 8) {
            nTextSize = 8;
        }
        if (nTextSize > 90) {
            nTextSize = 90;
        }
        m_appNameTextPaint.setTextSize(nTextSize);

        // description
        nTextSize = (int)((double)nRescaledImageHeight * 0.32 * 12.0/11.0);
        if (nTextSize < 8) {
            nTextSize = 8;
        }
        if (nTextSize > 90) {
            nTextSize = 90;
        }
        m_appDetailsTextPaint.setTextSize(nTextSize);
        
        // Icon sizes
        if (m_iconImage != null) {
            nImageWidth = m_iconImage.getBitmap().getWidth();
            nImageHeight = m_iconImage.getBitmap().getHeight();
        } else {
            nImageWidth = nImageHeight = 1;
        }
        // From here the button and badge sizes scale from the 72% icon height instead, e.g. 200 px
        // gives 144.
        nRescaledImageHeight = (int)(m_nViewHeightForFrac * m_fIconHeightFraction);
        nScaledImageWidth = (nImageWidth * nRescaledImageHeight) / nImageHeight;
        
        // set the text size
        int nButtonWidth = (int)((double)m_nViewWidth * 0.50);
        // E.g. a 144 px icon gives a button height of 115, clamped to 8..150; the text cap below
        // is (int)(144*0.24*12/11) = 37.
        int nButtonHeight = (int)((double)nRescaledImageHeight * 0.80);
        if (nButtonHeight < 8) {
            nButtonHeight = 8;
        }
        if (nButtonHeight > 150) {
            nButtonHeight = 150;
        }
        
        CharSequence buttonTextString = getCallToActionButtonText();
        float fButtonTextSize = (float)nButtonHeight;
                
        if (fButtonTextSize > (int)((double)nRescaledImageHeight * 0.24 * 12.0/11.0)) {
            fButtonTextSize = (int)((double)nRescaledImageHeight * 0.24 * 12.0/11.0);            
        }
        int nTextWidth, nTextHeight;
        // The first measurement uses the full button height as the text size; only if that doesn't
        // fit does the paint drop to the capped size minus 0.5 and keep shrinking.
        m_actionButtonTextPaint.setTextSize(nButtonHeight);
        
        // The text shrinks in 0.5 steps until it is under 80% of the button width and 60% of its
        // height. It stops before the size would reach zero if the text never fits.
        do {
            nTextWidth = (int)(m_actionButtonTextPaint.measureText(buttonTextString.toString()));
            // Check text height
            nTextHeight = MNGAFUtils.getInstance().getTextHeight(buttonTextString, m_actionButtonTextPaint, nButtonWidth);
            
            if (((nTextWidth >= (int)((double)nButtonWidth * 0.80))
                    || (nTextHeight >= (int)((double)nButtonHeight * 0.60))) && fButtonTextSize > 0.5f) {
                fButtonTextSize -= 0.5f;
                m_actionButtonTextPaint.setTextSize(fButtonTextSize);
            } else {
                break;
            }
            
        } while (nTextWidth >= (int)((double)nButtonWidth * 0.80)
                || nTextHeight >= (int)((double)nButtonHeight * 0.60));
        
        
        // ad badge image size
        if (nDimForAdBadge > 0 && m_nViewWidth > 0 && m_adBadgeImage != null) {
            int nBadgeImageWidth, nBadgeImageHeight;
            nBadgeImageWidth = m_adBadgeImage.getBitmap().getWidth();
            nBadgeImageHeight = m_adBadgeImage.getBitmap().getHeight();
            // The badge is made as tall as the tagline scale applied to the icon height, e.g.
            // 144*0.32*12/11 = 50.3 px, and its width follows the image's aspect ratio; that width
            // is stored as a share of the content width.
            double fRescaledAdBadgeHeight = ((double)nRescaledImageHeight * 0.32 * 12.0/11.0);
            double fRescaledAdBadgeWidth = nBadgeImageWidth * fRescaledAdBadgeHeight / nBadgeImageHeight;
            m_fAdBadgeWidthFraction = (float)(fRescaledAdBadgeWidth / (double)m_nViewWidth);
        }
        
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Pressing shows the pushed colour; release or cancel restores the normal colour, and
            // only a release counts as a click.
            setActionButtonState(true);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setActionButtonState(false);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                performClick();
            }
        }        
        // Returning true for every event keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    @Override
    public boolean performClick() {
        MNGDebugLog.d(TAG, "sashimi view tapped");
        onActionButtonClicked();
        // The ad click is reported before the base handling, so any click listener runs
        // afterwards.
        return super.performClick();
    }    
    void setActionButtonState(final boolean bPushed) {
        ((Activity)m_context).runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                m_bActionButtonPushed = bPushed;
                invalidate();
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Nothing is drawn before the first size pass, after finish, or while any required image
        // is missing or recycled.
        if (!m_bSizeKnown || m_bFinished || m_iconImage == null || m_roundMaskImage == null || m_adBadgeImage == null || 
                m_iconImage.getBitmap().isRecycled()) {
            return;
        }

        RectF rect;
        // Draw the background
        rect = new RectF(0, 0, m_nTotalViewWidth, m_nTotalViewHeight + 0);
        // The background fills the whole view, including the margins left around the centred
        // content box.
        canvas.drawRect(rect, m_backgroundPaint);

        int nImageWidth, nImageHeight, nScaledImageWidth, nRescaledImageHeight;        

        // draw logo
        if (m_iconImage != null)
        {
            nImageWidth = m_iconImage.getBitmap().getWidth();
            nImageHeight = m_iconImage.getBitmap().getHeight();
        } else
        {
            nImageWidth = nImageHeight = 1;
        }
        nRescaledImageHeight = (int)((float)m_nViewHeightForFrac * m_fIconHeightFraction);
        nScaledImageWidth = (nImageWidth * nRescaledImageHeight) / nImageHeight;
        
        int nIconX, nIconY;
        // The icon sits at 3.5% of the full width from the left and is centred vertically within
        // the content box.
        nIconX = (int)(m_nTotalViewWidth * 0.035);
        nIconY = m_nViewY + (int)(m_nViewHeight * 0.5 - nRescaledImageHeight / 2);
        
        rect = new RectF(nIconX, nIconY, nIconX + nScaledImageWidth, nIconY + nRescaledImageHeight);
        
        int nMargin = nScaledImageWidth / 200;
        if (m_iconImage != null) {
            m_iconImage.setBounds(new Rect((int)(rect.left), (int)(rect.top), (int)(rect.right), (int)(rect.bottom)));
            m_iconImage.draw(canvas);
        }

        
        // draw the CTA button
        if (m_iconImage != null) {
            nImageWidth = m_iconImage.getBitmap().getWidth();
            nImageHeight = m_iconImage.getBitmap().getHeight();
        } else
        {
            nImageWidth = nImageHeight = 1;
        }
        nRescaledImageHeight = (int)((float)m_nViewHeightForFrac * m_fIconHeightFraction);
        nScaledImageWidth = (nImageWidth * nRescaledImageHeight) / nImageHeight;
        String ctaText = getCallToActionButtonText();

        // Laid out at the full view width so the label normally stays on one line; the button is
        // the first line's width plus 2% of the view width as padding.
        StaticLayout slCTA = new StaticLayout(ctaText, m_actionButtonTextPaint, m_nTotalViewWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
        int nButtonWidth = (int)(slCTA.getLineWidth(0)) + (int)((double)m_nTotalViewWidth * .02);
        int nButtonHeight = (int)((double)nRescaledImageHeight * 0.60);
        
        if (nButtonWidth < 0) {
            nButtonWidth = 0;
        }
        if (nButtonHeight < 8) {
            nButtonHeight = 8;
        }
        
        nImageWidth = m_adBadgeImage.getBitmap().getWidth();
        nImageHeight = m_adBadgeImage.getBitmap().getHeight();
        int nRescaledBadgeImageWidth = (int)((float)m_nViewWidth * m_fAdBadgeWidthFraction);
        int nRescaledBadgeImageHeight = (nImageHeight * nRescaledBadgeImageWidth) / nImageWidth;

        int nButtonX, nButtonY;
        // The button is right-aligned with a 1% margin and centred on the full view height, not on
        // the content box.
        nButtonX = m_nTotalViewWidth - (int)((double)m_nTotalViewWidth * .01) - nButtonWidth;
        nButtonY = m_nTotalViewHeight / 2  - nButtonHeight / 2;
        
        if (m_bActionButtonPushed) {
            rect = new RectF(nButtonX, nButtonY, nButtonX + nButtonWidth, nButtonY + nButtonHeight);
            canvas.drawRoundRect(rect, (int)((double)nButtonHeight * 0.20), (int)((double)nButtonHeight * 0.20), m_actionButtonPushedPaint);
        } else 
        {        
            rect = new RectF(nButtonX, nButtonY, nButtonX + nButtonWidth, nButtonY + nButtonHeight);
            canvas.drawRoundRect(rect, (int)((double)nButtonHeight * 0.20), (int)((double)nButtonHeight * 0.20), m_actionButtonNormalPaint);          
        }

        canvas.save();
        // Shifting by half the 2% padding centres the label horizontally, and the vertical shift
        // centres the laid-out text in the button.
        canvas.translate(nButtonX + (int)((double)m_nTotalViewWidth * .02 * .5), nButtonY + (nButtonHeight-slCTA.getHeight())/2);
        slCTA.draw(canvas);
        canvas.restore();


        int nTextX, nTextY;
        
        // Text starts 2.5% of the full width to the right of the icon.
        nTextX = (int)(nIconX + nScaledImageWidth + m_nTotalViewWidth * .025);

        Paint.FontMetrics fmTitle = m_appNameTextPaint.getFontMetrics();
        
        int nAppTitleTextY = nIconY - m_nViewHeight * 0;
        // The title's room leaves space for the 1% right margin, the badge, the button and a 2.5%
        // gap; a negative result is floored to 0.
        int nNameMaxWidth = (int)((double)m_nTotalViewWidth - (double)m_nTotalViewWidth * .01 - nRescaledBadgeImageWidth - nButtonWidth - (double)m_nTotalViewWidth * .025  - nTextX );
        if (nNameMaxWidth < 0) {
            nNameMaxWidth = 0;
        }
        
        String strTitle = getTitleText().toString();
        StaticLayout slTitle;
        // While the title wraps, it is cut to the end of its second line, the last word is dropped
        // and "..." is added, e.g. "Super Fun / Puzzle Game" becomes "Super Fun Puzzle..." and is
        // laid out again. A remaining string with no space ends the loop as it stands.
        do {
            slTitle = new StaticLayout(strTitle, m_appNameTextPaint, nNameMaxWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);                
            
            if (slTitle.getLineCount() > 1) {
                String workingText = strTitle.substring(0, slTitle.getLineEnd(1)).trim();
                int lastSpace = workingText.lastIndexOf(' ');
                if (lastSpace == -1) {
                    break;
                }
                strTitle = workingText.substring(0, lastSpace) + "...";
            }            
        } while (slTitle.getLineCount() > 1);

        // Starting the baseline one text size below the icon top, minus the font's bottom extent,
        // lines the title up with the icon's top edge.
        canvas.drawText(strTitle, nTextX, nAppTitleTextY + m_appNameTextPaint.getTextSize() - fmTitle.bottom, m_appNameTextPaint);
        
        
        // The tagline may run under the badge, so its limit is just the button's left edge less a
        // 1% margin.
        int nDescriptionMaxWidth = nButtonX - (int)((double)m_nTotalViewWidth * .01) - nTextX;
        if (nDescriptionMaxWidth < 0) {
            nDescriptionMaxWidth = 0;
        }

        String strDescription = getTaglineText().toString();
        if (strDescription == null || strDescription.length() == 0) {
            // An empty tagline falls back to the app category text.
            strDescription = getAppCategory().toString();
        }
        StaticLayout slDescription;
        // Same shortening rule as the title: drop the last word and add "..." until the tagline
        // fits on one line or has no space left.
        do {
            slDescription = new StaticLayout(strDescription, m_appDetailsTextPaint, nDescriptionMaxWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);                
            
            if (slDescription.getLineCount() > 1) {
                String workingText = strDescription.substring(0, slDescription.getLineEnd(1)).trim();
                int lastSpace = workingText.lastIndexOf(' ');
                if (lastSpace == -1) {
                    break;
                }
                strDescription = workingText.substring(0, lastSpace) + "...";
            }            
        } while (slDescription.getLineCount() > 1);
        
        int nCategoryMaxWidth = nDescriptionMaxWidth;
        // The extra 20 px of width keeps the shortened string, which fit at the limit, from
        // wrapping again when laid out for drawing.
        StaticLayout staticTaglineLayout = new StaticLayout(strDescription, m_appDetailsTextPaint, nDescriptionMaxWidth + 20, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);                
        
        // Bottom-aligning the tagline with the icon's lower edge makes the title and tagline span
        // the icon's height.
        int nAppDescriptionTextY = nIconY + nRescaledImageHeight - staticTaglineLayout.getHeight();

        canvas.save();
        canvas.translate(nTextX, nAppDescriptionTextY);
        staticTaglineLayout.draw(canvas);
        canvas.restore();
        
        // The badge follows the title's drawn first-line width plus a 1% gap, top-aligned with the
        // title, at the size worked out in onSizeChanged.
        int nBadgeX = (int)(nTextX + slTitle.getLineWidth(0)) + (int)((double)m_nTotalViewWidth * .01);
        int nBadgeY = nAppTitleTextY;
        canvas.drawBitmap(m_adBadgeImage.getBitmap(), null, new Rect(nBadgeX, nBadgeY, nBadgeX + nRescaledBadgeImageWidth, nBadgeY + nRescaledBadgeImageHeight), m_adBadgePaint);
    }
}
