/*
 * Lets the user enter a code, then loads the matching hotel content and a zipped content package
 * into app storage. A button click runs updateData on a worker thread: it checks connectivity,
 * asks ContentFromHotelInterface to fetch data for the code, reads "hotel.tlc" into
 * mDisplayContext and may download the hotel image. Results pass back only through shared boolean
 * flags and errorMessage. Dismissing the progress dialog calls onDismiss, which reads those flags
 * and either shows an alert or starts getContent. getContent downloads and unpacks the zip through
 * writeFile, and the final alert's button restarts SplashActivity. updateData must have set
 * hotelTravelItem before getContent runs.
 */
package com.wellatix.android.guide.gttg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import com.wellatix.android.guide.tlc.TravelContent;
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

/**
 * Acts as the save button's click listener, the dismiss listener of both progress dialogs, and the
 * click listener of every alert button.
 */
public class DestinationInputActivity extends Activity implements View.OnClickListener,
		DialogInterface.OnDismissListener, DialogInterface.OnClickListener {

	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

	private static final int MENU_SEARCH = 1;
	private static final int MENU_LOCATION_CONFIG = 2;

	private static final int SELECT_IMAGE = 0;
	private static final int SELECT_HEADLINE = 1;
	private static final int SELECT_DESCRIPTION = 2;
	private static final int SELECT_CONTACT = 3;

	private TravelItem mIntroItem;

	private boolean mSearchEnabled;
	private boolean mLocationEnabled;
	private boolean mFastScrollEnabled;

	private DisplayContext mDisplayContext;

	private ListView aListView;
	private ProgressDialog dialog;

	private TravelItem aTravelItem;

	ProgressDialog progressDialog;
	AlertDialog alert;

	private String textForDialog;

	private String session_id;

	final List<String> StringListe = new LinkedList<String>();
	/**
	 * Percentage from 0 to 100, written by the download thread and read by runnables posted to
	 * mHandler.
	 */
	int mProgressStatus = 0;
	/**
	 * Written by worker threads and read in onDismiss, which checks them in a fixed priority
	 * order, so more than one can be true at once.
	 */
	boolean noValidCode = false;
	String errorMessage = null;
	boolean noValidImage = false;
	boolean noValidZip = false;
	boolean finishZip = false;
	boolean startLoadingZip = false;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * there.
	 */
	private Handler mHandler = new Handler();
	protected String mTitle;

	String[] countries_codes;
	private TravelItem hotelTravelItem;
	private String agbLink;

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		Bundle aBundle = getIntent().getExtras();
		// The starting intent must carry extras with "tlc.title" and "tlc.displaycontext";
		// updateData later fills the display context with the hotel content.
		mTitle = (String) aBundle.getSerializable("tlc.title");
		mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
		// Window features must be requested before init calls setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(mTitle);

		init();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu pMenu) {
		return super.onCreateOptionsMenu(pMenu);
	}

	public boolean onSearchRequested() {
		// mSearchEnabled is a field that defaults to false, so the search request is declined
		// unless it is set elsewhere.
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

	/**
	 * Builds a fresh TravelItem, sets the layout and wires the save button. The worker thread does
	 * no loading; it only posts the spinner's hide back to the UI thread, so the spinner shows
	 * briefly.
	 */
	void init() {
		aTravelItem = new TravelItem();
		setContentView(R.layout.main_destination_input);

		Button chooseButton = (Button) findViewById(R.id.save_my_item);
		chooseButton.setOnClickListener(this);

		setProgressBarIndeterminateVisibility(true);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
	}

	void initFooter() {
		final TTG_App appState = ((TTG_App) getApplicationContext());
		// The footer stub is inflated only when the application reports that content is available.
		if (appState.isContentAvilable()) {
			final ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
			aViewStub.setLayoutResource(R.layout.footer_text);
			final View aView = aViewStub.inflate();

			final TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
			aTextView.setText(mTitle);
			FooterHelper.adaptHome(this, aView);
		}
	}


	/**
	 * Handles the save button. Empty input shows a toast. Otherwise a modal progress dialog is
	 * shown and a worker thread runs updateData. The thread logs any exception and then always
	 * dismisses the dialog, which hands control to onDismiss.
	 */
	public void onClick(View v) {
		EditText mEdit = (EditText) findViewById(R.id.payload_text);
		String payload = (mEdit.getText().toString());

		// getText().toString() yields a string, so the length check is what rejects empty input.
		if (payload != null && payload.length() != 0) {
			dialog = ProgressDialog.show(DestinationInputActivity.this, "", "Loading. Please wait...", true);
			dialog.setOnDismissListener(DestinationInputActivity.this);
			Thread thread = new Thread() {
				public void run() {
					String payload = "";
					try {
						EditText mEdit = (EditText) findViewById(R.id.payload_text);
						payload = (mEdit.getText().toString());
						updateData(payload);
					} catch (Exception e) {
						Log.e("LIB", "LIB input " + e.getMessage());
					}

					dialog.dismiss();
				}
			};
			thread.start();
		} else {
			Toast.makeText(DestinationInputActivity.this, getString(R.string.code_input), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs once after updateData and again after getContent's download, because both dialogs use
	 * this listener. Example: the image download failed but startLoadingZip was also set, so the
	 * image alert wins and no zip is loaded. If updateData found no hotel item and set no flag,
	 * the final branch shows the general error.
	 */
	public void onDismiss(DialogInterface dialogInterface) {
		Log.d("LIB", "LIB onDismiss noValidImage " + noValidImage);
		Log.d("LIB", "LIB onDismiss noValidCode " + noValidCode);
		Log.d("LIB", "LIB onDismiss noValidZip " + noValidZip);
		Log.d("LIB", "LIB onDismiss finishZip " + finishZip);
		Log.d("LIB", "LIB onDismiss startLoadingZip " + startLoadingZip);
		if (noValidImage) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Technischer Fehler F0IMG").setCancelable(false).setPositiveButton("Ok", this);
			alert = builder.create();
			alert.show();
		} else if (noValidCode) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(errorMessage).setCancelable(false).setPositiveButton("Ok", this);
			alert = builder.create();
			alert.show();
		} else if (noValidZip) {
			// Cleared here so the zip error is shown only once.
			noValidZip = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Technischer Fehler F6").setCancelable(false).setPositiveButton("Ok", this);
			alert = builder.create();
			alert.show();
		} else if (finishZip) {
			startLoadingZip = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.travel_content_loaded).setCancelable(false).setPositiveButton(R.string.travel_content_loaded_next, this);
			alert = builder.create();
			alert.show();
		} else if (startLoadingZip) {
			// Cleared before getContent so that the download dialog's own dismissal does not start
			// another download.
			startLoadingZip = false;
			getContent();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Allgemeiner Fehler").setCancelable(false).setPositiveButton("OK", this);
			alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Writes the current zip entry to filesDir/<stored content code>/<entry name> and returns the
	 * number of uncompressed bytes written. An entry whose canonical path falls outside that
	 * directory returns 0, and so does a directory entry. Any exception is rethrown as a
	 * RuntimeException, which getContent catches and turns into noValidZip.
	 */
	public int writeFile(ZipEntry entry, ZipInputStream zis) {
		FileOutputStream fos = null;
		int sizetotal = 0;
		byte[] buffer = new byte[2048];
		try {
			String baseDir = getApplicationContext().getFilesDir() + "/" + TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "/";
			String path = baseDir + entry.getName();
			File file = new File(path);
			// skip entries that would end up outside the content directory
			if (!file.getCanonicalPath().startsWith(new File(baseDir).getCanonicalPath() + File.separator)) {
				return sizetotal;
			}
			if (entry.isDirectory()) {
				file.mkdirs();
				return sizetotal;
			}
			// Parent directories are created because a file entry can come before, or without, its
			// directory entry.
			file.getParentFile().mkdirs();
			fos = new FileOutputStream(file, false);
			Log.d("try to save ", entry.getName());
			int size = 0;
			// read returns -1 at the end of the current entry, not the whole archive, so this loop
			// copies exactly one entry.
			while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
				sizetotal += size;
				fos.write(buffer, 0, size);
			}
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
		}
		return sizetotal;
	}

	/**
	 * Rounds lines/gesamt as a percentage, e.g. 500 of 2000 gives 0.25 * 100 = 25. The caller
	 * passes gesamt only when the content length is positive.
	 */
	public int countProgress(int gesamt, int lines) {
		return Math.round(((float) lines / gesamt) * 100);
	}

	/**
	 * True only when the connectivity service exists and reports an active network that is
	 * connected or connecting.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			if (cm.getActiveNetworkInfo() != null) {
				return cm.getActiveNetworkInfo().isConnectedOrConnecting();
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Runs on the worker thread and reports only through the flag fields. "status=200" counts as
	 * success, "status=7000" sets the error_occurred message and any other response sets
	 * invalid_code. After a failed response the method still reads the content. noValidCode
	 * outranks startLoadingZip in onDismiss, so no zip is loaded in that case.
	 */
	public void updateData(String payload) {
		if (!isOnline()) {
			errorMessage = getString(R.string.no_connection);
			noValidCode = true;

		} else {

			String response = ContentFromHotelInterface.getTravelItemAndSafe(getApplicationContext(), payload, true);
			boolean internet = true;
			if(!response.equals("status=200")){
				internet = false;
			}
			if (!internet) {
				noValidCode = true;
				if(response.equals("status=7000")){
					errorMessage = getString(R.string.error_occurred);
				}else{
					errorMessage = getString(R.string.invalid_code);
				}
			} else {
				noValidCode = false;
				errorMessage = null;
			}

			try {

				File f = getFilesDir();
				File[] aArray = f.listFiles();
				for (File entry : aArray) {
					Log.e("FILES", entry.getAbsolutePath());
				}

				// Any failure while reading "hotel.tlc" sets the generic error and returns, so the
				// image and zip steps are skipped.
				TravelContent hotelContent = TravelContentRepository.readContent(getApplicationContext(), "hotel.tlc", null);
				Log.d("LIB", "LIB hotel tlc size " + hotelContent.getTravelItems().size());
				mDisplayContext.setItems(hotelContent);
			} catch (Exception ex) {

				ex.printStackTrace();
				noValidCode = true;
				errorMessage = getString(R.string.error_occurred);
				return;
			}

			try {
				// The item returned here supplies the content codes that getContent uses. If it is
				// null, startLoadingZip is not set.
				TravelItem aTravelItem = mDisplayContext.getOneItem();
				hotelTravelItem = aTravelItem;
				if (hotelTravelItem == null) {
					Log.d("LIB", "LIB hotelTravelItem is null");
				} else {
					Log.d("LIB", "try to load LIB hotelTravelItem image");
					if (aTravelItem.getHall() != null && aTravelItem.getHall().length() >= 1) {
						Log.e("hotel img", "try to load LIB hotelTravelItem image " + aTravelItem.getHall());
						// The old img_hotel.jpg is deleted before the new one is requested.
						TravelContentRepository.deleteContent(this, "img_hotel.jpg");
						boolean saveimage = ContentFromHotelInterface.getHotelImageAndSafe(getApplicationContext(), aTravelItem.getHall(), true);
						if (!saveimage) {
							noValidImage = true;
						} else {
							noValidImage = false;
						}
						// Set whatever the image result, but onDismiss checks noValidImage first,
						// so a failed image still blocks the zip download.
						startLoadingZip = true;
						Log.d("save hotel img", "GTTG save Image" + saveimage);
					} else {
						noValidImage = false;
						startLoadingZip = true;
					}
				}
			} catch (Exception ex) {
				noValidCode = true;
				errorMessage = getString(R.string.error_occurred);
				Log.e(DestinationInputActivity.class.getName(), "failed to init hotel tlc", ex);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only after a finished zip does the alert button restart SplashActivity, with CLEAR_TOP and a
	 * "Reload" extra. Other alerts simply close.
	 */
	public void onClick(DialogInterface dialog, int id) {

		if (finishZip) {
			Intent aIntent = new Intent(DestinationInputActivity.this, SplashActivity.class);
			aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			aIntent.putExtra("Reload", getString(R.string.reload_app));
			startActivity(aIntent);
		}
	}

	/**
	 * Called on the UI thread from onDismiss. The horizontal progress dialog shares the dismiss
	 * listener, so the download's outcome returns to onDismiss.
	 */
	public void getContent() {
		progressDialog = new ProgressDialog(DestinationInputActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
		progressDialog.setOnDismissListener(DestinationInputActivity.this);
		progressDialog.show();

		// Lösche die alten Dateien, nur bei zip
		File file = getFilesDir();
		// Only .jpg files directly in the files directory are listed. The loop keeps img_hotel.jpg
		// and any name containing "img_myguide" and deletes the rest.
		final File[] rootFiles = file.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".jpg");
			}
		});

		for (int i = 0; i < rootFiles.length; i++) {
			if (!rootFiles[i].getName().equals("img_hotel.jpg") && rootFiles[i].getName().indexOf("img_myguide") == -1) {
				rootFiles[i].delete();
			}
			Log.d("rootFile ", rootFiles[i].getName());
		}

		new Thread(new Runnable() {
			public void run() {

				try {
					// Direktverbindung zu der URL

					String contentCode;
					// Uses the first content code when contentcodes is present, otherwise the
					// first of codes. A non-German device language adds "_en", so code "abc"
					// requests "abc_en_content.zip".
					if(hotelTravelItem.getContentcodes() != null){
						contentCode = hotelTravelItem.getContentcodes()[0];
					}else{
						contentCode = hotelTravelItem.getCodes()[0];
					}
					String locale = Locale.getDefault().getLanguage();
					if (locale != null && !locale.equals("de")) {
						contentCode = contentCode + "_en";
					}
					String url = "https://install.content-host.example/content/" + contentCode + "_content.zip";

					Log.d("URL wird aufgerufen", "call url " + url);
					URL myurl = new URL(url);
					URLConnection c = myurl.openConnection();
					ZipInputStream in = new ZipInputStream(c.getInputStream());
					try {
					/*
					 * Ein ZipEntry ist ein Element in einer
					 * Zip-Datei und repräsentiert eine Datei
					 */
					ZipEntry eintrag;
					int lines = 0;
					long compressed = 0;
					// Länge der Zip
					c.getContentLength();
					Log.d("Länge Content", " " + c.getContentLength());
					// In jedem Schleifendurchlauf wird ein Element (also eine
					// Datei) aus der Zip gelesen
					while ((eintrag = in.getNextEntry()) != null) {
						System.out.println("Unzipping: " + eintrag.getName());

						/*
						 * Methode getNextEntry() setzt die interne Position
						 * auf den neuen
						 * Eintrag. Daher können wir in dieser Methode
						 * problemlos den
						 * InputStream ermitteln, um diesen anschließend in
						 * unsere Methode writeFile zu geben. Die Methode
						 * writeFile übernimmt nun das lesen des
						 * InputStream.
						 */
						lines += writeFile(eintrag, in);
						// Progress compares the summed compressed entry sizes with the HTTP
						// Content-Length. For example, 1,000,000 of 4,000,000 bytes gives 25.
						// Entries that report no positive size add nothing.
						if (eintrag.getCompressedSize() > 0) {
							compressed += eintrag.getCompressedSize();
						}
						if (c.getContentLength() > 0) {
							mProgressStatus = countProgress(c.getContentLength(), (int) compressed);
						}
						Log.d("Progress", " " + mProgressStatus + " " + lines + " " + c.getContentLength());

						// Update the progress bar
						mHandler.post(new Runnable() {
							public void run() {
								progressDialog.setProgress(mProgressStatus);
							}
						});

					}
					} finally {
						in.close();
					}

					// Success sets finishZip, and any exception sets noValidZip. Either way the
					// dismiss below sends control to onDismiss.
					noValidZip = false;
					finishZip = true;
				} catch (Exception e) {
					e.printStackTrace();
					noValidZip = true;

				}
				progressDialog.dismiss();
			}
		}).start();

	}


}
