/*
 * Lets the user download, switch on and remove the offline map package of the current destination.
 * init adds the destination code to serverUrl and loads the travel content; its first item labels
 * the download button and, once its type is set, marks the maps as present. A click builds
 * fileUrl, and getContent starts a worker thread that streams the zip to a .tmp file, renames it,
 * unpacks it, copies the bundled mapstyle assets beside it, deletes the zip and then dismisses the
 * progress dialog. onDismiss picks a result alert from the flags userCancel and noValidFile, which
 * the UI thread and the worker share. The alert's OK button runs onClick(DialogInterface), which
 * stores the content under "offlinemap" and "isOffmap"; the toggle writes or deletes "isOffmap"
 * alone, and the delete path removes the map files, the cached tiles and both stores.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class is used to download maps for this destination
 * 
 */
public class OfflineVectorScoutSettingsActivity extends Activity  implements DialogInterface.OnClickListener, View.OnClickListener, DialogInterface.OnDismissListener  {

    private static final int SELECT_DESCRIPTION = 1;
    private static final int SELECT_IMAGE = 2;
    private ListView listView;
    private String agbLink;
    AlertDialog alert;
    String[] countries_codes;
	/** Enables fast scrolling. */
    private boolean mFastScrollEnabled;
            /** Enables location option. */
            private boolean mLocationEnabled;
            private boolean mSearchEnabled;
    private MenuScreen2Adapter mListAdapter;
    /** Maps items to intents. */
    private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
	/**
	 * Loaded by loadTlc. Its first travel item stands for the map package: a non-null type on it
	 * makes init hide the download button, and a confirmed download sets that type to "1".
	 */
	TravelContent mTravelContent = null;
    private String destinationCode;
    private String mCatName;
    private String textForDialog;
    final List<String> StringListe = new LinkedList<String>();
    /**
     * Built with the activity, so the Runnables the worker thread posts here run on the UI thread,
     * where the progress dialog may be changed.
     */
    private Handler mHandler = new Handler();
    /**
     * Progress is counted in whole megabytes (bytes / 1000000), and this holds the last value
     * posted, so the dialog is updated only when the count grows: 2,500,000 bytes gives 2, which
     * is posted only if the previous value was 1 or less.
     */
    int mProgressStatusBevor = 0;
	int mProgressStatus = 0;
	private String session_id;
    private ProgressDialog dialog;
    protected String mTitle;
    int mFullFileSize = 0;
    boolean sendingOK = true;
    /**
     * Reset to 0 on each download click; while it is 0, the confirm handler hides the download
     * button and its description.
     */
    int itemCount = 0;
    /**
     * Set by the worker for a response of under 1000 bytes or for any exception; onDismiss then
     * shows the error alert, and onClick(DialogInterface) clears it again instead of saving.
     */
    boolean noValidFile = false;
    boolean noInternet = false;
    /**
     * Set on the UI thread by the dialog's cancel button and polled by the worker after every
     * buffer; while it is true, onDismiss shows no result.
     */
    boolean userCancel = false;
    private TravelItem mIntroItem;
    /**
     * init appends the destination code and a slash, and onClick appends the file name, so code
     * "abc" ends in "abc/android_map_libosm_abc.zip".
     */
    private String serverUrl = "http://offmaps.mapvendor.example/";
    private String fileUrl = null;
        
    ProgressDialog progressDialog;
    String mMessage;
    String mImageName;
    String mMailTo;
    String mMailFrom;

    @Override
    public void onCreate(Bundle icicle) {
       	super.onCreate(icicle);
        
    	// Both window features are requested before init calls setContentView, which is why init
    	// runs last here.
    	if(this.getString(R.string.hide_title).equals("yes"))
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
 
        this.getIntent().getExtras();
         mTitle = this.getString(R.string.offlinemaps_headline); 
         requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
         this.setTitle(mTitle);
         
         // getActionBar returns null when the window has no action bar, for example with the title
         // hidden above.
         if(this.getActionBar() != null) {
        	getActionBar().setHomeButtonEnabled(true);  
        	getActionBar().setDisplayHomeAsUpEnabled(true);             	
         }
         
         this.init();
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
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Returns true for every item, so every menu selection is consumed, but only the home
        // button navigates.
        int id = item.getItemId();
        if(id == android.R.id.home) {
            FooterHelper.showHome(this);
        }

        
        return true;
    }
    
	@Override
	public void onStart() {
		super.onStart();
	}
     
	protected void init() {
		// If reading the code fails, the exception is only printed, and serverUrl and
		// destinationCode stay without the code.
		try {
			destinationCode = TravelContentRepository.getCode(this);
			serverUrl = serverUrl + destinationCode + "/";
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
        this.setContentView(R.layout.main_offline_settings);
		
		// Runs after setContentView because loadTlc looks up views in this layout.
		loadTlc();		
		boolean mapsExists = false;
		// Assumes the travel content holds at least one item; index 0 labels the button and
		// decides whether maps are shown as present.
		Log.d("OfflineSettingsActivity", "OfflineMaps mTravelContent.getTravelItems().get(0) " + mTravelContent.getTravelItems().get(0).toString());
        Button chooseButton1 = (Button) findViewById(R.id.offlinemap_download_1);
    	chooseButton1.setText(mTravelContent.getTravelItems().get(0).getDescription());
        chooseButton1.setOnClickListener(this);
        if(mTravelContent.getTravelItems().get(0).getType() != null) {
        	chooseButton1.setEnabled(false);
        	chooseButton1.setVisibility(View.GONE);
            TextView textView = (TextView) findViewById(R.id.offline_settings_description);
            textView.setVisibility(View.GONE);
            mapsExists = true;
        }
 
        if (mapsExists == false) {
	        View layoutView = findViewById(R.id.maps_exists);
	        layoutView.setVisibility(View.GONE);
        }
        
	}
   
	// Listeners
	public void initFooter() {
		// A ViewStub inflates only once and then leaves the view tree, so this method must run at
		// most once per layout.
		ViewStub stub = (ViewStub) findViewById(R.id.footer_stub);

		stub.setLayoutResource(R.layout.footer_text);
		
		View view = stub.inflate();
		
		TextView mTextView = (TextView) view.findViewById(R.id.footer_text);
		
		mTextView.setText(mTitle);
		
		FooterHelper.adaptHome(this, view);
	}
	
	@Override
	public void onClick(View v) {
	    if (v.getId() == R.id.offlinemap_download_1) {
	        // Builds the zip address from the base URL set in init; itemCount is reset so that a
	        // confirmed download hides the button.
	        fileUrl = serverUrl + "android_map_libosm_" + TravelContentRepository.getCode(this) + ".zip";
	        itemCount = 0;
	        getContent();
	    }
    }
	
	
    /**
     * Returns false when there is no connectivity service or active network, or when the lookup
     * throws; a network that is still connecting counts as online.
     */
    public boolean isOnline() {
    	boolean online = false;
    	try {
    		ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    		if( cm!=null && cm.getActiveNetworkInfo() != null) {
    			online = cm.getActiveNetworkInfo().isConnectedOrConnecting();
    		}
    	}
    	catch (Exception e) {
    		Log.d("OfflineSettingsAction", "no connection available: " + e.getMessage());
    	}
    	

        return online;
    }
    
    public void getContent() {

        // When offline, only a toast appears: no dialog is shown, so onDismiss never runs for this
        // attempt.
        if (!isOnline()) {
            Toast.makeText(this, "Internet Problem", Toast.LENGTH_LONG).show();
        } else {



	        progressDialog = new ProgressDialog(this);
	    	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        progressDialog.setMessage(getString(R.string.p_data_load));
	        // Back cannot cancel the dialog; the button below is the only way, and clicking it
	        // also dismisses the dialog, so onDismiss runs at once with userCancel already true
	        // and shows nothing.
	        progressDialog.setCancelable(false);
	        // Results are reported from onDismiss, which fires when the worker dismisses the
	        // dialog at the end or when the cancel button closes it.
	        progressDialog.setOnDismissListener(this);
	        userCancel = false;
	        progressDialog.setButton(getString(R.string.offlinemaps_download_cancel), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	userCancel = true;
			    }
	    	});
	        progressDialog.show();
	
	        
	        Log.d("OfflineSettingsActivity", "Offmaps serverUrl "  +fileUrl);
	        new Thread(new Runnable() {
	    		@Override
	        	public void run() {
	
	    			try	{
	    			    URL url = new URL(fileUrl);
	    			    File sdCard = Environment.getExternalStorageDirectory();
	    			    File dir;
	    			    dir = new File (sdCard.getAbsolutePath() + "/" + getString(R.string.map_dir) + "/map/");
	    			    File finalFile = new File(dir,"android_map_libosm_" + destinationCode + ".zip");
	    			    File mapFile = new File(dir,"android_map_libosm_" + destinationCode + ".map");
	    			    // If the zip or the extracted map is already there, the download is
	    			    // skipped; a leftover zip is still unpacked below when the map is missing.
	    			    if (finalFile.exists() || mapFile.exists()) {
	    				} else {
	    					Log.d("OffmapsSetting","Path " + dir.getPath());
	    					// mkdirs also returns false when the directory already exists, so this
	    					// result is only logged.
	    					boolean dirCreated = dir.mkdirs();
	    					if(dirCreated == false){
	    						Log.d("OffmapsSetting","Offmaps DirCreated: " + dirCreated);
	    					}
	    	    		    HttpURLConnection c = (HttpURLConnection) url.openConnection();
	    	    		    c.setRequestMethod("GET");
	    	    		    c.setDoOutput(false);
	    	    		    c.connect();
	    	    		    
	    	    		    File readFile = new File(dir,"/android_map_libosm_" + destinationCode + ".tmp");
	    	    		    boolean fileReadExists = readFile.exists();
	    	    		    
	    	    		    // Bytes go to a .tmp name and are renamed to .zip only after the loop,
	    	    		    // so a partial download never matches the .zip check above.
	    	    		    FileOutputStream tmpOut = new FileOutputStream(new File(dir,"/android_map_libosm_" + destinationCode + ".tmp"));
	    	    		    InputStream in = null;
	    	    		    try {
	    	    		    in = c.getInputStream();
	    	    		    
	    	       

	    	    		    
	    	    		    // getContentLength is -1 when unknown, and integer division then gives
	    	    		    // a max of 0; a 45,000,000-byte file gives a max of 45.
	    	    		    int fullsize = c.getContentLength();
	    	    		    mFullFileSize = fullsize;
	    	    		    progressDialog.setMax(fullsize / 1000000);
	    	    		    
	    	    		    // very small responses are treated as invalid
	    	    		    if (fullsize >= 0 && fullsize < 1000) {
	    	    		    	noValidFile = true;
	    	    		    }
	    	    		    
	    	    		    Log.d("OfflineSettingsActivity","Offmaps fullsize " + fullsize);
	    	    		    
	    	    		    int loaded = 0;
	    	    		    byte[] buffer = new byte[1024];
	    	    		    int len1 = 0;
	    	    		    // Reads 1024-byte chunks until read returns 0 or -1, checking for a
	    	    		    // cancel after each one.
	    	    		    while ((len1 = in.read(buffer)) > 0) {
	    	    		        tmpOut.write(buffer, 0, len1);
	    	    		        loaded += len1;
	    	    		        
	    	    		        // On cancel, the streams are closed, the progress counters are
	    	    		        // reset and the .tmp file is deleted. The return skips dismiss,
	    	    		        // since the button has already closed the dialog, and the finally
	    	    		        // block below still runs.
	    	    		        if (userCancel == true) {
	    	    		        	tmpOut.close();
	    	    	    		    in.close();
	    	    	    		    c.disconnect();
	    	    	    		    mProgressStatus = 0;	    	    	
	    	    	    		    mProgressStatusBevor = 0;
	    	    	    		    
	    	    	    		    File f = new File(dir,"android_map_libosm_" + destinationCode + ".tmp");
	    	    	    		    f.delete();
	    	    	    		    return;
	    	    		        }
	    	    		        else {
	    			    			mProgressStatus = loaded / 1000000;
	    			       			if (mProgressStatus > mProgressStatusBevor) {
	    			    				mProgressStatusBevor = mProgressStatus;
	    			    				mHandler.post(new Runnable() {
	    			    	    			public void run() {
	    			    	    				// Reads the field when the Runnable runs, so the
	    			    	    				// dialog shows the latest count rather than the one
	    			    	    				// that triggered the post.
	    			    	    				progressDialog.setProgress(mProgressStatus);
	    			    	    			} 
	    			    	    		});     
	    	        		      }
	    	    		        }
	
	    	    		    }
	    	    		    tmpOut.close();
	    	    		    
	    	    		    Log.d("OfflineSettingsActivity","Offmaps loaded " + loaded);
	    	    		    } finally {
	    	    		    	// Runs on any exception as well; that exception then reaches the
	    	    		    	// outer catch, which sets noValidFile.
	    	    		    	tmpOut.close();
	    	    		    	if (in != null) in.close();
	    	    		    	c.disconnect();
	    	    		    }
	
	    	    		    
	    	    		    File from = new File(dir,"android_map_libosm_" + destinationCode + ".tmp");
	
	    	    		    from.renameTo(finalFile);
	    	    		    mHandler.post(new Runnable() {
	    			    			public void run() {
	    			    				progressDialog.setMessage(getString(R.string.p_data_extract));
	    			    			} 
	    			    		});     
	    	    		       		    	
	    	    		}
	    	    		
	
	    			    // Extraction writes the .map beside the zip, and copyMapFiles places the
	    			    // mapstyle assets in the same directory.
	    			    if (!mapFile.exists()) {
	    				    unpackZip(progressDialog, (dir.getPath() + "/"), "android_map_libosm_" + destinationCode + ".zip");
	    				    copyMapFiles(dir.getPath()+"/");
	    			    }
	    			    // The zip is removed in every non-failing case, so a later run finds only
	    			    // the .map and skips both download and extraction.
	    			    finalFile.delete();
	    			} catch(Exception e) {
	    				e.printStackTrace();
	    				// download or extraction failed
	    				noValidFile = true;
	    			}

	    			// Called on the worker thread; Dialog.dismiss may be called from any thread
	    			// and triggers onDismiss on the UI thread.
	    			progressDialog.dismiss();
	    		}
	    	}).start();
        }
    }
    
    /**
     * Copies every asset under "mapstyle" into path with the same file name, replacing any file
     * already there. Any error is only logged, so a failed copy does not set noValidFile.
     */
    private void copyMapFiles(String path) {
    	Log.d("mf_OfflineSettings","Path: "+path);

    	AssetManager assetManager = getAssets();
    	 
    	  InputStream in = null;
    	  OutputStream out = null;
    	  try
    	  {
    	 
    	    String[] files = assetManager.list("mapstyle");
    	 
    	    for(String filename : files)
    	    {
    	      Log.d("asd", "File name => "+filename);
    	      in = assetManager.open("mapstyle/"+filename);
    	      out = new FileOutputStream(path + filename);
    	      copyFile(in, out);
    	      in.close();
    	      in = null;
    	      out.flush();
    	      out.close();
    	      out = null;
    	      Log.d("mf_OfflineVector", "file copied");
    	    }
    	 
    	    Log.d("asd", "nr of files: "+files.length);
    	  } catch(Exception e)
    	  {
    	    Log.e("tag", e.getMessage());
    	  }
    }
    
	 private void copyFile(InputStream in, OutputStream out) throws IOException {
		 	byte[] buffer = new byte[1024];
		 	int read;
		 	while((read = in.read(buffer)) != -1)
		 	{
		 	  out.write(buffer, 0, read);
		 	}
	 }
	 	    
    /**
     * Rounds lines as a percentage of gesamt: 3 of 8 gives 37.5, rounded to 38. A gesamt of 0
     * gives 0 when lines is 0 (NaN) and Integer.MAX_VALUE when lines is positive (Infinity).
     */
    public int countProgress(int gesamt, int lines) {
    	return (Math.round (( (float)lines/(float)gesamt)*100));
    }
	 	    
	
	@Override
	protected void onDestroy() {
		// A screen that is gone shows no result, so the worker's later dismiss finds nothing to do.
		if (progressDialog != null) {
			// Clearing the listener first means this dismiss also skips onDismiss, so no alert is
			// built for an activity being destroyed.
			progressDialog.setOnDismissListener(null);
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

    public void onDismiss(DialogInterface dialog) {
		//here is the message after end
	        if (userCancel == false) { 
	            if(noInternet){
	
	                //Dealing with login problem
	                Intent intent = new Intent(getApplicationContext(),SplashActivity.class);
		            // Takes the simple class name with its leading dot, such as ".SplashActivity",
		            // and puts it under this app's package name; if starting that fails, the plain
		            // class reference is used instead.
		            String classNameforIntent = intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf("."));
		    		intent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
	                intent.putExtra("Internet", "Internet Problem");
	
	
	        		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	
	                try{
	                    getApplicationContext().startActivity(intent);
	                }
	                catch(Exception e){
	
	                    intent = new Intent(getApplicationContext(),SplashActivity.class);
	                    intent.putExtra("Internet", "Internet Problem");
	
	            		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	                    
	                    getApplicationContext().startActivity(intent);
	                }
	            } 
	            else if(noValidFile) {    	    		    	
	    	    	// Its OK button goes to onClick(DialogInterface), whose noValidFile branch
	    	    	// only clears the flag.
	    	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	    	builder.setMessage("Technischer Fehler F6")
	    	    	       .setCancelable(false)
	    	    	       .setPositiveButton("Ok",  this);
	    	    	alert = builder.create();
	    	 		alert.show();
	
	            }
	            else {
	    	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	    	builder.setMessage(R.string.offlinemaps_loaded)
	    	    	       .setCancelable(false)
	    	    	       .setPositiveButton("Ok",  this);
	    	    	alert = builder.create();
	    	 		alert.show();
	            }
	        }
	}

	/**
	 * The OK of both result alerts ends here; only after a success does it mark the package as
	 * downloaded and save the content.
	 */
	public void onClick(DialogInterface arg0, int arg1)  {
		if (!noValidFile) {	
			Log.d("OfflineSettingsAction", "OfflineMaps save offmaps in onClick(DialogInterface arg0, int arg1)");
			try	{
	
				// Takes the item with code "1"; its type "1" is what init checks on the next
				// visit. If no such item exists, the exception is caught and only logged.
				TravelItem ti = mTravelContent.getTravelItemsFromCode(new String[] {"1"}).get(0);		
				ti.setType("1");
				Log.d("OfflineSettingsActivity", "OfflineMaps save " + ti.toString());
				// hide the download button
				if (itemCount == 0) {
					Log.d("OfflineSettingsActivity", "OfflineMaps save itemCount == 0");
			        Button chooseButton1 = (Button) findViewById(R.id.offlinemap_download_1);
					chooseButton1.setEnabled(false);
					chooseButton1.setVisibility(View.GONE);
			        TextView textView1 = (TextView) findViewById(R.id.offline_settings_description);
			        textView1.setVisibility(View.GONE);
				}
				// Writing "isOffmap" switches offline mode on, the same store loadTlc checks to
				// set the toggle.
				TravelContentRepository.writeContent(this, "isOffmap", mTravelContent);
				TravelContentRepository.writeContent(this, "offlinemap", mTravelContent);
				((ToggleButton) findViewById(R.id.offline_togglebutton)).setChecked(true);
				View mapsLayout = findViewById(R.id.maps_exists);
				mapsLayout.setVisibility(View.VISIBLE);
				FooterHelper.showHome(this);
		    	
	        }
		    catch (Exception ex) {
		    	Log.e(getClass().getName(), "Offmap failed to write isOffmap", ex);
		    }
			
		} else {
			Log.d("OfflineSettingsAction", "Offmap error, dont save");
			noValidFile = false;
		}
    	
    }

	private void loadTlc(){
	 
		
		try {
			
	    	// The saved "offlinemap" content comes first; empty or missing items fall back to the
	    	// bundled raw resource, and maps_exists is hidden.
	    	mTravelContent = TravelContentRepository.readContent(this, "offlinemap");
	    			
			if (mTravelContent.getTravelItems() == null || mTravelContent.getTravelItems().size() == 0)  {
				Log.d("OfflineSettingsActivity", "OfflineMaps loadTlc generic");
				mTravelContent = TravelContentRepository.readContent(getResources(), R.raw.offlinemap,null);
			        View mapsLayout = findViewById(R.id.maps_exists);
			        mapsLayout.setVisibility(View.GONE);
			}
		    List<TravelItem> list = mTravelContent.getTravelItems();
	    	for (int i=0; i<list.size(); i++) {
	    		// Every item's headline is set to "hl" after loading, whichever source it came
	    		// from.
	    		list.get(i).setHeadline("hl");
	    	}
			
			try {
				TravelContent mOffmap = TravelContentRepository.readContent(this, "isOffmap");
				// The toggle shows on only when "isOffmap" holds at least one item; a failed read
				// leaves it off.
				if (mOffmap != null && mOffmap.getTravelItems() != null && mOffmap.getTravelItems().size() > 0) {
					((ToggleButton) findViewById(R.id.offline_togglebutton)).setChecked(true);
	
				}
			}
			catch (Exception ex) {
				// isOffmap not found => not yet activated
				ex.printStackTrace();
			}

		} 
		catch(Exception ex) {
			ex.printStackTrace();
			// A failure after the content was loaded keeps that content; the raw resource is
			// loaded only when nothing was read at all.
			if (mTravelContent == null) {
				try {
					mTravelContent = TravelContentRepository.readContent(getResources(), R.raw.offlinemap,null);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void onDeleteClicked(View view) {
		deleteEntryConfirm();
	}

	/**
	 * Deletes the map directory and this destination's cached tiles under osmdroid/tiles, then
	 * both content stores. File deletion results are only logged; the store results decide between
	 * closing the screen and showing error DEL02 or DEL03.
	 */
	private void deleteMapData() {
		//delete map data and cached tiles
        File sdCard = Environment.getExternalStorageDirectory();
	    File dir;
	    dir = new File (sdCard.getAbsolutePath() + "/" + getString(R.string.map_dir) + "/map/");
	    String[] delFiles = dir.list();
	    
	    if (del(dir)) {
	    	Log.d("mf_offlinesettings", "map data deleted");
	    }
	    final File file = new File(sdCard.getAbsoluteFile() + "/osmdroid/tiles/LibOSM_" + destinationCode);
	    if (file.exists()) {
		    if (del(file)) {
		    	Log.d("mf_offlinesettings", "files deleted");
		    }
	    }
	    else {
	    	Log.d("mf_offlinesettings", "file not found");
	    }

	    
	    
	    boolean delIsOffmap = TravelContentRepository.deleteContent(this, "isOffmap");
	    boolean delOfflinemap = TravelContentRepository.deleteContent(this, "offlinemap");
	    ((ToggleButton) findViewById(R.id.offline_togglebutton)).setChecked(false);
	    // Only when both stores are gone does the screen close; DEL02 means "isOffmap" failed, and
	    // DEL03 means only "offlinemap" failed.
	    if (delIsOffmap && delOfflinemap) {
	    	this.finish();
	    	FooterHelper.showHome(this);
	    }
	    else if (delIsOffmap == false) {
	    	Toast.makeText(this, this.getString(R.string.error_occurred) + " DEL02", Toast.LENGTH_LONG).show();
	    }
	    else {
	    	Toast.makeText(this, this.getString(R.string.error_occurred) + " DEL03", Toast.LENGTH_LONG).show();
	    }
	}

	private void deleteEntryConfirm() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(R.string.offlinemaps_delete_map_confirm)
    	       .setCancelable(false)
    	       .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   // delete entry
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
	 * Deletes depth first: children are removed, then each entry is renamed to its path followed
	 * by the millisecond count and deleted under that name. The children's results are ignored;
	 * the return value reports only the top entry, which fails when a rename fails or when a
	 * directory still holds children.
	 */
	public  boolean del(File dir) {
		boolean erg = true;
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            File f1 = new File(dir.getPath(), children[i]);
	            del(f1);
	        }
	        File to = new File(dir.getAbsolutePath() + System.currentTimeMillis());
	        dir.renameTo(to);
	        boolean b = to.delete();
	        if (b == false) {
	        	erg = false;
	        }
	    }
	    else {
	    	File to = new File(dir.getAbsolutePath() + System.currentTimeMillis());
	        dir.renameTo(to);
	    	boolean b = to.delete();
	        if (b == false) {
	        	erg = false;
	        }
	    }
	    return erg;
	}
 
	/**
	 * Switching on writes "isOffmap" and closes the screen, while a write error leaves the screen
	 * open. Switching off deletes only "isOffmap", so the downloaded files stay.
	 */
	public void onToggleClicked(View view) {
	    // Is the toggle on?
	    boolean on = ((ToggleButton) view).isChecked();

	    if (on) {
	    	try {
		    	TravelContentRepository.writeContent(this, "isOffmap", mTravelContent);
		    	Toast.makeText(this, R.string.offlinemaps_active, Toast.LENGTH_SHORT).show();
		    	FooterHelper.showHome(this);
		    	this.finish();

	    	}
	    	catch (Exception e) {
	    		Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
	    		e.printStackTrace();
	    	}
	    }
	    else {
	        // deactivate offline mode
	    	if (TravelContentRepository.deleteContent(this, "isOffmap")) {
		    	Toast.makeText(this, R.string.offlinemaps_inactive, Toast.LENGTH_SHORT).show();
		    	FooterHelper.showHome(this);
	    		this.finish();
	    	}
	    	else {
	    		Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
	    	}
	    }	    
		
	}

	/**
	 * Updates the field progressDialog rather than the parameter. Each entry resets the dialog to
	 * that entry's size in megabytes (0 when the size is unknown) and to a progress of 1.
	 */
	private void unpackZip(ProgressDialog pProgressDialog, String path, String zipname) throws Exception
    {	
		 	String zipFile = path+zipname;
		 	String outPath = path + "/";
		    InputStream is;
		    ZipInputStream zis;

		    File dir = new File(path);
		    dir.mkdirs();
		    
	        String filename;
	        is = new FileInputStream(zipFile);
	        zis = new ZipInputStream(new BufferedInputStream(is));
	        FileOutputStream fout = null;
	        try {
	        ZipEntry ze;
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        byte[] buffer = new byte[1024];
	        int count;
	        mProgressStatus = 0;
	        mProgressStatusBevor = 0;
	        while ((ze = zis.getNextEntry()) != null) 
		    {
	        	final int zeSize = (int)(ze.getSize() / 1000000);
	    		mHandler.post(new Runnable() {
	    			public void run() {
	    				progressDialog.setMessage(getString(R.string.p_data_extract));
	    				progressDialog.setMax(zeSize);
	    				progressDialog.setProgress(1);
	    			} 
	    		});        	
	            filename = ze.getName();
	            int loaded = 0;
	            // Every entry name is checked before anything is written, so an entry outside the
	            // directory aborts the whole unpack with an IOException.
	            File entryTarget = resolveZipEntry(dir, outPath, filename);
	            if (ze.isDirectory()) {
	               File fmd = entryTarget;
	               fmd.mkdirs();
	               continue;
	            }
	            
	            fout = new FileOutputStream(entryTarget);

	            
	            while ((count = zis.read(buffer)) != -1) 
	            {
	            	loaded += count;
	                // Each chunk passes through baos and is written out right away, so baos never
	                // holds more than one 1024-byte chunk.
	                baos.write(buffer, 0, count);
	                //Hier zip in sd-karte schreiben
	                byte[] bytes = baos.toByteArray();
	                fout.write(bytes);
	                baos.reset();
	                mProgressStatus = loaded / 1000000;
	                if (mProgressStatus > mProgressStatusBevor) {
	                	mProgressStatusBevor = mProgressStatus;
	                	mHandler.post(new Runnable() {
	        				public void run() {
	        					progressDialog.setProgress(mProgressStatus);
	        				} 
	        			});        	
	                }
	            }
	            fout.close();        
	            fout = null;
	            zis.closeEntry();
		    }//while
	        baos.close();		
	        } finally {
	        	// Closes a half-written entry file if an entry fails; the exception still reaches
	        	// the worker's catch.
	        	if (fout != null) fout.close();
	        	zis.close();
	        }
		    }

	/**
	 * Compares canonical paths, so ".." parts and links are resolved first. The target must equal
	 * the base or start with base plus a separator, which rejects a sibling such as ".../map2/x"
	 * next to ".../map", and "../a.txt" resolves outside and throws.
	 */
	private File resolveZipEntry(File baseDir, String outPath, String entryName) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		File target = new File(outPath + entryName);
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Zip entry outside of target directory: " + entryName);
		}
		return target;
	}
}
