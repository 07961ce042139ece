/*
 * Startup screen activity that shows a splash image chosen by device type and screen shape,
 * records device and display settings, and then opens the next screen. init runs from onCreate and
 * checks whether content for the saved content code is on disk, setting the content flag that
 * showStart later reads. The first window focus arms a 2-second timer; the timer or a click calls
 * showStart once, guarded by mStartDone. showStart either migrates old user files and opens the
 * regular start activity, unpacks a content zip bundled in the assets and restarts the splash, or
 * opens destination selection. The splash finishes itself only when the launched screen returns
 * RESULT_OK.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellatix.android.guide.dialogs.DestinationChangeActivity_Dialog;
import com.wellatix.android.guide.dialogs.OtherTravelGuidesActivity_Dialog;
import com.wellatix.android.guide.gttg.DestinationChangeActivity;
import com.wellatix.android.guide.gttg.OtherTravelGuidesActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * <p>
 * The SplashAcitvity shows the Logo of Wellatix on the first Screen and is
 * responsible to switch between the First Start Screen vs the normal Start.
 * First Start : @see DestinationChangeActivity , called when the Content was
 * not Loaded yet. Normal Start : the start activity from MenuHelper, called
 * when the Content was already Loaded
 * </p>
 * <h1>Correct Flow at start time</h1>
 * <ol type="1">
 * <li>Splash Screen is shown.
 * <ul>
 * <li>Touch events are processed. Starts the Next Activity.
 * <li>After 2 Second the Splash Screen continues and Starts the Next
 * Activitiy.
 * </ul>
 * </li>
 * <li>Is Content already Loaded Test
 * <ul>
 * <li>yes : the start activity is started.
 * <li>no : Instance of DestinationChange is started.
 * </ul>
 * </li>
 * </ol>
 */
public class SplashActivity extends Activity implements View.OnClickListener {

    /**
     * True once the delayed start has been posted, so later focus changes do not post more timers;
     * onRestart clears it again.
     */
    boolean mInitDone = false;
    /**
     * Guards showStart so that the timer and a click together open the next screen only once;
     * onStop also sets it, so a timer that fires while the activity is stopped does nothing.
     */
    public boolean mStartDone = false;
    /**
     * Set to false when showStart takes the branch where no content is available yet.
     */
    boolean cleanImage = true;
    /**
     * Records that onStop came before any next screen was opened, so onRestart knows to arm the
     * countdown again.
     */
    boolean mStoppedBeforeStart = false;

    /**
     * Shows different Splash screens for Landscape and portrait and sets the
     * density dependent font Size
     * 
     * @param icicle
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Disable Admob
        TTG_App.saveProp(this, TTG_App.PROP_USEADMOB, "false");

        // init only reads state and sets up the layout; the countdown is armed later, on first
        // window focus, so it starts once the splash is actually on screen.
        init();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!mInitDone) {

            Handler aHandler = new Handler();
            aHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again at fire time because a click or onStop may have set mStartDone
                    // during the 2 seconds.
                    if (!mStartDone) {
                        showStart();
                    }
                }
            }, 2 * 1000L);

            mInitDone = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Setting mStartDone here makes any pending timer a no-op while stopped;
        // mStoppedBeforeStart notes that nothing was started yet.
        if (!mStartDone) {
            mStoppedBeforeStart = true;
        }
        mStartDone = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A splash stopped before the next screen started waits again from the next focus.
        if (mStoppedBeforeStart) {
            mStoppedBeforeStart = false;
            mStartDone = false;
            mInitDone = false;
        }
    }

    public void init() {
        // check current Contentcode/Destination by reading private file Property
        String currentContentCode = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE);
        Log.d("HC", "HC current contentcode" + TTG_App.PROP_CONTENTCODE + " " + currentContentCode);

        // device code taken from the current time on first start
        String currentDeviceCode = TTG_App.loadProp(this, TTG_App.PROP_DEVICE_CODE);

        // Null or "0" counts as unset; the code becomes the current time in milliseconds as a
        // decimal string and is stored once, so later starts keep the same value.
        if (currentDeviceCode == null || currentDeviceCode.equals("0")) {
            currentDeviceCode = new Date().getTime() + "";
            TTG_App.saveProp(this, TTG_App.PROP_DEVICE_CODE, currentDeviceCode);
        }
        // try to read first available version of main.tlc to initialize
        // ApplicationContext
        try {
            Log.d("ContentAvilable", "try to look for main.tlc");
            // Probe only: opening files/<contentcode>/main.tlc and reading up to 256 bytes proves
            // it exists and is readable; the bytes are discarded, and any exception such as
            // FileNotFoundException lands in the catch and marks content unavailable.
            FileInputStream fi = new FileInputStream(new File(getFilesDir(), currentContentCode + "/main.tlc"));
            byte[] buffer = new byte[256];
            fi.read(buffer);
            fi.close();
            TTG_App appState = (TTG_App) getApplicationContext();
            appState.setContentAvilable(true);
            Log.d("ContentAvilable", "ContentAvilable:true");

            //check if this is a german only toureasy travel guide
            if (new File(getFilesDir(), currentContentCode + "/main_en.tlc").exists()) {
                // PROP_DE_ONLY becomes "false" when main_en.tlc sits next to main.tlc and "true"
                // when it does not.
                TTG_App.saveProp(getApplicationContext(), TTG_App.PROP_DE_ONLY, "false");
            } else {
                TTG_App.saveProp(getApplicationContext(), TTG_App.PROP_DE_ONLY, "true");
            }

        } catch (Exception e) {
            TTG_App appState = (TTG_App) getApplicationContext();
            appState.setContentAvilable(false);
            Log.d("ContentAvilable", "START ContentAvilable:false");

        }
        Toast aToast;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // An "Internet" extra shows a fixed connection-error toast; only without it is
            // "Reload" checked, whose value is itself the toast text, as put there by showStart
            // after unpacking.
            if (extras.getString("Internet") != null) {
                aToast =
                        Toast.makeText(
                                this,
                                "Es ist ein Fehler bei der Verbindung aufgetreten.",
                                Toast.LENGTH_LONG);
                aToast.show();
            } else {
                if (extras.getString("Reload") != null) {
                    aToast = Toast.makeText(this, extras.getString("Reload"), Toast.LENGTH_LONG);
                    aToast.show();
                }
            }
        }

        // Calc Density
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int off_textsize = 1;

        // DENSITY_XXXHIGH is 640 dpi and DENSITY_HIGH 240 dpi, so 640 and up gives 3, 240 to 639
        // gives 2 (for example 480 dpi gives 2), and anything lower gives 1 (160 dpi gives 1).
        if (displaymetrics.densityDpi >= DisplayMetrics.DENSITY_XXXHIGH) {
            off_textsize = 3;
        } else if (displaymetrics.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
            off_textsize = 2;
        }

        TTG_App.saveProp(this, TTG_App.PROP_OFFMAP_TEXTSIZE, off_textsize + "");

        // Must run before isTabletDevice, which looks for a view inside this inflated layout.
        setContentView(R.layout.splash);

        // detect tablet layout
        isTabletDevice();

        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        // The float cast avoids integer division: 1920/1080 gives about 1.78, where int division
        // would give 1.
        float ratio = (float)height / width;

        Log.e("Metrics_Splash", "START height: " + height + " width: " + width + " height/width: " + ratio);

        // Tablets are forced to landscape, but the ratio was measured before that request.
        // splash_landscape is used unless height/width is at least 0.7, for example 768/1024 =
        // 0.75 selects splash_landscape_4_3 while 800/1280 = 0.625 keeps the plain image.
        if (TabletHelper.isTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            ImageView splahImage = (ImageView)findViewById(R.id.splash_main_image);
            int resID = getResources().getIdentifier("splash_landscape", "drawable", getPackageName());

            if (ratio >= 0.7) {
                resID = getResources().getIdentifier("splash_landscape_4_3", "drawable", getPackageName());
                Log.e("Metrics_Splash", "Versende 4 zu 3 Bild");
            }
            splahImage.setImageResource(resID);
        } else {
            // getIdentifier returns 0 when no drawable has that name, and this branch only sets
            // the image for a nonzero ID. For example, 1920x1080 gives 1.78 and keeps
            // splash_portrait, while 1024x768 gives 1.33, below 1.5, and selects
            // splash_portrait_4_3.
            int id_splash_main = getResources().getIdentifier("splash_portrait", "drawable", getPackageName());

            // fallback für 4 zu 3 geräte wenn kein so breiter bildschirm vorhanden ist wird das 3 zu 4 portrait in breite gequetscht
            if (ratio < 1.5) {
                id_splash_main = getResources().getIdentifier("splash_portrait_4_3", "drawable", getPackageName());
                Log.e("Metrics_Splash", "Versende 4 zu 3 Bild");
            }

            ImageView img_splash_main = (ImageView)findViewById(R.id.splash_main_image);
            if (id_splash_main != 0) {
                img_splash_main.setImageResource(id_splash_main);
            }
        }

    }

    @Override
    public void onClick(View arg0) {
        // Same guard as the timer, so tapping during the countdown opens the next screen once and
        // the later timer does nothing.
        if (!mStartDone) {
            showStart();
        }
    }

    /**
     * Content code of the bundled package being unpacked; showStart sets it before the entry loop,
     * and writeFile reads it to build each target path.
     */
    private String mValidcontentCode;

    /**
     * Sets mStartDone first, then branches on the application's content flag; each branch launches
     * exactly one follow-up screen, or restarts the splash after unpacking.
     */
    public void showStart() {
        mStartDone = true;

        TTG_App appState = (TTG_App) getApplicationContext();

        // After an app update this overrides the flag set in init, so the else branch unpacks the
        // newer bundled zip even if old content exists.
        if (isNewTTGPackageAvailabe()) {
            appState.setContentAvilable(false);
        }

        if (appState.isContentAvilable()) {

            String currentContentCode = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE);

            String pFilenameNew = currentContentCode + "/" + "user_data";
            String pFilenameOld = currentContentCode + "/" + "myguide";

            File oldFile = new File(getFilesDir(), pFilenameOld);
            File newFile = new File(getFilesDir(), pFilenameNew);

            // Copies myguide to user_data once. After a successful copy the old file stays, and on
            // the next start the else branch deletes it because user_data exists. An IOException
            // deletes the partial copy so the next start retries; a FileNotFoundException leaves
            // both files as they are.
            if (oldFile.exists()) {
                Log.i("Wellatix", "Old Myguide exists: " + oldFile.getAbsolutePath());

                if (!newFile.exists()) {

                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = new FileInputStream(oldFile);
                        out = new FileOutputStream(newFile);

                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        closeQuietly(out);
                        newFile.delete();
                    } finally {
                        closeQuietly(in);
                        closeQuietly(out);
                    }

                } else {
                    Log.i("Wellatix", "NEUES FILE existiert aber auch schon: " + newFile.getAbsolutePath());
                    oldFile.delete();
                }

            } else {
                Log.i("Wellatix", "Old Myguide does not exist: " + oldFile.getAbsolutePath());
            }

            // Same one-time migration for watchlist.tlc to favorit.tlc, with the same retry and
            // delete behaviour.
            String pFilenameNewFavorit = currentContentCode + "/" + "favorit.tlc";
            String pFilenameOldFavorit = currentContentCode + "/" + "watchlist.tlc";

            File oldFileFavorit = new File(getFilesDir(), pFilenameOldFavorit);
            File newFileFavorit = new File(getFilesDir(), pFilenameNewFavorit);

            if (oldFileFavorit.exists()) {
                Log.i("Wellatix", "Old favorit exists: " + oldFileFavorit.getAbsolutePath());

                if (!newFileFavorit.exists()) {

                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = new FileInputStream(oldFileFavorit);
                        out = new FileOutputStream(newFileFavorit);

                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        closeQuietly(out);
                        newFileFavorit.delete();
                    } finally {
                        closeQuietly(in);
                        closeQuietly(out);
                    }

                } else {
                    Log.i("Wellatix", "NEUES FILE favorit existiert aber auch schon: " + newFileFavorit.getAbsolutePath());
                    oldFileFavorit.delete();
                }

            } else {
                Log.i("Wellatix", "Old favorit does not exist: " + oldFileFavorit.getAbsolutePath());
            }

            Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));

            // store the destination name from author.tlc if none is saved yet
            try {
                String currentRZName = TTG_App.loadProp(this, TTG_App.PROP_DEST_NAME);
                // Filled only when no name is saved yet (null or "0"), taking the category of the
                // first item in author.tlc. A missing file or empty item list throws and is only
                // printed, so the property stays unset and this is retried on the next start.
                if (currentRZName == null || currentRZName.equals("0")) {
                    String aRZName = TravelContentRepository.readContent(this, "author.tlc").getTravelItems().get(0).getCat();
                    TTG_App.saveProp(this, TTG_App.PROP_DEST_NAME, aRZName);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // Keeps the class name from its last dot, dot included, and prefixes this app's
                // package. For example "a.b.MainMenu" becomes "<package>.MainMenu". A name without
                // a dot makes substring(-1) throw, and the catch starts the unchanged class
                // instead.
                String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
                // Request code 0: onActivityResult finishes the splash when this screen returns
                // RESULT_OK.
                startActivityForResult(aIntent, 0);

            } catch (Exception e) {
                Intent aIntent_mainmenue =
                        new Intent(this,
                                MenuHelper.getStartActivity(this));
                startActivityForResult(aIntent_mainmenue, 0);
            }

        }
        /**
         * Falls keine gültige Destinations(Version) vorhanden ist ->
         * entpackt das mitgelieferte Paket oder startet die Reisezielauswahl
         */
        else {
            cleanImage = false;

            // A non-empty custom_destination_code resource means the app carries its content as an
            // asset zip instead of using destination selection.
            if (getString(R.string.custom_destination_code) != null && getString(R.string.custom_destination_code).length() != 0) {

                AssetManager assetmng;
                Log.d("TOC", "START unzip new TTG-pakcage " + getString(R.string.custom_destination_code));
                boolean noValidZip = false;
                try {
                    assetmng = getAssets();
                    mValidcontentCode = getString(R.string.custom_destination_code);
                    ZipInputStream in = new ZipInputStream(assetmng.open(mValidcontentCode + "_content.zip"));
                    int lines = 0;

                    // dir for unziped content
                    File tmpzipdir = new File(getFilesDir(), mValidcontentCode);
                    // mkdirs followed by the exists check turns a directory that could not be
                    // created into an exception, which marks noValidZip.
                    tmpzipdir.mkdirs();

                    if (tmpzipdir.exists()) {
                    } else throw new Exception("can't rename tmp_zip_dir");

                    ZipEntry entry;
                    // getNextEntry positions the stream at each entry, and writeFile reads that
                    // entry until read returns -1 at its end. Failures inside writeFile are logged
                    // and swallowed, so only failures opening the asset or reading entry headers
                    // set noValidZip.
                    while ((entry = in.getNextEntry()) != null) {
                        lines += writeFile(entry, in);
                    }

                    in.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    noValidZip = true;
                }

                if (!noValidZip) {
                    // The content code is stored only after a successful unzip, so init in the
                    // restarted splash probes main.tlc under this new code.
                    TTG_App.saveProp(this, TTG_App.PROP_CONTENTCODE, mValidcontentCode);
                }

                // Restarts the splash with CLEAR_TOP so init runs again and finds the freshly
                // unpacked main.tlc; the "Reload" extra shows the reload toast there. A missing or
                // broken zip shows an error instead of restarting again and again.
                if (noValidZip) {
                    Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent aIntent = new Intent(getApplicationContext(), SplashActivity.class);
                aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                aIntent.putExtra("Reload", getString(R.string.reload_app));
                startActivity(aIntent);

            } else {
                // Without a bundled package, a TravelItem describing the destination-change screen
                // is built and loaded into a DisplayContext; load failures are ignored and the
                // context is passed on regardless.
                TravelItem ti = new TravelItem();
                ti.setContent("destination_change");
                ti.setHeadline(getString(R.string.load_travel_content));
                ti.setScreentype("menu_screen_destination_change");

                DisplayContext aDisplayContext = new DisplayContext(ti);
                try {
                    aDisplayContext.loadContent(getApplicationContext());
                } catch (Exception e) {
                }

                Intent aIntent;

                // The resource string "true" selects the other-travel-guides list over destination
                // change; tablets get the dialog variant of either screen.
                if (getResources().getString(R.string.show_othertravelguides_on_first_start).equals("true")) {

                    aIntent = new Intent(this, OtherTravelGuidesActivity.class);
                    if (TabletHelper.isTablet(getApplicationContext())) {
                        aIntent = new Intent(this, OtherTravelGuidesActivity_Dialog.class);
                    }
                } else {
                    aIntent = new Intent(this, DestinationChangeActivity.class);
                    if (TabletHelper.isTablet(getApplicationContext())) {
                        aIntent = new Intent(this, DestinationChangeActivity_Dialog.class);
                    }
                }

                aIntent.putExtra("tlc.title", ti.getHeadline());
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
                aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem());
                // Request code 1 lets onActivityResult finish the splash once the selection screen
                // returns RESULT_OK.
                aIntent.putExtra("DISABLE_HOME", true);
                startActivityForResult(aIntent, 1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TOC", "START Splash force finish ? " + requestCode);
        // Only RESULT_OK for request 0 or 1 finishes the splash; any other result leaves it open
        // underneath.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0 || requestCode == 1) {
                finish();
            }
        }

    }

    /**
     * Decided once and cached in PROP_ISTablet, where null or "0" means not decided yet. A device
     * counts as a tablet when the inflated splash layout contains tabletLayout, which also
     * triggers TTG_App.refreshSolteBexFactory. A NoSuchFieldError, raised when that ID field is
     * absent at runtime, stores "false".
     */
    protected void isTabletDevice() {
        if (TTG_App.loadProp(getApplicationContext(), TTG_App.PROP_ISTablet) == null ||
                TTG_App.loadProp(getApplicationContext(), TTG_App.PROP_ISTablet).equals("0")) {
            try {
                if (findViewById(R.id.tabletLayout) != null) {

                    TTG_App.saveProp(getApplicationContext(), TTG_App.PROP_ISTablet, "true");
                    TTG_App.refreshSolteBexFactory(this);
                } else {
                    TTG_App.saveProp(getApplicationContext(), TTG_App.PROP_ISTablet, "false");
                }
            } catch (NoSuchFieldError e) {
                TTG_App.saveProp(getApplicationContext(), TTG_App.PROP_ISTablet, "false");
            }
        }
        Log.d("LIB", "START isTablet " + TTG_App.loadProp(getApplicationContext(), TTG_App.PROP_ISTablet));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Recycles the bitmap of a BitmapDrawable, then clears the view so it no longer refers to the
     * recycled bitmap; a null view or a non-bitmap drawable only gets cleared or skipped.
     */
    private void cleanImage(ImageView pImageView) {
        if (pImageView != null) {
            Drawable drawable = pImageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null) {
                    Log.d("TOC", "SART Splash Recycle image");
                    bitmap.recycle();
                }
            }
            pImageView.setImageDrawable(null);
        }
    }

    /**
     * Writes the current zip entry to files/<mValidcontentCode>/<entry name>, overwriting any
     * existing file, and returns the bytes copied. It creates no parent folders. On any exception
     * it logs, closes the stream and returns the count so far, which may leave a partial file.
     */
    public int writeFile(ZipEntry entry, ZipInputStream zis) {

        int size;
        int sizetotal = 0;
        byte[] buffer = new byte[2048];
        FileOutputStream fos = null;
        try {
            String path = getApplicationContext().getFilesDir() + "/" + mValidcontentCode + "/";

            path += entry.getName();

            fos = new FileOutputStream(new File(path), false);

            while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
                sizetotal += size;
                fos.write(buffer, 0, size);
            }
            fos.flush();
            fos.close();
            return sizetotal;

        } catch (Exception e) {
            Log.e("TOC", "START Error unzip ");
            e.printStackTrace();
            closeQuietly(fos);
        }
        return sizetotal;
    }

    /**
     * Ignores null and swallows the IOException from close, so cleanup inside catch and finally
     * blocks cannot throw.
     */
    private static void closeQuietly(Closeable pCloseable) {
        if (pCloseable != null) {
            try {
                pCloseable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * versionCode is deprecated on newer API levels, hence the suppression; failing to find the
     * app's own package becomes a RuntimeException.
     */
    @SuppressWarnings("deprecation")
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo =
                    context
                            .getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Applies only to builds with a bundled destination code and compares the stored
     * PROP_LATEST_APP_VERSION with versionCode. For example, stored "5" against 6 marks content
     * unavailable, saves "6" and returns true; on the next start 6 is not below 6, so it returns
     * false. A value that does not parse, such as null, makes parseInt throw, and the method
     * returns false without saving.
     */
    private boolean isNewTTGPackageAvailabe() {
        boolean aRetValue = false;
        if (getString(R.string.custom_destination_code) != null && getString(R.string.custom_destination_code).length() != 0) {

            try {
                if (Integer.parseInt(TTG_App.loadProp(this, TTG_App.PROP_LATEST_APP_VERSION)) < getAppVersion(this)) {
                    TTG_App appState = (TTG_App) getApplicationContext();
                    appState.setContentAvilable(false);
                    Log.d("ContentAvilable", "START TTG new package available " + TTG_App.loadProp(this, TTG_App.PROP_LATEST_APP_VERSION) + "<" + getAppVersion(this));
                    TTG_App.saveProp(this, TTG_App.PROP_LATEST_APP_VERSION, getAppVersion(this) + "");
                    aRetValue = true;

                } else {
                    Log.d("ContentAvilable", "START TTG package is valid " + TTG_App.loadProp(this, TTG_App.PROP_LATEST_APP_VERSION));
                    aRetValue = false;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return aRetValue;
    }
}
