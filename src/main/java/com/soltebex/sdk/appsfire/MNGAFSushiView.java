/*
 * Shows a full-screen ad view. It draws a category background tinted with the icon's dominant
 * color and shifted by accelerometer tilt, then a device frame with the ad screenshot warped onto
 * its screen, followed by the icon, name, category, description, optional rating stars and a
 * call-to-action button. The constructor hides the window bars, loads assets, registers for
 * accelerometer events and starts a thread that computes the tint and sets m_ready. onSizeChanged
 * scales reference-canvas rectangles into the visible area, and dispatchDraw plays a 1.5-second
 * startup animation before drawing a still layout. Releasing a touch calls onActionButtonClicked,
 * and onAdDismissed fades the view out before finish unregisters the sensor, removes the view and
 * restores the bars.
 */
package com.soltebex.sdk.appsfire;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.caverock.androidsvg.SVG;
import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.util.MNGDebugLog;

public class MNGAFSushiView extends View implements SensorEventListener {
    static final String CLASS_TAG = "AFAdSDK.MNGAFSushiView";

    // Configuration options
    static final boolean HIDE_STATUS_BAR = true;
    static final boolean DISABLE_CLOSE_BUTTON = true;
    /**
     * Horizontal pixels the background can slide for tilt on views narrower than 1000 pixels;
     * onSizeChanged switches to 80 for wider views.
     */
    static final int DEFAULT_TILT_RANGE = 50;

    // Accelerometer properties
    float m_tilt = 0;
    /**
     * Current tilt span in pixels. m_tilt is kept within 0..m_nTiltRange, and the background is
     * drawn this much wider than the view so that it can slide by up to this amount.
     */
    int m_nTiltRange = DEFAULT_TILT_RANGE;
    /**
     * Weight of each new reading in lowPass: the filtered value moves 20% of the way toward the
     * raw value, so a jump from 0 to 10 m/s2 gives 2, then 3.6, then 4.88 over repeated readings.
     */
    static final float ACCELEROMETER_ALPHA = 0.2f;

    // Event listener interface
    public interface EventListener {
        /**
         * Called when a touch on the view is released, just before the dismissal fade starts.
         */
        public void onClick();
        /**
         * Called from finish, after the view has been removed from its parent and before the
         * window bars are restored.
         */
        public void onClosed();
    }

    // Enumeration for various screen orientations
    enum AFSushiOrientation {SUSHI_PORTRAIT, SUSHI_LANDSCAPE,
                             /**
                              * Worked out for each sensor sample in onAccelerometerChanged from
                              * the display rotation and the current pixel dimensions; it selects
                              * which accelerometer axis, and with which sign, feeds the tilt.
                              */
                             SUSHI_REVERSE_PORTRAIT, SUSHI_REVERSE_LANDSCAPE};

    // Enumeration for aligning elements within their allotted space
    enum AFSushiElemAlignment {SUSHI_ELEM_LEFT_TOP, SUSHI_ELEM_CENTER,
                               /**
                                * Tells the bitmap rect helpers where to put the slack left after a
                                * rect is fitted to the bitmap's aspect ratio: LEFT_TOP keeps the
                                * left or top edge, RIGHT_BOTTOM keeps the right or bottom edge,
                                * and CENTER splits the slack between both sides.
                                */
                               SUSHI_ELEM_RIGHT_BOTTOM};

    // The context in which the view runs
    Context m_context;
    
    // The ad response we are showing
    MNGAdResponse m_adResponse;

    // Event listener
    EventListener m_eventListener;

    // Whether the view is ready to show (has all its properties initialized)
    boolean m_ready;
    
    // Whether the status bar was hidden by this view
    boolean m_bStatusBarHidden;

    // Whether the size of the view is known
    boolean m_bSizeKnown;
    
    // App name, category and details, used when building the app info overlay
    String m_strAdAppName;
    /**
     * Never null after the constructor, because missing response values become empty strings, so
     * the StaticLayouts built from these strings always receive a string.
     */
    String m_strAdAppCategory;
    /**
     * Drawn upper-cased. In the portrait-phone, portrait-screenshot layout its wrapped height also
     * decides how far down the device frame is pushed.
     */
    String m_strAdAppDetails;
    String m_strAdAppPackageName;
    /**
     * Average rating from the response; stars are drawn under the details only when it is at least
     * 4.0.
     */
    double m_userRating;
    
    // Paints for various elements that can be drawn
    Paint m_backgroundPaint;
    /**
     * Shared by every bitmap draw. dispatchDraw sets its alpha before each element, so a new draw
     * must set the alpha it needs first. Its white color also paints the phone divider line.
     */
    Paint m_imagePaint;
    TextPaint m_appNameTextPaint;
    TextPaint m_appCategoryTextPaint;
    TextPaint m_appDetailsTextPaint;
    /**
     * Normal and pushed fills for the call-to-action button; their gradient shaders are set on the
     * first ready frame from the icon's dominant hue.
     */
    Paint m_actionButtonNormalPaint;
    Paint m_actionButtonPushedPaint;
    /**
     * Its size is fitted in onSizeChanged so the wrapped button text stays under half the button
     * height; its color is picked together with the button gradient.
     */
    TextPaint m_actionButtonTextPaint;
    
    // Bitmap drawables for various elements
    BitmapDrawable m_backgroundImage;
    /**
     * Required for drawing: dispatchDraw returns early whenever this drawable or its bitmap is
     * missing or recycled.
     */
    BitmapDrawable m_adBadgeImage;
    /**
     * Optional: the rating row is skipped when this is null. Its source width is clipped to show
     * partial ratings.
     */
    BitmapDrawable m_starsImage;
    /**
     * Transient device frame: onSizeChanged disposes and reloads it for each layout, and finish
     * disposes it. Nothing is drawn while it is null.
     */
    BitmapDrawable m_curDeviceImage;
    /**
     * Vector sources for the close button, rasterized to the close rect's size each time the
     * layout is computed.
     */
    SVG m_closeButtonNormalSVG;
    SVG m_closeButtonDownSVG;

    // Close button images rendered from the SVGs
    BitmapDrawable m_closeButtonNormalImage;
    BitmapDrawable m_closeButtonDownImage;

    // Whether the loaded ad screenshot is landscape
    boolean m_bAdIsLandscape;

    // The loaded ad screenshot
    BitmapDrawable m_screenshotImage;

    // Whether the device is in landscape (either due to orientation or
    // configuration)
    boolean m_bLandscapeDevice;

    // Whether the device is a tablet device
    boolean m_bTabletDevice;
    
    // The type of transition animation to use for the device
    int m_nDeviceAnimType;
    
    // The app icon
    BitmapDrawable m_iconImage;

    // The various typefaces used to display text
    Typeface m_normalTypeface;
    /**
     * Each typeface is applied to its paints only when it loaded, so a text paint otherwise keeps
     * the default typeface.
     */
    Typeface m_boldItalicCondensedTypeface;
    Typeface m_blackTypeface;
    
    // Positions and sizes of elements (within the view canvas)
    Rect m_rcDevice;
    /**
     * Layout rectangles in view pixels, rebuilt by onSizeChanged. A branch that cannot get the
     * device frame or icon bitmap leaves the empty rects created just before the branching.
     */
    Rect m_rcCloseButton;
    Rect m_rcAdBadge;
    Rect m_rcAppIcon;
    /**
     * Only the left edge and width are used when drawing; the header's vertical position is
     * computed from the icon rect.
     */
    Rect m_rcAppHeaderText;
    Rect m_rcAppDetailsText;
    /**
     * Drawn scaled about its center during the startup pulse, and its gradient shaders are defined
     * relative to that center.
     */
    Rect m_rcActionButton;

    // The visible area of the view
    int m_nViewX;
    /**
     * Origin of the visible area from getGlobalVisibleRect; every layout helper adds it to the
     * scaled reference coordinates.
     */
    int m_nViewY;
    int m_nViewWidth;
    /**
     * Holds the visible height minus 20 pixels, so every scaled layout ends 20 pixels above the
     * bottom of the visible area.
     */
    int m_nViewHeight;
    
    // The actual, total area covered by the view - do not use for drawing
    int m_nTotalViewWidth;
    /**
     * Raw size from onSizeChanged, used only to stretch the tilting background over the full view.
     */
    int m_nTotalViewHeight;
    
    // The amount of rotation around the Z axis to be applied to the device
    float m_fTargetDeviceZAngle;
    
    // The dominant HSV color of the app icon
    float[] m_iconDominantHSV;

    // The system time when the view started animating the in-app display
    long m_nStartSysTime;

    // Flags used to orchestrate the live-view presentation
    boolean m_bFirstFrameDrawn;
    /**
     * Set once 1500 ms have passed since the view became ready. Until then dispatchDraw keeps
     * scheduling redraws and the back key does not dismiss.
     */
    boolean m_bStartupAnimsPlayed;
    /**
     * Tracks whether this view is registered with the sensor manager, so that pause, resume and
     * finish never register twice or unregister when not registered.
     */
    boolean m_bListeningToSensor;
    /**
     * Set by finish; dispatchDraw draws nothing once it is true.
     */
    boolean m_bFinished;
    /**
     * True when the action bar was showing before the constructor hid it; finish shows it again
     * only in that case.
     */
    boolean m_bActionBarHidden;
    
    // Whether the view has been closed (the final closing animation may be
    // in progress, but the view cannot be reopened)
    boolean m_bClosing;
    
    // Whether the action button is pushed (clicked on) and its associated
    // event has not yet been handled
    boolean m_bActionButtonPushed;
    /**
     * Like m_bActionButtonPushed, written only on the UI thread through a posted runnable.
     */
    boolean m_bCloseButtonPushed;
    
    // Latest accelerometer readings
    float[] m_accelVals;

    /**
     * Needs an Activity context, because the window, the action bar and the UI-thread posts all
     * cast m_context to Activity. Layout waits for onSizeChanged, and drawing waits for the
     * background thread to set m_ready, so neither the view size nor the tint is needed here.
     */
    @TargetApi(19)
    public MNGAFSushiView(Context context, MNGAdResponse adResponse, Bitmap adIconBitmap,
    						Bitmap adScreenshotBitmap,
                            EventListener eventListener) {
        super(context);
        
        // Store the creation parameters.
        m_context = context;
        m_adResponse = adResponse;
        m_eventListener = eventListener;

        // Grab focus to get key and touch events.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();            

        Window appWindow = ((Activity) m_context).getWindow();
        // Both branches set FLAG_FULLSCREEN; only the newer-version branch also hides the action
        // bar.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // On old-style Android versions, status and action bars are
            // overlaid on top of the activity's contents
            if (HIDE_STATUS_BAR) {
                // Records whether fullscreen was off before it is set, so finish clears the flag
                // only when this view turned it on.
                m_bStatusBarHidden = (appWindow.getAttributes().flags &
                                            WindowManager.LayoutParams.FLAG_FULLSCREEN ) == 0;
                appWindow.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        else {
            // On newer Android versions, we can request that status and action
            // bars be totally hidden, with the app getting the full screen
            if (HIDE_STATUS_BAR) {
                m_bStatusBarHidden = (appWindow.getAttributes().flags &
                                            WindowManager.LayoutParams.FLAG_FULLSCREEN ) == 0;
                appWindow.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // getActionBar may return null; in that case nothing is hidden and
                // m_bActionBarHidden keeps its default false.
                android.app.ActionBar actionBar = ((Activity) m_context).getActionBar();
                if (actionBar != null) {
                	// Stores whether the bar was showing, not whether it is hidden now, so finish
                	// does not show a bar that the app had already hidden.
                	m_bActionBarHidden = actionBar.isShowing();
                    actionBar.hide();
                }
            }
        }

        // Store various app information strings
        m_strAdAppName = m_adResponse.getTitle();
        // Null title, category and description become empty strings, so later layouts and the
        // upper-casing of the details never see null.
        if (m_strAdAppName == null) m_strAdAppName = new String();
        m_strAdAppCategory = m_adResponse.getCategory();
        if (m_strAdAppCategory == null) m_strAdAppCategory = new String();
        m_strAdAppDetails = m_adResponse.getDescription();
        if (m_strAdAppDetails == null) m_strAdAppDetails = new String();
        // Only a rating of 4.0 or more produces stars in dispatchDraw.
        m_userRating = m_adResponse.getAverageUserRating();
        MNGDebugLog.d(CLASS_TAG, "user rating: " + m_userRating);

        // Initialize various paints we will need
        m_backgroundPaint = new Paint();

        // Filtering and antialiasing smooth the scaled, rotated and perspective-warped bitmaps
        // drawn with this paint.
        m_imagePaint = new Paint();
        m_imagePaint.setColor(0xffffffff);
        m_imagePaint.setAntiAlias(true);
        m_imagePaint.setFilterBitmap(true);
        
        m_appNameTextPaint = new TextPaint();
        m_appNameTextPaint.setColor(0xffffffff);
        m_appNameTextPaint.setAntiAlias(true);

        m_appCategoryTextPaint = new TextPaint();
        m_appCategoryTextPaint.setColor(0xffcbcbcb);
        m_appCategoryTextPaint.setAntiAlias(true);

        m_appDetailsTextPaint = new TextPaint();
        m_appDetailsTextPaint.setColor(0xffffffff);
        m_appDetailsTextPaint.setAntiAlias(true);

        m_actionButtonNormalPaint = new Paint();
        m_actionButtonNormalPaint.setAntiAlias(true);
        m_actionButtonPushedPaint = new Paint();
        m_actionButtonPushedPaint.setAntiAlias(true);
        
        m_actionButtonTextPaint = new TextPaint();
        m_actionButtonTextPaint.setColor(0xffffffff);
        m_actionButtonTextPaint.setAntiAlias(true);
        
        // Obtain all necessary images
        MNGAFUtils.getInstance().setAppContext(m_context);
        // The category code selects the background image name; the ".jpg" suffix is added here.
        String categoryCode = MNGAFUtils.getInstance().getAppCategoryCode(m_adResponse);
        String categoryBackground = MNGAFUtils.getInstance().getAppCategoryBackground(
                                                                categoryCode);
        MNGDebugLog.d(CLASS_TAG, "app category: " + m_adResponse.getCategory() + ", " +
                                        "code: " + categoryCode + ", " +
                                        "background: " + categoryBackground);
        m_backgroundImage = MNGAFUtils.getInstance().loadStaticBitmap(context,
                                                    categoryBackground + ".jpg");
        m_adBadgeImage = MNGAFUtils.getInstance().loadStaticBitmap(context,
                                                                    "adbadgedark.png");
        m_starsImage = MNGAFUtils.getInstance().loadStaticBitmap(context, "stars.png");
        // The device frame depends on the layout, so it is loaded in onSizeChanged.
        m_curDeviceImage = null;
        m_closeButtonNormalSVG = MNGAFUtils.getInstance().loadStaticSVG(context,
                                                                            "cross.svg");
        m_closeButtonDownSVG = MNGAFUtils.getInstance().loadStaticSVG(context,
                                                                "cross_pushed.svg");
        m_adBadgeImage = MNGAFUtils.getInstance().loadStaticBitmap(m_context,
                                                                    "adbadgedark.png");

        // Take the orientation of the screenshot into account
        if (adScreenshotBitmap != null) {
            m_bAdIsLandscape = adScreenshotBitmap.getWidth() > adScreenshotBitmap.getHeight();
            MNGDebugLog.d(CLASS_TAG, "Screenshot: " + adScreenshotBitmap.getWidth() + "x" +
                            adScreenshotBitmap.getHeight());
        }
        else {
            MNGDebugLog.d(CLASS_TAG, "No screenshot supplied");
            m_bAdIsLandscape = false;
        }
        MNGDebugLog.d(CLASS_TAG, "Landscape ad: " + m_bAdIsLandscape);
        // A supplied screenshot goes through fixBitmapEdges before it is wrapped; without one, a
        // bundled default image is loaded instead.
        if (adScreenshotBitmap != null)
            m_screenshotImage = new BitmapDrawable(
                context.getResources(), MNGAFUtils.getInstance().fixBitmapEdges(
                                                                adScreenshotBitmap));
        else
            m_screenshotImage = MNGAFUtils.getInstance().loadStaticBitmap(
                                                context, "default_screenshot.jpeg");
        // Filtering matters here because the screenshot is drawn through a perspective matrix.
        m_screenshotImage.setFilterBitmap(true);
        m_screenshotImage.setAntiAlias(true);

        // Device orientation lookup table (currently unused)
        int deviceOrientations[] = new int[] {
            1, 2, 0, 2, 1, 0, 1, 2, 0, 2, 0, 1, 2, 1, 0, 1, 2
        };
        // Placeholders; onSizeChanged sets both from the measured view.
        m_bLandscapeDevice = false;
        m_bTabletDevice = false;

        // Assign initial placeholder values for the animation type and
        // the icon. These will be reset once the layout parameters are known.    
        m_nDeviceAnimType = 0;
        // The icon also feeds the dominant-color thread below, so it has to be assigned before
        // that thread starts.
        if (adIconBitmap != null)
            m_iconImage = new BitmapDrawable(context.getResources(), adIconBitmap);
        else                
            m_iconImage = MNGAFUtils.getInstance().loadStaticBitmap(
                                                context, "default_icon.png");

        // Load the various typefaces that will be used for text paints
        m_normalTypeface = MNGAFUtils.getInstance().loadStaticTypeface(
                                                        context, "affont.ttf");
        m_boldItalicCondensedTypeface = MNGAFUtils.getInstance().loadStaticTypeface(
                                                        context, "affontbolditaliccondensed.ttf");
        m_blackTypeface = MNGAFUtils.getInstance().loadStaticTypeface(
                                                        context, "affontblack.ttf");
        // Typefaces are optional; a null load leaves the paint's default typeface in place.
        if (m_normalTypeface != null) {
            m_appNameTextPaint.setTypeface(m_normalTypeface);
            m_appCategoryTextPaint.setTypeface(m_normalTypeface);
        }
        if (m_boldItalicCondensedTypeface != null)
            m_appDetailsTextPaint.setTypeface(m_boldItalicCondensedTypeface);
        if (m_blackTypeface != null)
            m_actionButtonTextPaint.setTypeface(m_blackTypeface);
        
        // Start a thread to take care of various operations that can take
        // some time to complete, such as image manipulation
        final MNGAFSushiView view = this;
        // The dominant-color pass runs off the UI thread. Drawing waits for it because
        // dispatchDraw checks m_ready first, and the button gradients built on the first frame
        // read m_iconDominantHSV.
        Thread bgThread = new Thread() {
            public void run() {
                // Look for the dominant color of the app icon bitmap, then
                // apply it to the background image
                m_iconDominantHSV = MNGAFUtils.getInstance().getDominantBitmapColor(
                                                                m_iconImage.getBitmap());
                // Forcing the HSV value to 0.6 limits the multiply color's brightest channel to
                // about 60% of full, whatever the icon's own brightness; hue and saturation come
                // from the icon.
                m_iconDominantHSV[2] = 0.6f;
                m_backgroundPaint.setColorFilter(new LightingColorFilter(
                                    Color.HSVToColor(m_iconDominantHSV), 1));

                // Take a systime tick and let the view know we are ready
                synchronized (view) {
                    m_nStartSysTime = SystemClock.uptimeMillis();
                    view.m_ready = true;

                    // This will force a view redraw
                    ((Activity) m_context).runOnUiThread(new Runnable() {
                        public void run() {
                            invalidate();
                        }
                    });
                }
            }
        };
        // Started only after the icon and the background paint exist, because the thread reads the
        // first and sets a color filter on the second.
        bgThread.start();
        
        // Assign initial tilt value
        m_tilt = 0;
        
        // Listen to accelerometer sensor events
        try {
            // A registration failure is only logged. m_bListeningToSensor then stays false, so a
            // later resume tries again.
            SensorManager sensorManager = (SensorManager) m_context.getSystemService(
                                                                        Context.SENSOR_SERVICE);
            // SENSOR_DELAY_GAME delivers frequent samples; each one is smoothed by lowPass before
            // it becomes a tilt.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(
                                                    Sensor.TYPE_ACCELEROMETER),
                                            SensorManager.SENSOR_DELAY_GAME);
            m_bListeningToSensor = true;
        }
        catch (Exception e) {
            MNGDebugLog.d(CLASS_TAG, "exception registering" + " to accelerometer: " +
                                e.toString());
        }
        
        // Animate the opening
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(500);
        alphaAnim.setInterpolator(new DecelerateInterpolator());
        alphaAnim.setFillAfter(true);
        
        // The listener takes no action; the per-element startup timeline in dispatchDraw runs on
        // its own clock.
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(alphaAnim);
    }
    
    /**
     * Tears the view down in order: sensor off, view removed, finished flag set, listener
     * notified, device frame released, window bars restored. It is reached through onAdDismissed
     * once the fade-out has ended.
     */
    @TargetApi(19)
    void finish() {
        ViewGroup parent = (ViewGroup) getParent();

       
        // Unregistering under the view's lock keeps this from overlapping onSensorChanged, pause
        // or resume, which use the same lock.
        synchronized (this){
            if (m_bListeningToSensor && m_context != null) {
	            try {
	                SensorManager sensorManager = (SensorManager) m_context.getSystemService(
	                                                                        Context.SENSOR_SERVICE);
	                sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(
	                                                        Sensor.TYPE_ACCELEROMETER));
	                m_bListeningToSensor = false;
	            }
	            catch (Exception e) {
	                MNGDebugLog.d(CLASS_TAG, "exception unregistering" + " from accelerometer: " +
	                                    e.toString());
	            }        
	        }
        }
        // Removing the view first means the listener's onClosed runs with the view already
        // detached.
        if (parent != null)
            parent.removeView(this);
        // From here on dispatchDraw draws nothing, even if a redraw is still queued.
        m_bFinished = true;
        if (m_eventListener != null)
            m_eventListener.onClosed();
        
        // The transient frame is handed back to MNGAFUtils, and the field is nulled so that
        // dispatchDraw's checks skip drawing.
        MNGAFUtils.getInstance().disposeTransientBitmap(m_context,
                                                                m_curDeviceImage);
                m_curDeviceImage = null;


        
        // Only what this view changed is undone: fullscreen is cleared only if it was off before,
        // and the action bar is shown only if it was showing.
        Window appWindow = ((Activity) m_context).getWindow();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
        	 // On old-style Android versions, status and action bars are
            // overlaid on top of the activity's contents
            if (m_bStatusBarHidden) {
                appWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        else {     
            // On newer Android versions, restore both the status bar and the
            // action bar
            if (m_bStatusBarHidden) appWindow.clearFlags(
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (m_bActionBarHidden) {
            	android.app.ActionBar actionBar = ((Activity) m_context).getActionBar();
                actionBar.show();
                
            }
        }
    }

    /**
     * Stops tilt updates and resets m_tilt to 0, which draws the background with its left edge at
     * the view's left edge. Nothing happens when the view is not registered.
     */
    public void pause() {
        synchronized (this) {
	        if (m_bListeningToSensor && m_context != null) {
	            try {
	                SensorManager sensorManager = (SensorManager) m_context.getSystemService(
	                                                                        Context.SENSOR_SERVICE);
	                sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(
	                                                        Sensor.TYPE_ACCELEROMETER));
	                m_bListeningToSensor = false;
	            
	                m_tilt = 0;
	            }
	            catch (Exception e) {
	                MNGDebugLog.d(CLASS_TAG, "exception unregistering" + " from accelerometer: " +
	                                    e.toString());
	            }
	        }
		}
    }
    
    /**
     * Registers again only when not already listening, so two calls in a row leave a single
     * registration.
     */
    public void resume() {
        synchronized (this) {
	        if (!m_bListeningToSensor && m_context != null) {
	            try {
	                SensorManager sensorManager = (SensorManager) m_context.getSystemService(
	                                                                        Context.SENSOR_SERVICE);
	                sensorManager.registerListener(this, sensorManager.getDefaultSensor(
	                                                        Sensor.TYPE_ACCELEROMETER),
	                                                SensorManager.SENSOR_DELAY_GAME);
	                m_bListeningToSensor = true;
	            }
	            catch (Exception e) {
	                MNGDebugLog.d(CLASS_TAG, "exception registering to accelerometer: " +
	                                    e.toString());
	            }
	        }
        }
    }
    

    /**
     * Turns a filtered accelerometer sample into a background offset in 0..m_nTiltRange pixels.
     * The axis and sign follow the screen's current orientation, so the same physical sideways
     * tilt relative to the screen moves the background the same way in every rotation. Called from
     * onSensorChanged while the view's lock is held.
     */
    @SuppressLint("InlinedApi")
	public void onAccelerometerChanged(float x, float y, float z) {
        // Take the raw accelerometer values and transform them into an
        // actual background tilt value        
        if (m_context == null) return;
        
		        // Determine current orientation
		        WindowManager wm = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
		        // Rotation and pixel size are read on every sample, so a rotation change takes
		        // effect on the next reading without any other callback.
		        Display display = wm.getDefaultDisplay();
		        int rotation = display.getRotation();
		        DisplayMetrics dm = new DisplayMetrics();
		        display.getMetrics(dm);
		        int width = dm.widthPixels;
		        int height = dm.heightPixels;
	
		        AFSushiOrientation orientation = AFSushiOrientation.SUSHI_PORTRAIT;
		        // When the dimensions match the rotation (taller than wide at 0 or 180, wider than
		        // tall at 90 or 270), rotation maps straight to an orientation. Otherwise the
		        // device's natural orientation is landscape, and each rotation maps one step over;
		        // for example, ROTATION_0 on a wider-than-tall screen gives SUSHI_LANDSCAPE.
		        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
		            ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
		            switch(rotation) {
		                case Surface.ROTATION_0:
		                    orientation = AFSushiOrientation.SUSHI_PORTRAIT;
		                    break;
		                case Surface.ROTATION_90:
		                    orientation = AFSushiOrientation.SUSHI_LANDSCAPE;
		                    break;
		                case Surface.ROTATION_180:
		                    orientation = AFSushiOrientation.SUSHI_REVERSE_PORTRAIT;
		                    break;
		                case Surface.ROTATION_270:
		                    orientation = AFSushiOrientation.SUSHI_REVERSE_LANDSCAPE;
		                    break;
		                default:
		                    orientation = AFSushiOrientation.SUSHI_PORTRAIT;              
		            }
		        }
		        else {
		            switch(rotation) {
		                case Surface.ROTATION_0:
		                    orientation = AFSushiOrientation.SUSHI_LANDSCAPE;
		                    break;
		                case Surface.ROTATION_90:
		                    orientation = AFSushiOrientation.SUSHI_PORTRAIT;
		                    break;
		                case Surface.ROTATION_180:
		                    orientation = AFSushiOrientation.SUSHI_REVERSE_LANDSCAPE;
		                    break;
		                case Surface.ROTATION_270:
		                    orientation = AFSushiOrientation.SUSHI_REVERSE_PORTRAIT;
		                    break;
		                default:
		                    orientation = AFSushiOrientation.SUSHI_LANDSCAPE;               
		            }
		        }
		
		        // Example: in portrait, a filtered x of -2.5 gives a tilt of 2.5, which becomes
		        // 0.5 after the division by 5 below.
		        float tilt = 0;
		        switch (orientation) {
		            case SUSHI_PORTRAIT:
		                tilt = -x;
		                break;
		            case SUSHI_LANDSCAPE:
		                tilt = y;
		                break;
		            case SUSHI_REVERSE_PORTRAIT:
		                tilt = x;
		                break;
		            case SUSHI_REVERSE_LANDSCAPE:
		                tilt = -y;
		                break;
		        }
		        
		        // Acceleration of 5m/s2 corresponds to a +/- 1.0f tilt
		        tilt /= 5.0f;
		        
		        // Normalize values
		        if (tilt < -1.0f)
		            tilt = -1.0f;
		        if (tilt > 1.0f)
		            tilt = 1.0f;
		        // Maps -1..1 onto range..0 using integer halves of the range. With a range of 50,
		        // the 0.5 from the example becomes -0.5*25+25 = 12.5, while 1.0 gives 0 and -1.0
		        // gives 50.
		        tilt = -tilt * (m_nTiltRange / 2) + m_nTiltRange / 2;
		        
		        // Only request re-paints if a certain amount of change in tilt
		        // is detected
		        if (Math.abs(tilt - m_tilt) >= 1.0f) {
		            // Changes under one pixel are dropped, so sensor noise does not cause a redraw
		            // on every sample; m_tilt keeps the last value that triggered one.
		            m_tilt = tilt;
		            invalidate();
		        }
    }
    
    /**
     * Starts a 250 ms fade-out and calls finish when it ends. m_bClosing is set before anything
     * else, so a repeated tap or back press during the fade does not start a second fade.
     */
    public void onAdDismissed(boolean bByUser) {
        // Do not close the view multiple times
        if (m_bClosing) return;
        m_bClosing = true;
        
        ((Activity)m_context).runOnUiThread(
            new Runnable() {
                public void run() {
                    // finish is posted to the main looper from onAnimationEnd, so it runs after
                    // the animation callback has returned instead of inside it.
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
		            // Animate the closing
		            AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
		            alphaAnim.setDuration(250);
		            alphaAnim.setInterpolator(new DecelerateInterpolator());
		            // fillAfter keeps the view transparent between the end of the fade and the
		            // posted finish.
		            alphaAnim.setFillAfter(true);
		
		            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
		                public void onAnimationStart(Animation animation) {
		                }
		                public void onAnimationEnd(Animation animation) {
		                	mainHandler.post(new Runnable(){

		        				@Override
		        				public void run() {
		        					 MNGDebugLog.d(CLASS_TAG, "Finish");
						             finish();
		        				}
		                    });
		                }
		                public void onAnimationRepeat(Animation animation) {
		                }
		            });
		            startAnimation(alphaAnim);
                }
            });
    }

    /**
     * Notifies the listener first, so onClick runs before the fade; onClosed follows later from
     * finish.
     */
    void onActionButtonClicked() {
        // Notify the event listener
        if (m_eventListener != null)
            m_eventListener.onClick();
        onAdDismissed(false);
    }

    /**
     * Computes the whole layout whenever the size changes: visible area, tilt range, device class
     * and orientation, then one of eight branches (tablet or phone, landscape or portrait view,
     * landscape or portrait screenshot). Each branch scales reference-canvas rects into view
     * pixels and picks the frame image, slide type and rotation. It then fits the button text size
     * and rasterizes the close button.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        MNGDebugLog.d(CLASS_TAG, "size changed (" + w + " x " + h + ")");
        m_bSizeKnown = true;
        
        // Store the total size of this view.
        m_nTotalViewWidth = w;
        m_nTotalViewHeight = h;
        
        // Determine the area in which elements should be positioned
        if (m_nTotalViewWidth >= 1000)
            m_nTiltRange = 80;
        else
            m_nTiltRange = DEFAULT_TILT_RANGE;
        // The visible rect, in window coordinates, gives the origin and size that all layout
        // helpers scale into; any part of the view clipped by its ancestors is left out.
        Rect rcVisible = new Rect();
        getGlobalVisibleRect(rcVisible);
        m_nViewX = rcVisible.left;
        m_nViewY = rcVisible.top;
        m_nViewWidth = rcVisible.right - rcVisible.left;
        m_nViewHeight = rcVisible.bottom - rcVisible.top;
        
        // Reduce the usable height by 20 pixels
        m_nViewHeight -= 20;
        MNGDebugLog.d(CLASS_TAG, "usable view: top left at (" + m_nViewX + "," +
                                    m_nViewY + "), size " + m_nViewWidth + "x" +
                                    m_nViewHeight);

        // Check if the owner device is a tablet
        m_bTabletDevice = false;
        // A tablet selects the 2048x1536 reference layouts and tablet frame images; phones use the
        // 1730x1080 and 1920x1080 ones.
        if (m_context != null)
            m_bTabletDevice = MNGAFUtils.getInstance().isTabletDevice(
                                                                m_context);

        // Determine whether we are running in landscape or portrait
        if (m_nViewWidth >= m_nViewHeight)
            m_bLandscapeDevice = true;
        else
            m_bLandscapeDevice = false;

        // Clearing the filtered readings restarts the low-pass filter on the next sample.
        // Resetting the angle and the rects means that a branch which skips its layout leaves
        // empty rects instead of stale ones.
        m_accelVals = null;
        m_fTargetDeviceZAngle = 0.0f;
        m_rcDevice = new Rect();
        m_rcCloseButton = new Rect();
        m_rcAdBadge = new Rect();
        m_rcAppIcon = new Rect();
        m_rcAppHeaderText = new Rect();
        m_rcAppDetailsText = new Rect();
        m_rcActionButton = new Rect();
        
        // Determine the area used by each in-view element and apply position
        // and scale information
        if (m_bTabletDevice) {
            // Tablet layouts use a 2048x1536 reference canvas. The landscape helpers take width
            // then height, while the portrait helpers take height then width, so the same two
            // numbers describe a canvas 1536 wide and 2048 tall in portrait.
            if (m_bLandscapeDevice) {
                // Example: a 2048x1556 view at 0,0 has a usable height of 1536 and maps the close
                // rect 1:1 to 27,27,93,93. A 1024x788 view (usable height 768) maps it to
                // 13,13,46,46.
                m_rcCloseButton = getLandscapeElemRect(new Rect(27, 27, 93, 93),
                                                                    2048, 1536);
                if (m_adBadgeImage != null)
                    m_rcAdBadge = getLandscapeBitmapRect(
                                        m_adBadgeImage.getBitmap(),
                                        new Rect(1825, 48, 1960, 103),
                                        2048, 1536,
                                        AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
                // A portrait screenshot uses the shared tablet frame, turned 16.5 degrees, and
                // slides in from the left (type 0).
                if (!m_bAdIsLandscape) {
                    MNGDebugLog.d(CLASS_TAG, "landscape tablet, portrait ad");
                    m_nDeviceAnimType = 0;
                    m_fTargetDeviceZAngle = 16.5f;
                                                        
                    // Any frame from an earlier layout is released before the one for this layout
                    // is loaded.
                    MNGAFUtils.getInstance().disposeTransientBitmap(
                                                                m_context,
                                                                m_curDeviceImage);
                    m_curDeviceImage = MNGAFUtils.getInstance().loadTransientBitmap(
                                            m_context,
                                            "tablet_all_adp.png");
                                                        
                    // Without the frame or the icon, the element rects stay empty and the text
                    // sizes keep their previous values; dispatchDraw then returns early because
                    // the frame is missing.
                    if (m_curDeviceImage != null && m_iconImage != null) {                                                            
                        m_rcDevice = getLandscapeBitmapRect(
                                            m_curDeviceImage.getBitmap(),
                                            new Rect(-206, 151, 749, 1710),
                                            2048, 1536,
                                            AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
                        m_rcAppIcon = getLandscapeBitmapRect(
                                            m_iconImage.getBitmap(),
                                            new Rect(798, 133, 1057, 341),
                                            2048, 1536,
                                            AFSushiElemAlignment.SUSHI_ELEM_LEFT_TOP);
                        m_rcActionButton = getLandscapeElemRect(
                                                new Rect(803, 1297, 1914, 1432),
                                                2048, 1536);
                        m_rcAppHeaderText = getLandscapeElemRect(
                                            new Rect(803, 405, 1914, 590), 2048,
                                            1536);
                        m_rcAppDetailsText = getLandscapeElemRect(
                                            new Rect(803, 907, 1914, 1302), 2048,
                                            1536);
                        // Text sizes are fractions of the aspect-corrected icon height, so they
                        // scale with it. Example: a 208-pixel icon gives a 76-pixel name, 38-pixel
                        // category and 36-pixel details.
                        m_appNameTextPaint.setTextSize((int) (0.368 *
                                    m_rcAppIcon.height()));
                        m_appCategoryTextPaint.setTextSize((int) (0.184 *
                                    m_rcAppIcon.height()));
                        m_appDetailsTextPaint.setTextSize((int) (0.177 *
                                        m_rcAppIcon.height()));
                    }
                }
                else {
                    MNGDebugLog.d(CLASS_TAG, "landscape tablet, landscape ad");
                    // Type 1 slides the frame in from the right. No rotation is set in this
                    // branch, so m_fTargetDeviceZAngle keeps the 0 assigned before the branching.
                    m_nDeviceAnimType = 1;                                              
                    MNGAFUtils.getInstance().disposeTransientBitmap(
                                                                m_context,
                                                                m_curDeviceImage);
                    m_curDeviceImage = MNGAFUtils.getInstance().loadTransientBitmap(
                                            m_context,
                                            "tablet_hostl_adl.png");
                    if (m_curDeviceImage != null && m_iconImage != null) {                                                            
                        m_rcDevice = getLandscapeBitmapRect(
                                            m_curDeviceImage.getBitmap(),                                                       
                                            new Rect(1072, 463, 2419, 1647),
                                            2048, 1536,
                                            AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
                        m_rcAppIcon = getLandscapeBitmapRect(
                                            m_iconImage.getBitmap(),                                                        
                                            new Rect(116, 303, 360, 547),
                                            2048, 1536,
                                            AFSushiElemAlignment.SUSHI_ELEM_CENTER);
                        m_rcActionButton = getLandscapeElemRect(
                                                new Rect(60, 1292, 799, 1428),
                                                2048, 1536);
                        m_rcAppHeaderText = getLandscapeElemRect(
                                            new Rect(414, 337, 2030, 538), 2048,
                                            1536);
                        m_rcAppDetailsText = getLandscapeElemRect(
                                            new Rect(114, 796, 787, 1370), 2048,
                                            1536);          
                        // The button, the details and the header all end at the frame's left edge,
                        // so their wide reference rects cannot run underneath the frame.
                        m_rcActionButton.right = m_rcAppDetailsText.right =
                        m_rcAppHeaderText.right = m_rcDevice.left;
                        m_appNameTextPaint.setTextSize((int) (0.453 *
                                    m_rcAppIcon.height()));
                        m_appCategoryTextPaint.setTextSize((int) (0.235 *
                                    m_rcAppIcon.height()));
                        m_appDetailsTextPaint.setTextSize((int) (0.219 *
                                        m_rcAppIcon.height()));
                    }
                }
            }
            else {
                // Portrait tablets call the portrait helpers, which read (2048, 1536) as height
                // then width.
                if (m_adBadgeImage != null)
                    m_rcAdBadge = getPortraitBitmapRect(
                                        m_adBadgeImage.getBitmap(),
                                        new Rect(1330, 90, 1465, 145),
                                        2048, 1536,
                                        AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
                m_rcCloseButton = getPortraitElemRect(new Rect(27, 27, 93, 93),
                                                            2048, 1536);
                if (!m_bAdIsLandscape) {
                    MNGDebugLog.d(CLASS_TAG, "portrait tablet, portrait ad");
                    m_nDeviceAnimType = 0;
                    // Portrait screenshot on a portrait tablet: the same frame as the landscape
                    // case, turned 17.1 degrees.
                    m_fTargetDeviceZAngle = 17.1f;
                    
                    MNGAFUtils.getInstance().disposeTransientBitmap(
                                                                m_context,
                                                                m_curDeviceImage);
                    m_curDeviceImage = MNGAFUtils.getInstance().loadTransientBitmap(
                                            m_context,
                                            "tablet_all_adp.png");
                                                        
                    if (m_curDeviceImage != null && m_iconImage != null) 
                    {                                                           
                        m_rcDevice = getPortraitBitmapRect(
                                            m_curDeviceImage.getBitmap(),
                                            new Rect(0, 650, 1006, 2148),
                                            2048, 1536,
                                            AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
                        m_rcAppIcon = getPortraitBitmapRect(
                                            m_iconImage.getBitmap(),
                                            new Rect(100, 208, 406, 515),
                                            2048, 1536,
                                            AFSushiElemAlignment.SUSHI_ELEM_CENTER);
                        m_rcActionButton = getPortraitElemRect(
                                                new Rect(525, 1848, 1486, 1983),
                                                2048, 1536);
                        m_rcAppHeaderText = getPortraitElemRect(
                                            new Rect(459, 268, 1486, 465), 2048,
                                            1536);
                        m_rcAppDetailsText = getPortraitElemRect(
                                            new Rect(789, 872, 1486, 1115), 2048,
                                            1536);
                        m_appNameTextPaint.setTextSize((int) (0.368 *
                                    m_rcAppIcon.height()));
                        m_appCategoryTextPaint.setTextSize((int) (0.184 *
                                    m_rcAppIcon.height()));
                        m_appDetailsTextPaint.setTextSize((int) (0.177 *
                                        m_rcAppIcon.height()));
                    }
                }
                else {
                    MNGDebugLog.d(CLASS_TAG, "portrait tablet, portrait ad");
                    // Type 2 slides the frame up from below the visible area.
                    m_nDeviceAnimType = 2;
                    MNGAFUtils.getInstance().disposeTransientBitmap(
                                                                m_context,
                                                                m_curDeviceImage);
                    m_curDeviceImage = MNGAFUtils.getInstance().loadTransientBitmap(
                                            m_context,
                                            "tablet_hostp_adl.png");
                    if (m_curDeviceImage != null && m_iconImage != null) {                                                            
                        m_rcDevice = getPortraitBitmapRect(
                                            m_curDeviceImage.getBitmap(),                                                       
                                            new Rect(-315, 925, 1861, 2066),
                                            2048, 1536,
                                            AFSushiElemAlignment.SUSHI_ELEM_CENTER);
                        m_rcAppIcon = getPortraitBitmapRect(
                                            m_iconImage.getBitmap(),                                                        
                                            new Rect(99, 198, 406, 506),
                                            2048, 1536,
                                            AFSushiElemAlignment.SUSHI_ELEM_CENTER);
                        m_rcActionButton = getPortraitElemRect(
                                                new Rect(287, 1816, 1249, 1952),
                                                2048, 1536);
                        m_rcAppHeaderText = getPortraitElemRect(
                                            new Rect(459, 263, 1465, 449), 2048,
                                            1536);
                        m_rcAppDetailsText = getPortraitElemRect(
                                            new Rect(98, 629, 1465, 920), 2048,
                                            1536);
                        m_appNameTextPaint.setTextSize((int) (0.368 *
                                    m_rcAppIcon.height()));
                        m_appCategoryTextPaint.setTextSize((int) (0.184 *
                                    m_rcAppIcon.height()));
                        m_appDetailsTextPaint.setTextSize((int) (0.177 *
                                        m_rcAppIcon.height()));
                    }
                }
            }
        }
        else {
            // If device is not a tablet, use the phone images
            MNGAFUtils.getInstance().disposeTransientBitmap(m_context,
                                                                m_curDeviceImage);
            // Phones load one frame image for all four layouts; only its rect, rotation and
            // screen-corner table differ.
            m_curDeviceImage = MNGAFUtils.getInstance().loadTransientBitmap(
                                                        m_context, "phone_all.png");
            if (m_bLandscapeDevice) {
                // Landscape phone layouts use a 1730x1080 reference canvas.
                if (m_adBadgeImage != null)
                    m_rcAdBadge = getLandscapeBitmapRect(
                                        m_adBadgeImage.getBitmap(),
                                        new Rect(1544, 60, 1680, 115),
                                        1730, 1080,
                                        AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
                m_rcCloseButton = getLandscapeElemRect(new Rect(17, 17, 83, 83),
                                                            1730, 1080);
                if (!m_bAdIsLandscape) {
                    MNGDebugLog.d(CLASS_TAG, "landscape device, portrait ad");
                    m_nDeviceAnimType = 0;
                    // With Canvas.rotate a negative angle turns counter-clockwise on screen, the
                    // opposite way from the positive angles in the other branches.
                    m_fTargetDeviceZAngle = -18.0f;                                                         
                    if (m_curDeviceImage != null && m_iconImage != null) 
                    {                           
                        m_rcDevice = getLandscapeBitmapRect(
                                            m_curDeviceImage.getBitmap(),                                                       
                                            new Rect(-76, 75, 662, 1163),
                                            1730, 1080,
                                            AFSushiElemAlignment.SUSHI_ELEM_CENTER);
                        m_rcAppIcon = getLandscapeBitmapRect(
                                            m_iconImage.getBitmap(),                                                        
                                            new Rect(790, 193, 1003, 405),
                                            1730, 1080,
                                            AFSushiElemAlignment.SUSHI_ELEM_CENTER);
                        m_rcActionButton = getLandscapeElemRect(
                                                new Rect(791, 859, 1651, 995),
                                                1730, 1080);
                        m_rcAppHeaderText = getLandscapeElemRect(
                                                new Rect(1052, 230, 1680, 380),
                                                1730, 1080);
                        m_rcAppDetailsText = getLandscapeElemRect(
                                                new Rect(791, 542, 1680, 859),
                                                1730, 1080);
                        m_appNameTextPaint.setTextSize((int) (0.401 *
                                    m_rcAppIcon.height()));
                        m_appCategoryTextPaint.setTextSize((int) (0.182 *
                                    m_rcAppIcon.height()));
                        m_appDetailsTextPaint.setTextSize((int) (0.196 *
                                        m_rcAppIcon.height()));
                    }
                }
                else {
                    MNGDebugLog.d(CLASS_TAG, "landscape device, landscape ad");
                    m_nDeviceAnimType = 0;
                    // A landscape screenshot on a landscape phone turns the same frame by 60
                    // degrees.
                    m_fTargetDeviceZAngle = 60.0f;                                                          
                    if (m_curDeviceImage != null && m_iconImage != null) 
                    {                           
                        m_rcDevice = getLandscapeBitmapRect(
                                            m_curDeviceImage.getBitmap(),
                                            new Rect(-236, 193, 845, 1180),
                                            1730, 1080,
                                            AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
                        m_rcAppIcon = getLandscapeBitmapRect(
                                            m_iconImage.getBitmap(),                                                        
                                            new Rect(428, 81, 640, 294),
                                            1730, 1080,
                                            AFSushiElemAlignment.SUSHI_ELEM_CENTER);
                        m_rcActionButton = getLandscapeElemRect(
                                                new Rect(860, 849, 1682, 985),
                                                1730, 1080);
                        m_rcAppHeaderText = getLandscapeElemRect(
                                                new Rect(688, 117, 1544, 278),
                                                1730, 1080);
                        m_rcAppDetailsText = getLandscapeElemRect(
                                                new Rect(860, 499, 1680, 849),
                                                1730, 1080);
                        m_appNameTextPaint.setTextSize((int) (0.392 *
                                    m_rcAppIcon.height()));
                        m_appCategoryTextPaint.setTextSize((int) (0.182 *
                                    m_rcAppIcon.height()));
                        m_appDetailsTextPaint.setTextSize((int) (0.242 *
                                        m_rcAppIcon.height()));
                    }
                }
            }
            else {
                // Portrait phone layouts use a canvas 1080 wide and 1920 tall, which the portrait
                // helpers receive as height 1920 and width 1080.
                if (m_adBadgeImage != null)
                    m_rcAdBadge = getPortraitBitmapRect(
                                        m_adBadgeImage.getBitmap(),
                                        new Rect(908, 67, 1043, 122),
                                        1920, 1080,
                                        AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
                m_rcCloseButton = getPortraitElemRect(new Rect(14, 14, 81, 81),
                                                            1920, 1080);
                if (!m_bAdIsLandscape) {
                    MNGDebugLog.d(CLASS_TAG, "portrait device, portrait ad");
                    m_nDeviceAnimType = 0;
                    m_fTargetDeviceZAngle = 6.0f;                                                           
                    if (m_curDeviceImage != null && m_iconImage != null) 
                    {                           
                        // The landscape helper here receives width 1080 and height 1920 in that
                        // order, which is the same 1080x1920 canvas the portrait helper calls
                        // around it use.
                        m_rcDevice = getLandscapeBitmapRect(
                                            m_curDeviceImage.getBitmap(),
                                            new Rect(-20, 528, 1000, 1700),
                                            1080, 1920,
                                            AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
                        m_rcAppIcon = getPortraitBitmapRect(
                                            m_iconImage.getBitmap(),                                                        
                                            new Rect(60, 153, 273, 365),
                                            1920, 1080,
                                            AFSushiElemAlignment.SUSHI_ELEM_CENTER);
                        m_rcActionButton = getPortraitElemRect(
                                                new Rect(60, 1680, 1021, 1816),
                                                1920, 1080);
                        m_rcAppHeaderText = getPortraitElemRect(
                                                new Rect(321, 191, 1043, 330),
                                                1920, 1080);
                        m_rcAppDetailsText = getPortraitElemRect(
                                                new Rect(61, 475, 907, 667),
                                                1920, 1080);
                        m_appNameTextPaint.setTextSize((int) (0.392 *
                                    m_rcAppIcon.height()));
                        m_appCategoryTextPaint.setTextSize((int) (0.172 *
                                    m_rcAppIcon.height()));
                        m_appDetailsTextPaint.setTextSize((int) (0.252 *
                                        m_rcAppIcon.height()));
                        
                        // If the app details text would overlap the phone
                        // graphic, move the phone graphic further down
                        StaticLayout sl = new StaticLayout(
                                m_strAdAppDetails.toUpperCase() + "\nXXX",
                                m_appDetailsTextPaint, m_rcAppDetailsText.width(), 
                                Layout.Alignment.ALIGN_CENTER, 1.0f,
                                1.0f, false);
                        // The extra "XXX" line adds one line of height below the upper-cased
                        // description, and that combined height is what the frame has to stay
                        // clear of.
                        int nAppDetailsTextHeight = sl.getHeight();
                        // If the frame starts above that reserved bottom, it moves down by the
                        // overlap and keeps its height. Example: details top 400 and text height
                        // 300 with a frame top of 600 move the frame to 700, and its bottom grows
                        // by 100.
                        if (m_rcDevice.top < m_rcAppDetailsText.top + nAppDetailsTextHeight) {
                        	int nNewTop = m_rcAppDetailsText.top + nAppDetailsTextHeight;
                        	m_rcDevice.bottom += nNewTop - m_rcDevice.top;
                        	m_rcDevice.top = nNewTop;
                        }
                    }
                }
                else {
                    MNGDebugLog.d(CLASS_TAG, "portrait device, landscape ad");
                    m_nDeviceAnimType = 0;
                    // Landscape screenshot on a portrait phone: the frame is centered and turned
                    // 48.4 degrees.
                    m_fTargetDeviceZAngle = 48.4f;                                                          
                    if (m_curDeviceImage != null && m_iconImage != null)
                    {                           
                        m_rcDevice = getPortraitBitmapRect(
                                            m_curDeviceImage.getBitmap(),
                                            new Rect(-136, 759, 1000, 1661),
                                            1920, 1080,
                                            AFSushiElemAlignment.SUSHI_ELEM_CENTER);
                        m_rcAppIcon = getPortraitBitmapRect(
                                            m_iconImage.getBitmap(),                                                        
                                            new Rect(60, 153, 273, 365),
                                            1920, 1080,
                                            AFSushiElemAlignment.SUSHI_ELEM_CENTER);
                        
                        m_rcActionButton = getPortraitElemRect(
                                                new Rect(60, 1640, 1021, 1776),
                                                1920, 1080);
                        m_rcAppHeaderText = getPortraitElemRect(
                                                new Rect(321, 191, 1043, 330),
                                                1920, 1080);
                        m_rcAppDetailsText = getPortraitElemRect(
                                                new Rect(70, 528, 908, 895),
                                                1920, 1080);
                        m_appNameTextPaint.setTextSize((int) (0.392 *
                                    m_rcAppIcon.height()));
                        m_appCategoryTextPaint.setTextSize((int) (0.172 *
                                    m_rcAppIcon.height()));
                        m_appDetailsTextPaint.setTextSize((int) (0.252 *
                                        m_rcAppIcon.height()));
                    }
                }
            }
        }
        
        MNGDebugLog.d(CLASS_TAG, "app icon at " + m_rcAppIcon);
        MNGDebugLog.d(CLASS_TAG, "app header at " + m_rcAppHeaderText);
        MNGDebugLog.d(CLASS_TAG, "app details at " + m_rcAppDetailsText);
        MNGDebugLog.d(CLASS_TAG, "action button at " + m_rcActionButton);
        MNGDebugLog.d(CLASS_TAG, "close button at " + m_rcCloseButton);
        
        // Reduce the action button text size until the text occupies less
        // than 1/2 its height
        CharSequence buttonTextString = (m_adResponse != null) ? m_adResponse.getCTAText() : null;
        if (buttonTextString == null || buttonTextString.length() == 0)
            buttonTextString = MNGAFUtils.getInstance().getActionButtonText();
        // getTextHeight measures the text wrapped to the button width, so a long label is shrunk
        // until all of its wrapped lines fit.
        int nButtonWidth = m_rcActionButton.width();
        int nButtonHeight = m_rcActionButton.height();
        float fButtonTextSize = nButtonHeight;
        float fButtonHeightFraction = 0.5f;
        m_actionButtonTextPaint.setTextSize(nButtonHeight);
        // Starting from the full button height, the text size shrinks in 0.5 steps until the
        // wrapped text is less than half the button height. For a 136-pixel button, the text must
        // be under 68 pixels tall. It stops before the size would reach zero if the text never fits.
        for(int nTextHeight = 0; ; ) {
            // Each pass measures again at the current size; a 136-pixel button can take up to 272
            // measurements before the 0.5 floor stops the loop.
            nTextHeight = MNGAFUtils.getInstance().getTextHeight(buttonTextString,
                                                                                        m_actionButtonTextPaint, nButtonWidth);
            if (nTextHeight >= (int) (nButtonHeight * fButtonHeightFraction) && fButtonTextSize > 0.5f) {
                fButtonTextSize -= 0.5f;
                m_actionButtonTextPaint.setTextSize(fButtonTextSize);
            }
            else
                break;
        }
        
        // Render the normal and pushed images for the close button from the
        // corresponding SVG
        Bitmap closeNormalBitmap = Bitmap.createBitmap(
                    m_rcCloseButton.right - m_rcCloseButton.left,
                    m_rcCloseButton.bottom - m_rcCloseButton.top,              
                    Bitmap.Config.ARGB_8888);
        // Both bitmaps take the close rect's size, which must be non-empty because
        // Bitmap.createBitmap rejects a zero width or height; renderToCanvas then draws each SVG
        // onto a canvas over its bitmap.
        Canvas closeNormalCanvas = new Canvas(closeNormalBitmap);
        m_closeButtonNormalSVG.renderToCanvas(closeNormalCanvas);
        m_closeButtonNormalImage = new BitmapDrawable(m_context.getResources(),
                                                                closeNormalBitmap);
        Bitmap closeDownBitmap = Bitmap.createBitmap(
                    m_rcCloseButton.right - m_rcCloseButton.left,
                    m_rcCloseButton.bottom - m_rcCloseButton.top,              
                    Bitmap.Config.ARGB_8888);
        Canvas closeDownCanvas = new Canvas(closeDownBitmap);
        m_closeButtonDownSVG.renderToCanvas(closeDownCanvas);
        m_closeButtonDownImage = new BitmapDrawable(m_context.getResources(),
                                                                closeDownBitmap);
        
        MNGDebugLog.d(CLASS_TAG, "rendered close button");
    }
            
    /**
     * Consumes every touch. A press anywhere shows the action button as pushed, and a release
     * anywhere in the view counts as a click and dismisses the ad; a cancel only clears the pushed
     * states. Returning true keeps the rest of the gesture, including the release, coming to this
     * view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int nTouchX = (int) event.getX();
        int nTouchY = (int) event.getY();
        final int nCloseButtonPadding = m_nViewWidth * 90 / 1920;
        
        // Handle action button; change its state if a new down event is
        // received
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The state change is posted to the UI thread, so the redraw happens after it.
            setActionButtonState(true);
        }
        // UP and CANCEL both clear the pushed looks, but only UP counts as a click.
        if (event.getAction() == MotionEvent.ACTION_UP  ||
            event.getAction() == MotionEvent.ACTION_CANCEL) {
            setActionButtonState(false);
            setCloseButtonState(false);

            if (event.getAction() == MotionEvent.ACTION_UP) {
                MNGDebugLog.d(CLASS_TAG, "sushi view tapped");
                onActionButtonClicked();
            }
        }        
        return true;
    }
    
    /**
     * Sets the pushed flag on the UI thread and redraws; dispatchDraw picks the pushed or the
     * normal paint from it.
     */
    void setActionButtonState(final boolean bPushed) {
        ((Activity)m_context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				m_bActionButtonPushed = bPushed;                
				invalidate();		

				
			}
        	
        });
        
    }
    
    void setCloseButtonState(final boolean bPushed) {
    	
        ((Activity)m_context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				 m_bCloseButtonPushed = bPushed;                
	             invalidate();	
			}
        	
        });
    }
            
    /**
     * Back dismisses the ad only after the startup animation has finished. An earlier back press
     * is still consumed, so the activity does not act on it. Other keys get the default handling.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (m_bStartupAnimsPlayed)
                onAdDismissed(true);
        }
        else {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    /**
     * Draws each frame: readiness checks, first-frame button colors, startup animation values,
     * then, back to front, the background, divider, screenshot inside the frame, badge, icon,
     * texts, stars and button. While the startup animation runs it posts another invalidate, so
     * frames keep coming for about 1.5 s.
     */
    @Override
    @SuppressLint({ "DrawAllocation", "DefaultLocale" })
    protected void dispatchDraw(Canvas canvas) {
        // Return immediately if the view is not yet ready or is finished
        synchronized (this) {
            // m_ready is written by the background thread, so it is read under the same lock.
            if (!m_ready) return;
        }
        // A missing or recycled bitmap skips the whole frame, so a frame released by finish or a
        // failed load never shows as a partial image.
        if (!m_bSizeKnown || (m_backgroundImage == null) ||
        	(m_backgroundImage.getBitmap() == null) || (m_backgroundImage.getBitmap().isRecycled()) ||
            (m_adBadgeImage == null) ||
            (m_adBadgeImage.getBitmap() == null) ||
            m_adBadgeImage.getBitmap().isRecycled() ||
            (m_closeButtonNormalImage == null) ||
            (m_closeButtonNormalImage.getBitmap() == null) ||
            m_closeButtonNormalImage.getBitmap().isRecycled() ||
            (m_closeButtonDownImage == null) ||
            (m_closeButtonDownImage.getBitmap() == null) ||
            m_closeButtonDownImage.getBitmap().isRecycled() ||
            (m_curDeviceImage == null) ||
            (m_curDeviceImage.getBitmap() == null) ||
            m_curDeviceImage.getBitmap().isRecycled() ||
            (m_iconImage == null) ||
            (m_iconImage.getBitmap() == null) ||
            m_iconImage.getBitmap().isRecycled() ||
            (m_screenshotImage == null) ||
            (m_screenshotImage.getBitmap() == null) ||
            m_screenshotImage.getBitmap().isRecycled() || m_bFinished)
            return;
        
        // Determine the screen corners to map the screenshot onto, for each
        // of the device image flavors
        float dstPhoneLandscape[] = new float[] {
            537.0f, 821.0f, 875.0f, 63.0f, 1307.0f, 217.0f, 963.0f, 1007.0f
        };
        // Each table gives the frame's screen corners as x,y pairs in the frame bitmap's own
        // pixels, in the same top-left, top-right, bottom-right, bottom-left order as the
        // screenshot corners. dstPhonePortrait lists the same points as dstPhoneLandscape starting
        // one corner later, so the screenshot lands on the same quad a quarter turn round. The
        // tables are rebuilt on every frame because the loop below overwrites them.
        float dstPhonePortrait[] = new float[] {
            875.0f, 63.0f, 1307.0f, 217.0f, 963.0f, 1007.0f, 537.0f, 821.0f
        };
        float dstTabletPortraitAd[] = new float[] {
            79.0f, 270.0f, 495.0f, 97.0f, 843.0f, 759.0f, 424.0f, 958.0f
        };
        float dstLandscapeTabletLandscapeAd[] = new float[] {
            122.0f, 383.0f, 779.0f, 62.0f, 1055.0f, 479.0f, 413.0f, 851.0f
        };
        float dstPortraitTabletLandscapeAd[] = new float[] {
            367.0f, 49.0f, 1124.0f, 46.0f, 1124.0f, 509.0f, 367.0f, 520.0f
        };

        // Compute values for device animation
        float fAdAlpha = 1.0f, fDeviceAlpha = 1.0f, fActionButtonAlpha = 1.0f,
              fIconAlpha = 1.0f, fAdBadgeAlpha = 1.0f, fDeviceZAngleOffset = 0.0f;
        // The defaults are the final resting state; only the startup timeline below changes them.
        int nDeviceXOffset = 0, nDeviceYOffset = 0;
        float fActionButtonScale = 1.0f;
        // Button gradients are built once, on the first ready frame, because m_iconDominantHSV
        // only exists after the background thread has finished.
        if (!m_bFirstFrameDrawn) {
            m_bFirstFrameDrawn = true;
        
            final int cx = m_rcActionButton.centerX();
            final int cy = m_rcActionButton.centerY();
            // The gradients run from the button's top to its bottom in coordinates relative to its
            // center, which matches the translated canvas the button is drawn on later.
            final Rect rcButtonTranslated = new Rect(m_rcActionButton.left - cx,
                                                        m_rcActionButton.top - cy,
                                                        m_rcActionButton.right - cx,
                                                        m_rcActionButton.bottom - cy);
            
            // Pick the action button colors according to the hue of the
            // dominant color of the app icon, shifted by 90 degrees
            float fHue = m_iconDominantHSV[0];
            // Moves the hue 90 degrees on and wraps it into 0..360. A dominant hue of 250 becomes
            // 340 and takes the first band (below 45 or from 315 up); 100 becomes 190 and takes
            // the third band (135 to 225).
            for (fHue += 90; fHue < 0; fHue += 360);
            fHue %= 360;
            // The four hue bands are 315..45, 225..315, 135..225 and, in the last branch, 45..135.
            if (fHue < 45.0f || fHue >= 315.0f) {
                m_actionButtonNormalPaint.setShader(new LinearGradient(0,
                        rcButtonTranslated.top, 0, rcButtonTranslated.bottom,
                        0xff9ce637, 0xff61b423, Shader.TileMode.MIRROR));
                m_actionButtonPushedPaint.setShader(new LinearGradient(0,
                            rcButtonTranslated.top, 0, rcButtonTranslated.bottom,
                            0xff7cc617, 0xff419403, Shader.TileMode.MIRROR));
                m_actionButtonTextPaint.setColor(0xff1f4f00);
            }
            else if (fHue >= 225.0f && fHue < 315.0f) {
                m_actionButtonNormalPaint.setShader(new LinearGradient(0,
                        rcButtonTranslated.top, 0, rcButtonTranslated.bottom,
                        0xfffff038, 0xffffc004, Shader.TileMode.MIRROR));
                m_actionButtonPushedPaint.setShader(new LinearGradient(0,
                        rcButtonTranslated.top, 0, rcButtonTranslated.bottom,
                        0xffcfc018, 0xffcfa000, Shader.TileMode.MIRROR));
                m_actionButtonTextPaint.setColor(0xffac5000);
            }
            else if (fHue >= 135.0f && fHue < 225.0f) {
                m_actionButtonNormalPaint.setShader(new LinearGradient(0,
                        rcButtonTranslated.top, 0, rcButtonTranslated.bottom,
                        0xfffd501d, 0xffe61f3a, Shader.TileMode.MIRROR));
                m_actionButtonPushedPaint.setShader(new LinearGradient(0,
                        rcButtonTranslated.top, 0, rcButtonTranslated.bottom,
                        0xffcd3000, 0xffc6001a, Shader.TileMode.MIRROR));
                m_actionButtonTextPaint.setColor(0xffffffff);
            }
            else {
                m_actionButtonNormalPaint.setShader(new LinearGradient(0,
                        rcButtonTranslated.top, 0, rcButtonTranslated.bottom,
                        0xff417dea, 0xff4328dd, Shader.TileMode.MIRROR));
                m_actionButtonPushedPaint.setShader(new LinearGradient(0,
                        rcButtonTranslated.top, 0, rcButtonTranslated.bottom,
                        0xff215dca, 0xff2308cd, Shader.TileMode.MIRROR));
                m_actionButtonTextPaint.setColor(0xffffffff);
            }
        }
        // Startup timeline in ms since m_ready was set: background fade 0-125, badge and icon fade
        // 125-250, frame slide 300-750, frame becomes visible 500-550, button fade and pulse
        // 800-1300, finished at 1500.
        if (!m_bStartupAnimsPlayed) {
            long nCurSysTime = SystemClock.uptimeMillis();
            long nTimeElapsed = nCurSysTime - m_nStartSysTime;
            // Clamping to 1500 makes the last animated frame use the exact end values.
            if (nTimeElapsed >= 1500) {
                nTimeElapsed = 1500;
                m_bStartupAnimsPlayed = true;
            }
            
            // First, fade the background in; everything else stays hidden.
            if (nTimeElapsed < 125) {
                fAdAlpha = nTimeElapsed / 125.0f;
                fDeviceAlpha = 0.0f;
                fActionButtonAlpha = 0.0f;
                fIconAlpha = 0.0f;
                fAdBadgeAlpha = 0.0f;
            }
            else {
                // Past 125 ms, the button alpha set together with the badge and icon is
                // overwritten by the later 800-1300 ms fade. The button scale pulses as 1 +
                // |sin((t-800)*2*pi/500)| * (1300-t)/800, which at 925 ms gives 1 + 1*375/800,
                // about 1.47, and settles to 1 by 1300 ms.
                fAdAlpha = 1.0f;
                
                // Fade the other elements in
                if (nTimeElapsed < 250)
                    fAdBadgeAlpha = fActionButtonAlpha = fIconAlpha = (nTimeElapsed -
                                                                     125.0f) / 125.0f;
                else
                    fAdBadgeAlpha = fActionButtonAlpha = fIconAlpha = 1.0f;
        
                // After the ad fades in, fade the device in as well.
                if (nTimeElapsed < 500)
                    fDeviceAlpha = 0.0f;
                else if (nTimeElapsed < 550)
                    fDeviceAlpha = (nTimeElapsed - 500.0f) / 50.0f;
                else
                    fDeviceAlpha = 1.0f;
        
                // Add a sliding and tilting effect to the in-app device.
                // First, determine where the device starts sliding from:
                int nDeviceStartX, nDeviceStartY;
                float fDeviceStartZAngleOffset;
                // The start positions move the frame's left edge (or top edge for type 2). Type 1
                // starts half a frame width beyond the right edge, type 0 a full frame width left
                // of the visible area, and type 2 half a frame height below it; the angle offset
                // starts at +15 or -15 degrees.
                if (m_nDeviceAnimType == 1) {
                    // Start sliding in from the right
                    nDeviceStartX = m_nViewX + m_nViewWidth + m_rcDevice.width() /2;
                    nDeviceStartY = m_rcDevice.top;
                    fDeviceStartZAngleOffset = 15.0f;
                }
                else if (m_nDeviceAnimType == 0) {
                    // Start sliding in from the left
                    nDeviceStartX = m_nViewX - m_rcDevice.width();
                    nDeviceStartY = m_rcDevice.top;
                    fDeviceStartZAngleOffset = -15.0f;
                }
                else {
                    // Start sliding in from the bottom
                    nDeviceStartX = m_rcDevice.left;
                    nDeviceStartY = m_nViewY + m_nViewHeight + m_rcDevice.height() / 2;
                    fDeviceStartZAngleOffset = 15.0f;
                }
                if (nTimeElapsed < 300) {
                    // Hold off animating the device until 300ms have
                    // passed
                    nDeviceXOffset = nDeviceStartX - m_rcDevice.left;
                    nDeviceYOffset = 0;
                    fDeviceZAngleOffset = fDeviceStartZAngleOffset;
                }
                else if (nTimeElapsed < 750) {
                    // Example at 525 ms: the linear factor is 0.5, so the angle offset is half its
                    // start value (-7.5 degrees for type 0), while the position uses the factor
                    // after applyEaseOut.
                    float fDeviceSlideFactor = (nTimeElapsed - 300) / 450.0f;
                    if (fDeviceSlideFactor > 1.0f) fDeviceSlideFactor = 1.0f;
                    fDeviceZAngleOffset = fDeviceStartZAngleOffset * (1.0f - fDeviceSlideFactor);
                    fDeviceSlideFactor = MNGAFUtils.applyEaseOut(fDeviceSlideFactor);
                    nDeviceXOffset = (int) ((nDeviceStartX - m_rcDevice.left) *
                                                (1.0f - fDeviceSlideFactor));
                    nDeviceYOffset = (int) ((nDeviceStartY - m_rcDevice.top) *
                                                (1.0f - fDeviceSlideFactor));
                }
                else {
                    nDeviceXOffset = 0;
                    nDeviceYOffset = 0;
                    fDeviceZAngleOffset = 0.0f;
                }
                       
                // The action button fades in between 800ms and 1300ms
                if (nTimeElapsed < 800)
                    fActionButtonAlpha = 0.0f;
                else if (nTimeElapsed < 1300)
                    fActionButtonAlpha = (nTimeElapsed - 800) / 500.0f;
                else
                    fActionButtonAlpha = 1.0f;
                        
                // While fading in, give the action button a pulsing effect
                if (nTimeElapsed < 800)
                    fActionButtonScale = 1.0f;
                else if (nTimeElapsed < 1300)
                    fActionButtonScale = 1.0f + (float) Math.abs(Math.sin((nTimeElapsed - 800.0) * 2.0 *
                                                                    Math.PI / 500.0)) * ((1300 - nTimeElapsed) / 800.0f);
                else
                    fActionButtonScale = 1.0f;
            }
        }
        // The background alpha follows the first 125 ms fade and stays at 255 afterwards.
        m_backgroundPaint.setAlpha((int) (255.0f * fAdAlpha));
        
        // Draw the background, properly tilted on the X axis
        int tilt = (int) m_tilt;
        // Clamping to 0..m_nTiltRange covers a tilt computed before onSizeChanged changed the
        // range, such as 80 left over when the range drops to 50.
        if (tilt < 0) tilt = 0;
        if (tilt > m_nTiltRange) tilt = m_nTiltRange;
        if (m_bLandscapeDevice) {
            Bitmap bm = m_backgroundImage.getBitmap();
            // The source height keeps the bitmap's aspect over a destination that is the width
            // plus the range. A 1920x1080 view with range 80 and a 2048x1536 background uses
            // 1080*2048/2000 = 1105 source rows, capped at the bitmap height.
            int nBgHeight = m_nTotalViewHeight * bm.getWidth() / (m_nTotalViewWidth + m_nTiltRange);
            if (nBgHeight > bm.getHeight()) nBgHeight = bm.getHeight();
            // The destination starts at -tilt, so a tilt of 0 shows the image's left edge and a
            // tilt equal to the range shifts it left by the whole extra width.
            canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), nBgHeight),
                              new Rect(-tilt, 0,
                                       m_nTotalViewWidth + m_nTiltRange - tilt,
                                       m_nTotalViewHeight), m_backgroundPaint);
        }
        else {
            Bitmap bm = m_backgroundImage.getBitmap();            
            // Portrait keeps the bitmap's full height and crops its width. A 1080x1920 view with
            // range 80 and a 1536x2048 background uses 1160*2048/1920 = 1237 source columns.
            int nBgWidth = (m_nTotalViewWidth + m_nTiltRange) * bm.getHeight() / m_nTotalViewHeight;
            if (nBgWidth > bm.getWidth()) nBgWidth = bm.getWidth();
            canvas.drawBitmap(bm, new Rect(0, 0, nBgWidth, bm.getHeight()),
                              new Rect(-tilt, 0,
                            		    m_nTotalViewWidth + m_nTiltRange - tilt,
                            		    m_nTotalViewHeight), m_backgroundPaint);
        }
        
        // On phones, draw a rounded white line between the app header and
        // the app details
        if (!m_bTabletDevice && fIconAlpha > 0.0f) {
            // The divider appears together with the icon, halfway between the icon's bottom and
            // the top of the details; its horizontal extent depends on the layout.
            int x1, x2, y;
            if (m_bLandscapeDevice) {
                if (!m_bAdIsLandscape) {
                    // Starts 50/1730 of the view width to the left of the icon.
                    x1 = m_rcAppIcon.left - m_nViewWidth * 50 / 1730;
                    x2 = m_nViewX + m_nViewWidth;
                    y = m_rcAppIcon.bottom + (m_rcAppDetailsText.top -
                                                    m_rcAppIcon.bottom) / 2;
                }
                else {
                    x1 = m_rcAppHeaderText.left;
                    x2 = m_nViewX + m_nViewWidth;
                    y = m_rcAppIcon.bottom + (m_rcAppDetailsText.top -
                                                    m_rcAppIcon.bottom) / 2;
                }
            }
            else {
                if (!m_bAdIsLandscape) {
                    x1 = 0;
                    x2 = m_rcAppDetailsText.right;
                    y = m_rcAppIcon.bottom + (m_rcAppDetailsText.top -
                                                    m_rcAppIcon.bottom) / 2;
                }
                else {
                    x1 = 0;
                    x2 = m_rcAdBadge.left;
                    y = m_rcAppIcon.bottom + (m_rcAppDetailsText.top -
                                                    m_rcAppIcon.bottom) / 2;
                }
            }
            // A 2-pixel-tall rounded bar that reaches 1 pixel past x1 and x2.
            canvas.drawRoundRect(new RectF(x1 - 1.0f, y - 1.0f, x2 + 1.0f, y + 1.0f),
                                        1.0f, 1.0f, m_imagePaint);
        }
        
        // Draw the app screenshot first, mapped onto the device screen
        int nDeviceSrcWidth = m_curDeviceImage.getBitmap().getWidth();
        int nDeviceSrcHeight = m_curDeviceImage.getBitmap().getHeight();
        // The canvas is moved to the frame's center plus the slide offset and rotated there, so
        // the frame and the screenshot turn about their own center; rcDeviceTranslated is the
        // frame rect in that centered space.
        final int cx = m_rcDevice.centerX(), cy = m_rcDevice.centerY();
        canvas.save();
        canvas.translate((float) cx +
                             nDeviceXOffset, (float) cy + nDeviceYOffset);
        canvas.rotate(m_fTargetDeviceZAngle + fDeviceZAngleOffset);
        final Rect rcDeviceTranslated = new Rect(m_rcDevice.left - cx,
                                                     m_rcDevice.top - cy,
                                                     m_rcDevice.right - cx,
                                                     m_rcDevice.bottom - cy);
        Matrix mat = new Matrix();
        float dst[];
        // Tablets have separate tables for landscape screenshots in each view orientation; phones
        // use one quad for both screenshot orientations, entered at different corners.
        if (m_bTabletDevice) {
            if (m_bAdIsLandscape) {
                if (m_bLandscapeDevice)
                    dst = dstLandscapeTabletLandscapeAd;
                else
                    dst = dstPortraitTabletLandscapeAd;
            }
            else
                dst = dstTabletPortraitAd;
        }
        else {
            if (m_bAdIsLandscape)
                dst = dstPhoneLandscape;
            else
                dst = dstPhonePortrait;
        }
        int nDeviceDstWidth = m_rcDevice.width();
        int nDeviceDstHeight = m_rcDevice.height();
        // The source quad is the whole screenshot, with its corners in the same order as the
        // destination tables.
        float[] src = new float[] {
            0, 0,
            m_screenshotImage.getBitmap().getWidth(), 0,
            m_screenshotImage.getBitmap().getWidth(),
            m_screenshotImage.getBitmap().getHeight(),
            0, m_screenshotImage.getBitmap().getHeight()};
        // Scales each corner from frame-bitmap pixels to the frame's on-screen size and offsets it
        // by the frame's centered top-left. Example: x = 875 in a 1500-pixel-wide frame bitmap
        // drawn 750 wide becomes left + 437.
        for (int i = 0; i < 8; i+= 2) {
            dst[i] = rcDeviceTranslated.left +
                          (int) ((dst[i] * nDeviceDstWidth) / nDeviceSrcWidth);
            dst[i + 1] = rcDeviceTranslated.top +
                          (int) ((dst[i + 1] * nDeviceDstHeight) / nDeviceSrcHeight);
        }
        // With four point pairs, setPolyToPoly builds a perspective matrix that sends the
        // screenshot rectangle onto the screen quad; concat applies it after the translate and
        // rotate.
        mat.setPolyToPoly(src, 0, dst, 0, 4);
        canvas.save();
        canvas.concat(mat);
        // The screenshot and the frame share the frame alpha so they fade in together; the frame
        // is drawn second, so it lies on top of the screenshot.
        m_imagePaint.setAlpha((int) (255.0f * fDeviceAlpha));
        canvas.drawBitmap(m_screenshotImage.getBitmap(), null, 
                new RectF(0, 0, m_screenshotImage.getBitmap().getWidth(),
                      m_screenshotImage.getBitmap().getHeight()), m_imagePaint);
        canvas.restore();
                
        // Draw device overlay on top            
        m_imagePaint.setAlpha((int) (255.0f * fDeviceAlpha));
        canvas.drawBitmap(m_curDeviceImage.getBitmap(), null, rcDeviceTranslated,
                              m_imagePaint);
        // Pops the translate and rotate; everything after this is drawn in plain view coordinates.
        canvas.restore();
        
        // Ad badge and icon
        m_imagePaint.setAlpha((int) (255.0f * fAdBadgeAlpha));
        // The badge and the icon are drawn into their aspect-corrected rects at their own startup
        // alphas.
        canvas.drawBitmap(m_adBadgeImage.getBitmap(), null, m_rcAdBadge, m_imagePaint);
        m_imagePaint.setAlpha((int) (255.0f * fIconAlpha));
        canvas.drawBitmap(m_iconImage.getBitmap(), null, m_rcAppIcon, m_imagePaint);

        // App header text (app name with category directly underneath)                   
        StaticLayout sl = new StaticLayout(m_strAdAppName,
            m_appNameTextPaint, m_rcAppHeaderText.width(), 
            Layout.Alignment.ALIGN_NORMAL, 1.0f,
            1.0f, false);
        
        // The category wraps to the same width as the name, and their two measured heights set the
        // header position.
        StaticLayout sl2 = new StaticLayout(m_strAdAppCategory,
            m_appCategoryTextPaint, m_rcAppHeaderText.width(), 
            Layout.Alignment.ALIGN_NORMAL, 1.0f,
            1.0f, false);

        int nAppNameHeight = sl.getHeight();
        int nAppCategoryHeight = sl2.getHeight();
        int nAppHeaderY;
        // A landscape tablet with a portrait screenshot puts the header 15/1024 of the view height
        // below the icon; every other layout centers name plus category on the icon. Example: an
        // icon spanning 100..300 with an 80-pixel name and 40-pixel category puts the header at
        // 100 + (200-120)/2 = 140.
        if (m_bTabletDevice && m_bLandscapeDevice && !m_bAdIsLandscape) {
            nAppHeaderY = m_rcAppIcon.bottom + 15 * m_nViewHeight / 1024;
        }
        else {
            nAppHeaderY = m_rcAppIcon.top +
                        (m_rcAppIcon.bottom - m_rcAppIcon.top -
                        nAppNameHeight - nAppCategoryHeight) / 2;
        }
        canvas.save();
        canvas.translate(m_rcAppHeaderText.left, nAppHeaderY);
        sl.draw(canvas);
        canvas.restore();
        canvas.save();
        // The category is drawn right below the name's measured height.
        canvas.translate(m_rcAppHeaderText.left,
                             nAppHeaderY + nAppNameHeight);
        sl2.draw(canvas);
        canvas.restore();

        // Draw the app details
        StaticLayout sl1 = new StaticLayout(m_strAdAppDetails.toUpperCase(),
                                                m_appDetailsTextPaint,
                                                m_rcAppDetailsText.width(), 
                                                Layout.Alignment.ALIGN_NORMAL,
                                                1.0f, 1.0f, false);
        // Height of the whole wrapped description; the star row starts directly below it.
        int nAppDetailsHeight = sl1.getHeight();
        canvas.save();
        canvas.translate(m_rcAppDetailsText.left, m_rcAppDetailsText.top);
        sl1.draw(canvas);
        canvas.restore();

        // Draw user rating stars if need be
        if (m_userRating >= 4.0 && m_starsImage != null) {
        	int nRatingY = m_rcAppDetailsText.top + nAppDetailsHeight;
        	
        	// Compute the correct scale for this bitmap
        	int nStarsSrcWidth = m_starsImage.getBitmap().getWidth();
        	int nStarsSrcHeight = m_starsImage.getBitmap().getHeight();
            // The stars are sized from a single line of details text, not the wrapped block: 20%
            // of a line becomes a gap and 80% the star height. Example: a 30-pixel line gives a
            // 6-pixel gap and 24-pixel stars.
            nAppDetailsHeight = new StaticLayout(
                                    "X",
                                    m_appDetailsTextPaint,
                                    m_rcAppDetailsText.width(), 
                                    Layout.Alignment.ALIGN_NORMAL,
                                    1.0f, 1.0f, false).getHeight();
            if (nAppDetailsHeight < 1) nAppDetailsHeight = 1;
        	nRatingY += nAppDetailsHeight * 0.2;
        	int nStarsDstHeight = (int)(nAppDetailsHeight - 
        			nAppDetailsHeight * 0.2);
        	// The width follows the stars bitmap's aspect ratio at that height.
        	int nStarsDstWidth = nStarsSrcWidth * nStarsDstHeight / nStarsSrcHeight;
        	
            // Round the user rating to the nearest half
        	double fRatingFraction = Math.floor((m_userRating + 0.1) * 2) / 10.0 + 0.0125;
        	if (fRatingFraction < 0.0) fRatingFraction = 0.0;
        	if (fRatingFraction > 1.0) fRatingFraction = 1.0;
        	// For an odd half-star count, the next whole step is drawn first at half alpha, and
        	// the full-alpha part is then drawn over it. Example: 4.5 gives 9, and the upper
        	// fraction is floor(10.2)/10 + 0.0125 = 1.0125, clamped to 1.0.
        	if (((int) Math.floor((m_userRating + 0.1) * 2)) % 2 != 0) {
        		double fUpperRatingFraction = 
        			(Math.floor((m_userRating + 0.1) * 2 + 1) / 10.0) +
        			0.0125;
            	if (fUpperRatingFraction < 0.0) fUpperRatingFraction = 0.0;
            	if (fUpperRatingFraction > 1.0) fUpperRatingFraction = 1.0;
            	m_imagePaint.setAlpha((int) (255.0f * fIconAlpha * 0.5f));
                canvas.drawBitmap(m_starsImage.getBitmap(), new Rect(0, 0,
	        		(int)(nStarsSrcWidth * fUpperRatingFraction),
	        		nStarsSrcHeight),
	        		new Rect(m_rcAppDetailsText.left, nRatingY,   
	        			m_rcAppDetailsText.left + (int)(nStarsDstWidth *
	        					fUpperRatingFraction),
	        			nRatingY + nStarsDstHeight),
	        				m_imagePaint);
        	}
        	// The main stars use the icon alpha, so they fade in with the icon during startup.
        	m_imagePaint.setAlpha((int) (255.0f * fIconAlpha));
            canvas.drawBitmap(m_starsImage.getBitmap(), new Rect(0, 0,
        		(int)(nStarsSrcWidth * fRatingFraction),
        		nStarsSrcHeight),
        		new Rect(m_rcAppDetailsText.left, nRatingY,
        			m_rcAppDetailsText.left + (int)(nStarsDstWidth * fRatingFraction),
        			nRatingY + nStarsDstHeight), m_imagePaint);
        }
        
        // Draw action button
        final int cx1 = m_rcActionButton.centerX();
        final int cy1 = m_rcActionButton.centerY();
        canvas.save();
        // The button is drawn around its center, so the pulse scale grows it evenly in every
        // direction.
        canvas.translate(cx1, cy1);
        canvas.scale(fActionButtonScale, fActionButtonScale);
        final Rect rcButtonTranslated = new Rect(m_rcActionButton.left - cx1,
                                                 m_rcActionButton.top - cy1,
                                                 m_rcActionButton.right - cx1,
                                                 m_rcActionButton.bottom - cy1);
        // The corner radius is 2% of the button width, for example 19 pixels on a 961-pixel
        // button.
        int nCornerSize = (int) ((rcButtonTranslated.right - rcButtonTranslated.left) * 0.02f);
        // The pushed paint is used while a touch is down, as set through setActionButtonState.
        if (m_bActionButtonPushed) {
            m_actionButtonPushedPaint.setAlpha((int) (255.0f * fActionButtonAlpha));
            canvas.drawRoundRect(new RectF(rcButtonTranslated), nCornerSize,
                                 nCornerSize, m_actionButtonPushedPaint);
        }
        else {
            m_actionButtonNormalPaint.setAlpha((int) (255.0f * fActionButtonAlpha));
            canvas.drawRoundRect(new RectF(rcButtonTranslated), nCornerSize,
                                 nCornerSize, m_actionButtonNormalPaint);
         }
        String ctaText = null;
        if (m_adResponse != null)
            ctaText = m_adResponse.getCTAText();
        // The response's call-to-action text is preferred. The default text is used only when that
        // text is missing or empty. The size loop in onSizeChanged was fitted to the same text.
        if (ctaText == null || ctaText.length() == 0)
            ctaText = MNGAFUtils.getInstance().getActionButtonText();
        // The label shares the button alpha so that both fade in together.
        m_actionButtonTextPaint.setAlpha((int) (255.0f * fActionButtonAlpha));
        // The layout wraps to the unscaled button width; the canvas scale makes the label pulse
        // with the button.
        sl = new StaticLayout(ctaText, m_actionButtonTextPaint,
                m_rcActionButton.width(), Layout.Alignment.ALIGN_CENTER,
                1.0f, 1.0f, false);
        canvas.save();
        // The label is centered vertically at top + (button height - text height)/2, and
        // ALIGN_CENTER centers it horizontally.
        canvas.translate(rcButtonTranslated.left,
                         rcButtonTranslated.top + (rcButtonTranslated.height() - sl.getHeight()) / 2);
        sl.draw(canvas);
        canvas.restore();            
        // The second restore pops the button's translate and scale.
        canvas.restore();
                               
        // Keep repainting during the startup animation
        if (!m_bStartupAnimsPlayed) {
            ((Activity)m_context).runOnUiThread(new Runnable() {

                // Keeps frames coming while the startup values change; once m_bStartupAnimsPlayed
                // is set, further frames come from tilt, touch and size changes.
                @Override
                public void run() {
                	invalidate();
                }
                
            });
            
        }
    }

    /**
     * Scales a rect from a reference canvas of nSourceWidth by nSourceHeight into the visible area
     * and offsets it by the area's origin. Width and height are scaled apart from the position.
     * Example: Rect(803,1297,1914,1432) on 2048x1536 into a 1024x748 area at 0,0 gives
     * 401,631,956,696.
     */
    Rect getLandscapeElemRect(Rect source, int nSourceWidth,
                                int nSourceHeight) {
        Rect dest = new Rect();
        
        // Compute absolute X and Y coordinates
        dest.left = m_nViewX + (source.left * m_nViewWidth) / nSourceWidth;
        dest.top = m_nViewY + (source.top * m_nViewHeight) / nSourceHeight;
        dest.right = dest.left +
                        (((source.right - source.left) * m_nViewWidth) / nSourceWidth);
        dest.bottom = dest.top +
                        (((source.bottom - source.top) * m_nViewHeight) / nSourceHeight);

        return dest;
    }

    /**
     * Takes the reference height before the width, so callers passing (2048, 1536) or (1920, 1080)
     * describe a tall canvas. Each edge is scaled on its own. Example: Rect(60,1680,1021,1816)
     * with height 1920 and width 1080 into a 1080x1900 area at 0,0 gives 60,1662,1021,1797.
     */
    Rect getPortraitElemRect(Rect source, int nSourceHeight, int nSourceWidth) {
        Rect dest = new Rect();

        // Compute absolute X and Y coordinates
        dest.left = m_nViewX + (source.left * m_nViewWidth) / nSourceWidth;
        dest.top = m_nViewY + (source.top * m_nViewHeight) / nSourceHeight;
        dest.right = m_nViewX + (source.right * m_nViewWidth) / nSourceWidth;
        dest.bottom = m_nViewY + (source.bottom * m_nViewHeight) / nSourceHeight;

        return dest;
    }
    
    /**
     * Scales the reference rect edge by edge, then fits it to the bitmap's aspect ratio along one
     * axis, using align to decide where the leftover space goes.
     */
    Rect getLandscapeBitmapRect(Bitmap bm, Rect source, int nSourceWidth,
                                int nSourceHeight,
                                    AFSushiElemAlignment align) {
        Rect dest = new Rect();
        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();

        // Compute absolute X and Y coordinates
        dest.left = m_nViewX + (source.left * m_nViewWidth) / nSourceWidth;
        dest.top = m_nViewY + (source.top * m_nViewHeight) / nSourceHeight;
        dest.right = m_nViewX + (source.right * m_nViewWidth) / nSourceWidth;
        dest.bottom = m_nViewY + (source.bottom * m_nViewHeight) / nSourceHeight;

        // Respect the natural proportions of the bitmap, and align it
        // properly
        if (dest.height() > dest.width()) {
            // Make sure the height fits the rect, and align X accordingly
            int nCorrectDestWidth = (dest.height() * bmWidth) / bmHeight;
            // A rect taller than it is wide keeps its height and takes its width from the bitmap
            // ratio. Example: a 200x400 rect with a 100x300 bitmap needs a width of 133, leaving a
            // delta of 67; CENTER moves the left edge in by 33 and the right edge by 34. A
            // negative delta widens the rect instead.
            int delta = dest.width() - nCorrectDestWidth;
            if (align == AFSushiElemAlignment.SUSHI_ELEM_CENTER) {
                dest.left += delta / 2;
                dest.right -= (delta - delta / 2);
            }
            else if (align == AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM) {
                dest.left += delta;
            }
            else {
                dest.right -= delta;
            }
        }
        else {
            // Make sure the width fits the rect, and align Y accordingly
            int nCorrectDestHeight = (dest.width() * bmHeight) / bmWidth;
            // Otherwise the width is kept and the height follows the bitmap ratio; a square rect
            // also takes this branch.
            int delta = dest.height() - nCorrectDestHeight;
            if (align == AFSushiElemAlignment.SUSHI_ELEM_CENTER) {
                dest.top += delta / 2;
                dest.bottom -= (delta - delta / 2);
            }
            else if (align == AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM) {
                dest.top += delta;
            }
            else {
                dest.bottom -= delta;
            }
        }

        return dest;
    }

    /**
     * Same as getLandscapeBitmapRect except that the reference size is given height first, then
     * width.
     */
    Rect getPortraitBitmapRect(Bitmap bm, Rect source, int nSourceHeight,
                                    int nSourceWidth,
                                    AFSushiElemAlignment align) {
        Rect dest = new Rect();
        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();

        // Compute absolute X and Y coordinates
        dest.left = m_nViewX + (source.left * m_nViewWidth) / nSourceWidth;
        dest.top = m_nViewY + (source.top * m_nViewHeight) / nSourceHeight;
        dest.right = m_nViewX + (source.right * m_nViewWidth) / nSourceWidth;
        dest.bottom = m_nViewY + (source.bottom * m_nViewHeight) / nSourceHeight;

        // Respect the natural proportions of the bitmap, and align it
        // properly
        if (dest.height() > dest.width()) {
            // Make sure the height fits the rect, and align X accordingly
            int nCorrectDestWidth = (dest.height() * bmWidth) / bmHeight;
            int delta = dest.width() - nCorrectDestWidth;
            if (align == AFSushiElemAlignment.SUSHI_ELEM_CENTER) {
                dest.left += delta / 2;
                dest.right -= (delta - delta / 2);
            }
            else if (align == AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM) {
                dest.left += delta;
            }
            else {
                dest.right -= delta;
            }
        }
        else {
            // Make sure the width fits the rect, and align Y accordingly
            int nCorrectDestHeight = (dest.width() * bmHeight) / bmWidth;
            int delta = dest.height() - nCorrectDestHeight;
            if (align == AFSushiElemAlignment.SUSHI_ELEM_CENTER) {
                dest.top += delta / 2;
                dest.bottom -= (delta - delta / 2);
            }
            else if (align == AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM) {
                dest.top += delta;
            }
            else {
                dest.bottom -= delta;
            }
        }

        return dest;
    }

    /**
     * Exponential smoothing done in place: each output element moves ACCELEROMETER_ALPHA of the
     * way toward the input. With no earlier output, the input itself is returned and becomes the
     * filter state, so the first sample passes through unfiltered. The output array must be at
     * least as long as the input.
     */
    float[] lowPass(float[] input, float[] output) {
        if (output == null) return input;

        for (int i = 0; i < input.length; i++)
            output[i] = output[i] + ACCELEROMETER_ALPHA * (input[i] - output[i]);
        return output;
    }

    /**
     * Called when a sensor value changes.
     * 
     * @param event The SensorEvent.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // The lock serializes tilt updates with pause, resume and finish.
        synchronized (this) {
            switch(event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    // The values are cloned before filtering because the sensor framework can
                    // reuse event.values; on the first sample that clone becomes the stored filter
                    // state.
                    m_accelVals = lowPass(event.values.clone(), m_accelVals);
                    if (m_accelVals != null)
                        onAccelerometerChanged(m_accelVals[0], m_accelVals[1], m_accelVals[2]);
                    break;
            }
        }
    }

    /**
     * Called when the accuracy of a sensor has changed.
     * 
     * @param sensor The Sensor that changed.
     * @param accuracy The new accuracy of this sensor.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
