/*
 * Takes two input values, a first field and a booking number, and asks ContentFromHotelInterface
 * for the matching hotel data on a worker thread. It then reads the hotel item, fetches its image
 * when one is given, and downloads and unpacks a content zip behind a progress bar. Worker threads
 * report results through the boolean fields, and each progress dialog's dismissal calls onDismiss,
 * which reads those flags in a fixed order to choose the next step. The normal order is onClick,
 * then updateData, then a dismiss, then getContent, then a second dismiss, then the final alert,
 * whose button restarts SplashActivity. hotelTravelItem is set by updateData and read later by
 * getContent.
 */
package com.wellatix.android.guide.gttg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DestinationDataInputActivity extends Activity implements View.OnClickListener,
        DialogInterface.OnDismissListener, DialogInterface.OnClickListener {
    private static final int MENU_SEARCH = Menu.FIRST;
    private static final int MENU_LOCATION_CONFIG = Menu.FIRST + 1;

    private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
    private TravelItem mIntroItem;
    private TravelItem travelItem;
    private TravelItem hotelTravelItem;
    private ListView listView;
    private String mTitle;
    private DisplayContext mDisplayContext;
    private String textForDialog;
    private String session_id;
    final List<String> StringListe = new LinkedList<String>();
    int mProgressStatus = 0;
    private static final int SELECT_IMAGE = 0;
    private static final int SELECT_HEADLINE = 1;
    private static final int SELECT_DESCRIPTION = 2;
    private static final int SELECT_CONTACT = 3;
    String[] countries_codes;
    AlertDialog alert;
    private String agbLink;
    private boolean mSearchEnabled;
    private boolean mLocationEnabled;
    private boolean mFastScrollEnabled;
    /**
     * Set by updateData when the server status is not "status=200" or the hotel content cannot be
     * read; errorMessage then holds the text shown.
     */
    boolean noValidCode = false;

    private ProgressDialog dialog;
    ProgressDialog progressDialog;

    /**
     * These flags are written on worker threads and read by onDismiss on the UI thread after a
     * dialog closes.
     */
    String errorMessage = null;
    boolean noValidImage = false;
    boolean noValidZip = false;
    boolean finishZip = false;
    boolean startLoadingZip = false;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * download thread run on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The launching intent must carry extras; getExtras returns null otherwise, and the next
        // line would then fail.
        Bundle b = getIntent().getExtras();

        mTitle = (String) b.getSerializable("tlc.title");

        mDisplayContext = (DisplayContext) b.getSerializable("tlc.displaycontext");

        // Must come before setContentView, which init calls next; window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTitle(mTitle);

        init();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSearchRequested() {
        if (mSearchEnabled) {
            return super.onSearchRequested();
        } else {
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void init() {

        travelItem = new TravelItem();

        setContentView(R.layout.main_destination_data_input);
        Button chooseButton = (Button) findViewById(R.id.save_my_item);
        chooseButton.setOnClickListener(this);

        setProgressBarIndeterminateVisibility(true);
        // The spinner is switched off from runOnUiThread because views may only be changed on the
        // UI thread.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                DestinationDataInputActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgressBarIndeterminateVisibility(false);
                    }
                });
            }
        }, "Loading and calculate");

        thread.start();
    }

    void initFooter() {
        final TTG_App appState = (TTG_App) getApplicationContext();

        // A ViewStub can be inflated only once, since it removes itself; a second call would find
        // no stub.
        if (appState.isContentAvilable()) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.footer_stub);
            viewStub.setLayoutResource(R.layout.footer_text);
            // inflate() returns the inflated View.
            final View inflated = viewStub.inflate();

            final TextView textView = (TextView) inflated
                    .findViewById(R.id.footer_text);
            textView.setText(this.mTitle);
            FooterHelper.adaptHome(this, inflated);

        }
    }

    /**
     * Wenn der Button geklickt wird und beide Felder gefüllt sind, werden die
     * Daten im Hintergrund geladen.
     */
    public void onClick(View view) {
        EditText inputText = (EditText) findViewById(R.id.payload_text);
        EditText bookingNumberText = (EditText) findViewById(R.id.payload_text_2);
        String inputZip = inputText.getText().toString();
        String bookingNumber = bookingNumberText.getText().toString();

        // getText().toString() does not return null, so in practice the length checks decide: if
        // either field is empty, a toast is shown and nothing is loaded.
        if (inputZip == null || inputZip.length() == 0 || bookingNumber == null || bookingNumber.length() == 0) {
            Toast.makeText(this, this.getString(R.string.error_data_input_info), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only noValidZip is cleared here; noValidCode is set again on every updateData run.
        noValidZip = false;

        // Its dismissal goes to onDismiss, which reads the flags set by updateData to pick the
        // next step.
        dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
        dialog.setOnDismissListener(this);

        new Thread() {
            public void run() {
                try {
                    EditText inputText = (EditText) findViewById(R.id.payload_text);
                    EditText bookingNumberText = (EditText) findViewById(R.id.payload_text_2);
                    String inputZip = inputText.getText().toString();
                    String bookingNumber = bookingNumberText.getText().toString();

                    updateData(inputZip, bookingNumber);
                } catch (Exception e) {
                    Log.e("tag", "failed to update data", e);
                }
                // Dismissed even after an exception, so onDismiss always runs. If no flag was set,
                // for example when the hotel item is null, onDismiss falls through to the
                // general-error alert.
                dialog.dismiss();
            }
        }.start();


    }

    @Override
    protected void onDestroy() {
        // A screen that is gone shows no result, so the worker's later dismiss finds nothing to do.
        if (dialog != null) {
            // The listener is removed first; otherwise this dismiss would itself run onDismiss and
            // open an alert on a screen being destroyed.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(null);
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Checks run in priority order: image failure, then server or content error, then zip failure,
     * then finished download, then start of the download. An image failure therefore stops the
     * process before any download, even though updateData also set startLoadingZip.
     */
    public void onDismiss(DialogInterface arg0) {

        if (noValidImage) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Technischer Fehler F0IMG").setCancelable(false)
                    .setPositiveButton("Ok", this);
            alert = builder.create();
            alert.show();
        } else if (noValidCode) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errorMessage).setCancelable(false)
                    .setPositiveButton("Ok", this);
            alert = builder.create();
            alert.show();
        } else if (noValidZip) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Technischer Fehler F6").setCancelable(false)
                    .setPositiveButton("Ok", this);
            alert = builder.create();
            alert.show();
        } else if (finishZip) {
            // Reached on the second dismissal, from getContent's progress dialog; startLoadingZip
            // was already cleared when the download began.
            startLoadingZip = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.travel_content_loaded).setCancelable(false)
                    .setPositiveButton(R.string.travel_content_loaded_next, this);
            alert = builder.create();
            alert.show();
        } else if (startLoadingZip) {
            startLoadingZip = false;
            // getContent's progress dialog uses this same listener, so its dismissal comes back
            // here with finishZip or noValidZip set.
            getContent();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Allgemeiner Fehler").setCancelable(false)
                    .setPositiveButton("OK", this);
            alert = builder.create();
            alert.show();
        }

    }

    // Writes one zip entry into the app's files directory
    public int writeFile(ZipEntry ze, ZipInputStream zin) {
        int sizetotal = 0;
        byte[] buffer = new byte[2048];
        FileOutputStream fout = null;
        try {

            // Entries go under files/<content-code property>/. The canonical-path check rejects
            // names that resolve outside that folder. For example, "../x" becomes files/x, which
            // does not start with files/CODE/, so an IOException is thrown and rethrown as a
            // RuntimeException.
            File contentDir = new File(getFilesDir(), TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "/");
            File target = new File(contentDir, ze.getName());
            if (!target.getCanonicalPath().startsWith(contentDir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid zip entry " + ze.getName());
            }
            if (ze.isDirectory()) {
                target.mkdirs();
                return 0;
            }
            // Parent folders are created because an entry may come before its directory entry, or
            // have none at all.
            target.getParentFile().mkdirs();
            fout = new FileOutputStream(target, false);
            Log.d("try to save ", ze.getName());
            int size = 0;
            // ZipInputStream returns -1 at the end of the current entry, so only this entry's
            // bytes are copied. The byte total is returned, and 0 for directories.
            while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
                sizetotal += size;
                fout.write(buffer, 0, size);
            }

            fout.flush();

            fout.close();
        } catch (Exception exc) {
            exc.printStackTrace();
            throw new RuntimeException(exc);
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sizetotal;
    }

    // Method to count the progress
    public int countProgress(int gesamt, int lines) {
        return Math.round((((float) lines / (float) gesamt)) * 100);
    }

    public void updateData(String zip,String bookingNumber) {

        // The reply is a status string. Anything other than "status=200" counts as an error.
        String returnmessage = ContentFromHotelInterface.getTravelItemFromDataAndSafe(getApplicationContext(),zip,bookingNumber, true);
        boolean nachricht = true;

        if(!returnmessage.equals("status=200")){
            nachricht = false;
        }


        if (!nachricht) {
            noValidCode = true;

            // "status=7000" maps to the generic error text. Otherwise the message is taken from
            // the second &-separated part; for example, "status=400&message=Bad code" gives "Bad
            // code".
            if (returnmessage.equals("status=7000")) {
                errorMessage = getString(R.string.error_occurred);
            } else {
                errorMessage = returnmessage.split("&")[1].replaceAll("message=", "");
            }

        } else {
            noValidCode = false;
            errorMessage = null;
        }

        try {
            // hotel.tlc is read even after an error status. If it fails, noValidCode is set, and
            // an earlier server message is kept rather than replaced.
            mDisplayContext.setItems(TravelContentRepository.readContent(getApplicationContext(), "hotel.tlc", null));
        } catch (Exception exc) {
            exc.printStackTrace();
            noValidCode = true;
            if (errorMessage == null) {
                errorMessage = getString(R.string.error_occurred);
            }
            return;
        }

        try {
            // Kept in a field because getContent reads its codes to build the download name.
            hotelTravelItem = mDisplayContext.getOneItem();

            if (hotelTravelItem != null) {

                if (hotelTravelItem.getVideolink() != null && hotelTravelItem.getVideolink().length() >= 1) {
                    // The old hotel image is removed first, so a failed download leaves no
                    // outdated picture. The item's video link value is what gets passed to the
                    // image fetch.
                    TravelContentRepository.deleteContent(this, "img_hotel.jpg");

                    boolean saveimage = ContentFromHotelInterface.getHotelImageAndSafe(getApplicationContext(), hotelTravelItem.getVideolink(), true);

                    if (!saveimage) {
                        noValidImage = true;
                    } else {
                        noValidImage = false;
                    }

                    // A download is requested whether or not the image saved, but onDismiss checks
                    // noValidImage first.
                    startLoadingZip = true;


                    Log.d("save hotel img", "GTTG save Image" + saveimage);

                } else {
                    noValidImage = false;
                    startLoadingZip = true;
                }

            }

        } catch (Exception exc) {
            noValidCode = true;
            errorMessage = getString(R.string.error_occurred);
            Log.e(DestinationDataInputActivity.class.getName(), "failed to init hotel tlc", exc);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(DialogInterface arg0, int arg1) {

        // Only the alert after a finished download does anything: it restarts SplashActivity with
        // CLEAR_TOP and a "Reload" extra. The other alerts just close.
        if (finishZip) {
            Intent i = new Intent(this, SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("Reload", getString(R.string.reload_app));
            startActivity(i);
        }
    }


    public void getContent() {

        // Built and shown here on the UI thread, since onDismiss calls this method; the worker
        // thread only updates the progress and dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(this);
        progressDialog.show();
        File f_files = getFilesDir();
        // The top-level .jpg files are listed before the download starts, so only files that
        // existed then are candidates for deletion afterwards.
        final File rootFile[] = f_files.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg");
            }
        });

        new Thread(new Runnable() {
            public void run() {
                ZipInputStream in = null;
                try {
                    // Uses the first content code, or the first plain code when contentcodes is
                    // null. For a zone "ABC" with language "fr", the file becomes
                    // "ABC_en_content.zip"; with "de" it stays "ABC_content.zip".
                    String zone = hotelTravelItem.getContentcodes() != null ? hotelTravelItem.getContentcodes()[0] : hotelTravelItem.getCodes()[0];
                    Locale currentLocale = Locale.getDefault();
                    String language = currentLocale.getLanguage();
                    
                    //languages beside german will be handled as english
                    if (language != null && !language.equals("de")) {
                        zone += "_en";
                    }
                    String urlstring = "https://install.travelguide.example/content/" + zone + "_content.zip";
                    Log.d("URL wird aufgerufen", urlstring);

                    URL url = new URL(urlstring);

                    URLConnection connection = url.openConnection();

                    in = new ZipInputStream(connection.getInputStream());
                    // This is the length of the compressed download, or -1 when unknown; in that
                    // case the guard below keeps the progress at 0.
                    int gesamt = connection.getContentLength();
                    Log.d("Länge Content", " " + connection.getContentLength());
                    ZipEntry ze = null;
                    int lines = 0;
                    long packed = 0;
                    while ((ze = in.getNextEntry()) != null) {
                        System.out.println("Unzipping: " + ze.getName());
                        lines = lines + writeFile(ze, in);
                        // The compressed size can be -1 when it is not known, so it is clamped to
                        // 0. Progress compares compressed bytes consumed with the download length;
                        // for example, 2500 of 10000 shows 25.
                        packed += Math.max(0, ze.getCompressedSize());
                        mProgressStatus = gesamt > 0 ? countProgress(gesamt, (int) packed) : 0;
                        Log.d("Progress", " " + mProgressStatus + " " + lines + " " + connection.getContentLength());
                        // The posted runnable reads mProgressStatus when it runs, so it may show a
                        // later value than the one computed here.
                        mHandler.post(new Runnable() {
                            public void run() {
                                progressDialog.setProgress(mProgressStatus);
                            }
                        });

                    }
                    in.close();
                    // remove old content images, keeping the hotel and personal guide images
                    for (int i = 0; i < rootFile.length; i++) {

                        // Old content images are deleted, but img_hotel.jpg and any name
                        // containing "img_myguide" are kept.
                        if (!rootFile[i].getName().equals("img_hotel.jpg") && rootFile[i].getName().indexOf("img_myguide") == -1) {
                            rootFile[i].delete();
                        }
                        Log.d("rootFile ", rootFile[i].getName());
                    }
                    noValidZip = false;
                    // Set only after every entry is unpacked and the old images are removed. Any
                    // exception along the way sets noValidZip instead, which onDismiss checks
                    // first.
                    finishZip = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    noValidZip = true;

                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Dismissed in every case; onDismiss then shows either the loaded alert or the zip
                // error.
                progressDialog.dismiss();

            }
        }).start();


    }

}
