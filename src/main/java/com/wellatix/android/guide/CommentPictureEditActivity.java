/*
 * Handles the results returned to this picture-editing screen: a camera shot, a gallery pick, or
 * headline text. For either kind of picture it reads GPS from EXIF, decodes a reduced bitmap, and
 * writes three JPEGs into a folder named by the stored content code under the app files directory:
 * a 720-pixel-wide copy, a byte-for-byte original and a 60x40 thumbnail. It then puts the file
 * name, coordinates and an MD5-based string on the inherited travel item and shows the picture. A
 * camera shot without EXIF GPS falls back to the device's last known location and writes it back
 * into the file's EXIF. A gallery pick without GPS is not stored and only gets a dialog whose OK
 * button closes the screen.
 */
package com.wellatix.android.guide;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.wellatix.android.guide.gttg.TTG_App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CommentPictureEditActivity extends MyGuidePictureEditActivity {

	/**
	 * Target width in pixels of the stored image; the height keeps the aspect ratio, so a
	 * 1440x1080 bitmap becomes 720x540.
	 */
	private static double IMAGE_SIZE = 720.0; 
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data)
    {
		// Any result other than RESULT_OK ends the activity through the else branch.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 1: // photo taken with the camera
					
					// dirNewPicture is the camera output path held by the parent class; if it is
					// null the camera result is ignored.
					if(dirNewPicture != null) {

						ExifInterface exifData = null;
						boolean hasGPS = false;
						// Holds latitude then longitude; getLatLong fills it and returns true only
						// when the EXIF data holds a complete position.
						float[] gpsData = new float[2];
						try {
							exifData = new ExifInterface(dirNewPicture);
						} catch (IOException e1) {
							e1.printStackTrace();
						}

						if(exifData != null)
						{
							hasGPS = exifData.getLatLong(gpsData);
							
						}
						
						if(!hasGPS) 
						{
							// Fall back to the last known location and write it into the EXIF data
							LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
							// Only enabled providers are asked; the loop runs from the last to the
							// first and stops at the first non-null last known location.
							List<String  > providers = lm.getProviders(true);
							Location l = null;
							for (int i=providers.size()-1; i>=0; i--){
								l = lm.getLastKnownLocation(providers.get(i));
								if (l != null) break;
							}
							double[] gps = new double[2];
				            // A location found here sets the coordinates used for the item even if
				            // the EXIF data could not be read.
				            if (l != null){
				                gps[0] = l.getLatitude();
				                gps[1] = l.getLongitude();
				                gpsData[0] = (float) l.getLatitude();
				                gpsData[1] = (float) l.getLongitude();
				                hasGPS = true;
				            }
							if(l != null && exifData != null) {
							
					        	gpsData[0] = (float) l.getLatitude();
								gpsData[1] = (float) l.getLongitude();
								
								// Converts decimal degrees into EXIF rationals: degrees/1,
								// minutes/1, seconds/1000. For 48.1375: 48 deg, 8 min, then 0.0075
								// deg * 3600000 = 27000, written as 27000.0/1000 = 27 s.
								// The degrees are unsigned; the refs below give the hemisphere.
								int num1Lat = (int) Math.floor(Math.abs(l.getLatitude()));
								int num2Lat = (int) Math.floor((Math.abs(l.getLatitude()) - num1Lat) * 60);
								double num3Lat = (Math.abs(l.getLatitude()) - ((double)num1Lat+((double)num2Lat/60))) * 3600000;
								
								int num1Lon = (int) Math.floor(Math.abs(l.getLongitude()));
								int num2Lon = (int) Math.floor((Math.abs(l.getLongitude()) - num1Lon) * 60);
								double num3Lon = (Math.abs(l.getLongitude()) - ((double)num1Lon+((double)num2Lon/60))) * 3600000;
								
								exifData.setAttribute(ExifInterface.TAG_GPS_LATITUDE, num1Lat + "/1," + num2Lat + "/1," + num3Lat +"/1000");
								exifData.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, num1Lon + "/1," + num2Lon + "/1," + num3Lon +"/1000");
								
								// A latitude of exactly 0 gets "S" and a longitude of exactly 0
								// gets "W".
								if(l.getLatitude() > 0) {
									exifData.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
								} else {
									exifData.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
								}
								
								if(l.getLongitude() > 0) {
									exifData.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
								} else {
									exifData.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
								}
								
								// GPS time and date are written in UTC.
								SimpleDateFormat fmt_Exif = new SimpleDateFormat("HH:mm:ss");
								fmt_Exif.setTimeZone(TimeZone.getTimeZone("UTC"));
								String timestamp = fmt_Exif.format(new Date());
								
								exifData.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, timestamp);
								
								
								SimpleDateFormat fmt_Exif_date = new SimpleDateFormat("yyyy:MM:dd");
								fmt_Exif_date.setTimeZone(TimeZone.getTimeZone("UTC"));
								String datestamp = fmt_Exif_date.format(new Date());
								
								exifData.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, datestamp);
								
								try {
									// saveAttributes rewrites the file on disk, so the MD5
									// computed below and the original copy both see the added GPS
									// tags.
									exifData.saveAttributes();
								} catch (IOException e) {
									e.printStackTrace();
								}
								hasGPS = true;								
							}
						}
						
						if(!hasGPS) 
						{
							// show does not block, so the code below still runs and stores the
							// picture; finish only happens once OK is pressed.
							AlertDialog.Builder sd = new AlertDialog.Builder(this);
					        sd.setMessage(getResources().getString(R.string.comments_no_gps_picture_camera));
					        sd.setTitle("Kein GPS");
					        sd.setPositiveButton("OK",new DialogInterface.OnClickListener()									       
					        {
					            public void onClick(DialogInterface dialog, int which) 								        
					            {
					            	finish();
					            }										        
					        });
					        sd.show();
						} 
						
						// Stays empty if the file cannot be read, and is then stored empty in the
						// phone field.
						String hash = "";
						try {
							hash = getMD5Checksum(dirNewPicture);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
			        	Uri selectedImage2 = Uri.fromFile(new File(dirNewPicture)); 
			  			
			        	if (selectedImage2 != null)
						{
							// The current time in milliseconds is the base name, so a picture
							// saved within the same millisecond would overwrite another.
							String filename = "" + new Date().getTime();
							
							try
							{
								String currentContentCode = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE);
								
								// Get Screen Metrics
								DisplayMetrics metrics = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(metrics);
								int deviceWidth = metrics.widthPixels;
								int deviceHight = metrics.heightPixels;
								// Sample size 1 decodes at full resolution; it only grows when the
								// image is larger than the screen in either dimension.
								int inSampleSize = 1;
								
								// Get Image Metrics
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(dirNewPicture, options);
								int imageHeight = options.outHeight;
								int imageWidth = options.outWidth;
								
								if (imageHeight > deviceHight || imageWidth > deviceWidth) 
								{
									int heightRatio = Math.round((float) imageHeight / (float) deviceHight);
									int widthRatio = Math.round((float) imageWidth / (float) deviceWidth);
									// The smaller of the two rounded ratios is used; for a
									// 4000x3000 image on a 1080x1920 screen, heightRatio is
									// round(1.56) = 2 and widthRatio round(3.70) = 4, so
									// inSampleSize is 2 and the bitmap decodes at about 2000x1500.
									inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
								}
								InputStream imageStream = getContentResolver().openInputStream(selectedImage2);
					        	
								BitmapFactory.Options opt = new BitmapFactory.Options();
					        	opt.inSampleSize = inSampleSize;  // keep memory under control of Android
					        	// The Rect is passed as the outPadding argument, which the decoder
					        	// fills in and does not use to crop.
					        	Bitmap bitmap = BitmapFactory.decodeStream(imageStream,new Rect(-1,-1,-1,-1),opt);
					        	imageStream.close();
								
					        	try
								{                                   
									// Write Image File
									String aFileNameNew = currentContentCode + "/" + filename + ".jpg";
					        		FileOutputStream aFileOutputStream = new FileOutputStream(new File(getFilesDir(),aFileNameNew));
					        		
					        		// Write Image Original
					        		String aFileNameNewORG = currentContentCode + "/" + filename + "_org.jpg";
					        		// Copies the camera file's bytes unchanged, including the EXIF
					        		// just written, next to the scaled version.
					        		copy(new File(selectedImage2.getPath()),new File(getFilesDir(),aFileNameNewORG));
					        		
									// Scale Image
									Bitmap b = Bitmap.createScaledBitmap(bitmap, (int) IMAGE_SIZE, (int)Math.round(bitmap.getHeight()* (IMAGE_SIZE / bitmap.getWidth())), false);
									b.setDensity(DisplayMetrics.DENSITY_DEFAULT);
									b.compress(Bitmap.CompressFormat.JPEG, 80 , aFileOutputStream);
									aFileOutputStream.close();
									
									// Write ThumbnailFile
				        			String aTnFileNameNew = currentContentCode + "/tn_" + filename + ".jpg";
									FileOutputStream aFileOutputStream1 = new FileOutputStream(new File(getFilesDir(),aTnFileNameNew));
									// Scale Thumbnail
									Bitmap thumbnail = Bitmap.createScaledBitmap(b, 60, 40, false);
									thumbnail.compress(Bitmap.CompressFormat.JPEG, 80 , aFileOutputStream1);
									aFileOutputStream1.close();
														
									// Update the travel item
									aTravelItem.setImage(String.valueOf(filename));
									aTravelItem.setLatitude(gpsData[0]);
									aTravelItem.setLongitude(gpsData[1]);
									// The phone field carries the MD5 hex string of the camera
									// file.
									aTravelItem.setPhone(hash);
									
									ImageView aImageView = (ImageView)findViewById(R.id.contentdetailimagemyguide);
									// The view shows the sampled bitmap rather than the 720-wide
									// copy.
									aImageView.setImageBitmap(bitmap);
									aImageView.setVisibility(View.VISIBLE);
								} 
					            catch (IOException exception) 
								{
					                // Only I/O failures while writing land here; any other
					                // exception, including a failed decode, is caught by the outer
					                // block.
					                Log.e("Error I/O", "Could not write test");
					            }
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}						
					}
					
					break;
				
				case 2: // photo picked from the gallery
					
					// A content URI that must be resolved to a file path before EXIF and the
					// checksum can be read.
					Uri selectedImage = data.getData();
			    	
					if (selectedImage != null)
					{
						Date date = new Date();
						String filename = "img_myguide_" + String.valueOf(date.getTime());
						try
						{
							String[] filePathColumn = { MediaStore.Images.Media.DATA };
							
							BitmapFactory.Options options = new BitmapFactory.Options();
					    	options.inPurgeable = true;
					    	// A fixed sample size of 2 halves each side, so a 4000x3000 picture
					    	// decodes at 2000x1500 however large it is.
					    	options.inSampleSize = 2;
					    	
					    	ExifInterface exifData = null;
							boolean hasGPS = false;
							float[] gpsData = new float[2];
							String gpsDate = "";
							String gpsTime = "";
							
							String hash = "";
					    	
					    	try
							{
								String[] proj = { MediaStore.Images.Media.DATA };
								CursorLoader loader = new CursorLoader(getApplicationContext(), selectedImage, proj, null, null, null);
								// loadInBackground runs synchronously here; if the URI has no DATA
								// row or path, the exception is caught, exifData stays null and
								// the picture is refused as having no GPS.
								Cursor cursor = loader.loadInBackground();
								int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								cursor.moveToFirst();
								String pa = cursor.getString(column_index);
								cursor.close();
								try {
									hash = getMD5Checksum(pa);
								} catch (Exception e) {
									e.printStackTrace();
								}
								exifData = new ExifInterface(pa);
							} catch (Exception e) {
								e.printStackTrace();
							}
					    	
					    	if(exifData != null)
							{
								hasGPS = exifData.getLatLong(gpsData);
								// Either tag may be missing; string concatenation below then
								// writes "null" into the phone field.
								gpsDate = exifData.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
								gpsTime = exifData.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
								
							}
							
							// Gallery pictures are stored only when their own EXIF has GPS; there
							// is no location fallback as for the camera.
							if(hasGPS) {
					    	
								InputStream imageStream = getContentResolver().openInputStream(selectedImage);
					        	Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
					        	imageStream.close();
					        	bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
								
								int imageHeight = bitmap.getHeight();
								try
								{                                   
									String currentContentCode = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE);
									
									// Write Image File
									String aFileNameNew = currentContentCode + "/" + filename + ".jpg";
					        		FileOutputStream aFileOutputStream = new FileOutputStream(new File(getFilesDir(),aFileNameNew));

					        		// Write Image Original
					        		String aFileNameNewORG = currentContentCode + "/" + filename + "_org.jpg";
					        		// A second stream is opened because the first one was closed
					        		// after decoding; the copy keeps the gallery file's bytes
					        		// unchanged.
					        		copy(getContentResolver().openInputStream(selectedImage),new File(getFilesDir(),aFileNameNewORG));
					        		
									// Scale Image
									Bitmap b = Bitmap.createScaledBitmap(bitmap, (int)IMAGE_SIZE, (int)Math.round(bitmap.getHeight()* (IMAGE_SIZE / bitmap.getWidth())), false);
									b.setDensity(DisplayMetrics.DENSITY_DEFAULT);
									// Quality 75 here against 80 for camera shots.
									b.compress(Bitmap.CompressFormat.JPEG, 75, aFileOutputStream);
									aFileOutputStream.close();
									
									// Write ThumbnailFile
				        			String aTnFileNameNew = currentContentCode + "/tn_" + filename + ".jpg";
									FileOutputStream aFileOutputStream1 = new FileOutputStream(new File(getFilesDir(),aTnFileNameNew));
									// Scale Thumbnail
									Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 60, 40, false);
									thumbnail.setDensity(DisplayMetrics.DENSITY_DEFAULT);
									thumbnail.compress(Bitmap.CompressFormat.JPEG, 80 , aFileOutputStream1);
									aFileOutputStream1.close();
														
									// Update the travel item
									aTravelItem.setImage(String.valueOf(filename));
									aTravelItem.setLatitude(gpsData[0]);
									aTravelItem.setLongitude(gpsData[1]);
									// Stored as hash, GPS date and GPS time joined by underscores,
									// e.g. "<hash>_2020:01:31_12:00:00".
									aTravelItem.setPhone(hash+"_"+gpsDate+"_"+gpsTime);
									
									ImageView aImageView = (ImageView)findViewById(R.id.contentdetailimagemyguide);
									
									aImageView.setImageBitmap(b);
									aImageView.setVisibility(View.VISIBLE);
								} 
								catch (IOException e)
								{
									e.printStackTrace();
								}
					        
							} else {
								AlertDialog.Builder sd = new AlertDialog.Builder(this);
						        sd.setMessage(getResources().getString(R.string.comments_no_gps_picture_gallery));
						        sd.setTitle("Kein GPS");
						        sd.setPositiveButton("OK",new DialogInterface.OnClickListener()									       
						        {
						            public void onClick(DialogInterface dialog, int which) 								        
						            {
						            	finish();
						            }										        
						        });
						        sd.show();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}						
					break;
				
				case 3: // headline text entered
					// Reads the "text" extra; newlines become spaces and a null text is stored as
					// null.
					String text = (String) data.getExtras().get("text");
					if(text != null) {
						text = text.replaceAll("\n", " ");
					}
					aTravelItem.setHeadline(text);
					break;
			}
		}
    	else
    	{
    		finish();
    	}
	}
	
	/**
	 * Turns the MD5 bytes into lowercase hex: adding 0x100 forces three digits and substring(1)
	 * drops the leading 1, so byte 0x0a becomes "10a" then "0a". The 16 digest bytes give 32
	 * characters.
	 */
	public static String getMD5Checksum(String filename) throws Exception {
		byte[] b = createChecksum(filename);
		String result = "";
		 
		for (int i=0; i < b.length; i++) {
			result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
		}
		return result;
	}
	 
	/**
	 * Reads the file in 1024-byte chunks until read returns -1, feeding only the bytes actually
	 * read, so a zero-length read adds nothing.
	 */
	public static byte[] createChecksum(String filename) throws Exception {
		InputStream fis =  new FileInputStream(filename);
		 
		byte[] buffer = new byte[1024];
		MessageDigest complete = MessageDigest.getInstance("MD5");
		int numRead;
		 
		do {
		numRead = fis.read(buffer);
			if (numRead > 0) {
				complete.update(buffer, 0, numRead);
			}
		} while (numRead != -1);
		 
		fis.close();
		return complete.digest();
	}
		
	/**
	 * Opens the source file and leaves closing it to the stream overload.
	 */
	private static void copy(File src, File dstFile) throws IOException {
		InputStream in = new FileInputStream(src);
	    copy(in,dstFile);
	}
	
	/** Copies an InputStream into a file */
	private static void copy(InputStream in,File dstFile) throws IOException {
	    // The loop ends on a read of 0 or -1; both streams are closed afterwards, including the
	    // caller's input stream.
	    OutputStream out = new FileOutputStream(dstFile);
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0) {
	      out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
	}
}
