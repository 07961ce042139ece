/*
 * Collects a name and an email address, checks them, stores them in this activity's preferences
 * and posts them as URL query parameters to a remote service on a background thread. startSending
 * validates the fields, saves them, checks connectivity and shows a non-cancelable progress
 * dialog. It then starts a worker that runs postData and dismisses the dialog. The dismissal fires
 * onDismiss, which reads the sendingOK flag set by postData, shows a result alert and resets the
 * flag. onDestroy detaches that listener, so a screen that is already gone shows no result.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class NewsletterActivity extends Activity implements DialogInterface.OnDismissListener, View.OnClickListener,
        DialogInterface.OnClickListener {

    private String session_id;

    private boolean mSearchEnabled;
    private boolean mLocationEnabled;

    private TravelItem mIntroItem;
    private DisplayContext mDisplayContext;
    private String mTitle;
    private String mCatName;

    private MenuScreen2Adapter mListAdapter;
    private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
    private boolean mFastScrollEnabled;
    private ListView listView;

    String mMail;
    String mName;
    private String agbLink;
    ProgressDialog progressDialog;
    private ProgressDialog dialog;
    private String textForDialog;
    AlertDialog alert;
    String[] countries_codes;

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        // When the hide_title string resource is "yes", the title bar is removed; window features
        // must be requested before init calls setContentView.
        if (getString(R.string.hide_title).equals("yes")) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // Get the screens content.
        final TravelItem travelItem = (TravelItem) getIntent().getExtras().get("tlc.travelitem");
        // The intent must carry a TravelItem under "tlc.travelitem"; its headline becomes the
        // window title and is also the text initFooter shows.
        mTitle = travelItem.getHeadline();
        setTitle(mTitle);

        // Requested before setContentView, which the later setProgressBarIndeterminateVisibility
        // calls need.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Both values are null until a first successful validation has saved them, so the fields
        // start empty on first use.
        mMail = getSavedMail();
        mName = getSavedName();

        init();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A screen that is gone shows no result, so the worker's later dismiss finds nothing to do.
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(null);
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    // initializes the user interface
    void init() {
        setContentView(R.layout.main_nl);
        // Init values
        EditText name = (EditText) findViewById(R.id.nl_name_value);
        if (mName != null) {
            name.setText(mName);
        }
        EditText mail = (EditText) findViewById(R.id.nl_email_value);
        if (mMail != null) {
            mail.setText(mMail);
        }

        Button message = (Button) findViewById(R.id.nl_send);
        message.setOnClickListener(this);
        // The title-bar spinner is shown here, and the worker below immediately posts a request
        // back to the UI thread to hide it.
        setProgressBarIndeterminateVisibility(true);
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        setProgressBarIndeterminateVisibility(false);
                    }
                });
            }
        }, "Loading and calculate");
        t.start();
    }

    /**
     * Expects the current layout to contain footer_stub; inflating a stub replaces it, so this can
     * run only once per layout.
     */
    void initFooter() {
        ViewStub footerStub = (ViewStub) findViewById(R.id.footer_stub);
        footerStub.setLayoutResource(R.layout.footer_text);
        View footer = footerStub.inflate();
        TextView footerText = (TextView) footer.findViewById(R.id.footer_text);
        footerText.setText(mTitle);
        FooterHelper.adaptHome(this, footer);
    }

    @Override
    public void onClick(View v) {

        // Only the send button is handled; other views fall through to the empty default.
        switch (v.getId()) {

            case R.id.nl_send:
                startSending();
                break;

            default:

        }

    }

    /**
     * checks if internet connection available
     * @return true if is online
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as offline; a network that is still
        // connecting counts as online.
        if (cm == null || cm.getActiveNetworkInfo() == null) {
            return false;
        }
        return cm.getActiveNetworkInfo().isConnectedOrConnecting();

    }

    private void startSending() {
        EditText name = (EditText) findViewById(R.id.nl_name_value);
        // Copies the field text into mName and mMail, which buildEmailParam later reads on the
        // worker thread.
        if (name.getText() != null) {
            mName = name.getText().toString();
        }
        EditText mail = (EditText) findViewById(R.id.nl_email_value);
        if (mail.getText() != null) {
            mMail = mail.getText().toString();
        }

        // Emptiness is checked before format, and each failure shows a long toast and stops
        // without saving or sending.
        if (mMail == null || mMail.length() == 0 || mName == null || mName.length() == 0) {
            Toast.makeText(this, R.string.send_email_mandatory_error, Toast.LENGTH_LONG).show();
            return; // No valid entry
        }

        if (!checkEmail(mMail)) {
            Toast.makeText(this, R.string.send_email_from_error, Toast.LENGTH_LONG).show();
            return; // No valid email
        }

        // The values are saved before the connectivity check, so they persist even when the send
        // stops for lack of a network.
        saveMail();
        saveName();
        if (!isOnline()) {
            Toast.makeText(this, "Internet Problem", Toast.LENGTH_LONG).show();
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sending ...");
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the dialog only closes through the dismiss call in the worker, or in
        // onDestroy. The worker's dismissal fires onDismiss, which shows the result.
        progressDialog.setCancelable(false);

        progressDialog.setOnDismissListener(this);
        progressDialog.show();
        // postData blocks this worker for the whole request; the dismiss that follows fires
        // onDismiss, which shows the outcome.
        new Thread(new Runnable() {
            public void run() {

                postData();
                progressDialog.dismiss();

            }

        }).start();

    }

    /**
     * Written by postData on the worker thread and read, then reset, by onDismiss.
     */
    boolean sendingOK = false;
    final List<String> StringListe = new LinkedList<String>();

    boolean checkEmail(String inputMail) {
        Pattern pattern = Pattern.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");
        return pattern.matcher(inputMail).matches();

    }

    private String getSavedMail() {
        // Restore preferences
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        // getPreferences is private to this activity; null means nothing has been saved yet.
        return settings.getString("mail", null);
    }

    private String getSavedName() {
        // Restore preferences
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        return settings.getString("name", null);
    }

    private void saveName() {
        // Save values
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor e = settings.edit();
        e.putString("name", mName);
        // commit writes synchronously on the calling thread.
        e.commit();
    }

    private void saveMail() {
        // Save values
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor e = settings.edit();
        e.putString("mail", mMail);
        e.commit();
    }

    private void postData() {
        // Create a new HttpClient and Post Header

        HttpClient httpclient = new DefaultHttpClient();
        String param = buildEmailParam();
        // All data travels in the query string; the form body built below is empty.
        HttpPost httppost = new HttpPost("https://guide-service.example/GuideService/service?request_id=newsletterupload_get_param" + param);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);

            // Now check the result:
            StatusLine statusLine;
            statusLine = response.getStatusLine();
            // Only status 200 counts as success. Exceptions skip this, so the flag keeps its false
            // value from the start or from the last onDismiss reset, and the error message is
            // shown.
            if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                sendingOK = false;
            } else {
                sendingOK = true;
            }

        } catch (ClientProtocolException e) {
            showToastOnUiThread("Internet Problem: ClientProtocolException");
        } catch (IOException e1) {
            showToastOnUiThread("Internet Problem: IOException");
        } catch (Exception e1) {
            showToastOnUiThread("Exception");
        } finally {
            // Releases the client's connections on every path, including after an exception.
            httpclient.getConnectionManager().shutdown();
        }
    }

    // Runs on a worker thread, so toasts have to be posted to the UI thread
    private void showToastOnUiThread(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(NewsletterActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a query fragment in which each value starts with "&". Values are URL-encoded as
     * Latin-1, so a space becomes "+" and "ä" becomes "%E4". Any exception is swallowed, and
     * whatever part of the string has been built so far is returned.
     */
    private String buildEmailParam() {
        String param = null;
        try {
            String paramEncoding = "Latin1";
            param = "&absender=" + URLEncoder.encode(mMail, paramEncoding);
            param = param + "&empfaenger=" + URLEncoder.encode(mName, paramEncoding);

            // Reads the bundled main content and takes the first content code of its first item;
            // an empty list or array throws and ends the fragment there.
            TravelContent context = TravelContentRepository.readContent(getResources(), R.raw.main, null);
            List<TravelItem> mainTravelItems = context.getTravelItems();
            TravelItem mainTravelItem = mainTravelItems.get(0);

            param = param + "&contentcode=" + mainTravelItem.getContentcodes()[0];
            // The id is the current time in milliseconds since the epoch.
            param = param + "&id=" + new Date().getTime();
            param = param + "&platform=android";
            String lang = "en";
            String language = Locale.getDefault().getLanguage();
            Log.d("NewsletterSend", "NewsletterSend Locale: " + language);
            // Only a German default locale sends "de"; every other language falls back to "en".
            if (language != null && language.equals("de"))
                lang = "de";
            param = param + "&lang=" + lang;

            param = param + "&filename=image.jpg";
            param = param + "&msg=" + URLEncoder.encode(TravelContentRepository.replaceCustomLineBreakBack(mName), paramEncoding);
        } catch (Exception e) {
            // Nothing to do here
        }
        return param;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The flag is reset after use, so the next send starts from failure until postData records
        // a 200.
        if (sendingOK) {
            builder.setMessage(R.string.send_email_ok);
        } else {
            builder.setMessage(R.string.error_occurred);
        }
        sendingOK = false;
        // With no cancel, the only way out is the OK button, whose listener below does nothing;
        // the AlertDialog closes itself when the button is pressed.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", this);

        alert = builder.create();

        alert.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
