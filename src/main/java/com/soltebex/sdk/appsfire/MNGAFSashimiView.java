/*
 * Draws an app-promotion ad card on a canvas: an icon, title, category, tagline, call-to-action
 * button, ad badge and a diagonal price banner, plus, for the Extended type, a blurred screenshot
 * backdrop with the screenshot shown inside a phone frame. provideAssets has to run first, because
 * it builds the masked icon, the screenshot and its blurred copy. onSizeChanged then fixes the ad
 * rectangle inside the view and every text size, and dispatchDraw reads those fields on each frame
 * to lay the card out. Touches toggle a pushed flag that recolours the button and start the click
 * path on release, and finish recycles the bitmaps and stops drawing.
 */
package com.soltebex.sdk.appsfire;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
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

/**
 * Holds its layout in fields that onSizeChanged writes and dispatchDraw reads, so drawing is
 * skipped until m_bSizeKnown turns true.
 */
public class MNGAFSashimiView extends MNGAFBaseSashimiView {

    static final String CLASS_TAG = "AFAdSDK.MNGAFSashimiView";

    Context m_context;
    /**
     * Set by finish and never cleared; once true, dispatchDraw returns at once so the recycled
     * bitmaps are never drawn.
     */
    boolean m_bFinished;
    boolean m_bSizeKnown;
    /**
     * True only when a real screenshot is wider than tall; it picks the rotated-phone branch of
     * the Extended drawing.
     */
    boolean m_bAdIsLandscape;
    /**
     * The full size passed to onSizeChanged, while m_nViewX/Y/Width/Height below describe the
     * possibly smaller ad rectangle placed inside it.
     */
    int m_nTotalViewWidth;
    int m_nTotalViewHeight;
    int m_nViewX;
    int m_nViewY;
    int m_nViewWidth;
    int m_nViewHeight;
    /**
     * The height that icon and text proportions are taken from; for Minimal and Extended it is
     * capped at half of m_nViewWidth, so a tall view does not inflate the icon.
     */
    int m_nViewHeightForFrac;
    /**
     * Blur strength in the units of setBlurRadius; provideAssets resets it to 30 and builds the
     * first blurred copy.
     */
    float m_fBlurRadius;

    AFAdSDKSashimiStyleMode m_styleMode;

    Paint m_backgroundPaint;
    Paint m_appPriceBackgroundPaint;
    Paint m_actionButtonNormalPaint;
    Paint m_actionButtonPushedPaint;
    TextPaint m_appNameTextPaint;
    TextPaint m_appCategoryTextPaint;
    TextPaint m_appDetailsTextPaint;
    TextPaint m_appPriceTextPaint;
    Paint m_appIconBorderPaint;
    Paint m_adBadgePaint;
    Paint m_blurOverlayPaint;

    BitmapDrawable m_iconImage;
    BitmapDrawable m_roundMaskImage;
    BitmapDrawable m_screenshotImage;
    BitmapDrawable m_blurredImage;
    BitmapDrawable m_deviceImage;
    BitmapDrawable m_adBadgeImage;

    Typeface m_normalTypeface;
    Typeface m_boldTypeface;
    Typeface m_blackTypeface;

    TextPaint m_actionButtonTextPaint;

    final float m_fIconHeightFraction = 0.72f;
    final float m_fTextHeightFraction = 0.75f;
    /**
     * Not final because onSizeChanged recomputes it from the screen size, capped at 0.175; 0.125
     * stays in effect only when the display metrics cannot be read.
     */
    float m_fAdBadgeWidthFraction = 0.125f;

    /**
     * Written on the UI thread by setActionButtonState and read by dispatchDraw to choose between
     * the normal and the pushed button paint.
     */
    boolean m_bActionButtonPushed;

    public MNGAFSashimiView(Context context,  MNGBaseAdContainer.ImpressionListener impressionListener, MNGAdResponse adResponse){
        super(context, impressionListener, adResponse);
        m_context = context;

        // Default values:
        m_styleMode = AFAdSDKSashimiStyleMode.AFAdSDKSashimiMinimalStyleModeLight;

        // The paints start with the light style's colours, which setStyleMode's light branch sets
        // again, so the two stay in step.
        m_backgroundPaint = new Paint();
        m_backgroundPaint.setColor(0xFFFFFFFF);

        m_appPriceBackgroundPaint = new Paint();
        m_appPriceBackgroundPaint.setColor(0xFFB3C833);
        m_appPriceBackgroundPaint.setAntiAlias(true);

        m_actionButtonNormalPaint = new Paint();
        m_actionButtonNormalPaint.setColor(0xFFB3C833);
        m_actionButtonNormalPaint.setAntiAlias(true);

        m_actionButtonPushedPaint = new Paint();
        m_actionButtonPushedPaint.setColor(0xFF939812);
        m_actionButtonPushedPaint.setAntiAlias(true);

        m_appNameTextPaint = new TextPaint();
        m_appNameTextPaint.setColor(0xFF474747);
        m_appNameTextPaint.setAntiAlias(true);

        m_appCategoryTextPaint = new TextPaint();
        m_appCategoryTextPaint.setColor(0xFFACACAC);
        m_appCategoryTextPaint.setAntiAlias(true);

        m_appDetailsTextPaint = new TextPaint();
        m_appDetailsTextPaint.setColor(0xFF474747);
        m_appDetailsTextPaint.setAntiAlias(true);

        m_appPriceTextPaint = new TextPaint();
        m_appPriceTextPaint.setColor(0xFFFFFFFF);
        m_appPriceTextPaint.setTextAlign(Paint.Align.CENTER);
        m_appPriceTextPaint.setAntiAlias(true);

        m_appIconBorderPaint = new Paint();
        // Fully transparent in the light style; setStyleMode and setIconBorderColor give it a
        // colour and a colour filter.
        m_appIconBorderPaint.setColor(0x00000000);
        m_appIconBorderPaint.setAntiAlias(true);

        m_adBadgePaint = new Paint();
        m_adBadgePaint.setColor(0xFFFFFFFF);
        m_adBadgePaint.setAntiAlias(true);
        m_adBadgePaint.setFilterBitmap(true);

        // translucent white
        m_blurOverlayPaint = new Paint();
        m_blurOverlayPaint.setColor(0x2CFFFFFF);

        m_actionButtonTextPaint = new TextPaint();
        m_actionButtonTextPaint.setColor(0xFFFFFFFF);
        m_actionButtonTextPaint.setAntiAlias(true);

        // Each typeface may be null; the null checks below leave the platform default face on any
        // paint whose font did not load.
        m_adBadgeImage = MNGAFUtils.getInstance().loadStaticBitmap(context, "adbadgedark.png");

        m_normalTypeface = MNGAFUtils.getInstance().loadStaticTypeface(context, "affont.ttf");
        m_boldTypeface = MNGAFUtils.getInstance().loadStaticTypeface(context, "affontbold.ttf");
        m_blackTypeface = MNGAFUtils.getInstance().loadStaticTypeface(context, "affontblack.ttf");

        if (m_normalTypeface != null) {
            m_appCategoryTextPaint.setTypeface(m_normalTypeface);
            m_appDetailsTextPaint.setTypeface(m_normalTypeface);
        }

        if (m_boldTypeface != null) {
            m_appNameTextPaint.setTypeface(m_boldTypeface);
            m_actionButtonTextPaint.setTypeface(m_boldTypeface);
        }

        if (m_blackTypeface != null)
            m_appPriceTextPaint.setTypeface(m_blackTypeface);
    }

    @Override
    public void provideAssets(Bitmap _adIcon, Bitmap _adScreenshot) {


        BitmapDrawable iconBitmapDrawable;

        // A null icon falls back to the bundled default, so the rest of the method always has a
        // drawable to mask.
        if (_adIcon != null) {
            iconBitmapDrawable = new BitmapDrawable(m_context.getResources(), _adIcon);
        }
        else {
            iconBitmapDrawable = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "default_icon.png");
        }

        m_roundMaskImage = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "round_mask.png");

        // Fix bitmaps
        try {
            // Multiplies the icon by the round mask to clip its corners. OutOfMemoryError is an
            // Error, not an Exception, which is why both are caught; on either one the unmasked
            // icon is used.
            m_iconImage = new BitmapDrawable(m_context.getResources(), multiplyBitmaps(iconBitmapDrawable.getBitmap(), m_roundMaskImage.getBitmap()));
        }
        catch (Error ex) {
            MNGDebugLog.e(CLASS_TAG, "error in fixBitmapEdges: " + ex.toString());
            m_iconImage = null;
        }
        catch (Exception ex) {
            MNGDebugLog.e(CLASS_TAG, "exception in fixBitmapEdges: " + ex.toString());
            m_iconImage = null;
        }

        // If anything went wrong, just load the unfixed bitmap.
        if (m_iconImage == null)
            m_iconImage = iconBitmapDrawable;

        // The screenshot gets the same treatment: edge fixing when it works, the raw bitmap when
        // it fails, and the bundled default screenshot when none is given.
        if (_adScreenshot != null) {
            try {
                m_screenshotImage =
                        new BitmapDrawable(m_context.getResources(), MNGAFUtils.getInstance().fixBitmapEdges(_adScreenshot));
            }
            catch (Error ex) {
                MNGDebugLog.e(CLASS_TAG, "error in fixBitmapEdges: " + ex.toString());
                m_screenshotImage = null;
            }
            catch (Exception ex) {
                MNGDebugLog.e(CLASS_TAG, "exception in fixBitmapEdges: " + ex.toString());
                m_screenshotImage = null;
            }
            if (m_screenshotImage == null)
                m_screenshotImage = new BitmapDrawable(m_context.getResources(), _adScreenshot);
        }
        else {
            m_screenshotImage = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "default_screenshot.jpeg");
        }

        m_screenshotImage.setFilterBitmap(true);
        m_screenshotImage.setAntiAlias(true);

        // Decided from the supplied screenshot only, so the default screenshot always takes the
        // portrait layout.
        if (_adScreenshot != null)
            m_bAdIsLandscape = _adScreenshot.getWidth() > _adScreenshot.getHeight();
        else
            m_bAdIsLandscape = false;

        m_fBlurRadius = 30;

        if (m_screenshotImage != null) {
            // Blurs a 50 x 50 copy to keep the cost low. The blur argument is rounded up from the
            // radius: 30 gives (30 + 14) / 15 = 2.93, truncated to 2.
            Bitmap scaledScreenshotBitmap = Bitmap.createScaledBitmap(m_screenshotImage.getBitmap(), 50, 50, true);
            Bitmap blurredBitmap = MNGAFUtils.getInstance().blurBitmap(scaledScreenshotBitmap, (int)((m_fBlurRadius + 14.0f) / 15.0f));
            m_blurredImage = new BitmapDrawable(m_context.getResources(), blurredBitmap);
            m_deviceImage = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "phone_front.png");
        }
        // The parent is called only after every drawable has been assigned, so anything it
        // triggers finds them ready.
        super.provideAssets(_adIcon, _adScreenshot);
    }

    @Override
    public void finish() {
        // The flag is raised before the recycling, so a draw that runs between the two steps
        // returns early.
        m_bFinished = true;
        MNGDebugLog.d(CLASS_TAG, "recycle sashimi bitmaps");
        if (m_iconImage != null) {
            if ((m_iconImage.getBitmap() != null) && (m_iconImage.getBitmap().isRecycled() == false))
                m_iconImage.getBitmap().recycle();
            m_iconImage = null;
        }
        if (m_screenshotImage != null) {
            if ((m_screenshotImage.getBitmap() != null) && (m_screenshotImage.getBitmap().isRecycled() == false))
                m_screenshotImage.getBitmap().recycle();
            m_screenshotImage = null;
        }
        // m_blurredImage can share the screenshot's bitmap after setBlurRadius(0); the isRecycled
        // check stops that bitmap from being recycled a second time.
        if (m_blurredImage != null) {
            if ((m_blurredImage.getBitmap() != null) && (m_blurredImage.getBitmap().isRecycled() == false))
                m_blurredImage.getBitmap().recycle();
            m_blurredImage = null;
        }
    }

    // getters/setters

    @Override
    public AFAdSDKSashimiStyleMode getStyleMode() {
        return m_styleMode;
    }

    @Override
    public void setStyleMode(AFAdSDKSashimiStyleMode _styleMode) {
        // Acts only on a real change. Both branches set every colour, so switching style also
        // wipes out colours set through the setters below.
        if (m_styleMode != _styleMode) {
            m_styleMode = _styleMode;

            if (m_styleMode == AFAdSDKSashimiStyleMode.AFAdSDKSashimiMinimalStyleModeDark) {
                m_backgroundPaint.setColor(0xFF474747);

                m_appNameTextPaint.setColor(0xFFFFFFFF);
                m_appCategoryTextPaint.setColor(0xFFACACAC);
                m_appDetailsTextPaint.setColor(0xFFFFFFFF);

                m_appPriceBackgroundPaint.setColor(0xFFB3C833);
                m_appPriceTextPaint.setColor(0xFFFFFFFF);

                m_actionButtonNormalPaint.setColor(0xFFB3C833);
                m_actionButtonPushedPaint.setColor(0xFF939812);

                // The dark style gives the icon border a half-opaque black and a lighting filter
                // that multiplies by the same colour and adds 1; the light branch removes both.
                m_appIconBorderPaint.setColor(0x88000000);
                m_appIconBorderPaint.setColorFilter(new LightingColorFilter(0x88000000, 0x00000001));

                // translucent black
                m_blurOverlayPaint.setColor(0x2C000000);

                m_adBadgeImage = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "adbadgelight.png");
            }
            else {
                m_backgroundPaint.setColor(0xFFFFFFFF);

                m_appNameTextPaint.setColor(0xFF474747);
                m_appCategoryTextPaint.setColor(0xFFACACAC);
                m_appDetailsTextPaint.setColor(0xFF474747);

                m_appPriceBackgroundPaint.setColor(0xFFB3C833);
                m_appPriceTextPaint.setColor(0xFFFFFFFF);

                m_actionButtonNormalPaint.setColor(0xFFB3C833);
                m_actionButtonPushedPaint.setColor(0xFF939812);

                m_appIconBorderPaint.setColor(0x00000000);
                m_appIconBorderPaint.setColorFilter(null);

                // translucent white
                m_blurOverlayPaint.setColor(0x2CFFFFFF);

                m_adBadgeImage = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "adbadgedark.png");

            }
        }
    }

    // alternative getters/setters for when you're not using predefined styles

    @Override
    public int getContentBackgroundColor() {
        return m_backgroundPaint.getColor();
    }

    @Override
    public void setContentBackgroundColor(int _color) {
        m_backgroundPaint.setColor(_color);
    }

    @Override
    public int getTitleTextColor() {
        return m_appNameTextPaint.getColor();
    }

    @Override
    public void setTitleTextColor(int _color) {
        m_appNameTextPaint.setColor(_color);
    }

    @Override
    public int getCategoryTextColor() {
        return m_appCategoryTextPaint.getColor();
    }

    @Override
    public void setCategoryTextColor(int _color) {
        m_appCategoryTextPaint.setColor(_color);
    }

    @Override
    public int getTaglineTextColor() {
        return m_appDetailsTextPaint.getColor();
    }

    @Override
    public void setTaglineTextColor(int _color) {
        m_appDetailsTextPaint.setColor(_color);
    }

    @Override
    public int getPriceTextColor() {
        return m_appPriceTextPaint.getColor();
    }

    @Override
    public void setPriceTextColor(int _color) {
        m_appPriceTextPaint.setColor(_color);
    }

    @Override
    public int getPriceBackgroundColor() {
        return m_appPriceBackgroundPaint.getColor();
    }

    @Override
    public void setPriceBackgroundColor(int _color) {
        m_appPriceBackgroundPaint.setColor(_color);
    }

    @Override
    public int getCallToActionButtonColor(boolean _pushed) {
        return (_pushed) ? (m_actionButtonPushedPaint.getColor()) : (m_actionButtonNormalPaint.getColor());
    }

    @Override
    public void setCallToActionButtonColor(boolean _pushed, int _color) {
        if (_pushed)
            m_actionButtonPushedPaint.setColor(_color);
        else
            m_actionButtonNormalPaint.setColor(_color);
    }

    @Override
    public int getIconBorderColor() {
        return m_appIconBorderPaint.getColor();
    }

    @Override
    public void setIconBorderColor(int _color) {
        // The colour also becomes the multiplier of a LightingColorFilter with an add value of 1,
        // the same pattern the dark style uses.
        m_appIconBorderPaint.setColor(_color);
        m_appIconBorderPaint.setColorFilter(new LightingColorFilter(_color, 0x00000001));
    }

    @Override
    public int getBlurOverlayColor() {
        // This returns the colour currently used by m_blurOverlayPaint.
        return m_blurOverlayPaint.getColor();
    }

    @Override
    public void setBlurOverlayColor(int _color) {
    }

    @Override
    public float getBlurRadius() {
        return m_fBlurRadius;
    }

    @Override
    public void setBlurRadius(float _radius) {
        // Tests inequality with two comparisons instead of ==; a NaN radius fails both and leaves
        // the old blur in place.
        if ((m_fBlurRadius < _radius) || (m_fBlurRadius > _radius)) {
            m_fBlurRadius = _radius;
            if (m_screenshotImage != null) {
                if (m_fBlurRadius > 0) {
                    // Works at 100 x 100, unlike the 50 x 50 copy made in provideAssets. A radius
                    // of 25 gives (25 + 9) / 10 = 3.4, truncated to 3.
                    Bitmap scaledScreenshotBitmap = Bitmap.createScaledBitmap(m_screenshotImage.getBitmap(), 100, 100, true);
                    Bitmap blurredBitmap = MNGAFUtils.getInstance().blurBitmap(scaledScreenshotBitmap, (int)((m_fBlurRadius + 9.0f) / 10.0f));
                    m_blurredImage = new BitmapDrawable(m_context.getResources(), blurredBitmap);
                }
                else {
                    // At a radius of zero or below, the backdrop is the sharp screenshot drawable
                    // itself, so both fields then share one bitmap.
                    m_blurredImage = m_screenshotImage;
                }
            }
        }
    }

    void onActionButtonClicked() {
        onAdClicked();
    }

    @Override
    protected void onSizeChanged(final int _w, final int _h, int _oldW, int _oldH) {
        // The -1 values mean unknown, and the later checks for values above 0 then skip all
        // clamping and leave the ad filling the whole view.
        int maxWidth = -1;
        int maxHeight = -1;
        int dimensionForAdBadge = -1;

        m_bSizeKnown = true;

        if (m_context != null) {
            WindowManager wm = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display= wm.getDefaultDisplay();
                if (display != null) {
                    DisplayMetrics dm = new DisplayMetrics();
                    display.getMetrics(dm);
                    // Screen width times density is clamped to the range 320*360 .. 400*480 and
                    // mapped linearly onto a width factor from 0.9 down to 0.6. For 1080 px at 480
                    // dpi the product is clamped to 192000, so the factor is 0.6 and maxWidth is
                    // 648.
                    double d = dm.widthPixels * dm.densityDpi;
                    if (d < 320.0d * 360.0d)
                        d = 320.0d * 360.0d;
                    if (d > 400.0d * 480.0d)
                        d = 400.0d * 480.0d;
                    maxWidth = (int)(dm.widthPixels * (0.9d - 0.3d * (d - 320.0d * 360.0d) / (400.0d * 480.0d - 320.0d * 360.0d)));
                    // An Extended card is 1/2.25 of its width tall and a Minimal one half its
                    // width: for 648 that gives 288 or 324.
                    if (getSashimiAdType() == AFAdSDKSashimiAdType.Extended) {
                        maxHeight = (int)(maxWidth / 2.25d);
                    }
                    else {
                        maxHeight = (maxWidth / 2);
                    }
                    MNGDebugLog.d(CLASS_TAG, "max width: " + maxWidth + ", height: " + maxHeight);

                    // Based on the longer screen side, reduced to 80% in portrait. A 1080 x 1920
                    // portrait screen gives 1536.
                    dimensionForAdBadge = Math.max(dm.widthPixels, dm.heightPixels);
                    if (dm.widthPixels < dm.heightPixels) {
                        dimensionForAdBadge *= 0.8d;
                    }
                }
            }
        }

        m_nViewX = 0;
        m_nViewY = 0;
        m_nViewWidth = _w;
        m_nViewHeight = _h;
        m_nTotalViewWidth = _w;
        m_nTotalViewHeight = _h;

        m_nViewHeightForFrac = m_nViewHeight;
        // The first pass of the height cap only serves to limit an Extended card's maxHeight; it
        // is worked out again below once the rectangle has been clamped.
        if (((getSashimiAdType() == AFAdSDKSashimiAdType.Minimal) || (getSashimiAdType() == AFAdSDKSashimiAdType.Extended)) && (m_nViewHeightForFrac > m_nViewWidth / 2))
            m_nViewHeightForFrac = m_nViewWidth / 2;
        if ((getSashimiAdType() == AFAdSDKSashimiAdType.Extended) && (maxHeight > m_nViewHeightForFrac))
            maxHeight = m_nViewHeightForFrac;

        // A side is clamped only when it is larger than the maximum. Horizontally the ad rectangle
        // is always centred in the spare width.
        if ((maxWidth > 0) && (maxHeight > 0)) {
            if (m_nViewWidth > maxWidth) {
                m_nViewX = (m_nViewWidth - maxWidth) / 2;
                m_nViewWidth = maxWidth;
            }
            if (m_nViewHeight > maxHeight) {
                if (getSashimiAdType() == AFAdSDKSashimiAdType.Extended) { // align to bottom for extended sec
                    m_nViewY = m_nViewHeight - maxHeight;
                    m_nViewHeight = maxHeight;
                }
                else { // put in center
                    m_nViewY = (m_nViewHeight - maxHeight) / 2;
                    m_nViewHeight = maxHeight;
                }
            }
        }

        MNGDebugLog.d(CLASS_TAG, "view changed to " + m_nViewX + "," + m_nViewY + " " + _w + " x " + _h);

        // Recomputed from the clamped height and width, since every size below depends on it.
        m_nViewHeightForFrac = m_nViewHeight;
        if (((getSashimiAdType() == AFAdSDKSashimiAdType.Minimal) || (getSashimiAdType() == AFAdSDKSashimiAdType.Extended)) && (m_nViewHeightForFrac > m_nViewWidth / 2))
            m_nViewHeightForFrac = m_nViewWidth / 2;

        int imageWidth;
        int imageHeight;

        // A null icon counts as 1 x 1, which makes it square and avoids dividing by zero.
        if (m_iconImage != null) {
            imageWidth = m_iconImage.getBitmap().getWidth();
            imageHeight = m_iconImage.getBitmap().getHeight();
        }
        else {
            imageWidth = 1;
            imageHeight = 1;
        }

        // Text is sized from 75% of the proportional height and each size is clamped to
        // 0x08..0x5A. With a height of 200, newHeight is 150: the title gets 150*0.16*14/11 =
        // 30.5, so 30, the category 24 and the tagline 26.
        int newHeight = (int) (m_nViewHeightForFrac * m_fTextHeightFraction);
        int newWidth = imageWidth * newHeight / imageHeight;

        int textSize = (int)(newHeight * 0.16d * 14.0 / 11.0);
        if (textSize < 0x08)
            textSize = 0x08;
        if (textSize > 0x5A)
            textSize = 0x5A;
        m_appNameTextPaint.setTextSize(textSize);

        textSize = (int)(newHeight * 0.16d);
        if (textSize < 0x08)
            textSize = 0x08;
        if (textSize > 0x5A)
            textSize = 0x5A;
        m_appCategoryTextPaint.setTextSize(textSize);

        textSize = (int)(newHeight * 0.16d * 12.0 / 11.0);
        if (textSize < 0x08)
            textSize = 0x08;
        if (textSize > 0x5A)
            textSize = 0x5A;
        m_appDetailsTextPaint.setTextSize(textSize);

        // The price text is 18% of newHeight with the bundled font and 20% with the default one.
        // It is halved on an Extended view at least 0.6 times as tall as it is wide.
        textSize = m_normalTypeface != null ? (int)(newHeight * 0.18d) : (int)(newHeight * 0.20d);
        if ((getSashimiAdType() == AFAdSDKSashimiAdType.Extended) && (m_nTotalViewHeight >= m_nTotalViewWidth * 0.6))
            textSize /= 2;

        if (textSize < 0x08)
            textSize = 0x08;
        if (textSize > 0x5A)
            textSize = 0x5A;
        m_appPriceTextPaint.setTextSize(textSize);

        if (m_iconImage != null) {
            imageWidth = m_iconImage.getBitmap().getWidth();
            imageHeight = m_iconImage.getBitmap().getHeight();
        }
        else {
            imageWidth = 1;
            imageHeight = 1;
        }

        // From here on the icon's own height, 72% of the proportional height, is the reference for
        // the button.
        newHeight = (int)(m_nViewHeightForFrac * m_fIconHeightFraction);
        newWidth = imageWidth * newHeight / imageHeight;

        // The button is half the card's width and 40% of the icon's height, clamped to 0x08..0x96.
        // dispatchDraw works these numbers out again in the same way, so the two places have to
        // change together.
        int maxButtonWidth = (int)(m_nViewWidth * 0.5);
        int maxButtonHeight = (int)(newHeight * 0.40);
        if (maxButtonHeight < 0x08)
            maxButtonHeight = 0x08;
        if (maxButtonHeight > 0x96)
            maxButtonHeight = 0x96;
        CharSequence buttonTextString = getCallToActionButtonText();
        float buttonTextSize = maxButtonHeight;
        if (buttonTextSize > (int)(newHeight * 0.16d * 12.0 / 11.0))
            buttonTextSize = (int)(newHeight * 0.16d * 12.0 / 11.0);
        // The first measurement uses maxButtonHeight as the text size. Each failing pass sets the
        // size to buttonTextSize less another 0.5, until the text is under 80% of the width and
        // 60% of the height or the size reaches zero.
        m_actionButtonTextPaint.setTextSize(maxButtonHeight);
        int textWidth;
        int textHeight;
        // shrink the button text until it fits inside the button
        do {
            textWidth = (int) m_actionButtonTextPaint.measureText(buttonTextString.toString());
            textHeight = MNGAFUtils.getInstance().getTextHeight(buttonTextString, m_actionButtonTextPaint, maxButtonWidth);
            if ((textWidth >= (int) (maxButtonWidth * 0.80d)) || (textHeight >= (int) (maxButtonHeight * 0.60d))) {
                buttonTextSize -= 0.5f;
                m_actionButtonTextPaint.setTextSize(buttonTextSize);
            }
        } while (((textWidth >= (int) (maxButtonWidth * 0.80d)) || (textHeight >= (int) (maxButtonHeight * 0.60d))) && (buttonTextSize > 0));

        // A bigger screen gets a bigger badge compared with the card. A side of 1536 on a 648-wide
        // card gives 1536*0.075/648 = 0.178, which is capped at 0.175.
        if ((dimensionForAdBadge > 0) && (m_nViewWidth > 0)) {
            m_fAdBadgeWidthFraction = dimensionForAdBadge * 0.075f / m_nViewWidth;
            if (m_fAdBadgeWidthFraction > 0.175f)
                m_fAdBadgeWidthFraction = 0.175f;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The whole view acts as the button: a press shows the pushed colour, a cancel only
        // restores it, and only a release counts as a click.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            setActionButtonState(true);

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setActionButtonState(false);
            if (event.getAction() == MotionEvent.ACTION_UP)
                this.performClick();
        }
        // Returning true claims the gesture, so the view keeps getting the move and release events
        // after ACTION_DOWN.
        return true;
    }

    @Override
    public boolean performClick() {
        MNGDebugLog.d(CLASS_TAG, "sashimi view tapped");
        // Reports the ad click through the base class before the normal view click handling runs.
        onActionButtonClicked();
        return super.performClick();
    }

    /**
     * The context must be an Activity, since the state change is posted to its UI thread and the
     * redraw is requested there.
     */
    void setActionButtonState(final boolean _pushed) {
        ((Activity)m_context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                m_bActionButtonPushed = _pushed;
                invalidate();
            }

        });
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {

        // No drawing until the size is known, and none after finish; a missing icon, mask or
        // badge, or a recycled icon bitmap, also skips the whole frame.
        if ((m_bSizeKnown == false) || (m_bFinished) || (m_iconImage == null) || (m_roundMaskImage == null) || (m_adBadgeImage == null) || (m_iconImage.getBitmap().isRecycled()))
            return;

        // Only the Extended type draws the screenshot area above the ad strip, and it needs both
        // the blurred copy and the sharp screenshot.
        if (getSashimiAdType() == AFAdSDKSashimiAdType.Extended) {
            if ((m_blurredImage != null) && (m_screenshotImage != null)) {

                int width = m_screenshotImage.getBitmap().getWidth();
                int height = m_screenshotImage.getBitmap().getHeight();

                if (m_bAdIsLandscape) {
                    MNGDebugLog.d(CLASS_TAG, "m_bAdIsLandscape");
                    int newWidth = m_nTotalViewWidth;
                    // Scales the blur to cover the whole view, width first and then height if that
                    // falls short, and enlarges it by another 10%. A 1000 x 500 shot in a 600 x
                    // 400 view becomes 800 x 400, then 880 x 440.
                    int newHeight = height * newWidth / width;
                    if (newHeight < m_nTotalViewHeight) {
                        newHeight = m_nTotalViewHeight;
                        newWidth = width * newHeight / height;
                    }
                    newWidth += newWidth / 10;
                    newHeight += newHeight / 10;
                    int x = m_nTotalViewWidth / 2;
                    // Because an Extended card sits at the bottom, this y is the middle of the
                    // band above it.
                    int y = (m_nTotalViewHeight - m_nViewHeight) / 2;

                    m_blurredImage.setBounds(x - newWidth / 2, y - newHeight / 2, x + newWidth / 2, y + newHeight / 2);
                    m_blurredImage.draw(canvas);
                    canvas.drawRect(new RectF(-1, -1, m_nTotalViewWidth + 1, m_nTotalViewHeight + 1), m_blurOverlayPaint);

                    width = m_deviceImage.getBitmap().getWidth();
                    height = m_deviceImage.getBitmap().getHeight();
                    // The frame is rotated 90 degrees, so its height is fitted to 90% of the total
                    // width.
                    newHeight = (int) (m_nTotalViewWidth * 0.9d);
                    newWidth = width * newHeight / height;

                    MNGDebugLog.d(CLASS_TAG, "x=" + x + ", y=" + y);
                    MNGDebugLog.d(CLASS_TAG, "w=" + newWidth + ", h=" + newHeight);

                    Rect rcDevice = new Rect(x - newWidth / 2, y - newHeight / 2, x + newWidth / 2, y + newHeight / 2);
                    float cx = rcDevice.centerX();
                    float cy = rcDevice.centerY();
                    // The outer save pairs with the last restore and undoes the translate and
                    // rotate. The inner pair below removes only the screenshot's mapping matrix.
                    canvas.save();
                    canvas.translate(cx, cy);
                    canvas.rotate(90.0f);
                    Rect rcDeviceTranslated = new Rect((int)(rcDevice.left - cx), (int)(rcDevice.top - cy), (int)(rcDevice.right - cx), (int)(rcDevice.bottom - cy));

                    Matrix mat = new Matrix();

                    // screen corners inside the device image, in device image pixels
                    float[] dst = {
                            26, 959,
                            26, 92,
                            516, 92,
                            516, 959,
                    };

                    int dstWidth = rcDevice.width();
                    int dstHeight = rcDevice.height();
                    // The screenshot's top-left and top-right corners go to the screen's
                    // bottom-left and top-left corners, so it turns a quarter against the canvas
                    // rotation and reads upright.
                    float[] src = {
                            0, 0,
                            m_screenshotImage.getBitmap().getWidth(), 0,
                            m_screenshotImage.getBitmap().getWidth(), m_screenshotImage.getBitmap().getHeight(),
                            0, m_screenshotImage.getBitmap().getHeight()
                    };

                    // Converts the screen corners from frame pixels into the rotated frame
                    // rectangle by scaling with the drawn size over the frame bitmap's size, which
                    // width and height now hold.
                    for (int i = 0; i < 8; i += 2) {
                        dst[i] = rcDeviceTranslated.left + (int)(dst[i] * dstWidth / width);
                        dst[i + 1] = rcDeviceTranslated.top + (int)(dst[i + 1] * dstHeight / height);
                    }
                    // Builds the matrix that maps the screenshot's four corners exactly onto the
                    // four screen corners.
                    mat.setPolyToPoly(src, 0, dst, 0, 4);

                    canvas.drawBitmap(m_deviceImage.getBitmap(), null, rcDeviceTranslated, null);

                    canvas.save();
                    canvas.concat(mat);
                    canvas.drawBitmap(m_screenshotImage.getBitmap(), null,
                            new RectF(0, 0, m_screenshotImage.getBitmap().getWidth(), m_screenshotImage.getBitmap().getHeight()),
                            null);
                    canvas.restore();

                    canvas.restore();
                }
                else {
                    MNGDebugLog.d(CLASS_TAG, "!m_bAdIsLandscape");
                    // Portrait shots cover the view by fitting the height first and then the width
                    // if needed, enlarged by 10% around the view's centre.
                    int newHeight = m_nTotalViewHeight;
                    int newWidth = width * newHeight / height;
                    if (newWidth < m_nTotalViewWidth) {
                        newWidth = m_nTotalViewWidth;
                        newHeight = height * newWidth / width;
                    }
                    newHeight += newHeight / 10;
                    newWidth += newWidth / 10;
                    int x = m_nTotalViewWidth / 2;
                    int y = m_nTotalViewHeight / 2;
                    MNGDebugLog.d(CLASS_TAG, "x=" + x + ", y=" + y);
                    MNGDebugLog.d(CLASS_TAG, "w=" + newWidth + ", h=" + newHeight);
                    m_blurredImage.setBounds(x - newWidth / 2, y - newHeight / 2, x + newWidth / 2, y + newHeight / 2);
                    m_blurredImage.draw(canvas);
                    canvas.drawRect(new RectF(-1, -1, m_nTotalViewWidth + 1, m_nTotalViewHeight + 1), m_blurOverlayPaint);

                    width = m_screenshotImage.getBitmap().getWidth();
                    height = m_screenshotImage.getBitmap().getHeight();
                    // The screenshot is drawn at 40% of the card width, centred horizontally. It
                    // is centred vertically in the band above the card when it fits there and
                    // placed at the top otherwise.
                    newWidth = (int) (m_nViewWidth * 0.4d);
                    newHeight = height * newWidth / width;
                    x = (m_nTotalViewWidth - newWidth) / 2;
                    if (newHeight < m_nViewY) {
                        y = (m_nViewY - newHeight) / 2;
                    }
                    else {
                        y = 0;
                    }

                    MNGDebugLog.d(CLASS_TAG, "x=" + x + ", y=" + y);
                    MNGDebugLog.d(CLASS_TAG, "w=" + newWidth + ", h=" + newHeight);

                    // The frame bounds are set out from the screenshot rectangle, with each margin
                    // scaled by the ratio of screenshot size to frame bitmap size, so the frame
                    // surrounds the drawn screenshot.
                    m_deviceImage.setBounds(x - newWidth * 0x1C / m_deviceImage.getBitmap().getWidth(), y - newHeight * 0x5D / m_deviceImage.getBitmap().getHeight(),
                            x + newWidth + (m_deviceImage.getBitmap().getWidth() - 0x200) * newWidth / m_deviceImage.getBitmap().getWidth(),
                            y + newHeight + (m_deviceImage.getBitmap().getHeight() - 0x3BA) * newHeight / m_deviceImage.getBitmap().getHeight());
                    m_deviceImage.draw(canvas);

                    m_screenshotImage.setBounds(x, y, x + newWidth, y + newHeight);
                    m_screenshotImage.draw(canvas);
                }
            }
        }

        // Paints a 3 px background-coloured border along the top, the sides and the bottom of the
        // band above the card, which frames the blurred area.
        if (getSashimiAdType() == AFAdSDKSashimiAdType.Extended) {
            final int EXTENDED_MARGIN = 3;
            canvas.drawRect(new RectF(0, 0, m_nTotalViewWidth, EXTENDED_MARGIN), m_backgroundPaint);
            canvas.drawRect(new RectF(0, 0, EXTENDED_MARGIN, m_nViewY), m_backgroundPaint);
            canvas.drawRect(new RectF(m_nTotalViewWidth - EXTENDED_MARGIN, 0, m_nTotalViewWidth, m_nViewY), m_backgroundPaint);
            canvas.drawRect(new RectF(0, m_nViewY - EXTENDED_MARGIN, m_nTotalViewWidth, m_nViewY), m_backgroundPaint);
        }

        // The Extended background starts at m_nViewY so the screenshot area stays visible; any
        // other type fills the whole view.
        if (getSashimiAdType() == AFAdSDKSashimiAdType.Extended)
            canvas.drawRect(new RectF(0, m_nViewY, m_nTotalViewWidth, m_nTotalViewHeight + 0), m_backgroundPaint);
        else
            canvas.drawRect(new RectF(0, 0, m_nTotalViewWidth, m_nTotalViewHeight + 0), m_backgroundPaint);

        int width = m_iconImage.getBitmap().getWidth();
        int height = m_iconImage.getBitmap().getHeight();

        // Same icon height as in onSizeChanged. The icon sits 3.5% of the width from the left and
        // is centred vertically in the ad rectangle.
        int newHeight = (int) (m_nViewHeightForFrac * m_fIconHeightFraction);
        int newWidth = width * newHeight / height;

        int x = (int) (m_nTotalViewWidth * 0.035d);
        int y = m_nViewY + (int) (m_nViewHeight * 0.5d - newHeight / 2);
        int offset = newWidth / 200;
        m_iconImage.setBounds(x, y, x + newWidth, y + newHeight);
        m_iconImage.draw(canvas);

        width = m_iconImage.getBitmap().getWidth();
        height = m_iconImage.getBitmap().getHeight();
        newHeight = (int) (m_nViewHeightForFrac * m_fIconHeightFraction);
        newWidth = width * newHeight / height;
        int buttonWidth = (int)(m_nViewWidth * 0.5);
        if (buttonWidth < 0)
            buttonWidth = 0;
        // Clamped exactly as in onSizeChanged and then capped at textHeight / 0.6, so the label
        // fills about 60% of the button. A text height of 30 caps the button at 50.
        int buttonHeight = (int)(newHeight * 0.4);
        if (buttonHeight < 0x08)
            buttonHeight = 0x08;
        if (buttonHeight > 0x96)
            buttonHeight = 0x96;
        int textHeight = MNGAFUtils.getInstance().getTextHeight(getCallToActionButtonText(), m_actionButtonTextPaint, buttonWidth);
        if (buttonHeight > textHeight / 0.6d)
            buttonHeight = (int)(textHeight / 0.6d);

        width = m_adBadgeImage.getBitmap().getWidth();
        height = m_adBadgeImage.getBitmap().getHeight();
        // The badge width follows the fraction from onSizeChanged and keeps the bitmap's aspect.
        // It is placed 1% from the right edge and 2% from the top of the whole view.
        int newBadgeWidth = (int)(m_nViewWidth * m_fAdBadgeWidthFraction);
        int newBadgeHeight = height * newBadgeWidth / width;
        int badgeX = m_nTotalViewWidth - (int)(m_nTotalViewWidth * 0.01d) - newBadgeWidth;
        int badgeY = (int)(m_nTotalViewHeight * 0.02d);

        // The button starts 2.5% of the width to the right of the icon, and its bottom lines up
        // with the icon's bottom.
        int buttonX = (int)(x + newWidth + m_nTotalViewWidth * 0.025d);
        int buttonY = y + newHeight - buttonHeight + m_nViewHeight * 0;
        if (m_bActionButtonPushed)
            canvas.drawRoundRect(new RectF(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight),
                    (int)(buttonWidth * 0.04d), (int)(buttonWidth * 0.04d), m_actionButtonPushedPaint);
        else
            canvas.drawRoundRect(new RectF(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight),
                    (int)(buttonWidth * 0.04d), (int)(buttonWidth * 0.04d), m_actionButtonNormalPaint);

        StaticLayout slCTA = new StaticLayout(getCallToActionButtonText(), m_actionButtonTextPaint, buttonWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
        canvas.save();
        // Shifts the centred layout down by half the spare height so the label sits in the middle
        // of the button vertically.
        canvas.translate(buttonX, (buttonHeight - slCTA.getHeight()) / 2 + buttonY);
        slCTA.draw(canvas);
        canvas.restore();

        int textX = (int)(x + newWidth + m_nTotalViewWidth * 0.025d);
        Paint.FontMetrics fmTitle = m_appNameTextPaint.getFontMetrics();
        int nameTextY = y - m_nViewHeight * 0;
        int nameMaxWidth = (int)(m_nTotalViewWidth - m_nTotalViewWidth * 0.025d - textX);
        if (nameMaxWidth < 0)
            nameMaxWidth = 0;
        float nameHeight;

        // Keeps the title on one line: while it wraps, it is cut to the end of its second line,
        // trimmed back to the last space and given "...". With no space left the loop stops and
        // the text is drawn as it stands.
        String strTitle = getTitleText().toString();
        StaticLayout slTitle;
        do {
            slTitle = new StaticLayout(strTitle, m_appNameTextPaint, nameMaxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
            if (slTitle.getLineCount() > 1) {
                String workingText = strTitle.substring(0, slTitle.getLineEnd(1)).trim();
                int lastSpace = workingText.lastIndexOf(' ');
                if (lastSpace == -1)
                    break;
                strTitle = workingText.substring(0, lastSpace) + "...";
            }
        } while (slTitle.getLineCount() > 1);
        // Puts the baseline so the title fits below the icon's top edge; its height is the text
        // size less the font's bottom extent.
        canvas.drawText(strTitle, textX, nameTextY + m_appNameTextPaint.getTextSize() - fmTitle.bottom, m_appNameTextPaint);

        int descriptionTextY;
        int descriptionMaxWidth;
        // leave room for the ad badge unless the price banner is hidden or the ad is extended
        if ((canDrawPrice() == false) || (getSashimiAdType() == AFAdSDKSashimiAdType.Extended))
            descriptionMaxWidth = (int)(m_nTotalViewWidth - m_nTotalViewWidth * 0.025d - textX);
        else
            descriptionMaxWidth = badgeX - textX;

        if (descriptionMaxWidth < 0)
            descriptionMaxWidth = 0;

        // The tagline and the category are cut to one line by the same method as the title, within
        // the width chosen just above.
        String strDescription = getTaglineText().toString();
        StaticLayout slDescription;
        do {
            slDescription = new StaticLayout(strDescription, m_appDetailsTextPaint, descriptionMaxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
            if (slDescription.getLineCount() > 1) {
                String workingText = strDescription.substring(0, slDescription.getLineEnd(1)).trim();
                int lastSpace = workingText.lastIndexOf(' ');
                if (lastSpace == -1)
                    break;
                strDescription = workingText.substring(0, lastSpace) + "...";
            }
        } while (slDescription.getLineCount() > 1);
        // The cut string is laid out once more, 20 px wider than the width it was fitted to.
        slDescription = new StaticLayout(strDescription, m_appDetailsTextPaint, descriptionMaxWidth + 20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

        int categoryMaxWidth = descriptionMaxWidth;
        if (categoryMaxWidth < 0)
            categoryMaxWidth = 0;
        String strCategory = getCategoryText().toString();
        StaticLayout slCategory;
        do {
            slCategory = new StaticLayout(strCategory, m_appCategoryTextPaint, categoryMaxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
            if (slCategory.getLineCount() > 1) {
                String workingText = strCategory.substring(0, slCategory.getLineEnd(1)).trim();
                int lastSpace = workingText.lastIndexOf(' ');
                if (lastSpace == -1)
                    break;
                strCategory = workingText.substring(0, lastSpace) + "...";
            }
        } while (slCategory.getLineCount() > 1);
        slCategory = new StaticLayout(strCategory, m_appCategoryTextPaint, categoryMaxWidth + 20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

        nameHeight = m_appNameTextPaint.getTextSize();
        float categoryHeight = slCategory.getHeight();
        float descriptionHeight = slDescription.getHeight();
        // Splits the space between the title's bottom and the button's top into three equal gaps
        // around category and tagline. With a button at 200, a title from 50 to 80 and blocks of
        // 20 and 25, each gap is (200-80-20-25)/3 = 25.
        float nameMargin = (buttonY - (nameTextY + nameHeight) - categoryHeight - descriptionHeight) / 3;

        int categoryTextY = (int)(nameTextY + nameHeight + nameMargin);
        canvas.save();
        canvas.translate(textX, categoryTextY);
        slCategory.draw(canvas);
        canvas.restore();
        // The tagline is placed one tagline text size plus a gap below the category's top, not
        // below the category layout's own height.
        descriptionTextY = (int)(categoryTextY + m_appDetailsTextPaint.getTextSize() + nameMargin);
        canvas.save();
        canvas.translate(textX, descriptionTextY);
        slDescription.draw(canvas);
        canvas.restore();

        canvas.drawBitmap(m_adBadgeImage.getBitmap(), null, new Rect(badgeX, badgeY, badgeX + newBadgeWidth, badgeY + newBadgeHeight), m_adBadgePaint);

        // The price banner is centred near the bottom-right corner. Its vertical position is 90%
        // of the reference height for views at least 0.7 times as tall as wide and 85% otherwise,
        // and the Extended type measures within the ad rectangle.
        int circleX = (int)(m_nTotalViewWidth * 0.965d);

        int circleY = 0;
        if (getSashimiAdType() == AFAdSDKSashimiAdType.Extended) {
            if (m_nTotalViewHeight >= m_nTotalViewWidth * 0.7)
                circleY = (int)(m_nViewY + m_nViewHeight * 0.9d);
            else
                circleY = (int)(m_nViewY + m_nViewHeight * 0.85d);
        }
        else {
            if (m_nTotalViewHeight >= m_nTotalViewWidth * 0.7)
                circleY = (int)(m_nTotalViewHeight * 0.9d);
            else
                circleY = (int)(m_nTotalViewHeight * 0.85d);
        }
        Paint.FontMetrics fmPrice = m_appPriceTextPaint.getFontMetrics();
        float fontHeight = fmPrice.bottom - fmPrice.top;
        int width1 = m_nViewWidth;
        // The band is as long as the card is wide, and as thick as the font height plus 4.1% of
        // the card height; it is cut to 60% for the same tall Extended views whose price text was
        // halved.
        int height1 = (int)((int)(m_nViewHeight * 0.041d) + fontHeight);
        if ((getSashimiAdType() == AFAdSDKSashimiAdType.Extended) && (m_nTotalViewHeight >= m_nTotalViewWidth * 0.6))
            height1 *= 0.6f;
        if (canDrawPrice()) {
            canvas.save();
            canvas.translate(circleX, circleY);
            // Rotating -45 degrees around the banner point draws the band diagonally, with its
            // bottom edge passing through that point.
            canvas.rotate(-45.0f, 0.0f, 0.0f);
            canvas.drawRect(new RectF(-width1 / 2, -height1, width1 / 2, 0.0f), m_appPriceBackgroundPaint);
            // Half of (descent + ascent) taken away, less half the band height, centres the glyphs
            // vertically in the band; the paint is already centre-aligned horizontally.
            canvas.drawText(getPriceText().toString(), 0.0f, -(m_appPriceTextPaint.descent() + m_appPriceTextPaint.ascent()) / 2.0f - height1 / 2, m_appPriceTextPaint);
            canvas.restore();
        }
    }
}
