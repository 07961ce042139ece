/*
 * Shows one destination's detail with a download button in place of the usual footer actions.
 * Pressing the button streams that destination's content zip on a worker thread and unpacks it,
 * through UpdateChecker, into a folder named by the code. The code and category are saved as the
 * current content only when the unpacked result has the expected main file. The progress dialog's
 * dismissal opens the result dialog, and its success button restarts the app through
 * SplashActivity. The worker thread and the UI thread share mLoaded and mProgressDialog.
 */
package com.wellatix.android.guide.gttg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.UpdateChecker;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Detail of one destination of the guide list (R.raw.destination) with a button that downloads its
 * content zip into files/<code>/, makes it the current content and restarts the app with it.
 */
public class DestinationDetailActivity extends TravelDetailActivity {

	/**
	 * Created anew on each loadContent call; the worker thread touches it only through
	 * runOnUiThread.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Written by the worker thread before it posts the dismiss, so showResult, run from the
	 * dismiss listener, reads the final outcome.
	 */
	private boolean mLoaded = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The "DISABLE_HOME" extra turns off home and up navigation here and also keeps initFooter
		// from adding the map footer; the intent is expected to carry extras.
		if (getIntent().getExtras().getBoolean("DISABLE_HOME") && getActionBar() != null) {
			getActionBar().setHomeButtonEnabled(false);
			getActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}

	@Override
	protected void initFooter() {
		TTG_App appState = ((TTG_App) getApplicationContext());
		// The map footer is inflated only when content is available and home is not disabled;
		// otherwise the stub stays empty.
		if (appState.isContentAvilable() && !getIntent().getExtras().getBoolean("DISABLE_HOME")) {
			ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
			aViewStub.setLayoutResource(R.layout.footer_map);
			View aView = aViewStub.inflate();
			TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
			aTextView.setText(getTitle());
			FooterHelper.adaptMap(this, aView, mTravelItem);
		}
	}

	@Override
	public void initDetailFooter() {
		// The footer's calendar button is reused as the download button.
		Button aDownload = (Button) findViewById(R.id.contentdetailfootercalendar);
		aDownload.setVisibility(View.VISIBLE);
		aDownload.setText(R.string.btn_download);
		aDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				loadContent();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after super.onResume on every resume, so the watchlist button is hidden each time
		// the screen returns.
		findViewById(R.id.contentdetailfooterwatchlistadd).setVisibility(View.GONE);
	}

	/**
	 * Downloads <code>[_en]_content.zip (the "_en" file on non-German devices) and unpacks it flat
	 * into files/<code>/; only after a complete download does the code become the current content.
	 */
	void loadContent() {
		final String aCode = mTravelItem.getCode();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage(getString(R.string.p_data_load));
		// Not cancelable, so the dialog closes only through the dismiss that the worker thread
		// posts, which runs showResult once per download.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface pDialog) {
				showResult();
			}
		});
		mProgressDialog.show();

		final UpdateChecker aUnzip = new UpdateChecker(this);
		new Thread(new Runnable() {
			public void run() {
				// Reset first, so a failed attempt after an earlier success still reports failure.
				mLoaded = false;
				try {
					String aZipName = aCode;
					// Every language but "de" gets the English zip: code "ABC" on an English
					// device loads "ABC_en_content.zip".
					if (!Locale.getDefault().getLanguage().equals("de")) {
						aZipName = aZipName + "_en";
					}
					URLConnection aConnection = new URL("https://install.content-host.example/content/" + aZipName + "_content.zip").openConnection();
					// A stalled connection throws after 8 seconds, and the catch below leaves
					// mLoaded false.
					aConnection.setConnectTimeout(8000);
					aConnection.setReadTimeout(8000);
					// The length is -1 when the server does not send it; progress then stays at 0.
					final int aLength = aConnection.getContentLength();
					File aDir = new File(getFilesDir(), aCode);
					// The folder is named by the code, not by the zip name, so both language
					// variants unpack into the same folder.
					aDir.mkdirs();
					ZipInputStream aZip = new ZipInputStream(aConnection.getInputStream());
					int aEntries = 0;
					try {
					int aRead = 0;
					ZipEntry aEntry;
					while ((aEntry = aZip.getNextEntry()) != null) {
						if (aEntry.isDirectory()) {
							continue;
						}
						// UpdateChecker.writeFile stores the entry, and its return value feeds the
						// progress count.
						aRead += aUnzip.writeFile(aEntry, aZip, aCode);
						aEntries++;
						// For example, 300000 read of a length of 1200000 gives round(25.0) = 25.
						final int aProgress = aLength > 0 ? Math.round(100f * aRead / aLength) : 0;
						runOnUiThread(new Runnable() {
							public void run() {
								mProgressDialog.setProgress(aProgress);
							}
						});
					}
					} finally {
						// Closes the stream even when an entry fails; the exception still reaches
						// the outer catch.
						aZip.close();
					}
					// Success needs at least one file entry and a main.tlc in the code's folder;
					// only then are the code and category stored, so a failed download leaves the
					// previous content selected.
					mLoaded = aEntries > 0 && new File(aDir, "main.tlc").exists();
					if (mLoaded) {
						TTG_App.saveProp(getApplicationContext(), TTG_App.PROP_CONTENTCODE, aCode);
						TTG_App.saveProp(getApplicationContext(), TTG_App.PROP_DEST_NAME, mTravelItem.getCat());
					}
				} catch (Exception e) {
					Log.e(getClass().getName(), "failed to load content " + aCode, e);
				}
				// Posted on every path, including after an exception, so the result dialog always
				// appears.
				runOnUiThread(new Runnable() {
					public void run() {
						mProgressDialog.dismiss();
					}
				});
			}
		}).start();
	}

	private void showResult() {
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
		aBuilder.setCancelable(false);
		if (mLoaded) {
			aBuilder.setMessage(R.string.travel_content_loaded);
			aBuilder.setPositiveButton(R.string.travel_content_loaded_next, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface pDialog, int pWhich) {
					Intent aIntent = new Intent(DestinationDetailActivity.this, SplashActivity.class);
					// CLEAR_TOP together with the "Reload" extra makes the splash screen start the
					// app again on the new content.
					aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					aIntent.putExtra("Reload", getString(R.string.reload_app));
					startActivity(aIntent);
				}
			});
		} else {
			// Any exception, an empty zip or a missing main.tlc ends up here.
			aBuilder.setMessage(R.string.no_connection);
			aBuilder.setPositiveButton("OK", null);
		}
		aBuilder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		// Returning false shows no options menu on this screen.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu pMenu, View pView, ContextMenu.ContextMenuInfo pMenuInfo) {
	}
}
