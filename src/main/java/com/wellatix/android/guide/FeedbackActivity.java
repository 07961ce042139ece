/*
 * Collects a sender address, a message and an optional picture, then uploads them as feedback over
 * HTTP. The address and message are kept in this activity's private preferences and reloaded in
 * onCreate before init() fills the screen. A picture from the gallery or the camera is written as
 * a JPEG plus a 60x40 thumbnail to app-private files named by a millisecond timestamp, and its
 * base name is kept in mImageName. Send validates the address and connectivity, then a worker
 * thread posts either query parameters alone or a multipart upload of the stored JPEG. The worker
 * sets sendingOK and dismisses the progress dialog, whose dismiss listener shows the result.
 */
package com.wellatix.android.guide;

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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Acts as the progress dialog's dismiss listener, the click listener for every button in the
 * layout, and the listener for the result dialog's OK button.
 */
public class FeedbackActivity extends Activity implements DialogInterface.OnDismissListener, View.OnClickListener,
		DialogInterface.OnClickListener {
	
	private ProgressDialog dialog;

	/**
	 * Result dialog built by onDismiss after each send attempt.
	 */
	AlertDialog alert;

	/**
	 * Base name, without ".jpg", of the private picture file to upload; null means the feedback is
	 * sent without a picture. It survives recreation through the "imageName" instance-state key.
	 */
	String mImageName;
	
	private TravelItem mIntroItem;
		
	private ListView aListView;
	private MenuScreen2Adapter mListAdapter;

	protected String mTitle;
	private String mCatName;
	private boolean mFastScrollEnabled;
	private boolean mSearchEnabled;
	private boolean mLocationEnabled;

	private String agbLink;
	String[] countries_codes;
	private String session_id;
	
	private String textForDialog;
	private DisplayContext mDisplayContext;

	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
	
	final List<String> StringListe = new LinkedList<String>();

	/**
	 * Written by the upload worker thread and read by onDismiss on the UI thread; onDismiss resets
	 * it to false, so each attempt starts as a failure unless a send succeeds.
	 */
	boolean sendingOK = false;
	
	String mMailFrom;
	String mMessage;
	
	/**
	 * Request codes that route the three activity results in onActivityResult; each must be
	 * distinct.
	 */
	private static final int SELECT_DESCRIPTION = 1;
	
	private static final int SELECT_IMAGE = 2;

	private static final int SHOOT_PICTURE = 8;

	/**
	 * The dialog shown during an upload; dismissing it, from the worker or from onDismiss's caller
	 * chain, triggers onDismiss.
	 */
	ProgressDialog progressDialog;
			

	/**
	 * Absolute path of the file the camera app writes into; set in startCamera before launch and
	 * kept in instance state, because the activity may be recreated while the camera is open.
	 */
	private String dirNewPicture = "";


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Window features must be requested before any content view is set, which is why this
		// comes before init() calls setContentView.
		if (getString(R.string.hide_title).equals("yes"))
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			
		
		mTitle = getString(R.string.feedback);
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);  // for Activity
		setTitle(mTitle);

		// Loaded before init() so the saved address and message appear as soon as the layout is
		// built.
		mMailFrom = getSavedMailFrom();
		mMessage = getSavedMessage();
		
		if (getActionBar() != null)
		{
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Restored before init() so a picture chosen before recreation is decoded and shown again.
		if (icicle != null)
			mImageName = icicle.getString("imageName");

		init();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Only items MenuActionsHelper does not handle are processed here; the method returns true
		// in every case.
		if (MenuActionsHelper.onSelect(this, item) == false)
		{
			int id = item.getItemId();
			
			switch (id)
			{
			case android.R.id.home:
				
				Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
			    // Keeps the class name from its last dot on, e.g. "a.b.Start" gives ".Start",
			    // which is then appended to this app's package name so the start screen resolves
			    // inside the running package.
			    String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

				aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);

				// Clears activities above an existing instance of the start screen instead of
				// stacking a new one.
				aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				// Tries the re-rooted class first, then the class exactly as MenuHelper returned
				// it, then the class in the sibling "ttg" package. A failure of the last attempt
				// is only logged.
				try {
					startActivity(aIntent);
				} catch (Exception e) {
					try {
						
						aIntent = new Intent(this, MenuHelper.getStartActivity(this));

						aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(aIntent);
						
					} catch (Exception e2) {
						classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

						Log.e("Package", "classNameFor Intent: "+ classNameforIntent);
						// Swaps the last package segment for "ttg", e.g. package "x.y.guide" and
						// ".Start" give "x.y.ttg.Start".
						aIntent.setClassName(getPackageName(), getPackageName().substring(0,getPackageName().lastIndexOf('.')+1)+ "ttg"+classNameforIntent);

						aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						try {
							startActivity(aIntent);
						} catch (Exception exc) {
							Log.e(getClass().getName(), "failed", exc);
						}

					}
				}

				break;
			default:
				break;
			}
		}
		
		return true;

	}

	
	@Override
	protected void onPause(){
	super.onPause();
	}	

	@Override
	protected void onResume(){
		super.onResume();
		
	}
	
	
	/**
	 * Builds the screen from fields loaded earlier; it also sets the content view, so any
	 * window-feature request has to come before it.
	 */
	void init() {
		setContentView(R.layout.main_feedback);
		
		// Picture
		Button aButton = (Button) findViewById(R.id.picture_choose);
		aButton.setOnClickListener(this);
			
		ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);

		// Decodes the stored "<name>.jpg" from app-private storage; any failure is only logged and
		// the image view keeps its layout state.
		if (mImageName != null)
		{
			try
			{
		        final InputStream aInputStream = openFileInput(mImageName +".jpg");
		        final BufferedInputStream buf = new BufferedInputStream(aInputStream);
		        Bitmap bMap = BitmapFactory.decodeStream(buf);
		        buf.close();
				aImageView.setImageBitmap(bMap);
				aImageView.setVisibility(ImageView.VISIBLE);
			}
			catch(Exception e)
			{
				Log.d("Error", e.toString());
				Log.d("File I/O", "File "+ mImageName);
			}
		}
		aImageView.setTag("min");
		// The listener reads mImageName when tapped, so it always opens the picture chosen most
		// recently, or null if none.
		aImageView.setOnClickListener(new View.OnClickListener(){
	           public void onClick(View v) {
	        	   showImpressionView(mImageName);
	                }

	      });
		
		
		aButton = (Button) findViewById(R.id.mailfrom_edit);
		aButton.setOnClickListener(this);
		TextView aTextView = (TextView) findViewById(R.id.mailfrom_text);
		// With no saved address the text line is hidden until getMailFrom accepts one.
		if (mMailFrom != null)
			aTextView.setText(mMailFrom);
		else
			aTextView.setVisibility(TextView.GONE);

		
		aButton = (Button) findViewById(R.id.message_edit);
		aButton.setOnClickListener(this);
		aTextView = (TextView) findViewById(R.id.message_text);
		// A saved message of zero or one character is treated as absent and replaced by the
		// default feedback text, which then also becomes mMessage.
		if (mMessage != null && mMessage.length() > 1)
			aTextView.setText(mMessage);
		else
		{
			mMessage = this.getString(R.string.send_email_feedback_text);
			aTextView.setText(mMessage);
		}

		// Send Button
		aButton = (Button) findViewById(R.id.send);
		aButton.setOnClickListener(this);
				
		// The spinner shows until the background thread posts the runnable that hides it back to
		// the UI thread; the thread does no other work.
		setProgressBarIndeterminateVisibility(true);

	    Thread thread = new Thread(new Runnable() {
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
	    thread.start();

	}
	

	/**
	 * A ViewStub replaces itself when inflated, so this can run only once per content view; a
	 * second call would find no stub.
	 */
	protected void initFooter()
	{	
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		
		View aView = aViewStub.inflate();
	    TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(mTitle);

	    FooterHelper.adaptHome(FeedbackActivity.this, aView);

	}
	
	/**
	 * Opens the full-screen picture view with resource id 0 and the image base name; on failure it
	 * retries with the class re-rooted under this app's package, and that retry is not guarded.
	 */
	void showImpressionView(String ImageName)
	{
		Intent aIntent = new Intent(this, ImpressionViewActivity.class );
		aIntent.putExtra("imp.resourceid", 0);
		aIntent.putExtra("ImageName", ImageName);
		
		try {
			startActivity(aIntent);
		} catch (Exception e) {
		    
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

			aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
			startActivity(aIntent);
		}

	}
	

	/**
	 * Routes clicks by view id; views with other ids are ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.picture_choose)
		{	
			show_choosePictureDialog();
		}
		else if (v.getId() == R.id.message_edit)
		{
			Intent aDescrIntent = new Intent(this, GetTextActivity.class);
			aDescrIntent.putExtra("tlc.edit.text", mMessage);
			aDescrIntent.putExtra("tlc.edit.headline", getString(R.string.message));
			// The edited text comes back through onActivityResult under SELECT_DESCRIPTION.
			startActivityForResult(aDescrIntent, SELECT_DESCRIPTION);
		}
		else if (v.getId() == R.id.mailfrom_edit)
		{
			getMailFrom(mMailFrom);
		}
       	else if (v.getId() == R.id.send)
       	{
       	    	startSendingEntry();
       	
       	}
       	
	}

	
	/**
	 * True only when a connectivity service exists and its active network is connected or
	 * connecting; no active network counts as offline.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm != null && cm.getActiveNetworkInfo() != null){
	    	return cm.getActiveNetworkInfo().isConnectedOrConnecting();
	    } else {
	    	return false;
	    }
	}

	
/**
 * Sends only when both address and message are set and the address passes checkEmail; each failed
 * precondition ends with a toast and no upload.
 */
private void startSendingEntry() {
		
	if (mMailFrom != null && mMessage != null)
	{
		
		// checkEmail already shows its own error toast, so an invalid address produces that toast
		// and the one in the else branch.
		if(checkEmail(mMailFrom))
		{
			
			if (isOnline() == false)
			{
				Toast.makeText(this, "Internet Problem", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Not cancelable, so the user waits for the worker; its dismiss listener is this
			// activity, which turns the dismissal into the result dialog.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Sending ...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setOnDismissListener(this);
			progressDialog.show();
			
		   // Network calls run off the UI thread; the worker chooses the request type from
		   // mImageName as it stands when the thread runs.
		   new Thread(new Runnable() {
			    public void run() {

			    	// Send without image
			    	if(mImageName == null)
			    	{
			    		Log.d("Feedback", "Feedback postData");
			    		postDataWithoutImage();
			    	}			    	
			    	// Send with Image
			    	else
			    	{
			    		Log.d("Feedback", "Feedback postMultipartFile2");
			    		postDataWithImage();
			    	}
			    	// Dismissing after the post finishes guarantees onDismiss sees the sendingOK
			    	// value the post just wrote.
			    	progressDialog.dismiss();
			    }
			}).start();
	  }
		else
		{
			Toast.makeText(this, R.string.send_email_from_error, Toast.LENGTH_LONG).show();
		}
	}
	else Toast.makeText(this, R.string.send_email_mandatory_error, Toast.LENGTH_LONG).show();
}

/**
 * Shows an input dialog prefilled with the given text. OK with a valid address stores and shows
 * it; OK with an invalid one reopens the dialog with the typed text after checkEmail's toast.
 * Cancel keeps the previous address.
 */
private void getMailFrom(String mail) {
	AlertDialog.Builder alert = new AlertDialog.Builder(this);
	alert.setTitle(R.string.send_my_item);
	alert.setMessage(R.string.mailfrom);

	final EditText input = new EditText(this);
	
	input.setText(mail);
	alert.setView(input);

	alert.setPositiveButton(R.string.my_guide_send_ok_button, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			String value = input.getText().toString();
			if(checkEmail(value))
			{
				mMailFrom = value;
				saveMailFrom();

				TextView aTextView = (TextView) findViewById(R.id.mailfrom_text);
				aTextView.setText(mMailFrom);
				aTextView.setVisibility(TextView.VISIBLE);
			}
			else
			{
				getMailFrom(value);
			}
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
	// Showing a toast here ties this method to the UI thread.
	if (check == false)
	{
		Toast.makeText(this, R.string.my_guide_send_email_error, Toast.LENGTH_LONG).show();
	}
	return check;
}

@Override
public void onActivityResult( int requestCode, int resultCode, Intent data )
{
	super.onActivityResult(requestCode, resultCode, data);
 
	// Cancelled or failed results are ignored, so a cancelled camera shot leaves mImageName and
	// the shown picture unchanged.
	if(resultCode == RESULT_OK ) {
		
		switch (requestCode) {
		
		case SELECT_DESCRIPTION:
			
			
			// The text extra returned by GetTextActivity replaces the message and is persisted at
			// once.
			mMessage = (String) data.getExtras().get("text");
			TextView aDescrTextView = (TextView) findViewById(R.id.message_text);;
			aDescrTextView.setText(mMessage);
			aDescrTextView.setVisibility(TextView.VISIBLE);
			
			saveMessage();
			break;
			
		case SELECT_IMAGE:
			// Image Picker from internal storage aka "the Gallery"	
			Uri selectedImage = data.getData();
			
			if (selectedImage != null)
			{
				Date date = new Date();
				// The current time in milliseconds names both files, e.g. 12345 gives "12345.jpg"
				// and "tn_12345.jpg".
				String filename = String.valueOf(date.getTime());
									
				try {

					Log.d("Picture", selectedImage.getPath() );
				
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					
					InputStream imageStream = getContentResolver().openInputStream(selectedImage);
					
					Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
					imageStream.close();
					
					int imageHeight = bitmap.getHeight();

					try
					{
		    			// Bild speichern
		    			FileOutputStream aFileOutputStream = openFileOutput(filename +".jpg", MODE_PRIVATE);
						// Scales to a fixed width of 480 and keeps the aspect ratio, e.g. 1200x800
						// gives height round(800*0.4)=320, so 480x320; smaller pictures are scaled
						// up.
						Bitmap b = Bitmap.createScaledBitmap(bitmap, 480, (int) Math.round(bitmap.getHeight()*(480.0/bitmap.getWidth())) , false);

		    			boolean success = b.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream);
		    			Log.d("Erfolgreich?"," "+ success);
		    			aFileOutputStream.close();
		    			aFileOutputStream = openFileOutput("tn_"+ filename +".jpg", MODE_PRIVATE);
		    			// The thumbnail is always 60x40 regardless of the picture's aspect ratio.
		    			Bitmap thumbnail =  Bitmap.createScaledBitmap(bitmap, 60, 40, false);
						success = thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream);
						Log.d("Erfolgreich?"," "+ success);
						aFileOutputStream.close();
						// Set only after both files are written, so a failed write keeps the
						// previous picture selected.
						mImageName = String.valueOf(filename);

						ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);
						aImageView.setImageBitmap(b);
						aImageView.setVisibility(ImageView.VISIBLE);
					
					} 
					catch (IOException e)
					{
						Log.e("Error I/O", "Could not write test");
					} 

				} catch (Exception e) {
					// Catches other failures such as an unreadable stream or a null bitmap from
					// decoding; the previous selection stays in place.
					e.printStackTrace();
				}
				
			}
			break;
			
		case SHOOT_PICTURE:
			// Picture taken with the camera into dirNewPicture
			
			if (dirNewPicture == null)
			{
				Log.d("mf_MyGuideNew", "dirNewPic == null");
			}
			else
			{
				// The camera app wrote the full-size shot to the path chosen in startCamera.
				Uri selectedImageNew = Uri.fromFile(new File(dirNewPicture));
					
			if (selectedImageNew != null)
			{
				Date date = new Date();
				String filename = String.valueOf(date.getTime());
									
				try {

					Log.d("Picture", selectedImageNew.getPath() );
				
			        DisplayMetrics metrics = new DisplayMetrics();
			        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			        
			        final int deviceWidth = metrics.widthPixels;
	
			        final int deviceHight= metrics.heightPixels;
					        
			        
					        // First decode with inJustDecodeBounds=true to check dimensions
			        int inSampleSize = 1;
			        BitmapFactory.Options options = new BitmapFactory.Options();
			        options.inJustDecodeBounds = true;
			        // Reads only the image's dimensions into options, without allocating pixels.
			        BitmapFactory.decodeFile(dirNewPicture, options);
			        
			        final int imageHeight = options.outHeight;
			        final int imageWidth = options.outWidth;
		
			        if (imageHeight > deviceHight || imageWidth > deviceWidth)
			        {
		
			        	// Rounded ratios can be 0 when a side is under half the screen's, e.g.
			        	// height 900 on a 1920 screen gives round(0.47)=0; BitmapFactory treats
			        	// sample sizes below 1 as 1.
			        	final int heightRatio = Math.round((float) imageHeight / (float) deviceHight);
			        	final int widthRatio = Math.round((float) imageWidth / (float) deviceWidth);
			            
			        	// Choose the smallest ratio as inSampleSize value, this will guarantee a final image
			        	// with both dimensions larger than or equal to the requested height and width.
			            
			            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			        } 
				        
			        // Decode bitmap with inSampleSize set				
					
					InputStream imageStream = getContentResolver().openInputStream(selectedImageNew);

				    BitmapFactory.Options opt = new BitmapFactory.Options();
				    opt.inSampleSize = inSampleSize;
				    
					Bitmap sampledBitmap = BitmapFactory.decodeStream(imageStream, 
						    new Rect(-1, -1, -1, -1), opt);
					imageStream.close();

					try
					{
		    			// Bild speichern
		    			FileOutputStream aFileOutputStream = openFileOutput(filename +".jpg", MODE_PRIVATE);
		    		
		    			boolean success = sampledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream);
		    			Log.d("Erfolgreich?"," "+ success);
		    			aFileOutputStream.close();
		    			aFileOutputStream = openFileOutput("tn_"+ filename +".jpg", MODE_PRIVATE);
		    			Bitmap thumbnail =  Bitmap.createScaledBitmap(sampledBitmap, 60, 40, false);
						success = thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream);
						Log.d("Erfolgreich?"," "+ success);
						aFileOutputStream.close();
						mImageName = String.valueOf(filename);

						ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);
						aImageView.setImageBitmap(sampledBitmap);
						aImageView.setVisibility(ImageView.VISIBLE);
					
					} 
					catch (IOException e)
					{
						Log.e("Error I/O", "Could not write test");
					} 

				} catch (Exception e) {
					e.printStackTrace();
				}
				
				}
			}
			break;
		default:
			break;
		}
	}
}

private String getSavedMailFrom()
{
	// getPreferences uses a preference file private to this activity, so the saved address and
	// message are not shared with other screens.
	SharedPreferences aSharedPreferences = getPreferences(MODE_PRIVATE);
	return aSharedPreferences.getString("mailfrom", null);
}

private void saveMailFrom()
{
	SharedPreferences.Editor e = getPreferences(MODE_PRIVATE).edit();
	e.putString("mailfrom", mMailFrom);
	// commit writes synchronously on the UI thread before the next step runs.
	e.commit();
}

private String getSavedMessage()
{
	SharedPreferences aSharedPreferences = getPreferences(MODE_PRIVATE);
	return aSharedPreferences.getString("message", null);
}

private void saveMessage()
{
	SharedPreferences.Editor e = getPreferences(MODE_PRIVATE).edit();
	e.putString("message", mMessage);
	e.commit();
}

/**
 * Closes if non-null and swallows the IOException, so cleanup in a finally block cannot mask the
 * original error.
 */
private static void closeQuietly(Closeable c) {
	if (c != null) {
		try {
			c.close();
		} catch (IOException e) {
			// nothing more to do
		}
	}
}

// Runs on a worker thread, so toasts have to be posted to the UI thread
private void showToastOnUiThread(final String text) {
	runOnUiThread(new Runnable() {
		public void run() {
			Toast.makeText(FeedbackActivity.this, text, Toast.LENGTH_SHORT).show();
		}
	});
}

/**
 * Sends all feedback data in the query string with an empty form body; only HTTP status 200 counts
 * as success.
 */
private void postDataWithoutImage() {
    
    // Create a new HttpClient and Post Header
    HttpClient httpclient = new DefaultHttpClient();
    String param = null;
    
    param = buildEmailParam();
    
    HttpPost httppost = new HttpPost("https://feedback.example/provider.php?request_id=feedbackupload_get_param"+param);

    Log.d("LIB", "call url: https://feedback.example/provider.php?request_id=feedbackupload_get_param"+param);
        
    try {
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

        // An empty form entity is still attached so the POST has a url-encoded body.
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        // Execute HTTP Post Request
        HttpResponse response = httpclient.execute(httppost);
        
        StatusLine status = response.getStatusLine();
        if (status.getStatusCode() != 200) {
        	sendingOK = false;;
        }else
        {
        	sendingOK = true;
        	
        }
        
    } catch (ClientProtocolException e) {
    	// On any exception sendingOK stays false from its last reset, so onDismiss reports an
    	// error.
    	showToastOnUiThread("Internet Problem: ClientProtocolException");
    } catch (IOException e) {
    	showToastOnUiThread("Internet Problem: IOException");
    }
    catch (Exception e) {
    	showToastOnUiThread("Exception");
    }
    finally {
    	// Releases the client's connections whether the request succeeded or threw.
    	httpclient.getConnectionManager().shutdown();
    }
    
}

/**
 * Builds the query suffix in order: mailfrom, contentcode, id, platform, lang, filename, msg. If a
 * step throws, the string built so far is returned, or null if encoding the address failed.
 */
private String buildEmailParam() {
	
	String param = null;
	
	try {
			
		String aCharset = "Latin1";
		
		param = "&mailfrom=" + URLEncoder.encode(mMailFrom, aCharset);	

		TravelItem mainTravelItem = TravelContentRepository.readContent(this, "main.tlc").getTravelItems().get(0);		
		// Uses the first content code of the first item read from "main.tlc".
		param += "&contentcode=" + mainTravelItem.getContentcodes()[0];
        
        // The current time in milliseconds serves as the request id.
        param += "&id="+ new Date().getTime();
        
        param += "&platform="+ "android";  


        
		String locale = Locale.getDefault().getLanguage();
		Log.d("Feedbackend", "FeedbackSend Locale: " + locale );
		// Only a German default locale yields "de"; every other language is sent as "en".
		String aLang = "en";
		if (locale != null && locale.equals("de"))
			aLang = "de";
		
		param += "&lang="+ aLang;
		
		// The filename is always "image.jpg", even for uploads without a picture.
		param += "&filename="+ "image.jpg";

		// Custom line-break markers in the message are converted back before encoding.
		param += "&msg=" +URLEncoder.encode(TravelContentRepository.replaceCustomLineBreakBack(mMessage), aCharset);		
		
	} catch (Exception e) {

	}
	return param;
	
}

/**
 * Posts the stored "<mImageName>.jpg" as a single multipart part while the other data rides in the
 * query string; success is judged from the response body rather than the HTTP status.
 */
private void postDataWithImage() {
    
	String exsistingFileName = mImageName +".jpg";
    String lineEnd = "\r\n";
    String twoHyphens = "--";
    String boundary =  "---------------------------239413274531762";
    String Tag="3rd";
    HttpURLConnection conn = null;
    DataOutputStream dos = null;
    FileInputStream fileInputStream = null;
    InputStream is = null;
    String param = null;
    
    try
    {

    	param = buildEmailParam();
    	
    	URL connectURL = new URL("https://feedback.example/provider.php?request_id=feedbackupload_get_param"+param);

        Log.d("LIB", "call url: https://feedback.example/provider.php?request_id=feedbackupload_get_param"+param);

     conn= (HttpURLConnection)connectURL.openConnection();
     conn.setDoInput(true);
     conn.setDoOutput(true);
     conn.setUseCaches(false);
     conn.setRequestMethod("POST");
     conn.setRequestProperty("Connection", "Keep-Alive");
     conn.setRequestProperty("Content-Type","multipart/form-data;boundary="+boundary);
     dos=new DataOutputStream( conn.getOutputStream() );
     // The body opens with "--" plus the boundary and, after the file bytes, closes with "--", the
     // boundary and "--", each line ended by CRLF, matching the boundary in the Content-Type
     // header.
     dos.writeBytes(twoHyphens + boundary + lineEnd); 
     // The part is named "uploadedfile" and carries the local file name, e.g. "12345.jpg".
     dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + exsistingFileName +"\"" + lineEnd); 
     dos.writeBytes(lineEnd); 


     fileInputStream = openFileInput(exsistingFileName);

     int bufferSize=0, len=0;
     bufferSize =  fileInputStream.available();
     // The available() result is discarded; the file is copied in 1024-byte chunks until read
     // returns -1.
     bufferSize = 1024;
     byte[] buffer = new byte[bufferSize];
     // read file and write it into form...


     while ((len = fileInputStream.read(buffer)) != -1){
       dos.write(buffer, 0, len);
      
      }

    //close the streams //
    dos.writeBytes(lineEnd);
    dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
    Log.e(Tag,"File is written");
    fileInputStream.close();
    dos.flush();
    is = conn.getInputStream();
    StringBuffer b = new StringBuffer();
    int ch;
    while((ch = is.read())!=-1){
     b.append((char)ch);
    }
    String s = b.toString();
    Log.i("Response",s);
    dos.close();

   // Only a response body exactly equal to "status=200" counts as success; any other text,
   // including extra whitespace, is a failure.
   if(s != null && s.equals("status=200"))
   {
	   sendingOK = true;;
   }
   else
   {
	   sendingOK = false;
   }

  }
  
  catch (MalformedURLException ex)
  {
	  Log.e(Tag, "error: " + ex.getMessage(), ex);
  }
  
  catch (IOException ioe){
	  Log.e(Tag, "error: " + ioe.getMessage(), ioe);
     }
    catch (Exception e)
    {
  	  Log.e(Tag, "error: " + e.getMessage(), e);
     }
    finally
    {
      // Streams closed earlier in the try are closed again here; closeQuietly ignores any
      // resulting IOException.
      closeQuietly(is);
      closeQuietly(fileInputStream);
      closeQuietly(dos);
      if (conn != null)
        conn.disconnect();
    }
  
}



/**
 * The result dialog's OK needs no action beyond the dialog's own dismissal.
 */
public void onClick(DialogInterface dialog, int whichButton) {
	
}

	@Override
	protected void onDestroy() {
		// A screen that is gone shows no result, so the worker's later dismiss finds nothing to do.
		if (progressDialog != null) {
			// The listener is removed first so that dismissing here does not build a result dialog
			// for the destroyed activity.
			progressDialog.setOnDismissListener(null);
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

/**
 * Turns the end of an upload into a non-cancelable result dialog with a single OK button.
 */
public void onDismiss(DialogInterface dialog) {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
	if(sendingOK)
	      builder.setMessage(R.string.send_email_ok);
	else 
		  builder.setMessage(R.string.error_occurred);
	
	   // Reset right after reading, because failure paths never write false and the next attempt
	   // must not inherit a success.
	   sendingOK = false;
	   builder.setCancelable(false);
			  
	   builder.setPositiveButton("OK", this);
	   alert = builder.create();
	   alert.show();
}


private void show_choosePictureDialog()
{
	// Without a camera the gallery opens directly; with one, list index 0 starts the camera and 1
	// the gallery, so the items array and the switch must keep the same order.
	if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

	    String[] items = new String[]{ getResources().getString(R.string.take_picture), getResources().getString(R.string.select_picture) };

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(getResources().getString(R.string.select_picture));
	    builder.setItems(items,new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {

	        	Log.d("onClickChoose", "item: "+item);

	            switch (item)
	            {
	            case 0:
	            	startCamera();
	            	break;
	            case 1:
	            	choosePictureFromDevice();
	            	break;
	            default:
	                break;
	            }
	        }
	    });
	    // The created dialog is discarded; show() builds and displays another one.
	    builder.create();
	    builder.show();
	}
	else
	{
		choosePictureFromDevice();
	}
	
}

private void startCamera()
{
	Intent takePictureIntent = null;
	
	// Prefers an existing "image" folder on external storage, otherwise the public Pictures
	// folder, which is created if missing.
	File storageDir = new File(Environment.getExternalStorageDirectory()+"/image");
	if (!storageDir.exists())
	{
	    storageDir = Environment.getExternalStoragePublicDirectory(
	    		Environment.DIRECTORY_PICTURES);
	    if (!storageDir.exists())
	    {
	        storageDir.mkdirs();
	    }
	}	
	
	
	Log.d("mf_MyGuideNew", "URL storageDir: "+ storageDir.getAbsolutePath() + "  #"+ storageDir.exists());
	
	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			
	Log.d("mf_MyGuideNew", "URL timeStamp: "+ timeStamp);
	
	String imageFileName = "guide_" + timeStamp;
			
	Log.d("mf_MyGuideNew", "URL imageFileName: "+ imageFileName);

	try {
		
		// createTempFile inserts a generated number between prefix and suffix, e.g.
		// "guide_<stamp><digits>.jpg", so repeated shots do not overwrite each other.
		File image = File.createTempFile(imageFileName, ".jpg", storageDir);
		Log.d("mf_MyGuideNew", "URL: "+image.getAbsolutePath());
		// Stored before launching the camera so the SHOOT_PICTURE result can find the file; on an
		// IOException no camera is started and the path is left unchanged.
		dirNewPicture = image.getAbsolutePath();
		Log.d("mf_MyGuideNew", "URL dirNewPicture: "+ dirNewPicture);
		
		takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
		startActivityForResult(takePictureIntent, SHOOT_PICTURE);
		
	} catch (IOException e) {
		e.printStackTrace();
	}

}

private void choosePictureFromDevice()
{
    // Opens the system picker on external images; the chosen Uri returns under SELECT_IMAGE.
    Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    startActivityForResult(i, SELECT_IMAGE);
}

@Override
protected void onSaveInstanceState(Bundle outState) 
{
	// The camera path is saved only when non-null, while the image name is always saved, possibly
	// as null.
	if(dirNewPicture != null)
	{
		outState.putString("dirNewPic", dirNewPicture);
		
	}
	outState.putString("imageName", mImageName);
	super.onSaveInstanceState(outState);
}
	
@Override
protected void onRestoreInstanceState(Bundle savedInstanceState)
{
	super.onRestoreInstanceState(savedInstanceState);
	
	// The camera path is restored here before the pending camera result is delivered, while the
	// image name is read in onCreate so init() can show it.
	dirNewPicture = savedInstanceState.getString("dirNewPic");
}


}
