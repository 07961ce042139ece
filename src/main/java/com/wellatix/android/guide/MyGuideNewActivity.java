/*
 * Drives one editing screen for a personal guide entry held in mTravelItem. onCreate loads or
 * creates the item and init fills the form. Each edit button opens a separate picker activity, and
 * onActivityResult copies its result into the item and redraws. Pictures live in slideshowImages,
 * and every picture change rewrites the entry's image file at once through writeSlideshow. The
 * entry itself reaches user_data only when saveItem runs from the save button. The entry's code,
 * set on the first save or first picture change, ties the entry, its image file and later updates
 * and deletions together.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.dialogs.GetTextDialogActivity;
import com.wellatix.android.guide.dialogs.MyGuidePictureEditDialog;
import com.wellatix.android.guide.dialogs.SetLocationDialog;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.DateFormatHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Creates or edits a personal my-guide entry (extra "tlc.travelitem" to edit one) and upserts it by
 * code into the user_data file: headline, description, category (my_guide_categories_array_value;
 * preselected by the "myguide.category" extra), location and pictures.
 */
public class MyGuideNewActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell which picker returned; each must stay
	 * distinct.
	 */
	private static final int SELECT_HEADLINE = 1;
	private static final int SELECT_DESCRIPTION = 2;
	private static final int SELECT_LOCATION = 7;
	private static final int EDIT_PICTURE = 9;
	/**
	 * Name of the stored content that holds all of the user's entries; saveItem and deleteEntry
	 * both read and rewrite it whole.
	 */
	private static final String USER_DATA = "user_data";

	protected String mTitle;
	private TravelItem mTravelItem;
	/**
	 * Stays null until the entry has or receives a picture; updateList shows its items with
	 * 1-based positions, and onActivityResult maps them back to list indexes.
	 */
	private List<TravelItem> slideshowImages;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// When the activity is started without extras or without an item, it edits a fresh empty
		// item instead.
		Bundle aBundle = getIntent().getExtras();
		if (aBundle != null) {
			mTravelItem = (TravelItem) aBundle.get(BundleId.TLC_ITEM);
		}
		if (mTravelItem == null) {
			mTravelItem = new TravelItem();
		}
		mTitle = getString(R.string.new_my_guide);
		setTitle(mTitle);
		init();
		initFooter();
	}

	protected void init() {
		setContentView(R.layout.main_new_myguide);

		findViewById(R.id.headline_edit).setOnClickListener(this);
		findViewById(R.id.description_edit).setOnClickListener(this);
		findViewById(R.id.location_edit).setOnClickListener(this);
		findViewById(R.id.picture_choose).setOnClickListener(this);
		findViewById(R.id.save_my_item).setOnClickListener(this);
		// An item without codes has never been saved, so there is nothing in user_data to delete
		// yet.
		if (mTravelItem.getCodes() == null) {
			findViewById(R.id.delete).setVisibility(View.GONE);
		}

		// category: the entry's stored index, else the page it was started from
		CharSequence[] aCategories = getResources().getTextArray(R.array.my_guide_categories_array_value);
		Spinner aSpinner = (Spinner) findViewById(R.id.myguide_category);
		ArrayAdapter<CharSequence> aAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, aCategories);
		aAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aSpinner.setAdapter(aAdapter);
		String aCategory = getIntent().getStringExtra(BundleId.MYGUIDE_CATEGORY);
		try {
			if (mTravelItem.getFile() != null) {
				// The file field holds the spinner index as text, written by saveItem. A
				// non-numeric value throws NumberFormatException, which the catch below logs,
				// leaving the spinner at its first entry.
				aSpinner.setSelection(Integer.parseInt(mTravelItem.getFile()));
			} else if (aCategory != null) {
				// Stripping the suffix lets a category passed as a file name match the plain
				// category value; if nothing matches, the spinner keeps its first entry.
				aCategory = aCategory.replace(".tlc", "");
				for (int i = 0; i < aCategories.length; i++) {
					if (aCategories[i].toString().equals(aCategory))
						aSpinner.setSelection(i);
				}
			}
		} catch (Exception e) {
			Log.w(getClass().getName(), "no category " + mTravelItem.getFile());
		}

		// A stored slideshow is loaded as its image list. A lone image is wrapped in a one-item
		// list, so updateList and writeSlideshow treat both cases the same way.
		if (mTravelItem.getSlideshow() != null && mTravelItem.getSlideshow().length() > 0) {
			slideshowImages = ImpressionOverviewActivity.createImages(this, getResources(), mTravelItem.getSlideshow(), getPackageName());
		} else if (mTravelItem.getImage() != null && mTravelItem.getImage().length() > 0) {
			TravelItem aImageItem = new TravelItem();
			aImageItem.setImage(mTravelItem.getImage());
			slideshowImages = new ArrayList<TravelItem>();
			slideshowImages.add(aImageItem);
		}
		showText(R.id.headline_text, mTravelItem.getHeadline());
		showText(R.id.description_text, mTravelItem.getDescription());
		showLocation();
		updateList();
	}

	public void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(mTitle);
		FooterHelper.adaptHome(this, aView);
	}

	private void showText(int pId, String pText) {
		TextView aTextView = (TextView) findViewById(pId);
		aTextView.setText(pText);
		// Null hides the view, but an empty string leaves it visible with no text.
		aTextView.setVisibility(pText != null ? View.VISIBLE : View.GONE);
	}

	private void showLocation() {
		// The location shows as "latitude, longitude", or is hidden when the item has none.
		showText(R.id.location_text, mTravelItem.hasLocation() ? mTravelItem.getLatitude() + ", " + mTravelItem.getLongitude() : null);
	}

	@Override
	public void onClick(View pView) {
		if (pView.getId() == R.id.headline_edit) {
			startTextInput(mTravelItem.getHeadline(), R.string.headline, SELECT_HEADLINE);
		} else if (pView.getId() == R.id.description_edit) {
			startTextInput(mTravelItem.getDescription(), R.string.description, SELECT_DESCRIPTION);
		} else if (pView.getId() == R.id.location_edit) {
			// Tablets get the dialog variant. An existing location is passed as strings so the
			// picker can start from it, and the result comes back the same way under "lat" and
			// "lon".
			Intent aIntent = new Intent(this, TabletHelper.isTablet(this) ? SetLocationDialog.class : SetLocationActivityOffline.class);
			if (mTravelItem.hasLocation()) {
				aIntent.putExtra("lat", mTravelItem.getLatitude().toString());
				aIntent.putExtra("lon", mTravelItem.getLongitude().toString());
			}
			startActivityForResult(aIntent, SELECT_LOCATION);
		} else if (pView.getId() == R.id.picture_choose) {
			// A null item with position -1 means adding a new picture; onActivityResult treats -1
			// as an append.
			showPictureEdit(null, -1);
		} else if (pView.getId() == R.id.save_my_item) {
			// The headline is the only mandatory field; without it nothing is written and a toast
			// is shown.
			if (mTravelItem.getHeadline() == null || mTravelItem.getHeadline().length() == 0) {
				Toast.makeText(this, R.string.send_email_mandatory_error, Toast.LENGTH_LONG).show();
			} else if (saveItem()) {
				// The launching intent is reused to hand the saved item back to the caller with
				// RESULT_OK.
				Intent aIntent = getIntent();
				aIntent.putExtra(BundleId.TLC_ITEM, mTravelItem);
				setResult(RESULT_OK, aIntent);
				finish();
			} else {
				Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void startTextInput(String pText, int pHeadline, int pRequestCode) {
		Intent aIntent = new Intent(this, TabletHelper.isTablet(this) ? GetTextDialogActivity.class : GetTextActivity.class);
		aIntent.putExtra(BundleId.TLC_EDIT_TEXT, pText);
		aIntent.putExtra(BundleId.TLC_EDIT_HEADLINE, getString(pHeadline));
		startActivityForResult(aIntent, pRequestCode);
	}

	private void showPictureEdit(TravelItem pImageItem, int pPos) {
		Intent aIntent = new Intent(this, TabletHelper.isTablet(this) ? MyGuidePictureEditDialog.class : MyGuidePictureEditActivity.class);
		aIntent.putExtra("pos", pPos);
		aIntent.putExtra("item", pImageItem);
		startActivityForResult(aIntent, EDIT_PICTURE);
	}

	/**
	 * Upserts the entry by code into user_data; a new entry gets the current time as its code.
	 * @return false when the file could not be written
	 */
	private boolean saveItem() {
		TravelContent aTravelContent = null;
		try {
			// A read failure aborts the save, so a file that exists but cannot be read is never
			// overwritten with only this entry.
			aTravelContent = TravelContentRepository.readContent(this, USER_DATA);
		} catch (Exception e) {
			Log.e(getClass().getName(), "failed to read user_data", e);
			return false;
		}
		if (aTravelContent == null) {
			aTravelContent = new TravelContent();
		}
		if (aTravelContent.getTravelItems() == null) {
			aTravelContent.setTravelItems(new ArrayList<TravelItem>());
		}

		Spinner aSpinner = (Spinner) findViewById(R.id.myguide_category);
		// The spinner index goes into the file field as text, which init parses back; the type
		// gets the visible category label.
		mTravelItem.setFile("" + aSpinner.getSelectedItemPosition());
		mTravelItem.setType(aSpinner.getSelectedItem().toString());
		mTravelItem.setCat(getString(R.string.my_guide_cat));
		if (mTravelItem.getCodes() == null) {
			// A new entry's code is the current time in milliseconds. setTravelItemByCode matches
			// on it in later saves and deletes, and writeSlideshow builds the image file name from
			// it.
			mTravelItem.setCodes(new String[] { String.valueOf(new Date().getTime()) });
		}
		// The event date is reset to today on every save, not only on the first.
		mTravelItem.setEventdate(DateFormatHelper.printDateStr(new Date(), DateFormatHelper.DATE_FORMAT_DATE, Locale.GERMAN));

		// When no stored entry carries this code, setTravelItemByCode reports false and the entry
		// is appended instead.
		if (!aTravelContent.setTravelItemByCode(mTravelItem))
			aTravelContent.getTravelItems().add(mTravelItem);
		try {
			TravelContentRepository.writeContent(this, USER_DATA, aTravelContent);
			return true;
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to write user_data", ex);
			return false;
		}
	}

	@Override
	public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		// Cancelled pickers and results without extras leave the item unchanged.
		if (pResultCode != RESULT_OK || pData == null || pData.getExtras() == null) {
			return;
		}
		switch (pRequestCode) {
		case SELECT_HEADLINE:
			String aText = pData.getExtras().getString("text");
			// Newlines become spaces so the headline stays on one line; the description below
			// keeps them.
			mTravelItem.setHeadline(aText != null ? aText.replaceAll("\n", " ") : null);
			showText(R.id.headline_text, mTravelItem.getHeadline());
			break;
		case SELECT_DESCRIPTION:
			mTravelItem.setDescription(pData.getExtras().getString("text"));
			showText(R.id.description_text, mTravelItem.getDescription());
			break;
		case SELECT_LOCATION:
			try {
				// A missing value makes Double.valueOf throw NullPointerException, and a malformed
				// one NumberFormatException. Both are logged, and showLocation then shows whatever
				// the item holds.
				mTravelItem.setLatitude(Double.valueOf(pData.getExtras().getString("lat")));
				mTravelItem.setLongitude(Double.valueOf(pData.getExtras().getString("lon")));
			} catch (Exception e) {
				Log.w(getClass().getName(), "no location");
			}
			showLocation();
			break;
		case EDIT_PICTURE:
			TravelItem aImageItem = (TravelItem) pData.getExtras().get("item");
			// Position -1 marks a new picture; any other value is the 1-based row from updateList,
			// so the second row, position 2, is list index 1. With "del" set to "true" that row is
			// removed, otherwise it is replaced.
			int aPos = pData.getExtras().getInt("pos");
			if (aImageItem != null) {
				if (slideshowImages == null)
					slideshowImages = new ArrayList<TravelItem>();
				if ("true".equals(pData.getExtras().getString("del"))) {
					if (aPos != -1) slideshowImages.remove(aPos - 1);
				} else if (aPos == -1)
					slideshowImages.add(aImageItem);
				else
					slideshowImages.set(aPos - 1, aImageItem);
			}
			// This runs even when no item came back, so the image file and the entry's image are
			// rewritten from the current list each time.
			writeSlideshow();
			updateList();
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the pictures to myguide_images_<code>.tlc and makes the first one the entry's image.
	 */
	private void writeSlideshow() {
		// A code is assigned here when missing, because the image file name needs one before the
		// first save; saveItem later keeps it since codes are then set.
		if (mTravelItem.getCodes() == null) {
			mTravelItem.setCodes(new String[] { String.valueOf(new Date().getTime()) });
		}
		if (slideshowImages != null && !slideshowImages.isEmpty()) {
			String aFileName = "myguide_images_" + mTravelItem.getCode();
			TravelContent aImageContent = new TravelContent();
			aImageContent.setTravelItems(slideshowImages);
			try {
				TravelContentRepository.writeContent(this, aFileName + ".tlc", aImageContent);
				// The slideshow name is recorded only after the file was written, but the first
				// picture becomes the entry's image either way.
				mTravelItem.setSlideshow(aFileName);
			} catch (Exception e) {
				Log.e(getClass().getName(), "failed to write " + aFileName, e);
			}
			mTravelItem.setImage(slideshowImages.get(0).getImage());
		} else {
			// With no pictures left, both references are cleared and the entry falls back to
			// having no image.
			mTravelItem.setSlideshow(null);
			mTravelItem.setImage(null);
		}
	}

	private void updateList() {
		LinearLayout aLayout = (LinearLayout) findViewById(R.id.listlayout);
		aLayout.removeAllViews();
		if (slideshowImages == null) {
			return;
		}
		// Thumbnails are read from files/<content code>/tn_<image>.jpg. A missing file decodes to
		// null, and that row then keeps the layout's default icon.
		String aContentCode = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE);
		int i = 0;
		for (final TravelItem aImageItem : slideshowImages) {
			i++;
			// A final copy of the 1-based position is needed for the click listener; it is what
			// showPictureEdit passes on as "pos".
			final int aPos = i;
			View aRow = getLayoutInflater().inflate(R.layout.slideshow_list_item, null);
			ImageView aImageView = (ImageView) aRow.findViewById(R.id.image_icon);
			Bitmap aBitmap = BitmapFactory.decodeFile(new File(getFilesDir(), aContentCode + "/tn_" + aImageItem.getImage() + ".jpg").getAbsolutePath());
			if (aBitmap != null) {
				// Marking the bitmap as 160 dpi makes the ImageView scale the thumbnail up on
				// denser screens instead of showing it at raw pixel size.
				aBitmap.setDensity(160);
				aImageView.setImageBitmap(aBitmap);
			}
			((TextView) aRow.findViewById(R.id.pub_status)).setVisibility(View.GONE);
			Button aButton = (Button) aRow.findViewById(R.id.picture_choose);
			aButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					showPictureEdit(aImageItem, aPos);
				}
			});
			aRow.setTag(i);
			aLayout.addView(aRow);
		}
	}

	/**
	 * Delete button (android:onClick): removes the entry from user_data after asking.
	 */
	public void deleteItem(View pView) {
		new AlertDialog.Builder(this).setMessage(R.string.my_guide_delete_message).setCancelable(false)
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface pDialog, int pId) {
						// The confirmation dialog is not cancellable, so only the two buttons
						// close it, and only yes deletes.
						deleteEntry();
					}
				}).setNegativeButton(R.string.dialog_no, null).show();
	}

	private void deleteEntry() {
		try {
			TravelContent aTravelContent = TravelContentRepository.readContent(this, USER_DATA);
			// The file is rewritten only when an entry with this code was found and removed. Any
			// exception, including one from reading or writing, falls through to the error toast
			// below.
			if (aTravelContent.getTravelItems() != null && aTravelContent.deleteTravelItemByCode(mTravelItem)) {
				TravelContentRepository.writeContent(this, USER_DATA, aTravelContent);
				setResult(RESULT_OK);
				finish();
				return;
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "failed to delete entry", e);
		}
		Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly. Only the yes button finishes and drops unsaved changes; the
		// neutral no button just closes the dialog.
		new AlertDialog.Builder(this).setTitle(R.string.dialog_discard).setMessage(R.string.dialog_discard_message)
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface pDialog, int pWhich) {
						finish();
					}
				}).setNeutralButton(R.string.dialog_no, null).show();
	}
}
