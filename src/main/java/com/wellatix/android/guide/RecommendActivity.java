/*
 * Screen for composing a recommendation email with a sender and recipient address, a message and
 * an optional picture, which it then posts to a web service. The sender address and the message
 * are kept in this activity's private preferences and reloaded in onCreate. The picture comes from
 * the camera or the gallery; onActivityResult downscales it, writes it plus a "tn_" thumbnail to
 * app-private storage under a millisecond-timestamp name, and records that name in mImageName.
 * Send validates the fields, checks connectivity, shows a modal progress dialog and runs postData
 * (no picture) or postMultipartFile2 (picture) on a worker thread. The worker sets sendingOK and
 * then dismisses the dialog, and onDismiss reports the outcome.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The activity is its own listener in three roles: dismiss listener of the sending progress
 * dialog, click listener for every button in the layout, and positive-button listener of the
 * result dialog.
 */
public class RecommendActivity extends Activity 
	implements DialogInterface.OnDismissListener, 
	View.OnClickListener,DialogInterface.OnClickListener
{
	private TravelItem mIntroItem;
	private final Map<TravelItem, Intent> 	mContextMap =
			new HashMap<TravelItem, Intent>();

	private String agbLink;
	private DisplayContext mDisplayContext;
	private boolean mLocationEnabled;
	private boolean mFastScrollEnabled;
	private boolean mSearchEnabled;
	private String mCatName;
	protected String mTitle;
	private ListView        aListView;
	private MenuScreen2Adapter  mListAdapter;
	
	private String textForDialog;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int SELECT_IMAGE = 2;
	private static final int SELECT_DESCRIPTION = 1;
	private static final int SHOOT_PICTURE = 8;
	/**
	 * mMailTo lives only in memory, while mMailFrom and mMessage are also written to preferences;
	 * mImageName is the base name, without ".jpg", of the stored picture, and null means no
	 * picture, which selects postData over the multipart upload.
	 */
	String mMailTo;
	String mMailFrom;
	String mMessage;
	String mImageName;
		
	
	String[] countries_codes;
	
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// Both window features must be requested before init calls setContentView.
		if (this.getString(R.string.hide_title).equals("yes"))
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mTitle = getString(R.string.recommend);
		// Lets init switch the title-bar spinner on and off.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);	
		setTitle(mTitle);
		
		// Loaded before init, which fills the text views from these fields.
		mMailFrom = getSavedMailFrom();
		mMessage = getSavedMessage();
		
		// There may be no action bar, for example when the title was hidden above, so every call
		// is guarded.
		if(this.getActionBar()!= null)
	   	 {
	   	 this.getActionBar().setHomeButtonEnabled(true);
	   	 this.getActionBar().setDisplayHomeAsUpEnabled(true);
	   	 }
				
		// Name written by onSaveInstanceState; init reloads the picture from it.
		if (icicle != null)
			mImageName = icicle.getString("imageName");

		init();
	}
	@Override

	public boolean onOptionsItemSelected(MenuItem item)
	{   
        // MenuActionsHelper gets the first chance, and only items it leaves unhandled reach the
        // home check.
        if(!MenuActionsHelper.onSelect(this, item))
        {
            int id = item.getItemId();
    		if (id == android.R.id.home){
    			// app icon in action bar clicked; go home
    			Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
    			// Keeps the simple class name with its leading dot, e.g. "a.b.Start" gives
    			// ".Start", and binds it to this app's package, so the same-named activity of the
    			// running package is started.
    			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
    			aIntent.setClassName(this.getPackageName(),  this.getPackageName() + classNameforIntent);
    			// CLEAR_TOP removes the activities above an existing start screen instead of
    			// stacking a new one.
    			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			try {
    				startActivity(aIntent);
    			} catch (Exception e) {
    				// First fallback starts the class exactly as MenuHelper returns it.
    				try{
    					aIntent = new Intent(this, MenuHelper.getStartActivity(this));
    					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					startActivity(aIntent);
    				} catch (Exception e2) {
    		
    					// Last attempt rebuilds the package-relative name; it has no catch, so a
    					// third failure propagates.
    					classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
    					Log.e("Package", "classNameFor Intent: "+classNameforIntent);
    					aIntent.setClassName(this.getPackageName(),  this.getPackageName() + classNameforIntent);
    					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					startActivity(aIntent);
    				}
    			}
    		}
        }
        // True is returned for every item, whether or not anything handled it.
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
	//***********************************************************
	/*
	 * init & setup user interface
	 */
	//***********************************************************
	void init() {

		setContentView(R.layout.main_recommend);
		

	    Button chooseButton = (Button) findViewById(R.id.picture_choose);
	    chooseButton.setOnClickListener(this);
	    
	    final ImageView aImageView = (ImageView)findViewById(R.id.contentdetailimagemyguide);

	    // mImageName is restored from saved state; on a fresh create it is null, so this block is
	    // skipped and no picture is shown.
	    if (mImageName != null)
	    {
	    	
	    	try {
			    	// Files with this name are written by onActivityResult through openFileOutput
			    	// in the app's private directory.
			    	InputStream aInputStream = this.openFileInput(mImageName + ".jpg");
			        BufferedInputStream buf = new BufferedInputStream(aInputStream);
			        Bitmap bMap = BitmapFactory.decodeStream(buf);
			        buf.close();
			        aImageView.setImageBitmap(bMap);
			        aImageView.setVisibility(View.VISIBLE);
		       	
	    		}catch(Exception e) {
		       		// the file does not exist for whatever reason
		       		Log.d("Error",e.toString());
		       		Log.d("File I/O","File " + mImageName );
		       	}
	    }
	    
	    
	    aImageView.setTag("min");
	    aImageView.setOnClickListener(new View.OnClickListener() {
	    	
	    	
	    	public void onClick(View arg0) {
	    		// Reads mImageName at click time, so a picture chosen after init is the one shown;
	    		// the value may be null.
	    		showImpressionView(mImageName);
	    	}
	    });

	    Button mailFromButton = (Button) findViewById(R.id.mailfrom_edit);
	    mailFromButton.setOnClickListener(this);
	    
	    TextView aTextView = (TextView)findViewById(R.id.mailfrom_text);
	    // Without a saved address the line stays hidden until getMailFrom sets and shows it.
	    if (mMailFrom != null)
	    	aTextView.setText(mMailFrom);
	    else aTextView.setVisibility(View.GONE);
	    
	
	    Button mailToButton = (Button) findViewById(R.id.mailto_edit);
	    	mailToButton.setOnClickListener(this);
	    	
	        aTextView = (TextView)findViewById(R.id.mailto_text);
	    
	    // mMailTo is never persisted, so after a fresh create this line starts hidden.
	    if (mMailTo != null)
	    	aTextView.setText(mMailTo);
	    else aTextView.setVisibility(View.GONE);
	    
	    
	    Button   messageButton = (Button) findViewById(R.id.message_edit);
	    messageButton.setOnClickListener(this);
	    	
	        aTextView = (TextView)findViewById(R.id.message_text);
		    
	    // An empty or one-character message is replaced by the default text, and mMessage takes it
	    // too, so the null check in startSendingEntry passes.
	    if (mMessage != null && mMessage.length() > 1)
	    	aTextView.setText(mMessage);
	    else {
	    	mMessage = this.getString(R.string.message_recommend_default);
	    	aTextView.setText(mMessage);
	    }
	    
	   
	    
	    Button   sendButton = (Button) findViewById(R.id.send);
	    sendButton.setOnClickListener(this);
	      
	    // The spinner turns on here and the thread below does nothing but post its hiding back to
	    // the UI thread, so it goes off almost at once.
	    this.setProgressBarIndeterminateVisibility(true); 
	    Thread thread = new Thread(null, new Runnable()
	    {
	      public void run() {
	    	  RecommendActivity.this.runOnUiThread(new Runnable() {
	            public void run() {
	            	RecommendActivity.this.setProgressBarIndeterminateVisibility(false);	            
	            }
		    });	

	      }
	    }, "Loading and calculate");
	    thread.start();
		
	}

	protected void initFooter()
	{
		
		// The stub is replaced by the inflated layout on its first inflate, so this method may run
		// at most once per layout.
		final ViewStub stub = (ViewStub) findViewById(R.id.footer_stub);
        stub.setLayoutResource(R.layout.footer_text);
        
        final View inflated = stub.inflate();
        final TextView aText = (TextView)inflated.findViewById(R.id.footer_text);
		aText.setText(mTitle); // set footer title
		
		FooterHelper.adaptHome(this, inflated); // adapt home navigation
	}
	//***********************************************************
	void showImpressionView(String ImageName) {
		
		// Passes resource id 0 together with the image name, which may be null.
		final Intent aIntent = new Intent(this, ImpressionViewActivity.class);
		aIntent.putExtra("imp.resourceid", 0);
		aIntent.putExtra("ImageName",ImageName);
		try
		{
			startActivity(aIntent);
	    }
		catch (Exception e)
		{		
			// Same package-relative retry as the home navigation; a second failure is not caught.
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			 aIntent.setClassName(this.getPackageName(),  this.getPackageName() + classNameforIntent);
		
			startActivity(aIntent);
		}
		
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.picture_choose)
			show_choosePictureDialog();

		else if (v.getId() == R.id.message_edit) { 
			
			// GetTextActivity receives the current message and a headline; its result comes back
			// as the "text" extra under SELECT_DESCRIPTION.
			final Intent aDescrIntent = new Intent(this,GetTextActivity.class);  
			aDescrIntent.putExtra("tlc.edit.text", mMessage); 
			aDescrIntent.putExtra("tlc.edit.headline", getString(R.string.message));
			startActivityForResult(aDescrIntent, SELECT_DESCRIPTION); 
				 	
		}
		else if (v.getId() == R.id.mailfrom_edit) {
			// The current address pre-fills the input dialog.
			this.getMailFrom(mMailFrom);
		}
		else if (v.getId() == R.id.mailto_edit) 
			this.getMailTo(mMailTo);
		else if (v.getId() == R.id.send) {
			startSendingEntry();
	    }
	}
	private void show_choosePictureDialog()
	{
		PackageManager pm = this.getPackageManager();
		// Without a camera the choice dialog is skipped and the gallery opens directly.
		boolean hasFeature = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		if(hasFeature)
		{
			String[] items = new String[] {getResources().getString(R.string.take_picture), getResources().getString(R.string.select_picture)};
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
			builder.setTitle(getResources().getString(R.string.select_picture));
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			        // Indexes follow the order of the items array: 0 takes a picture, 1 picks one.
			        switch(item)
			        {
			        case 0:
			        	startCamera();
			    		break;
			        case 1:
			    		choosePictureFromDevice();
			    		break;
			        }
			    }
			});
	
			builder.create();
	
			builder.show();
		}
		else
		{
			choosePictureFromDevice();
		}
	}
	
	private void choosePictureFromDevice()
	{
		// The chosen image arrives as a content Uri in data.getData() under SELECT_IMAGE.
		final Intent aChooseIntent = new Intent(Intent.ACTION_PICK, 
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 

		startActivityForResult(aChooseIntent, SELECT_IMAGE); 
	}
		
	/**
	 * Absolute path of the file the camera writes to; set in startCamera, read under SHOOT_PICTURE
	 * and kept across recreation through the instance state.
	 */
	private String dirNewPicture = "";
	
	@SuppressLint("SimpleDateFormat") private void startCamera()
	{	
		// An existing "image" folder on external storage is preferred; otherwise the public
		// Pictures directory is used and created if missing.
		File storageDir = new File(Environment.getExternalStorageDirectory()+"/image");
		if(!storageDir.exists())
		{		
			storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!storageDir.exists())
			{
				storageDir.mkdirs();
			}
		}
	    Log.d("mf_MyGuideNew", "URL storageDir: "+ storageDir.getAbsolutePath() + "  #" +storageDir.exists());

	    
		File image;
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The prefix "guide_" plus a yyyyMMdd_HHmmss stamp; createTempFile adds its own random
		// part before ".jpg", so two shots in the same second still get distinct files.
		String imageFileName = "guide_" + timeStamp; 
		try {
			image = File.createTempFile(imageFileName,".jpg",
					storageDir
					);
			// Stored before the camera starts so onActivityResult can find the file, since the
			// camera delivers no image data itself.
			this.dirNewPicture = image.getAbsolutePath();

			
			
			Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full-size image to that file; on IOException
			// no camera is started.
			takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
			startActivityForResult(takePictureIntent, SHOOT_PICTURE);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
    }
	
	public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline.
        if (cm != null && cm.getActiveNetworkInfo() != null)
        	return cm.getActiveNetworkInfo().isConnectedOrConnecting();
        else return false;
        
    }
	
	/**
	 * Shared with the worker thread, which dismisses it, and with onDestroy.
	 */
	ProgressDialog progressDialog;
	
	private void startSendingEntry()
	{
		// mMessage is normally non-null thanks to the default set in init; the addresses may still
		// be null.
		if (mMailFrom == null ||mMailTo == null ||mMessage == null ) {
        	  Toast.makeText(this, R.string.send_email_mandatory_error, 
        			  Toast.LENGTH_LONG).show();
        	  return;
        }
		else {
			// checkEmail shows its own generic toast before this more specific one.
			if (!checkEmail(mMailFrom)) {
	        	  Toast.makeText(this, R.string.send_email_from_error, 
	        			  Toast.LENGTH_LONG).show();
	        	  return;
	          }
			else if (!checkEmail(mMailTo)) {
		        	  Toast.makeText(this, R.string.send_email_to_error, 
		        			  Toast.LENGTH_LONG).show();
		        	  return;
				
			}
		}
		if (!isOnline()){
			Toast.makeText(this, "Internet Problem", 
	      			  Toast.LENGTH_LONG).show();
			
			return;
		}
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Sending ...");
		progressDialog.setIndeterminate(true);
		// Not cancelable, so only the worker's dismiss closes it, and that dismiss is what
		// triggers the result dialog.
		progressDialog.setCancelable(false);
		// onDismiss of this activity shows the outcome once the dialog goes away.
		progressDialog.setOnDismissListener(this);
		progressDialog.show();
		
		new Thread(new Runnable() {
		    public void run() {
		    	// Chooses the upload path by whether a picture was stored.
		    	if (mImageName == null)
		    		postData();
		    	else 
		    		postMultipartFile2();
		    	// Dismissing only after the post returns means onDismiss reads the sendingOK value
		    	// this run just set.
		    	progressDialog.dismiss();
		    }
		  }).start();
	}
	
	private void getMailTo(String mail)
	{
		 // On OK with an invalid address the dialog reopens with the rejected text pre-filled,
		 // repeating until the input is valid or the user cancels.
		 AlertDialog.Builder alert = new AlertDialog.Builder(this);

		 alert.setTitle(R.string.send_my_item);
		 alert.setMessage(R.string.mailto);

		 // Set an EditText view to get user input 
		 final EditText input = new EditText(this);
		 input.setText(mail);
		 alert.setView(input);

		 alert.setPositiveButton(R.string.my_guide_send_ok_button, new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
		   String value = input.getText().toString();
		   if (checkEmail(value)) {
			   // Kept only in memory, unlike the sender address.
			   mMailTo = value;
			   	TextView aTextView = (TextView)findViewById(R.id.mailto_text);
				aTextView.setText(mMailTo);
				aTextView.setVisibility(View.VISIBLE);
		   }
		   else 
			   getMailTo(value);
		   
		  }
		});
		 alert.setNegativeButton(R.string.my_guide_send_cancel_button, new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    // Canceled.
		  }
		 });
		 alert.show();
	}
	private void getMailFrom(String mail)
	{
		 // Same loop as getMailTo, except that a valid sender address is also saved to
		 // preferences.
		 AlertDialog.Builder alert = new AlertDialog.Builder(this);

		 alert.setTitle(R.string.send_my_item);
		 alert.setMessage(R.string.mailfrom);

		 // Set an EditText view to get user input 
		 final EditText input = new EditText(this);
		 input.setText(mail);
		 alert.setView(input);

		 alert.setPositiveButton(R.string.my_guide_send_ok_button, new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
		   String value = input.getText().toString();
		   if (checkEmail(value)) {
			   mMailFrom = value;
			   // Saved right away so the next visit to this screen starts with the address.
			   saveMailFrom();
			   	TextView aTextView = (TextView)findViewById(R.id.mailfrom_text);
				aTextView.setText(mMailFrom);
				aTextView.setVisibility(View.VISIBLE);
		   }
		   else getMailFrom(value);
		  }
		});
		 alert.setNegativeButton(R.string.my_guide_send_cancel_button, new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    // Canceled.
		  }
		 });
		 alert.show();
	}

	boolean checkEmail(String inputMail) {
		Pattern pattern = Pattern.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");   
		Matcher matcher = pattern.matcher(inputMail);				
		boolean check = matcher.matches();

		// The failure toast appears here, so callers only branch on the result.
		if (!check)  Toast.makeText(this, R.string.my_guide_send_email_error, 
        			  Toast.LENGTH_LONG).show();
						
		return check;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	

		// Canceled results are ignored for all three request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			
			case SELECT_DESCRIPTION:
				// The "text" extra filled by GetTextActivity.
				this.mMessage = (String)data.getExtras().get("text");
		
			
				final TextView aDescrTextView = (TextView)findViewById(R.id.message_text);
				aDescrTextView.setText(mMessage);
				aDescrTextView.setVisibility(View.VISIBLE);
				
				// Persisted so the edited message is offered again on the next visit.
				saveMessage();
								
				break;
			
			case SHOOT_PICTURE:
				
				// Null when onRestoreInstanceState found no saved path.
				if (dirNewPicture == null) {
					Log.d("mf_MyGuideNew", "dirNewPic == null");
					return;
				}
				
				Uri selectedImage2 = Uri.fromFile(new File(dirNewPicture));
				
				if (selectedImage2 != null)
				{
					final Date date = new Date();
					// Millisecond time as the file name, e.g. "12345" gives "12345.jpg" and the
					// thumbnail "tn_12345.jpg".
					final String filename = String.valueOf(date.getTime());
					try {
						DisplayMetrics metrics = new DisplayMetrics();
					     this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
					     int deviceWidth = metrics.widthPixels;
					     int deviceHight = metrics.heightPixels;
					     
					     
					  
					     int inSampleSize = 1;
					     BitmapFactory.Options options = new BitmapFactory.Options();
					     // A bounds-only decode reads the width and height without allocating
					     // pixels.
					     options.inJustDecodeBounds = true; //Just read Meta-Data
					     BitmapFactory.decodeFile(dirNewPicture, options);

					     final int imageHeight = options.outHeight;
					     final int imageWidth = options.outWidth;
					     
	
					     // Sampling kicks in only when the image exceeds the screen in some
					     // dimension. Example: a 4000×3000 image on a 720×1280 screen gives
					     // heightRatio round(3000/1280)=2 and widthRatio round(4000/720)=6, so
					     // inSampleSize is 2, the smaller ratio, which keeps the result at least
					     // about screen-sized in one dimension.
					     if (imageHeight > deviceHight || imageWidth > deviceWidth) {

					         // Calculate maximum value for inSampleSize
					         final int heightRatio = Math.round((float) imageHeight / (float) deviceHight);
					         final int widthRatio = Math.round((float) imageWidth / (float) deviceWidth);
					   
					         // Choose the smallest ratio as inSampleSize value
					         inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
					         
	
					     }

					
						// The second pass decodes the pixels with the chosen sample size.
						InputStream imageStream = getContentResolver().openInputStream(selectedImage2);
						BitmapFactory.Options opt = new BitmapFactory.Options();
					    opt.inSampleSize = inSampleSize;
						Bitmap sampledBitmap = BitmapFactory.decodeStream(imageStream, new Rect(-1,-1,-1,-1),opt);
						imageStream.close();
						
						try {
							// Saved as JPEG at quality 80 in private storage under the timestamp
							// name.
							FileOutputStream aFileOutputStream = openFileOutput (filename + ".jpg",MODE_PRIVATE );
							sampledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream);			    
							aFileOutputStream.close();

							aFileOutputStream = openFileOutput ("tn_"+filename + ".jpg",MODE_PRIVATE );
							// The thumbnail is forced to 60×40 whatever the image's aspect ratio.
							Bitmap thumbnail = Bitmap.createScaledBitmap(sampledBitmap, 60, 40, false);
							
							thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream);			    
							aFileOutputStream.close();
							
							// Set only after both files are written, so a failed write keeps the
							// previous picture selected.
							mImageName = String.valueOf(filename);
							final ImageView aImageView = (ImageView)findViewById(R.id.contentdetailimagemyguide);
							aImageView.setImageBitmap(sampledBitmap);
							aImageView.setVisibility(View.VISIBLE);
							

						} catch(IOException e) {
							 Log.e("Error I/O","Could not write test");
						}
						
					} catch(Exception e) {
					    e.printStackTrace();
					}
				} 
				break;
				
			case SELECT_IMAGE:
				
				// Content Uri of the picture picked in the gallery.
				final Uri selectedImage = data.getData();
				
				if (selectedImage != null)
				{
					final Date date = new Date();
					final String filename = String.valueOf(date.getTime());
					try {
						String[] filePathColumn = {MediaStore.Images.Media.DATA};

						InputStream imageStream = getContentResolver().openInputStream(selectedImage);
						// Decoded at full size, with no sampling step as on the camera path.
						Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
						imageStream.close();
						
						int picHeight = bitmap.getHeight();
						
						try {
							FileOutputStream aFileOutputStream = openFileOutput (filename + ".jpg",MODE_PRIVATE );

							// Scaled to a width of MAX_PIC_SIZE with the aspect ratio kept:
							// 1200×900 becomes 480×360, and narrower images are scaled up.
							Bitmap scaledBitmap = Bitmap.createScaledBitmap(
									bitmap,
									MAX_PIC_SIZE,
									(int)Math.round((picHeight * ((double)MAX_PIC_SIZE / (double)bitmap.getWidth()))),
									false);

							scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream);			    
							aFileOutputStream.close();

							aFileOutputStream = openFileOutput ("tn_"+filename + ".jpg",MODE_PRIVATE );
							// This thumbnail is made from the unscaled bitmap, again at a fixed
							// 60×40.
							Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 60, 40, false);
							
							thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream);			    
							aFileOutputStream.close();

							mImageName = String.valueOf(filename);
							final ImageView aImageView = (ImageView)findViewById(R.id.contentdetailimagemyguide);
							aImageView.setImageBitmap(scaledBitmap);
							aImageView.setVisibility(View.VISIBLE);
							

						} catch(IOException e) {
							 Log.e("Error I/O","Could not write test");
						}

						

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}




	//***********************************************************

	static final int 	     MAX_PIC_SIZE = 480;
	
	/**
	 * getPreferences uses a file private to this activity; null means nothing saved, which hides
	 * the sender line in init.
	 */
	private String getSavedMailFrom() {
		SharedPreferences mPrefs;
		mPrefs = getPreferences(MODE_PRIVATE);
		
		return mPrefs.getString("mailfrom", null);
	}
	private void saveMailFrom() {
		SharedPreferences mPrefs;
		mPrefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor e = mPrefs.edit();
		e.putString("mailfrom", mMailFrom);
		// commit writes synchronously before returning.
		e.commit();
	}
	private String getSavedMessage() {
		SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);
		return mPrefs.getString("message", null);
	}
	private void saveMessage() {
		// Same per-activity preference file as the sender address, under the key "message".
		SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor e = mPrefs.edit();
		e.putString("message", mMessage);
		e.commit();
	}
	
	/**
	 * Written by the worker before it dismisses the progress dialog; onDismiss reads it and resets
	 * it to false for the next send.
	 */
	boolean sendingOK = false;
	
	 // postData runs on a worker thread, so toasts have to go through the UI thread
	 private void showToastOnUiThread(final String text) {
		 runOnUiThread(new Runnable() {
			 public void run() {
				 Toast.makeText(RecommendActivity.this, text, Toast.LENGTH_SHORT).show();
			 }
		 });
	 }
	
	 /**
	  * Accepts null and swallows close errors, so the finally block in postMultipartFile2 can
	  * close every stream whether or not it was opened.
	  */
	 private static void closeQuietly(Closeable c) {
		 if (c == null) return;
		 try {
			 c.close();
		 } catch (IOException e) {
		 }
	 }

	 private void postData() {
			HttpClient httpclient = new  DefaultHttpClient();
			String param = this.buildEmailParam();

			 // All fields travel in the query string; buildEmailParam's result already starts with
			 // "&".
			 HttpPost httppost = new HttpPost("https://apprecommend.example/provider.php?request_id=recommendupload_get_param" + param);
			
			try {
			        // Add your data
			        List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(2);

			        
			        // The form entity carries an empty list, so the POST body holds no fields.
			        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			       
			        // Execute HTTP Post Request
			        HttpResponse response = httpclient.execute(httppost);

			        StatusLine status=response.getStatusLine();
			        
			        // Only status 200 counts as success; on an exception sendingOK stays false, as
			        // onDismiss last left it.
			        if( status.getStatusCode() != 200){
			        	sendingOK = false;
			        }
			        else {
			        	sendingOK = true;
			        }

			} catch (ClientProtocolException e) {
				// The toast has to reach the UI thread because this code runs on the worker.
				showToastOnUiThread("Internet Problem: ClientProtocolException");
			} catch (IOException e) {
				showToastOnUiThread("Internet Problem: IOException");
			} catch (Exception e) {
				showToastOnUiThread("Exception");
			} finally {
				// Shutting down the connection manager releases the client's connections whatever
				// the outcome.
				httpclient.getConnectionManager().shutdown();
			}


		    }
	 
	 private String buildEmailParam() {
		 
		 String param = null;
		 try {
			 // The addresses and the message are URL-encoded in Latin-1, while the content code is
			 // appended unencoded.
			 String aCharset = "Latin1";
			 param = "&mailto=" + URLEncoder.encode(mMailTo,aCharset);
			 
			 param = param + "&mailfrom=" + URLEncoder.encode(mMailFrom,aCharset);
			 String currentContentCode = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE);
			 
			 param = param + "&contentcode=" + currentContentCode;
			 // Millisecond time as the request id, so each send carries a new value.
			 param = param + "&id=" + new Date().getTime();
			 param = param + "&platform=android";
			 
			 String locale =Locale.getDefault().getLanguage();
			 
			 String aLang = "en";
			 // Only German is passed through; every other device language is sent as "en".
			 if (locale != null && locale.equals("de")) aLang = "de";
			 
			 param = param + "&lang=" + aLang;
			 param = param + "&filename="+ "image.jpg";
			 String message = mMessage;
			 
			 // The message goes through TravelContentRepository.replaceCustomLineBreakBack before
			 // encoding.
			 message = TravelContentRepository.replaceCustomLineBreakBack(message);

					 
			 param = param +  "&msg="+ URLEncoder.encode(message,aCharset);
			 
		} catch (Exception e) {
			
		}		 
		// On an exception the partly built string is returned, or null if the first encode already
		// failed.
		return param;
	 }	
	 private void postMultipartFile2() {
		 
			// Uploads the full-size picture written by onActivityResult, not the "tn_" thumbnail.
			String exsistingFileName = mImageName + ".jpg";
			
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary =  "---------------------------239413274531762";

			
			 String Tag = "3rd";
			 HttpsURLConnection conn = null;
			 DataOutputStream dos = null;
			 FileInputStream fileInputStream = null;
			 InputStream is = null;
		   
		      
		     
		     try
		     {
		   
		    int bytesRead, bytesAvailable, bufferSize;
		         byte[] buffer;
		   

		   
		 // open a URL connection to the server
		 

		       String param = this.buildEmailParam();

		      	// The form fields go in the query string exactly as in postData; only the picture
		      	// is in the body.
		      	URL connectURL = new URL("https://apprecommend.example/provider.php?request_id=recommendupload_get_param"+param);
		         conn = (HttpsURLConnection)connectURL.openConnection();
		     
		      // Allow Inputs & Outputs
		         conn.setDoInput(true);
		         conn.setDoOutput(true);
		         conn.setUseCaches(false);
		   
		         // Enable POST method
		         conn.setRequestMethod("POST");
		      
		         conn.setRequestProperty("Connection", "Keep-Alive");
		      
		         // The header names the boundary without the leading "--" that each boundary line
		         // in the body adds.
		         conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
		      
		         dos = new DataOutputStream( conn.getOutputStream() );
		      
		         // Body layout: boundary line, Content-Disposition for the field "uploadedfile",
		         // blank line, raw file bytes, CRLF, then the closing boundary with a trailing
		         // "--".
		         dos.writeBytes(twoHyphens + boundary + lineEnd);
		         dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""
		                                               + exsistingFileName +"\"" + lineEnd);
		       
		         dos.writeBytes(lineEnd);
		      
		   // create a buffer of maximum size
		       
		   fileInputStream= this.openFileInput(exsistingFileName);
		   bytesAvailable = fileInputStream.available();
		   
		   
		         // The file is copied in 1024-byte chunks until read returns -1.
		         bufferSize = 1024;
		         buffer = new byte[bufferSize];
		   
		   // read file and write it into form...
		         bytesRead = fileInputStream.read(buffer);
		         while (bytesRead != -1)
		   {
		   
		     dos.write(buffer, 0, bytesRead);
		    
		   bytesRead = fileInputStream.read(buffer);
		         }

		   // send multipart form data necesssary after file data...
		         dos.writeBytes(lineEnd);
		         dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
		    
		   // close streams
		         Log.e(Tag, "File is written");
		         fileInputStream.close();
		         dos.flush();
		   
		         is = conn.getInputStream();
		      
		         StringBuffer b = new StringBuffer();

		         int ch;
		         while ((ch = is.read()) != -1) {
		                 b.append((char) ch);
		         }

		         String s = b.toString();

		         dos.close();
		       
		         // Success means a response body of exactly "status=200"; the HTTP status code
		         // itself is not checked.
		         if (s != null && s.equals("status=200")) sendingOK = true;
		         else sendingOK = false;
		   
		     }
		     catch (MalformedURLException ex)
		   
		     {
		                  // Failures are only logged, so sendingOK stays false and onDismiss
		                  // reports an error.
		                  Log.e(Tag, "error: " + ex.getMessage(), ex);
		     }
		   
		   
		     catch (IOException ioe)
		     {
		                 Log.e(Tag, "error: " + ioe.getMessage(), ioe);
		    }
		     catch (Exception e)
		     {
		                 Log.e(Tag, "error: " + e.getMessage(), e);
		    }
		     finally
		     {
		                 // Runs on every path, so streams and the connection are released even
		                 // after an exception.
		                 closeQuietly(fileInputStream);
		                 closeQuietly(dos);
		                 closeQuietly(is);
		                 if (conn != null) conn.disconnect();
		     }
		   
		    }
	  
	@Override
	protected void onDestroy() {
		// A screen that is gone shows no result, so the worker's later dismiss finds nothing to do.
		if (progressDialog != null) {
			// The listener is cleared first so that dismissing here does not open the result
			// dialog on an activity that is going away.
			progressDialog.setOnDismissListener(null);
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	  /**
	   * Result dialog built in onDismiss.
	   */
	  AlertDialog alert; 
	    /**
	     * Called when the progress dialog closes; it shows success or error based on sendingOK.
	     */
	    public void onDismiss(DialogInterface dialog) {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        if (sendingOK) builder.setMessage(R.string.send_email_ok);
	        else builder.setMessage(R.string.error_occurred);
	        
	        sendingOK = false;
	        builder.setCancelable(false)
	               .setPositiveButton("OK", this);
	        alert = builder.create();
	        
	        alert.show();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	     
		@Override
			    protected void onSaveInstanceState(Bundle outState) {
			        // mImageName may be null here, and onCreate then reads it back as null.
			        if (dirNewPicture != null)
			        	outState.putString("dirNewPic", dirNewPicture);
			        outState.putString("imageName", mImageName);
			        super.onSaveInstanceState(outState);
			    }
		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState){
				     super.onRestoreInstanceState(savedInstanceState);
				     // Brings back the camera output path so SHOOT_PICTURE can find the file if
				     // the activity was recreated while the camera was open.
				     dirNewPicture = savedInstanceState.getString("dirNewPic");
		}
}
