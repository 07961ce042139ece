/*
 * Lets the user download one offline map package, unpack it into tile files on external storage,
 * switch offline map use on or off, and delete the downloaded tiles. onCreate calls init, which
 * takes the destination code from main.tlc, appends it to the server base URL, and loads the
 * offline map content through loadTlc to choose whether the download button or the existing-maps
 * section is shown. The download button builds the zip URL and calls getContent, whose worker
 * thread streams the file, renames it, unpacks it through unpackZip and then dismisses the
 * progress dialog. That dismissal reaches onDismiss, which shows a result dialog whose OK button
 * lands in onClick(DialogInterface, int) to save the item state. The worker thread and these UI
 * callbacks share the flags noValidFile and userCancel and the counter mProgressStatus.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Load new tile database</br>
 * show existing tile database
 */

public class OfflineTileSettingsActivity extends Activity implements
		DialogInterface.OnClickListener, View.OnClickListener, DialogInterface.OnDismissListener {

	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

	private static final int SELECT_DESCRIPTION = 1;

	private static final int SELECT_IMAGE = 2;

	private ListView aListView;

	private TravelItem mIntroItem;

	private MenuScreen2Adapter mListAdapter;

	private boolean mSearchEnabled;

	private boolean mLocationEnabled;

	private boolean mFastScrollEnabled;

	private String mCatName;

	private String session_id;

	private String agbLink;

	private String textForDialog;

	private String mTitle;

	TravelContent mTravelContent = null;

	final List<String> StringListe = new LinkedList<String>();

	/**
	 * Created while the activity is constructed, so it is bound to the main thread. Runnables
	 * posted by the worker thread therefore run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Shared by the worker thread and posted runnables. During download it holds whole megabytes
	 * loaded, and during unpacking it holds the number of zip entries handled.
	 */
	int mProgressStatus = 0;
	/**
	 * Content length in bytes of the last download. unpackZip divides it by 13000 as a fallback
	 * progress maximum when the zip cannot be opened for counting.
	 */
	int mFullFileSize = 0;
	AlertDialog alert;
	boolean sendingOK = true;
	ProgressDialog progressDialog;
	/**
	 * Reset to 0 before each download; onClick(DialogInterface, int) disables the download button
	 * only while it is 0.
	 */
	int itemCount = 0;
	/**
	 * Code of the item being downloaded. After a successful download it is used to look the item
	 * up again and mark it as present.
	 */
	private String currentFilecode = "0";
	/**
	 * Set by the worker when the reported length is under 1000 bytes or when any exception occurs,
	 * and read by onDismiss and onClick(DialogInterface, int). Nothing clears it when a download
	 * starts, so the error branch of onClick resets it.
	 */
	boolean noValidFile = false;
	boolean noInternet = false;
	/**
	 * Set by the progress dialog's cancel button and polled by the download loop after each chunk.
	 */
	boolean userCancel = false;
	/**
	 * Base address only; init appends the destination code and a slash before any download.
	 */
	private String serverUrl = "http://offmaps.guide.example/";
	private String fileUrl = null;
	/**
	 * First item code from main.tlc; it names the temporary and zip files under the osmdroid
	 * folder.
	 */
	private String destinationCode;

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both window features must be requested before init calls setContentView, which is why
		// they come first.
		super.onCreate(savedInstanceState);
		if (getString(R.string.hide_title).equals("yes")) {
			requestWindowFeature( Window.FEATURE_NO_TITLE);
		}

		final Bundle intentBundle = getIntent().getExtras();
		mTitle = getString(R.string.offlinemaps_headline);
        requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(mTitle);
		// Null when the window has no action bar, for example when the title feature was removed
		// above.
		if (getActionBar() != null) {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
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

	/* Init main content */
	void init() {

		// initialize the URL to get map data
		try {
			// The first item of main.tlc supplies the destination code, so code "xy" makes
			// serverUrl end in "xy/". If reading fails, serverUrl stays the bare base and
			// destinationCode stays null.
			TravelContent aTravelContent = TravelContentRepository
					.readContent(getApplicationContext(), "main.tlc", null);
			TravelItem aTravelItem = aTravelContent
					.getTravelItems().get(0);
			TravelItem menuItem = aTravelItem;
			destinationCode = menuItem.getCode();
			serverUrl = serverUrl + destinationCode + "/";
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The layout must exist before loadTlc, because loadTlc looks up views and changes their
		// visibility and toggle state.
		setContentView(R.layout.main_offline_settings);
		loadTlc();
		boolean mapsExists = false;

		Button anButton1 = (Button) findViewById(R.id.offlinemap_download_1);
		anButton1.setText(mTravelContent.getTravelItems().get(0)
				.getDescription());
		anButton1.setOnClickListener(this);
		// A non-null type means the package was already downloaded, since a successful download
		// sets the type to "1" and saves it.
		if (mTravelContent.getTravelItems().get(0).getType() != null) {
			anButton1.setEnabled(false);
			mapsExists = true;
		}
		// With no map present, only the download description and button stay visible; with a map
		// present, only the existing-maps section remains.
		if (mapsExists == false) {
			View should = findViewById(R.id.maps_exists);
			should.setVisibility(View.GONE);
		}else{
			findViewById(R.id.offline_settings_description).setVisibility(View.GONE);
			findViewById(R.id.offlinemap_download_1).setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates the footer stub with the footer_text layout, shows the screen title in it and hands
	 * the view to FooterHelper.
	 */
	void initFooter() {

		ViewStub footerStub = (ViewStub) findViewById(R.id.footer_stub);
		footerStub.setLayoutResource(R.layout.footer_text);

		View v = footerStub.inflate();

		TextView footerText = (TextView) v.findViewById(R.id.footer_text);
		footerText.setText(mTitle);
		FooterHelper.adaptHome(this, v);

	}

	// calls the home screen when home button has been choosen
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Only the home item triggers navigation, but true is returned for every item, so all
		// selections count as handled here.
		switch (item.getItemId()) {

		case android.R.id.home:
			FooterHelper.showHome(this);
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.offlinemap_download_1) {
			// Derived from the first item's category: for a category "vienna.db" the URL becomes
			// serverUrl followed by "android_vienna.zip".
			fileUrl = serverUrl + "android_"
					+ mTravelContent.getTravelItems().get(0).getCat()
							.replaceAll(".db", ".zip");
			currentFilecode = mTravelContent.getTravelItems().get(0).getCode();
			itemCount = 0;
			getContent();
		}

	}

	/**
	 * Returns true only when an active network reports connected or connecting. A missing manager,
	 * no active network or any exception counts as offline.
	 */
	public boolean isOnline() {
		boolean online = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null && cm.getActiveNetworkInfo() != null) {
				online = cm.getActiveNetworkInfo()
						.isConnectedOrConnecting();
			}
		} catch (Exception e) {
			Log.d("OfflineSettingsAction",
					"no connection available: " + e.getMessage());
		}
		return online;
	}

	/* method to download zip */
	public void getContent() {
		// When offline, only a toast is shown, no dialog is created, and so onDismiss never runs
		// for this attempt.
		if (!isOnline()) {
			Toast toast = Toast.makeText(this, "Internet Problem",
					Toast.LENGTH_LONG);
			toast.show();
		} else {
			
			// The dialog cannot be cancelled with back. Its button sets userCancel and, like any
			// alert dialog button, dismisses the dialog, so onDismiss sees userCancel set and
			// shows no result.
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(getString(R.string.p_data_load));
			progressDialog.setCancelable(false);
			progressDialog.setOnDismissListener(this);
			userCancel = false;
			progressDialog.setButton(
					getString(R.string.offlinemaps_download_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							userCancel = true;
						}
					});
			progressDialog.show();


            //load map from server onto the SD card
            Log.d( "OfflineSettingsActivity",
                    "Offmaps serverUrl " + fileUrl );

			// Network and file work run off the UI thread; UI updates go through mHandler, and the
			// dismiss at the end hands control back to onDismiss.
			new Thread(new Runnable() {
				public void run() {
					FileOutputStream f = null;
					InputStream in = null;
					HttpURLConnection c = null;
					try {
						URL aUrl = new URL(fileUrl);
						File sdCard = Environment.getExternalStorageDirectory();
						File dir = new File(sdCard.getAbsolutePath()
								+ "/osmdroid/");
						Log.d( "OffmapsSetting",
								"Path "+dir.getPath());
						dir.mkdirs();
						c = (HttpURLConnection) aUrl
								.openConnection();
						c.setRequestMethod("GET");
						c.setDoOutput(false);
						c.connect();

						// Data is written to a .tmp name first, so a partial download is never
						// taken for a finished zip.
						f = new FileOutputStream(new File(dir,
								"android_offmaps_" + destinationCode + ".tmp"));

						in = c.getInputStream();

						// Returns -1 when the server sends no length; then no minimum-size check
						// applies and the progress maximum is 0.
						int fullsize = c.getContentLength();


						mFullFileSize = fullsize;
						// The maximum is in whole megabytes: 25,600,000 bytes gives 25.
						progressDialog.setMax(fullsize / 1000000);

						// Lengths from 0 to 999 bytes mark the file invalid, but the download and
						// unpack still run and the flag only decides which dialog appears
						// afterwards.
						if (fullsize >= 0 && fullsize < 1000) {
							noValidFile = true;
						}	
						Log.d( "OfflineSettingsActivity",
								"Offmaps fullsize "
										+ fullsize);
						int len1 = 0;
						int loaded = 0;
						byte[] buffer = new byte[1024];
						// Stops when read returns -1 at end of stream, or 0.
						while ((len1 = in.read(buffer)) > 0) {

							f.write(buffer, 0, len1);
							loaded = loaded + len1;
							// Checked after each chunk is written. The early return deletes the
							// temporary file and skips the final dismiss, because the cancel
							// button already dismissed the dialog; the finally block still runs.
							if (userCancel) {
								f.close();
								in.close();
								c.disconnect();
								mProgressStatus = 0;
								new File(dir, "android_offmaps_"
										+ destinationCode + ".tmp").delete();
								return;
							} else {
								// Integer division turns bytes into whole megabytes: 3,500,000
								// bytes loaded shows progress 3.
								mProgressStatus = loaded / 1000000;
								mHandler.post(new Runnable() {
									public void run() {
										progressDialog
												.setProgress(mProgressStatus);
									}
								});
							}
						}
						f.close();
						
						Log.d( "OfflineSettingsActivity",
								"Offmaps loaded "
										+ loaded);
						File from = new File(dir, "android_offmaps_"
								+ destinationCode + ".tmp"), to = new File(dir,
								"android_offmaps_" + destinationCode + ".zip");
						// The rename happens only after the whole stream was read, so the .zip
						// name always stands for a complete download.
						from.renameTo(to);

						mHandler.post(new Runnable() {
							public void run() {
								progressDialog
										.setMessage(getString(R.string.p_data_extract));
							}
						});
						// Tiles go into the tiles subfolder of the osmdroid folder; the zip is
						// deleted afterwards.
						unpackZip(progressDialog, dir.getPath() + "/",
								"android_offmaps_" + destinationCode + ".zip");

						to.delete();
					} catch (Exception e) {
						e.printStackTrace();
						noValidFile = true;
					} finally {
						closeQuietly(f);
						closeQuietly(in);
						if (c != null) {
							c.disconnect();
						}
					}
					// Dismissing fires onDismiss on the activity, which picks the result dialog
					// from the flags.
					progressDialog.dismiss();
				}
			}).start();
		}
	}

	/**
	 * Closes the stream if present and only logs IOExceptions, so cleanup in finally blocks never
	 * throws.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public int countProgress(int gesamt, int lines) {
		return Math.round((float) lines / (float) gesamt * 100);
	}

	@Override
	protected void onDestroy() {
		// A screen that is gone shows no result, so the worker's later dismiss finds nothing to do.
		if (progressDialog != null) {
			// The listener is removed first so the dismiss below does not build result dialogs for
			// a screen being destroyed.
			progressDialog.setOnDismissListener(null);
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// to prevent, that a dialog will pop up after user canceled the
		// download
		if (!userCancel) {
			// if the user canceled the download we dont want to display a msg

			if (noInternet) {
				// Opens the splash screen with an "Internet" extra, without keeping it in the back
				// stack.
				Intent anIntent = new Intent(getApplicationContext(),
						SplashActivity.class);
				anIntent.putExtra("Internet", "Internet Problem");
				anIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

				getApplicationContext().startActivity(anIntent);

			} else if (noValidFile) {
				// Its OK button calls onClick(DialogInterface, int), which sees noValidFile and
				// only resets it.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Technischer Fehler F6")
						.setCancelable(false)
						.setPositiveButton("Ok", this);
				alert = builder.create();
				alert.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.offlinemaps_loaded)
						.setCancelable(false)
						.setPositiveButton(
								"Ok",
								this);// the dialog calls onClick
				alert = builder.create();
				alert.show();
			}
		}

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// On success the downloaded item is marked with type "1" and saved under both "isOffmap"
		// and "offlinemap". That is the state init and loadTlc read on the next visit to hide the
		// download button and check the toggle.
		if (!noValidFile) {
			Log.d( "OfflineSettingsAction",
					"save offmaps");
			try {
				// build zipcode array
				String[] zipcodes = new String[1];
				zipcodes[0] = currentFilecode;
				// If no item matches the code, get(0) throws and the catch below only logs, so
				// nothing is saved.
				TravelItem selectedTravelItem = mTravelContent.getTravelItemsFromCode(zipcodes).get(0);
				selectedTravelItem.setType("1");
				Log.d( "OfflineSettingsActivity",
						selectedTravelItem.toString());
				if (itemCount == 0) {
					Button anButton1 = (Button) findViewById(R.id.offlinemap_download_1);
					anButton1.setEnabled(false);
				}
				TravelContentRepository.writeContent(this, "isOffmap", mTravelContent);
				TravelContentRepository.writeContent(this, "offlinemap", mTravelContent);
				ToggleButton t =  (ToggleButton)findViewById(R.id.offline_togglebutton);
				t.setChecked(true);
				findViewById(R.id.maps_exists).setVisibility(View.VISIBLE);
				FooterHelper.showHome(OfflineTileSettingsActivity.this);
			} catch (Exception ex) {
				Log.e(this.getClass()
						.getName(),
						"Offmap failed to write isOffmap",
						ex);
			}
		} else {
			Log.d( "OfflineSettingsAction",
					"Offmap error, dont save");
			// Cleared here so a later download starts without a stale error flag.
			noValidFile = false;
		}
	}

	/**
	 * load tlc from local storage or from assets
	 */

	private void loadTlc() {
		TravelContent aTravelContent;

		try {
			// The saved "offlinemap" content wins. Only when it has no items does the bundled
			// offlinemap.tlc asset load, and the existing-maps section is hidden then.
			aTravelContent = TravelContentRepository.readContent(this, "offlinemap");
			mTravelContent = aTravelContent;
			if((mTravelContent.getTravelItems()==null || mTravelContent.getTravelItems().size()==0) )
			{
				aTravelContent = TravelContentRepository.readContent(getApplicationContext(), "offlinemap.tlc", null);
				mTravelContent = aTravelContent;
				findViewById(R.id.maps_exists).setVisibility(View.GONE);
			}
			final List<TravelItem> travelItems = mTravelContent.getTravelItems();
			final int count = travelItems.size();
			for (int i = 0; i < count; i++) {
				final TravelItem travelItem = travelItems.get(i);
				// Every item gets the same headline "hl" before use.
				travelItem.setHeadline("hl");
			}
			try {
				// Saved "isOffmap" content with at least one item means offline maps are active,
				// so the toggle is shown checked.
				TravelContent mOffmap = TravelContentRepository.readContent(this, "isOffmap");
				if((mOffmap != null && mOffmap.getTravelItems()!=null && mOffmap.getTravelItems().size()>0) )
				{
 					ToggleButton aToggleButton = (ToggleButton) findViewById(R.id.offline_togglebutton);
					aToggleButton.setChecked(true);
				}

				} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			// A failed first read leaves mTravelContent unchanged, still null on first use.
			ex.printStackTrace();
		}
	}

	public void onDeleteClicked(View v)	{
		deleteEntryConfirm();
	}

	/**
	 * Removes the Mapnik tile folder in a background task with a non-cancelable dialog. The toggle
	 * is unchecked at once, before the task finishes.
	 */
	private void deleteMapData()	{
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getAbsolutePath() + "/osmdroid/tiles/Mapnik");
		ProgressDialog mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Delete Map Data");
		mProgressDialog.setCancelable(false);
		DeleteFileTask deleteTask = new DeleteFileTask(this, getApplicationContext(), mProgressDialog);
		deleteTask.execute(dir.getAbsolutePath());

		ToggleButton aToggleButton = (ToggleButton) findViewById(R.id.offline_togglebutton);
		aToggleButton.setChecked(false);
	}

	/**
	 * Asks for confirmation; only the yes button starts deleteMapData, and no just cancels the
	 * dialog.
	 */
	private void deleteEntryConfirm()	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.offlinemaps_delete_map_confirm)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						deleteMapData();
					}
				})
				.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Checking saves the current content as "isOffmap", which marks offline maps as active, and
	 * then leaves for the home screen. Unchecking deletes that entry, and the screen stays open
	 * with an error toast if deletion fails.
	 */
	public void onToggleClicked(View v)	{
		if(((ToggleButton) v).isChecked()) {
			try {
				TravelContentRepository.writeContent(this, "isOffmap", mTravelContent);
				Toast offmaps_active_msg = Toast.makeText(this,R.string.offlinemaps_active, Toast.LENGTH_SHORT);
				offmaps_active_msg.show();
				FooterHelper.showHome(OfflineTileSettingsActivity.this);
				finish();
			} catch (Exception e) {
				Toast error = Toast.makeText(this,R.string.error_occurred, Toast.LENGTH_LONG);
				error.show();
				e.printStackTrace();
			}
		}else{
			boolean deleted = TravelContentRepository.deleteContent(this, "isOffmap");
			if(deleted){
				Toast offmaps_inactive_msg = Toast.makeText(this, R.string.offlinemaps_inactive, Toast.LENGTH_SHORT);
				offmaps_inactive_msg.show();
				FooterHelper.showHome(OfflineTileSettingsActivity.this);
				finish();
			}else{
				Toast error = Toast.makeText(this,R.string.error_occurred, Toast.LENGTH_LONG);
				error.show();
			}
		}
	}

	
	// function to unzip the map zip file
	private void unpackZip(final ProgressDialog pProgressDialog,
			final String path, final String zipname) throws Exception {

		// Entries are written below a tiles subfolder with ".tile" appended, so entry
		// "15/17000/11000.png" becomes "tiles/15/17000/11000.png.tile".
		String outPath = path + "tiles/";
		new File(path).mkdirs();
		InputStream is;
		ZipInputStream zis;

		is = new FileInputStream(path + zipname);
		zis = new ZipInputStream(new BufferedInputStream(is));
		ZipEntry ze;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// Runs later on the UI thread. It sets the progress maximum to the zip's entry count, or
		// to mFullFileSize / 13000 when the zip cannot be opened (130,000,000 bytes gives 10000).
		mHandler.post(new Runnable() {
			public void run() {
				progressDialog.setMessage(getString(R.string.p_data_extract));
				ZipFile zip = null;
				try {
					zip = new ZipFile(path + zipname);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (zip != null) {
					progressDialog.setMax(zip.size());
					try {
						zip.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					progressDialog.setMax(mFullFileSize / 13000);
				}
				progressDialog.setProgress(1);
			}
		});

		// Reset so progress counts entries from zero instead of continuing from the downloaded
		// megabytes.
		mProgressStatus = 0;
		try {
		String outRoot = new File(outPath).getCanonicalPath() + File.separator;
		while ((ze = zis.getNextEntry()) != null) {
			String filename = ze.getName();
			// skip entries that would end up outside the tiles folder
			if (!new File(outPath + filename).getCanonicalPath().startsWith(outRoot)) {
				zis.closeEntry();
				continue;
			}
			if (!ze.isDirectory()) {
				FileOutputStream fout = new FileOutputStream(outPath + filename
						+ ".tile");
				try {
				Log.d("extract", outPath + filename + ".tile");
				int count = 0;
				// Each chunk passes through baos, is copied out as an array, written, and then
				// baos is reset so only the current chunk is written each time.
				while ((count = zis.read(buffer)) != -1) {
					baos.write(buffer, 0, count);
					byte[] bytes = baos.toByteArray();
					fout.write(bytes);
					baos.reset();
				}
				} finally {
					fout.close();
				}
			} else {
				// Directory entries only create folders, and they still count toward progress.
				new File(outPath + filename).mkdirs();
			}
			zis.closeEntry();
			mProgressStatus++;

			mHandler.post(new Runnable() {
				public void run() {
					progressDialog.setProgress(mProgressStatus);
					// Once more entries were handled than the maximum, the message switches to the
					// import text.
					if (mProgressStatus > progressDialog.getMax()) {
						progressDialog
								.setMessage(getString(R.string.p_data_import));
					}
				}
			});
		}
		} finally {
			zis.close();
		}
		baos.close();

	}

	// The actual AsyncTask class
	public class DeleteFileTask extends AsyncTask<String, Integer, String> {
		/**
		 * Kept so onPostExecute can finish the screen once all deletions succeed; context is used
		 * for toasts and repository calls.
		 */
		Activity activity;
		private Context context;
		private ProgressDialog mProgressDialog;
		private boolean mDeleted;

		public DeleteFileTask(Activity activity, Context context,
				ProgressDialog mProgressDialog) {
			this.mProgressDialog = mProgressDialog;
			this.context = context;
			this.activity = activity;
		}

		/**
		 * Runs on the UI thread before the background work and shows the dialog in indeterminate
		 * mode.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.show();
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			mProgressDialog.setIndeterminate(true);
		}

		protected String doInBackground(String... sUrl) {
			File fileToDel = new File(sUrl[0]);
			// Counts as deleted when removal succeeded or the folder no longer exists, so a folder
			// that never existed also passes.
			mDeleted = deleteDirectory(fileToDel) || !fileToDel.exists();
			return null;
		}

		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			if (result != null) {
				Toast.makeText(context, "Download error: " + result,
						Toast.LENGTH_LONG).show();

			} else {
				if (mDeleted) {
					Toast.makeText(context, "gel\u00f6scht",
							Toast.LENGTH_SHORT).show();
				}
				// The short-circuit && means that when the folder was not removed, neither saved
				// entry is deleted. "offlinemap" is attempted whenever the folder was removed,
				// even if deleting "isOffmap" failed.
				boolean delMapPack= false;
				boolean delIsOffmap= false;
				boolean delOfflinemap= false;

				delMapPack=mDeleted;
				delIsOffmap=delMapPack && TravelContentRepository.deleteContent(context, "isOffmap");
				delOfflinemap=delMapPack && TravelContentRepository.deleteContent(context, "offlinemap");
				// The screen closes only when all three deletions succeed. Otherwise the suffix
				// names the first failure: DEL01 for the folder, DEL02 for "isOffmap", DEL03 for
				// "offlinemap".
				if(delMapPack && delIsOffmap && delOfflinemap){
					activity.finish();
				}else if(!delMapPack){
					Toast error;
					error = Toast.makeText(context,getString(R.string.error_occurred)+" DEL01", Toast.LENGTH_LONG);
					error.show();
				}else if(!delIsOffmap){
					Toast error;
					error = Toast.makeText(context,getString(R.string.error_occurred)+" DEL02", Toast.LENGTH_LONG);
					error.show();
				}else{
					Toast error;
					error = Toast.makeText(context,getString(R.string.error_occurred)+" DEL03", Toast.LENGTH_LONG);
					error.show();
				}


			}
		}

		/**
		 * Deletes files and subfolders depth-first and then the folder itself. The result reflects
		 * only that last delete, and a missing path returns false.
		 */
		private boolean deleteDirectory(File path) {
			if (path.exists()) {
				File[] files = path.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						Log.d("Delete", "del " + files[i]);
						files[i].delete();
					}
				}
			}
			return (path.delete());
		}

	}

}
