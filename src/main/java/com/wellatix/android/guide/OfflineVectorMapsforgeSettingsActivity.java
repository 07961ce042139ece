/*
 * Lets the user download, switch on or off, and delete the offline map for the current
 * destination. init reads the destination code and the stored map entry, then shows either the
 * download button or the controls for an installed map. A click on the download button starts a
 * worker thread. The thread streams a zip from the server into a temporary file, renames it,
 * unpacks it into the same directory and deletes it, reporting whole megabytes to a progress
 * dialog through the main-thread handler. When that dialog is dismissed, a result alert opens
 * whose OK button stores the map entry; the userCancel and noValidFile flags carry the worker's
 * outcome to these callbacks.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Activity for downloading, activating and deleting the offline map of the
 * currently selected destination.
 */
public class OfflineVectorMapsforgeSettingsActivity extends Activity implements
		DialogInterface.OnClickListener, View.OnClickListener, DialogInterface.OnDismissListener {
	private String mCatName;

	private String destinationCode;

	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
	private static final int SELECT_DESCRIPTION = 1;
	private static final int SELECT_IMAGE = 2;
	private String session_id;
	private ProgressDialog dialog;
	private ListView aListView;
	TravelContent mTravelContent = null;
	private String agbLink;
	private String textForDialog;

    public String mTitle;
    private TravelItem mIntroItem;
	final List<String> StringListe = new LinkedList<String>();
	private MenuScreen2Adapter mListAdapter;
	private Handler mHandler = new Handler();
	/**
	 * mProgressStatus holds the current whole-megabyte count and mProgressStatusBevor the last
	 * count posted to the dialog, so the handler gets one post per new megabyte rather than one
	 * per 1024-byte chunk; both are shared with the worker thread and reset on cancel and before
	 * each unpack.
	 */
	int mProgressStatusBevor=0;
	int mProgressStatus=0;
	int mFullFileSize=0;
	boolean sendingOK=true;
	/**
	 * Reset to 0 on each download click; the OK handler of the result alert hides the download
	 * button only while it is 0.
	 */
	int itemCount=0;
	/**
	 * Set by the worker on any failure or on a content length under 1000 bytes, read by onDismiss
	 * and the OK handler, and cleared again by the OK handler on the error path.
	 */
	boolean noValidFile=false;
	boolean noInternet=false;
	/**
	 * Set by the cancel button of the progress dialog; the worker checks it after every written
	 * chunk, and onDismiss shows no result while it is set.
	 */
	boolean userCancel=false;
	ProgressDialog progressDialog;
    public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        if (getString(R.string.hide_title).equals("yes")) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
		Bundle extras = getIntent().getExtras();
        mTitle=getString(R.string.offlinemaps_headline);
        // Window features must be requested before any content view is set, which is why init, and
        // with it setContentView, runs only after both requests.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTitle(mTitle);
		if (getActionBar() != null) {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

        init();
    }

    // Capture our button from action bar
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) 
    {
        // Handle item selection
    	if (item.getItemId()== android.R.id.home)
    	{
   	  		FooterHelper.showHome(this);
    	}
        // Returns true for every item, so the event counts as handled even when it is not the home
        // button.
        return true;
    }
    
    @Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void init() {
		try {
		  destinationCode = TravelContentRepository.getCode(this);
		  serverUrl = serverUrl + destinationCode + "/";
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(R.layout.main_offline_settings);
		
		loadTlc();
		boolean mapsExists = false;
		// SETZE DOWNLOAD BUTTON FÜR OFFLINE MAP
		Log.d("OfflineSettingsActivity", "OfflineMaps mTravelContent.getTravelItems().get(0) " + mTravelContent.getTravelItems().get(0).toString());
		Button chooseButton1 = (Button) findViewById(R.id.offlinemap_download_1);
		chooseButton1.setText(mTravelContent.getTravelItems().get(0).getDescription());
		chooseButton1.setOnClickListener(this);
		// A non-null type on the first item counts as an installed map, which the OK handler marks
		// by setting a type of 1, so the download controls are hidden and the installed-map
		// section stays visible.
		if (mTravelContent.getTravelItems().get(0).getType() != null) {
		chooseButton1.setEnabled(false);
		chooseButton1.setVisibility(View.GONE);
		TextView aTextView = (TextView) findViewById(R.id.offline_settings_description);
		aTextView.setVisibility(View.GONE);
		mapsExists = true;
	}
		if (!mapsExists) {
			View layoutView = findViewById(R.id.maps_exists);
			layoutView.setVisibility(View.GONE);
		}
		//Offlinemap_download_1 verschindet oder ist disabled, wenn map installiert

	}
	
	/**
	 * Inflates the footer stub with the title text; a ViewStub can be inflated only once, because
	 * inflating replaces it in the view hierarchy.
	 */
	public void initFooter(){
	     ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
	     aViewStub.setLayoutResource(R.layout.footer_text);
	     View aView = aViewStub.inflate();

	     TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
	     aTextView.setText(mTitle);
	     FooterHelper.adaptHome(this, aView);

	}

	private boolean mLocationEnabled;
	private boolean mFastScrollEnabled;
	private boolean mSearchEnabled;

	private String serverUrl = "http://maps.example/";
	private String fileUrl = null;
	
	
	
	@Override
     public void onClick(View v) {
		 if (v.getId() == R.id.offlinemap_download_1) {
			 fileUrl = serverUrl + "android_map_" + TravelContentRepository.getCode(this) + ".zip";
			 itemCount=0;
			 getContent();
		 }
  }
	
	/**
	 * Reports only whether an active network is connected or connecting; a missing manager, no
	 * active network or any exception all give false, and the map server itself is not contacted.
	 */
	public boolean isOnline() {
		boolean status=false;
		try{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
			     if(cm.getActiveNetworkInfo()!=null) {
			          status= cm.getActiveNetworkInfo().isConnectedOrConnecting();
			     }
			}
		} catch (Exception e) {
			Log.d("OfflineSettingsAction", "no connection available: " + e.getMessage());
		}
		return status;
	}
	
	public void getContent (){
		// When offline, only a toast appears and no dialog or thread starts, so onDismiss does not
		// run for this attempt.
		if (!isOnline()){
	    	Toast.makeText(this, "Internet Problem", Toast.LENGTH_LONG).show();
		}else {
			progressDialog = new ProgressDialog(OfflineVectorMapsforgeSettingsActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(getString(R.string.p_data_load));
			// Back and outside touches cannot close the dialog; it ends either through the cancel
			// button, whose press also dismisses it and reaches onDismiss with userCancel set, or
			// through the worker's dismiss call.
			progressDialog.setCancelable(false);
			progressDialog.setOnDismissListener(this);
			// Cleared before the dialog appears, so a cancel from an earlier download does not
			// stop this one.
			userCancel=false;
			progressDialog.setButton(getString(R.string.offlinemaps_download_cancel), new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		    		userCancel=true;

		        }
		    });
			
		progressDialog.show();
		Log.d("OfflineSettingsActivity", "Offmaps serverUrl " + fileUrl);
		new Thread(new Runnable() {
		
	     public void run() {
	         try {
	 	        URL url = new URL(fileUrl);
	 	            File sdCard = Environment.getExternalStorageDirectory();
	 	            File dir = new File (sdCard.getAbsolutePath() + "/"+getString(R.string.map_dir));
	 	            File to = new File (dir, "android_map_" + destinationCode + ".zip");
	 	            File mapFile = new File (dir, "android_map_" + destinationCode + ".map");
	
	 	            //only if file not exists
	 	            if (!to.exists() && !mapFile.exists()){
	 		            // The download runs only when neither the zip nor the unpacked map exists;
	 		            // a zip left over from an earlier run without its map skips straight to
	 		            // unpacking below.
	 		            Log.d("OffmapsSetting", "Path " + dir.getPath());
	 	 	            // mkdirs also returns false when the directory already exists, so a false
	 	 	            // result is only logged and the download goes on.
	 	 	            boolean dirCreated = dir.mkdirs();
	 	 	            if (!dirCreated)
	 	 	            	Log.d("OffmapsSetting", "Offmaps DirCreated: " + String.valueOf(dirCreated));
	 	            
		 	                HttpURLConnection c = (HttpURLConnection) url.openConnection();
		 	            c.setRequestMethod("GET");
		 	            c.setDoOutput(false);
		 	            c.connect();
		 	            // Bytes go to a .tmp file and are renamed to the .zip name only after the
		 	            // loop ends without a cancel, so the existence checks above never see a
		 	            // partial download under the zip name.
		 	            FileOutputStream f = new FileOutputStream(new File(dir, "/android_map_" + destinationCode + ".tmp"));
		 	
		 	            InputStream in = null;
		 	            try {
		 	            in = c.getInputStream();
		 	        	int fullsize = c.getContentLength();
		 	        	mFullFileSize=fullsize;
		 	        	// The dialog counts whole megabytes: a content length of 25,400,000 gives
		 	        	// a maximum of 25, and an unknown length of -1 gives 0.
		 	        	progressDialog.setMax(fullsize/1000000);
                        // A known length from 0 to 999 bytes marks the result invalid while the
                        // copy still runs; an unknown length of -1 is not flagged.
                        if (fullsize >= 0 && fullsize < 1000) {
							noValidFile=true;
                        }
		 	        	Log.d("OfflineSettingsActivity", "Offmaps fullsize " + fullsize);

		 	            byte[] buffer = new byte[1024];
		 	            int len1 = 0;
		 	            int loaded = 0;
		 	            while ((len1 = in.read(buffer)) > 0) {
		 	            	f.write(buffer,0, len1);
		 	            	loaded+=len1;
		 	            	// On a cancel, the streams are closed, the counters reset and the .tmp
		 	            	// file deleted, and the thread returns without calling dismiss,
		 	            	// because the button press has already dismissed the dialog.
		 	            	if (userCancel) {
		 	            		f.close();
		 	            		in.close();
			 	            	c.disconnect();
				        		mProgressStatus=0;
				        		mProgressStatusBevor=0;
				        		File from = new File (dir, "android_map_" + destinationCode + ".tmp");
				        		from.delete();
		 	            		return;
		 	            	}
		 			        // Integer division gives whole megabytes, so 2,999,999 bytes loaded
		 			        // shows 2, and the next post happens at 3,000,000.
		 			        mProgressStatus=loaded/1000000;
			        		if (mProgressStatus > mProgressStatusBevor ) {
			        		mProgressStatusBevor=mProgressStatus;
				                // Dialog updates are posted to mHandler, which was created on the
				                // main thread; the runnable reads mProgressStatus when it runs, so
				                // it may show a later value.
				                mHandler.post(new Runnable() {
				                    public void run() {
				                    		progressDialog.setProgress(mProgressStatus);
				                    }
				                });
			        		 }

		 	            }
		 	            f.close();
	 	            	Log.d("OfflineSettingsActivity", "Offmaps loaded " + loaded);
		 	            } finally {
		 	            	f.close();
		 	            	if (in != null) in.close();
		 	            }
	 	            	// Move the finished download to the zip file name
	 	            	File from = new File (dir, "android_map_" + destinationCode + ".tmp");
	 	            	from.renameTo(to);
				        mHandler.post(new Runnable() {
				            public void run() {
				           		progressDialog.setMessage(getString(R.string.p_data_extract));
				           	}
			            });
	 	            }
	 	            // Unpacks whenever the map is still missing, whether the zip was just
	 	            // downloaded or left from before; a failure deletes any partly written map so
	 	            // the next attempt unpacks again instead of skipping, then rethrows to the
	 	            // outer catch.
	 	            if (!mapFile.exists()){
	 	            	try {
	 	            		unpackZip(progressDialog, dir.getPath()+"/", "android_map_" + destinationCode + ".zip");
	 	            	} catch (Exception ue) {
	 	            		mapFile.delete();
	 	            		throw ue;
	 	            	}
	 	            }
	 	            // Reached after a successful unpack or when the map already existed; deleting
	 	            // the zip leaves only the .map file in the directory.
	 	            to.delete();
	         } catch (Exception e) {
	        	 e.printStackTrace();			     
	        	 // Every failure, including a failed unpack, is reported through noValidFile,
	        	 // which the dismiss below passes on to onDismiss for the error alert.
	        	 noValidFile=true;
	         }
	         // Reached on success and on failure but not after a cancel; this dismiss triggers
	         // onDismiss, which shows the result.
	         progressDialog.dismiss();

		}
		
		  }).start();
		}
	}

	/**
	 * Returns lines as a rounded percentage of gesamt: 25 of 200 gives 12.5, which rounds to 13.
	 * The division is in float, so a gesamt of 0 gives Integer.MAX_VALUE for a positive lines and
	 * 0 when lines is also 0.
	 */
	public int countProgress(int gesamt,int lines) {
		
		return Math.round((((float)lines/gesamt)*100));
	}

	@Override
	protected void onDestroy() {
		// A screen that is gone shows no result, so the worker's later dismiss finds nothing to do.
		if (progressDialog != null) {
			// Removing the listener first keeps dismiss from calling onDismiss, which would
			// otherwise build an alert on an activity that is being destroyed.
			progressDialog.setOnDismissListener(null);
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

// Called when the download progress dialog is dismissed
	@Override
	public void onDismiss(DialogInterface dialog) {
		// A cancelled download ends silently; otherwise the flags choose between the splash
		// screen, the error alert and the success alert, and both alerts use this activity as
		// their OK listener.
		if (!userCancel) {
			if (noInternet) {
				Intent aIntent = new Intent(getApplicationContext(), SplashActivity.class);
				aIntent.putExtra("Internet", "Internet Problem");
				aIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				getApplicationContext().startActivity(aIntent);
        	} else
        	{
				if (noValidFile) {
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
    		 		       .setPositiveButton("Ok", this);
    				alert = builder.create();
    				alert.show();
				}
        	}
		}
	}	

// Handles the OK button of the result dialog
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Runs for the OK button of both result alerts, and noValidFile tells them apart.
		if (!noValidFile) {
        	Log.d("OfflineSettingsAction","OfflineMaps save offmaps in onClick(DialogInterface arg0, int arg1)");
    		try {
            	TravelItem aTravelItem;
            	// The item with code 1 gets type 1, which is the kind of non-null type that init
            	// checks on the first item to treat the map as installed.
            	aTravelItem = mTravelContent.getTravelItemsFromCode(new String[] { "1" }).get(0);
            	aTravelItem.setType("1");
    			Log.d("OfflineSettingsActivity", "OfflineMaps save " + aTravelItem.toString());
    			if (itemCount == 0) {
    				Log.d("OfflineSettingsActivity", "OfflineMaps save itemCount == 0");
    	   			Button chooseButton1 = (Button) findViewById(R.id.offlinemap_download_1);
    	   			chooseButton1.setEnabled(false);
    	   			chooseButton1.setVisibility(View.GONE);
    			    TextView aTextView = (TextView) findViewById(R.id.offline_settings_description);
    			    aTextView.setVisibility(View.GONE);
    	
    			}
            	// The content is stored under both keys; because loadTlc switches the toggle on
            	// whenever isOffmap has items, the toggle is checked here as well.
            	TravelContentRepository.writeContent(this, "isOffmap", mTravelContent);
            	TravelContentRepository.writeContent(this, "offlinemap", mTravelContent);
	   			ToggleButton tb = (ToggleButton) findViewById(R.id.offline_togglebutton);
	   			tb.setChecked(true);
				View layoutView = findViewById(R.id.maps_exists);
				layoutView.setVisibility(View.VISIBLE);
	   			FooterHelper.showHome(this);
            	
    		} catch (Exception ex){
    			// Any exception is only logged, and steps already done before it, such as the
    			// changed type or hidden views, keep their effect.
    			Log.e(this.getClass().getName(), "Offmap failed to write isOffmap", ex);
    		}
	}else
	{
		Log.d("OfflineSettingsAction","Offmap error, dont save");
		// Clearing the flag lets the next download start without carrying the error from this one.
		noValidFile=false;
	}
	}

	private void loadTlc() {
        try {
           // If the stored read or the fallback throws, the outer catch only prints it, and
           // mTravelContent keeps whatever was assigned last.
           mTravelContent = TravelContentRepository.readContent(this, "offlinemap");
           // Without a stored entry fall back to the bundled default content
           if ((mTravelContent.getTravelItems() == null) || (mTravelContent.getTravelItems().size() == 0)) {
               Log.d("OfflineSettingsActivity", "OfflineMaps loadTlc generic");
               mTravelContent = TravelContentRepository.readContent(getResources(), R.raw.offlinemap, null);
 
				findViewById(R.id.maps_exists).setVisibility(View.GONE); 
           } 
               List<TravelItem> aList = mTravelContent.getTravelItems();
	           for (int i=0;i<aList.size();i++) {    
	        	   // Each headline is set to hl in memory, and the change reaches storage whenever
	        	   // this content is written back later.
	        	   aList.get(i).setHeadline("hl");
	           }
           
           //Wenn ein Eintrag für Offline vorhanden ist, dann Switch einschalten
           try {
        	   // A failing isOffmap read is caught on its own, so the loaded content is kept and
        	   // the toggle stays as the layout set it.
        	   TravelContent mOffmap = TravelContentRepository.readContent(this, "isOffmap");
        	   if (mOffmap != null && mOffmap.getTravelItems() != null && mOffmap.getTravelItems().size() > 0) {
		   			ToggleButton tb = (ToggleButton) findViewById(R.id.offline_togglebutton);
		   			tb.setChecked(true);
	            	   }

           } catch (Exception re) {
               re.printStackTrace();
           } 
    	} catch (Exception re) {
            re.printStackTrace();
        }
	}
	
	public void onDeleteClicked(View v) {
		deleteEntryConfirm();		
	}
	
	/**
	 * Removes the map and zip files and both stored entries, so the next loadTlc falls back to the
	 * bundled content; then it returns home and closes this screen.
	 */
	private void deleteMapData(){
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File (sdCard.getAbsolutePath() + "/"+getString(R.string.map_dir));
        File mapFile = new File (dir, "android_map_" + destinationCode + ".map");
        File zipFile = new File (dir, "android_map_" + destinationCode + ".zip");
    	mapFile.delete();
    	TravelContentRepository.deleteContent(this, "isOffmap");
    	TravelContentRepository.deleteContent(this, "offlinemap");
    	zipFile.delete();
        FooterHelper.showHome(this);
        finish();
	}
	
	/**
	 * Only the yes button deletes; no just cancels the dialog, and neither back nor outside
	 * touches close it.
	 */
	private void deleteEntryConfirm() {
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
	 * On switches the map on by storing the current content under isOffmap; off deletes that entry
	 * and leaves the screen only when the delete reports success, and otherwise an error toast
	 * keeps the user here.
	 */
	public void onToggleClicked(View v) {
	    boolean on = ((ToggleButton) v).isChecked();
	    
	    
	    if (on) {
    		try {
            	TravelContentRepository.writeContent(this, "isOffmap", mTravelContent);
            	Toast.makeText(this,R.string.offlinemaps_active, Toast.LENGTH_SHORT).show();
    			FooterHelper.showHome(this);
    			finish();
        		} catch (Exception e){
    				Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
    				e.printStackTrace();
        		}
        } else {
        	if (TravelContentRepository.deleteContent(this, "isOffmap")) {
	        	Toast.makeText(this,R.string.offlinemaps_inactive, Toast.LENGTH_SHORT).show();
	        	FooterHelper.showHome(this);
	        	finish();
	        } else {
	        	Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
	        } 
		}
    }

	/**
	 * path must end with a separator, as the caller's does, because zipname is appended to it
	 * directly; entries are streamed through a 1024-byte buffer into files under path.
	 */
	private void unpackZip(ProgressDialog progress, String path, String zipname) throws Exception
	{
	    InputStream is;
	    ZipInputStream zis;

    	String filename;
	    String outPath = path + "/";
	    
    	new File(path).mkdirs();
	    is = new FileInputStream(path + zipname);
	    zis = new ZipInputStream(new BufferedInputStream(is));          
	    ZipEntry ze;
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    byte[] buffer = new byte[1024];
       	// The counters restart at 0 so extraction progress posts again after the download has left
       	// them high.
       	mProgressStatus=0;
       	mProgressStatusBevor=0;

	    try {
	    while ((ze = zis.getNextEntry()) != null) {
	        
	        // getSize returns -1 for an unknown size, which gives a maximum of 0; a
	        // 25,400,000-byte entry gives 25. Each entry resets the dialog to progress 1.
	        final int zeSize = (int)(ze.getSize()) / 1000000;
	        mHandler.post(new Runnable() {
	            public void run() {
	           		progressDialog.setMessage(getString(R.string.p_data_extract));
	          		progressDialog.setMax(zeSize);
	           		progressDialog.setProgress(1);
	           	}
	        });
	        filename = ze.getName();
	        // Skip entries that would be written outside the target directory
	        if (!new File(outPath + filename).getCanonicalPath().startsWith(new File(path).getCanonicalPath() + File.separator)) {
	           // With path /sd/maps/, an entry named ../x.map resolves to /sd/x.map, which lacks
	           // the /sd/maps/ prefix and is skipped; the added separator also rejects a sibling
	           // directory such as /sd/maps2/.
	           zis.closeEntry();
	           continue;
	        }
	        // Need to create directories if not exists, or
	        // it will generate an Exception...
	        if (ze.isDirectory()) {
	           File fmd = new File(outPath + filename);
	           fmd.mkdirs();
	           continue;
	        }

	        // An entry inside a folder can be written only if that folder already exists, so its
	        // directory entry must come earlier in the archive.
	        FileOutputStream fout = new FileOutputStream(outPath + filename);
	        try {

	        int count;
	        int loaded = 0;

	        while ((count = zis.read(buffer)) != -1) 
	        {
	            loaded+=count;
	        	// Each chunk passes through baos and is reset right after being written, so baos
	        	// never holds more than one chunk.
	        	baos.write(buffer, 0, count);
	            fout.write(baos.toByteArray());
	        	baos.reset();
		        // loaded counts only this entry's bytes, but mProgressStatusBevor is not reset
		        // between entries, so a later entry posts progress only once it passes the highest
		        // count reached so far.
		        mProgressStatus=loaded/1000000;
        		if (mProgressStatus > mProgressStatusBevor ) {
        		mProgressStatusBevor=mProgressStatus;
	                mHandler.post(new Runnable() {
	                    public void run() {
	                    		progressDialog.setProgress(mProgressStatus);
	                    }
	                });
        		 }
	        }
	        } finally {
	            fout.close();
	        }

	        fout.close();               
	        zis.closeEntry();
	    }

	    } finally {
	        // Closing zis also closes the buffered and file streams beneath it, so an entry that
	        // fails does not leave the zip open.
	        zis.close();
	    }
	    baos.close();
	} 

	  /**
	   * Holds the result alert most recently built by onDismiss.
	   */
	  AlertDialog alert;
	  String[] countries_codes;
	  String mMessage,mMailTo,mMailFrom, mImageName;
}
