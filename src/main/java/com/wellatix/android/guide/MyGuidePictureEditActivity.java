/*
 * Lets the user attach a picture and a headline to a travel item, then hands the item back to the
 * calling screen. onCreate reads the item and its position from the intent extras, and a missing
 * item starts a new entry by opening the picture chooser at once. Gallery, camera and headline
 * screens report back through onActivityResult, keyed by request code. A picked or shot image is
 * stored as a 720-pixel-wide JPEG plus a 60x40 "tn_" thumbnail under the content-code folder of
 * the app's files directory. dirNewPicture carries the camera's output path across the camera
 * round trip and survives recreation through the saved instance state.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellatix.android.guide.dialogs.GetTextDialogActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyGuidePictureEditActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Item being edited; its image is a base name without ".jpg", resolved under the content-code
	 * folder, and the whole item is returned in the "item" extra.
	 */
	protected TravelItem aTravelItem;

	/**
	 * Request codes that onActivityResult switches on to tell the three child screens apart.
	 */
	protected static final int SHOOT_PICTURE = 1;
	protected static final int SELECT_IMAGE = 2;
	protected static final int SELECT_COMMENT = 3;
	/**
	 * Absolute path of the file the camera is asked to write; set in startCamera and read back in
	 * the SHOOT_PICTURE branch.
	 */
	protected String dirNewPicture = "";
	/**
	 * Held so the anonymous cancel listener can finish this screen.
	 */
	Activity activity;
	/**
	 * Position handed in by the caller and returned unchanged; stays 0 when the extra is absent.
	 */
	private int pos = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored first, because the camera result can arrive after the activity was destroyed
		// and recreated.
		if (savedInstanceState != null) {
			dirNewPicture = savedInstanceState.getString("dirNewPicture");
		}

		setContentView(R.layout.my_guide_picture_edit);
		activity = this;
		// With no extras, the item stays null and no button listeners are set.
		Bundle aBundle = getIntent().getExtras();
		if (aBundle != null) {
			pos = aBundle.getInt("pos");
			aTravelItem = (TravelItem) aBundle.get("item");

			// A missing item means a new entry, so the chooser opens immediately; cancelling it
			// later closes the screen.
			if (aTravelItem == null) {
				aTravelItem = new TravelItem();
				showPictureChooseDialog();
			}

			ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);
			// The file read is <filesDir>/<contentcode>/<image>.jpg; if it can't be decoded,
			// decodeFile returns null, setDensity throws, and the catch only logs it.
			if (aTravelItem.getImage() != null) {
				try {
					String currentContentCode = TTG_App.loadProp(this,
							TTG_App.PROP_CONTENTCODE);
					String pFileNameNew = currentContentCode + "/"
							+ aTravelItem.getImage() + ".jpg";

					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inSampleSize = 1;
					Bitmap bMap = BitmapFactory.decodeFile(new File(
							getFilesDir(), pFileNameNew).getAbsolutePath(), opt);
					// 160 is the baseline density, so the bitmap is scaled by the screen density
					// when drawn.
					bMap.setDensity(160);
					aImageView.setImageBitmap(bMap);
					aImageView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					Log.d("Error", e.toString());
					Log.d("File I/O", "File " + aTravelItem.getImage());
				}

				aImageView.setTag("min");

			}

			findViewById(R.id.picture_choose).setOnClickListener(this);
			findViewById(R.id.picture_del).setOnClickListener(this);
			findViewById(R.id.picture_comment).setOnClickListener(this);
			findViewById(R.id.picture_save).setOnClickListener(this);

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("dirNewPicture", dirNewPicture);
	}

	public void init() {

	}

	/**
	 * With a camera, item 0 starts the camera and item 1 opens the gallery; without one, the
	 * gallery opens directly.
	 */
	private void showPictureChooseDialog() {

		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

			final String takePictureOption = getResources()
					.getString(R.string.take_picture);
			final String choosePictureOption = getResources().getString(
					R.string.choose_picture);

			final String[] items = { takePictureOption, choosePictureOption };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.select_picture));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					switch (which) {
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
			// Cancelling while the item still has no image finishes the screen, so a new entry
			// never stays open without a picture.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (aTravelItem.getImage() == null
							|| aTravelItem.getImage().equals("")) {
						Log.d("CM",
								"CM aTravelItem.getImage()  "
										+ aTravelItem.getImage());
						activity.finish();
					}

				}
			});
			builder.show();
		} else {
			choosePictureFromDevice();
		}
	}

	/**
	 * The chosen image comes back as a content URI in the SELECT_IMAGE branch.
	 */
	private void choosePictureFromDevice() {
		Intent chooseIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(chooseIntent, SELECT_IMAGE);
	}

	@SuppressLint("SimpleDateFormat")
	private void startCamera() {
		// Uses an existing "image" folder on external storage, otherwise the public Pictures
		// folder, creating it if needed.
		File storageDir = new File(Environment.getExternalStorageDirectory()
				+ "/image");
		if (!storageDir.exists()) {
			storageDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!storageDir.exists()) {
				storageDir.mkdirs();
			}
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String fileNamePrefix = "wellatix_" + timeStamp;
		try {
			// createTempFile adds generated characters to the prefix, so two shots in the same
			// second still get distinct files. The path is stored before launching, since the
			// SHOOT_PICTURE branch reads the file from this path rather than from the result
			// intent.
			File image = File.createTempFile(fileNamePrefix, ".jpg", storageDir);
			dirNewPicture = image.getAbsolutePath();
			Log.d("CM", "CM dirNewPicture: " + dirNewPicture);
			Intent takePictureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(image));
			startActivityForResult(takePictureIntent, SHOOT_PICTURE);
		} catch (IOException e) {
			// If the file can't be created, the camera is not started and only a toast is shown.
			Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK falls through to the else branch at the end.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_IMAGE:

				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					Date date = new Date();
					// The millisecond timestamp gives the stored files a unique base name; the
					// gallery branch adds the "img_myguide_" prefix.
					String filename = new String("img_myguide_"
							+ String.valueOf(date.getTime()));

					try {

						String[] filePathColumn = { "_data" };

						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true;
						// A sample size of 2 halves each dimension (a quarter of the pixels)
						// before the later scaling.
						options.inSampleSize = 2;
						InputStream imageStream = getContentResolver()
								.openInputStream(selectedImage);
						Bitmap bitmap = BitmapFactory.decodeStream(imageStream,
								null, options);
						imageStream.close();

						bitmap.setDensity(160);

						int imgagesize = bitmap.getHeight();
						try {
							String currentContentCode = TTG_App.loadProp(this,
									TTG_App.PROP_CONTENTCODE);
							// The content-code folder must already exist; otherwise
							// FileOutputStream throws and the inner catch shows a toast.
							String aFileNameNew = currentContentCode + "/"
									+ filename + ".jpg";
							FileOutputStream aFileOutputStream = new FileOutputStream(
									new File(getFilesDir(), aFileNameNew));

							// Scales to 720 wide and keeps the aspect ratio, upscaling small
							// images too: 1600x1200 gives 720 x round(1200 * 0.45) = 720x540.
							Bitmap b = Bitmap.createScaledBitmap(
									bitmap,
									720,
									(int) Math.round(bitmap.getHeight()
											* (720 / (double) bitmap.getWidth())),
									false);
							b.setDensity(160);
							b.compress(Bitmap.CompressFormat.JPEG, 75,
									aFileOutputStream);

							aFileOutputStream.close();

							/* Smaler Image */
							String aTnFileNameNew = currentContentCode + "/"
									+ "tn_" + filename + ".jpg";
							FileOutputStream aFileOutputStream1 = new FileOutputStream(
									new File(getFilesDir(), aTnFileNameNew));

							// The thumbnail is always 60x40 whatever the source's aspect ratio,
							// and it is taken from the decoded bitmap, not from the 720-wide copy.
							Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 60, 40, false);
							thumbnail.setDensity(160);
							thumbnail.compress(Bitmap.CompressFormat.JPEG, 80,
									aFileOutputStream1);

							aFileOutputStream1.close();


							// The image name is set only after both files are written, so a write
							// failure keeps the item's previous image.
							aTravelItem.setImage(String.valueOf(filename));

							ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);

							aImageView.setImageBitmap(b);
							aImageView.setVisibility(View.VISIBLE);

						} catch (IOException e) {
							Log.e("Error I/O", "Could not write image " + filename, e);
							Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						// Catches failures in opening or decoding the stream, including a null
						// bitmap from an unreadable image.
						e.printStackTrace();
						Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
					}

				}
				break;

				case SHOOT_PICTURE:

					    if (dirNewPicture != null) {
						Uri selectedImage2 = Uri.fromFile(new File(
								dirNewPicture));
								Log.d("CM", "CM selectedImage2: "+selectedImage2.getPath());
								Log.d("CM", "CM selectedImage2 filesize: "+new File(dirNewPicture).length());
						if (selectedImage2 != null) {
							Date date = new Date();
							// Camera images use the bare timestamp as the base name, stored the
							// same way as gallery images.
							String filename = new String(
									String.valueOf(date.getTime()));

							try {
								String currentContentCode = TTG_App.loadProp(
										this, TTG_App.PROP_CONTENTCODE);
								InputStream imageStream;

								DisplayMetrics metrics = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(metrics);
								int deviceWidth = metrics.widthPixels;
								int deviceHight = metrics.heightPixels;

								//Get sample size (compress the picture)
								int sampleSize = 1;

								BitmapFactory.Options options = new BitmapFactory.Options();
								// This first pass fills only outWidth and outHeight, so the size
								// is known without allocating pixels.
								options.inJustDecodeBounds = true; // obtain image size without loading it in memory
								BitmapFactory.decodeFile(dirNewPicture, options);

								int imageHeight = options.outHeight;
								int imageWidth = options.outWidth;
								Log.d("CM", "CM selectedImage2 imgagesize: "+imageWidth+"x"+imageHeight);
								// If image needs to compressed
								if (imageHeight > deviceHight || imageWidth > deviceWidth) {

								    // Calculate ratios of height and width
								    int heightRatio = Math.round((float) imageHeight / (float) deviceHight);
								    // Taking the smaller ratio keeps the decoded image at least
								    // about screen size along one side. Example: a 3264x2448 photo
								    // on a 1080x1920 screen gives widthRatio round(3.02)=3 and
								    // heightRatio round(1.275)=1, so sampleSize is 1.
								    int widthRatio = Math.round((float) imageWidth / (float) deviceWidth);

								    // Choose the smallest ratio as sampleSize value
								    sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

								}
								
								// The file URI is opened through the content resolver, like a
								// gallery URI.
								imageStream = getContentResolver()
										.openInputStream(selectedImage2);
								
								BitmapFactory.Options opt = new BitmapFactory.Options();
								opt.inSampleSize = sampleSize;

								Bitmap bitmap1 = BitmapFactory.decodeStream(
										imageStream,
										new Rect(-1, -1, -1, -1), opt);
								imageStream.close();
								
								try {
									String aFileNameNew = currentContentCode
											+ "/" + filename + ".jpg";
									FileOutputStream aFileOutputStream = new FileOutputStream(
											new File(getFilesDir(),
													aFileNameNew));

									
									// Same 720-wide scaling as the gallery branch; here the
									// thumbnail is cut from this scaled copy.
									Bitmap b = Bitmap.createScaledBitmap(
											bitmap1,
											720,
											(int) Math.round(bitmap1.getHeight()
													* (720 / (double) bitmap1.getWidth())),
											false);
									b.setDensity(160);
									b.compress(Bitmap.CompressFormat.JPEG,
											75, aFileOutputStream);

									aFileOutputStream.close();

									/* Smaler Image */
									String aTnFileNameNew = currentContentCode + "/"
											+ "tn_" + filename + ".jpg";
									FileOutputStream aFileOutputStream1 = new FileOutputStream(
											new File(getFilesDir(), aTnFileNameNew));

									Bitmap thumbnail = Bitmap.createScaledBitmap(b, 60, 40, false);
									
									thumbnail.compress(
											Bitmap.CompressFormat.JPEG, 80,
											aFileOutputStream1);

									aFileOutputStream1.close();

									aTravelItem
											.setImage(String.valueOf(filename));
									Log.d("CM", "CM set image "+aTravelItem.getImage());
									ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);

									// The view shows the sample-decoded bitmap, not the 720-wide
									// copy that was saved.
									aImageView.setImageBitmap(bitmap1);
									aImageView.setVisibility(View.VISIBLE);
								} catch (IOException e) {
									// Write failures here are only logged, with no toast, and the
									// item keeps its previous image.
									Log.e("Error I/O",
											"Could not write test");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

						break;

					case SELECT_COMMENT:
						// Newlines become spaces so the headline stays on one line; a null text
						// sets the headline to null.
						String text = (String) data.getExtras().get("text");
						if (text != null)
							text = text.replaceAll("\n", " ");
						aTravelItem.setHeadline(text);

						break;

						default:
							break;
			}

		} else {
			
			// Any non-OK result, whether from the camera, gallery or headline screen, closes the
			// screen while the item still has no image.
			if (aTravelItem.getImage() == null
					|| aTravelItem.getImage().equals("")) {
				Log.d("CM",
						"CM aTravelItem.getImage()  "
								+ aTravelItem.getImage());
				finish();
			}

	}
	}

	@Override
	public void onClick(View v) {

		// Each check runs on its own, and a view id matches at most one of them.
		if (R.id.picture_choose == v.getId()) {
			showPictureChooseDialog();
		}
		if (R.id.picture_del == v.getId()) {

			// The starting intent is reused as the result, so the caller's original extras come
			// back along with item, pos and the "del" string flag.
			Intent intent = getIntent();
			intent.putExtra("item", aTravelItem);
			intent.putExtra("pos", pos);
			intent.putExtra("del", "true");
			setResult(RESULT_OK, intent);
			finish();
		}
		if (R.id.picture_comment == v.getId()) {
			showPictureCommentDialog();
		}

		if (R.id.picture_save == v.getId()) {
			Log.d("CM", "CM saved image "+aTravelItem.getImage());
			Intent intent = getIntent();
			intent.putExtra("item", aTravelItem);
			intent.putExtra("pos", pos);
			intent.putExtra("del", "false");
			setResult(RESULT_OK, intent);
			finish();

		}

	}

	private void showPictureCommentDialog() {

		// Phones get the full-screen text editor and tablets the dialog variant; both receive the
		// current headline and its label.
		Intent aIntent = new Intent(this, GetTextActivity.class);

		if (TabletHelper.isTablet(this)) {
			aIntent = new Intent(this, GetTextDialogActivity.class);
		}

		aIntent.putExtra("tlc.edit.text", aTravelItem.getHeadline());
		aIntent.putExtra("tlc.edit.headline", getString(R.string.headline));
		startActivityForResult(aIntent, SELECT_COMMENT);

	}
}
