/*
 * Runs one upload session. onCreate builds the list of images to send and a map from each image
 * name to the comment that holds it, showImages lists them, and the publish button calls publish.
 * publish checks the stored form data and the network, then a worker thread calls upload for every
 * image in turn and records the returned links on the image items. saveStatus then writes those
 * links into the stored files. mPublished and mSaveFailed are written by that worker and read by
 * the result dialog it posts back to the UI thread.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatix.android.guide.dialogs.PublishCommentContactDataDialogActivity;
import com.wellatix.android.guide.dialogs.PublishCommentPaymentDataDialogActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.DateFormatHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Publishes photos of a user comment (extra "tlc.travelitem") to the photo market: one image
 * ("tlc.travelimageitem"), the chosen images ("ALLIMAGES") or all of the comment's unpublished
 * images with coordinates. The contributor's contact and payout data
 * (publishCommentSharedPreferences) are asked for first. Each image is uploaded as a multipart
 * "uploadedfile", with the place (refFile, refId, headline) of the comment that holds it; a
 * reply that starts with "status=200" counts as published, and its "vm=" value (else the date)
 * becomes the image's vmarketlink. The caller gets RESULT_OK with "action.refresh".
 */
public class PublishCommentActivity extends Activity {

	/**
	 * Base address with its fixed request parameter; upload appends every other parameter with
	 * "&".
	 */
	static final String PUBLISH_URL = "https://comments.guide-host.example/provider_android_image.php?request_id=commentpublish";
	private static final String PREFS = "publishCommentSharedPreferences";
	/**
	 * The same text must appear in the Content-Type header and in the body delimiters, or the
	 * server cannot split the parts.
	 */
	private static final String BOUNDARY = "*****";
	private static final int REQUEST_CONTACT = 1;
	private static final int REQUEST_PAYMENT = 2;

	protected String mTitle;
	private TravelItem mTravelItem;
	/**
	 * Images to send, in display and upload order; upload stores each link on these same items,
	 * and publishedLink reads them back.
	 */
	private final List<TravelItem> mImages = new ArrayList<TravelItem>();
	/** The comment that holds each image, by image name. */
	private final Map<String, TravelItem> mComments = new HashMap<String, TravelItem>();
	/**
	 * Reset at the start of each run by the worker thread and read only in the runnable it posts
	 * to the UI thread afterwards.
	 */
	private int mPublished;
	private boolean mSaveFailed;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Bundle aBundle = getIntent().getExtras();
		// The activity expects extras; a start without any would fail here on the null bundle.
		mTitle = aBundle.getString(BundleId.TLC_TITLE);
		mTravelItem = (TravelItem) aBundle.get(BundleId.TLC_ITEM);
		setTitle(mTitle);

		TravelItem aImageItem = (TravelItem) aBundle.get(BundleId.TLC_IMAGEITEM);
		ArrayList<String> aChosen = aBundle.getStringArrayList("ALLIMAGES");
		if (aImageItem != null) {
			// Called only to fill mComments from all stored comments, so upload can find the
			// comment that holds this single image; the returned list is not needed.
			getUserImages(null); // the comment that holds the image
			mImages.add(aImageItem);
		} else {
			// Chosen images may belong to any comment, so all comments are searched; without a
			// choice only this activity's comment is.
			for (TravelItem aItem : getUserImages(aChosen == null ? mTravelItem : null)) {
				// Images that already have a market link are skipped as published. Images without
				// both coordinates are skipped too, because lat and lon are sent with each upload.
				if ((aChosen == null || aChosen.contains(aItem.getImage())) && aItem.getVmarketlink() == null
						&& aItem.getLatitude() != null && aItem.getLongitude() != null) {
					mImages.add(aItem);
				}
			}
		}

		setContentView(R.layout.main_publish_comment);
		showImages();
		findViewById(R.id.btn_publish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				publish();
			}
		});
		initFooter();
	}

	protected void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(mTitle);
		FooterHelper.adaptHome(this, aView);
	}

	/**
	 * The image items of one comment (its slideshow or its single image), or of all comments for
	 * null.
	 */
	private List<TravelItem> getUserImages(TravelItem pComment) {
		List<TravelItem> aImages = new ArrayList<TravelItem>();
		List<TravelItem> aComments = new ArrayList<TravelItem>();
		if (pComment != null) {
			aComments.add(pComment);
		} else {
			try {
				TravelContent aContent = TravelContentRepository.readContent(this, "user_images");
				if (aContent.getTravelItems() != null)
					aComments.addAll(aContent.getTravelItems());
			} catch (Exception e) {
				Log.e(getClass().getName(), "failed to read user_images", e);
			}
		}
		for (TravelItem aComment : aComments) {
			// aFirst marks where this comment's images start, so only they are mapped to it. If
			// two comments share an image name, the later comment wins.
			int aFirst = aImages.size();
			if (aComment.getSlideshow() != null && aComment.getSlideshow().length() > 0) {
				aImages.addAll(ImpressionOverviewActivity.createImages(this, getResources(), aComment.getSlideshow(), getPackageName()));
			} else if (aComment.getImage() != null && aComment.getImage().length() > 0) {
				// A single-image comment is its own image item, so it maps to itself.
				aImages.add(aComment);
			}
			for (TravelItem aImage : aImages.subList(aFirst, aImages.size()))
				mComments.put(aImage.getImage(), aComment);
		}
		return aImages;
	}

	private void showImages() {
		LinearLayout aLayout = (LinearLayout) findViewById(R.id.listlayout);
		aLayout.removeAllViews();
		String aContentCode = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE);
		for (TravelItem aImageItem : mImages) {
			View aRow = getLayoutInflater().inflate(R.layout.slideshow_list_item_publish, null);
			Bitmap aBitmap = BitmapFactory.decodeFile(new File(getFilesDir(), aContentCode + "/tn_" + aImageItem.getImage() + ".jpg").getAbsolutePath());
			if (aBitmap != null)
				((ImageView) aRow.findViewById(R.id.image_icon)).setImageBitmap(aBitmap);
			((TextView) aRow.findViewById(R.id.imageDescription)).setText(aImageItem.getImgbeschreibung() != null ? "Bild-ID: " + aImageItem.getImgbeschreibung() : "");
			((TextView) aRow.findViewById(R.id.pub_status)).setText(aImageItem.getVmarketlink());
			// The per-row edit button is not used on this screen.
			aRow.findViewById(R.id.picture_choose).setVisibility(View.GONE);
			aLayout.addView(aRow);
		}
	}

	private void startForm(int pRequestCode) {
		boolean aTablet = TabletHelper.isTablet(this);
		// The request code picks contact or payment form, and the device picks the dialog or
		// full-screen variant.
		Class<?> aClass = pRequestCode == REQUEST_CONTACT
				? (aTablet ? PublishCommentContactDataDialogActivity.class : PublishCommentContactDataActivity.class)
				: (aTablet ? PublishCommentPaymentDataDialogActivity.class : PublishCommentPaymentDataActivity.class);
		startActivityForResult(new Intent(this, aClass), pRequestCode);
	}

	private String pref(String pKey) {
		// Unset keys read as "", which the length checks in publish treat as missing.
		return getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(pKey, "");
	}

	private void publish() {
		// contact data first, then the payout data (PayPal e-mail or IBAN)
		if (pref("author_comment_email").length() == 0 || pref("author_comment_lastname").length() == 0) {
			startForm(REQUEST_CONTACT);
			return;
		}
		// Payment data counts as given when either an IBAN is stored or the payment-type flag
		// preference is "true".
		if (pref("author_comment_iban").length() == 0 && !"true".equals(pref("author_comment_is_paypal_payment"))) {
			startForm(REQUEST_PAYMENT);
			return;
		}
		ConnectivityManager aManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo aNetwork = aManager.getActiveNetworkInfo();
		if (aNetwork == null || !aNetwork.isConnected()) {
			showMessage(getString(R.string.no_connection), false);
			return;
		}
		// The indeterminate dialog covers the screen until the worker's UI runnable dismisses it.
		mProgressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
		// Network I/O runs off the main thread, where Android would throw
		// NetworkOnMainThreadException.
		new Thread(new Runnable() {
			public void run() {
				mPublished = 0;
				mSaveFailed = false;
				for (TravelItem aImageItem : mImages) {
					// Uploads run one after another; a failed image returns null and does not stop
					// the rest.
					String aLink = upload(aImageItem);
					if (aLink != null) {
						aImageItem.setVmarketlink(aLink);
						mPublished++;
					}
				}
				// Files are only rewritten when at least one image got a link.
				if (mPublished > 0)
					saveStatus();
				runOnUiThread(new Runnable() {
					public void run() {
						mProgressDialog.dismiss();
						// Success is shown only when every image was published and saved. A
						// partial run, e.g. 2 of 3, shows the error, but still returns the refresh
						// result because some links changed.
						showMessage(getString(mPublished > 0 && mPublished == mImages.size() && !mSaveFailed ? R.string.send_myguide_ok : R.string.error_occurred), mPublished > 0);
					}
				});
			}
		}).start();
	}

	/**
	 * @return the market status text for the published image, or null on failure
	 */
	private String upload(TravelItem pImageItem) {
		HttpURLConnection aConnection = null;
		DataOutputStream aOut = null;
		InputStream aIn = null;
		InputStream aReply = null;
		try {
			// URL parameters are encoded as Latin-1, while the reply below is decoded as UTF-8.
			String aEnc = "Latin1";
			SharedPreferences aPrefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			// An image without a mapped comment is attributed to the comment passed in the extras.
			TravelItem aComment = mComments.containsKey(pImageItem.getImage()) ? mComments.get(pImageItem.getImage()) : mTravelItem;
			StringBuilder aUrl = new StringBuilder(PUBLISH_URL);
			aUrl.append("&contentcode=").append(URLEncoder.encode(TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE), aEnc));
			// The current time in milliseconds serves as the request id, so each upload sends a
			// new one.
			aUrl.append("&id=").append(new Date().getTime());
			aUrl.append("&platform=android&lang=").append(TTG_App.getLanguage());
			aUrl.append("&image=").append(URLEncoder.encode(pImageItem.getImage(), aEnc));
			aUrl.append("&lat=").append(pImageItem.getLatitude()).append("&lon=").append(pImageItem.getLongitude());
			aUrl.append("&md5=").append(URLEncoder.encode(String.valueOf(pImageItem.getPhone()), aEnc));
			// String.valueOf turns a null field into the text "null" instead of letting
			// URLEncoder.encode throw.
			aUrl.append("&refFile=").append(URLEncoder.encode(String.valueOf(aComment.getRefFile()), aEnc));
			aUrl.append("&refId=").append(URLEncoder.encode(String.valueOf(aComment.getRefId()), aEnc));
			aUrl.append("&headline=").append(URLEncoder.encode(String.valueOf(aComment.getHeadline()), aEnc));
			// Each form value is stored under "author_comment_" plus the parameter name and sent
			// as "" when unset.
			for (String aKey : new String[] { "gender", "firstname", "lastname", "street", "plz", "city", "land", "email", "name",
					"paymentowner", "iban", "bic" }) {
				aUrl.append("&").append(aKey).append("=").append(URLEncoder.encode(aPrefs.getString("author_comment_" + aKey, ""), aEnc));
			}
			if ("true".equals(TTG_App.loadProp(this, TTG_App.PROP_COMMENTS_IS_USER_LOGGED_IN))) {
				// The logged-in user's parameter string is appended as stored, without encoding.
				aUrl.append(TTG_App.loadProp(this, TTG_App.PROP_COMMENTS_USER_URL_PARA));
			}

			String aContentCode = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE);
			// The "_org.jpg" file is sent when present, otherwise the ".jpg" file of the same
			// image.
			File aFile = new File(getFilesDir(), aContentCode + "/" + pImageItem.getImage() + "_org.jpg");
			if (!aFile.exists())
				aFile = new File(getFilesDir(), aContentCode + "/" + pImageItem.getImage() + ".jpg");

			aConnection = (HttpURLConnection) new URL(aUrl.toString()).openConnection();
			// The connect timeout is 8 seconds and the read timeout 30 seconds; either one
			// expiring throws into the catch and counts as a failed upload.
			aConnection.setConnectTimeout(8000);
			aConnection.setReadTimeout(30000);
			aConnection.setDoOutput(true);
			aConnection.setRequestMethod("POST");
			aConnection.setRequestProperty("Connection", "Keep-Alive");
			aConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			aOut = new DataOutputStream(aConnection.getOutputStream());
			// The multipart body has an opening boundary line, one part header, a blank line, the
			// raw file bytes, then a closing boundary ending in "--".
			aOut.writeBytes("--" + BOUNDARY + "\r\n");
			aOut.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + aFile.getName() + "\"\r\n\r\n");
			aIn = new FileInputStream(aFile);
			byte[] aBuffer = new byte[4096];
			int aSize;
			while ((aSize = aIn.read(aBuffer)) != -1)
				aOut.write(aBuffer, 0, aSize);
			aIn.close();
			aOut.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			aOut.flush();
			aOut.close();

			aReply = aConnection.getInputStream();
			ByteArrayOutputStream aBody = new ByteArrayOutputStream();
			while ((aSize = aReply.read(aBuffer)) != -1)
				aBody.write(aBuffer, 0, aSize);
			aReply.close();
			// The reply must begin with "status=200"; anything else, an empty reply included,
			// means not published.
			String aText = aBody.toString("UTF-8").trim();
			if (!aText.startsWith("status=200"))
				return null;
			// The reply is scanned as "&"-separated pairs for a non-empty "vm=" value, which is
			// URL-decoded: "status=200&vm=a%20b" gives "a b".
			for (String aPart : aText.split("&")) {
				if (aPart.startsWith("vm=") && aPart.length() > 3)
					return URLDecoder.decode(aPart.substring(3), "UTF-8");
			}
			// Without a "vm=" pair the link falls back to today's date, which is non-null and so
			// still counts the image as published.
			return DateFormatHelper.printDateStr(new Date(), DateFormatHelper.DATE_FORMAT_DATE, Locale.GERMAN);
		} catch (Exception e) {
			Log.e(getClass().getName(), "failed to publish " + pImageItem.getImage(), e);
			return null;
		} finally {
			// Closing again after the explicit closes above is harmless, and after an exception it
			// releases whatever stayed open.
			closeQuietly(aIn);
			closeQuietly(aOut);
			closeQuietly(aReply);
			if (aConnection != null)
				aConnection.disconnect();
		}
	}

	private static void closeQuietly(Closeable pCloseable) {
		if (pCloseable == null)
			return;
		try {
			pCloseable.close();
		} catch (IOException e) {
			// nothing more to do
		}
	}

	/**
	 * Writes the new vmarketlinks back: into the slideshow files of the comments and into
	 * user_images for single-image comments.
	 */
	private void saveStatus() {
		try {
			// The comments are read fresh from storage rather than taken from mComments, and the
			// result is written back below.
			TravelContent aComments = TravelContentRepository.readContent(this, "user_images");
			if (aComments.getTravelItems() == null)
				return;
			for (TravelItem aComment : aComments.getTravelItems()) {
				if (aComment.getSlideshow() != null && aComment.getSlideshow().length() > 0) {
					// A slideshow's images are stored in their own file, named after the slideshow
					// plus ".tlc".
					TravelContent aSlides = TravelContentRepository.readContent(this, aComment.getSlideshow() + ".tlc");
					boolean aChanged = false;
					if (aSlides.getTravelItems() != null) {
						for (TravelItem aSlide : aSlides.getTravelItems()) {
							String aLink = publishedLink(aSlide.getImage());
							if (aLink != null) {
								aSlide.setVmarketlink(aLink);
								aChanged = true;
							}
						}
					}
					// A slideshow file is rewritten only when one of its images got a link.
					if (aChanged)
						TravelContentRepository.writeContent(this, aComment.getSlideshow() + ".tlc", aSlides);
				} else if (publishedLink(aComment.getImage()) != null) {
					aComment.setVmarketlink(publishedLink(aComment.getImage()));
				}
			}
			// user_images is rewritten once the loop finishes, even when only slideshow files
			// changed.
			TravelContentRepository.writeContent(this, "user_images", aComments);
		} catch (Exception e) {
			Log.e(getClass().getName(), "failed to write publish status", e);
			// Any read or write failure flags the run, so the final message reports an error even
			// though the uploads succeeded.
			mSaveFailed = true;
		}
	}

	/**
	 * Matches by image name and returns null both when the image was not in this run and when it
	 * got no link.
	 */
	private String publishedLink(String pImage) {
		for (TravelItem aImageItem : mImages) {
			if (aImageItem.getImage() != null && aImageItem.getImage().equals(pImage))
				return aImageItem.getVmarketlink();
		}
		return null;
	}

	private void showMessage(String pMessage, final boolean pRefresh) {
		new AlertDialog.Builder(this).setMessage(pMessage).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface pDialog, int pWhich) {
						// Only a run that published something closes the screen with a refresh
						// result; otherwise the dialog just closes and the user stays here.
						if (pRefresh) {
							setResult(RESULT_OK, new Intent().putExtra(BundleId.ACTION_REFRESH, true));
							finish();
						}
					}
				}).show();
	}
}
