/*
 * Screen for creating or editing a user comment on a travel item, together with a list of attached
 * pictures. onCreate resolves two items: the referenced travel item and the comment item, each
 * falling back to a lookup or to a new empty item. Picture edits come back through
 * onActivityResult, update slideshowImages, rewrite that list into its own content file and redraw
 * the rows through updateList. Saving merges the comment into the stored user_images content and
 * returns it to the caller with a refresh flag. deleteEntry removes the comment and finishes with
 * RESULTCODE_DELETE.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.dialogs.CommentPictureEditDialog;
import com.wellatix.android.guide.dialogs.GetTextDialogActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.DateFormatHelper;
import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommentNewActivity extends Activity implements
		DialogInterface.OnDismissListener, View.OnClickListener,
		RatingBar.OnRatingBarChangeListener, DialogInterface.OnClickListener {

	private final static int MENU_SEARCH = 1;
	private final static int MENU_LOCATION_CONFIG = 2;
	/**
	 * Sent back by deleteEntry so the caller can tell a deletion apart from RESULT_OK. The value
	 * is none of the standard Activity result constants.
	 */
	private static final int RESULTCODE_DELETE = 42;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so they must
	 * stay distinct. Headline, description and picture editing are started from this class.
	 */
	private static final int SELECT_IMAGE = 0;
	private static final int SELECT_HEADLINE = 1;
	private static final int SELECT_DESCRIPTION = 2;
	private static final int SELECT_CONTACT = 3;
	private static final int SELECT_PHONE = 4;
	private static final int SELECT_EMAIL = 5;
	private static final int SELECT_WEBSITE = 6;
	private static final int SELECT_LOCATION = 7;
	private static final int EDIT_PICTURE = 9;
	/**
	 * The comment being created or edited, and what saveItem stores. It is never null once
	 * onCreate has run.
	 */
	private TravelItem cTravelItem;
	/**
	 * The travel item the comment refers to. saveItem copies its source file, code, icon and texts
	 * into the comment.
	 */
	private TravelItem aTravelItem;
	private String mCommentHeader;
	private String mCommentDescrition;
	protected String mTitle;
	private boolean mSearchEnabled;
	private boolean mLocationEnabled;
	private boolean mFastScrollEnabled;
	private DisplayContext mDisplayContext;

	private TravelItem mIntroItem;
	private String mCatName;
	private String textForDialog;
	private String agbLink;
	private ProgressDialog dialog;
	ProgressDialog progressDialog;
	private MenuScreen2Adapter mListAdapter;
	private ListView aListView;
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
	/**
	 * Pictures attached to the comment, in display order. Row positions built by updateList are
	 * 1-based indices into this list.
	 */
	List<TravelItem> slideshowImages;
	final List<String> StringListe = new LinkedList<String>();

	private int mRating = 0;
	private RatingBar mRatingBar = null;
	/**
	 * Read and then reset by onDismiss to choose which message it shows.
	 */
	boolean sendingOK = false;
	/**
	 * Set by saveItem when writing fails. onClick checks it after saveItem returns, because
	 * saveItem's boolean only reports whether the item is new.
	 */
	private boolean mSaveFailed = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Each build can switch the title bar off through a string resource. requestWindowFeature
		// has to run before init calls setContentView.
		if (getString(R.string.hide_title).equals("yes")) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		Bundle aBundle = getIntent().getExtras();
		if (aBundle != null) {
			// if intented call from gui the initial travelitem
			aTravelItem = (TravelItem) aBundle.get(BundleId.TLC_ITEM);
			// if intended call to edit comment, then this comment
			cTravelItem = (TravelItem) aBundle.get(BundleId.TLC_COMMENT_ITEM);
		}
		// no intent call, so create default

		if (aTravelItem == null) {
			// Editing a comment without the referenced item reloads that item from the comment's
			// refFile plus ".tlc" and its refId. If reading throws, the exception is only printed
			// and aTravelItem stays null.
			if (cTravelItem != null) {
				try {
					aTravelItem = TravelContentRepository.readContentItem(this,
							cTravelItem.getRefFile() + ".tlc",
							cTravelItem.getRefId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				aTravelItem = new TravelItem();
			}
		}

		// A missing comment item means a new comment. It has no codes yet, and saveItem uses that
		// to assign a code and report a new item.
		if (cTravelItem == null) {
			cTravelItem = new TravelItem();
		}

		mTitle = getString(R.string.new_my_guide);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(mTitle);

		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (mSearchEnabled) {
			menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.search_menu)
					.setIcon(android.R.drawable.ic_search_category_default)
					.setAlphabeticShortcut('s');
		}
		if (mLocationEnabled) {
			menu.add(1, MENU_LOCATION_CONFIG, 1, R.string.m_desc_location)
					.setIcon(android.R.drawable.ic_menu_manage);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Blocks the system search key unless search is enabled. Returning false tells the framework
	 * that no search was started.
	 */
	public boolean onSearchRequested() {
		if (mSearchEnabled) {
			return super.onSearchRequested();
		} else
			return false;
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

		setContentView(R.layout.main_new_comment);

		findViewById(R.id.rating_text).setVisibility(View.GONE);

		Button chooseButton = (Button) findViewById(R.id.picture_choose);
		chooseButton.setOnClickListener(this);

		// Pictures come from the comment's slideshow content when it has one, otherwise from its
		// single image. With neither, the delete control is hidden and the list stays null.
		if (cTravelItem.getSlideshow() != null
				&& cTravelItem.getSlideshow().length() > 0) {
			slideshowImages = ImpressionOverviewActivity.createImages(this, getResources(),
					cTravelItem.getSlideshow(), getPackageName());

		} else if (cTravelItem.getImage() != null) {
			TravelItem newImageItem = new TravelItem();
			newImageItem.setImage(cTravelItem.getImage());
			slideshowImages = new ArrayList<TravelItem>();
			slideshowImages.add(newImageItem);
		} else {
			findViewById(R.id.delete).setVisibility(View.GONE);
		}
		updateList();

		ViewStub aViewStub = (ViewStub) findViewById(R.id.ratingBarStub);
		aViewStub.setVisibility(View.GONE);

		Button chooseButton1 = (Button) findViewById(R.id.save_my_item);
		chooseButton1.setOnClickListener(this);

		// The spinner is switched on here and switched off by the thread below through
		// runOnUiThread, because views may only be changed on the UI thread.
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

	/**
	 * Loads a fixed bundled header image by name through ResourceLoader and shows it in the header
	 * image view.
	 */
	public void initHeader() {
		ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimage);
		Bitmap bm = ResourceLoader.getBitmap("NECTOC_MYGUIDE_640x325.jpg", this);
		aImageView.setImageBitmap(bm);
		aImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates the footer stub with the text footer and shows the screen title in it. A ViewStub
	 * can be inflated only once, so this must run at most once per layout.
	 */
	void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(mTitle);
		FooterHelper.adaptHome(this, aView);
	}

	/**
	 * Opens the full-size viewer for one picture, passing its base file name under "ImageName" and
	 * resource id 0.
	 */
	void showImpressionView(String ImageName) {

		Intent aIntent = new Intent(this, ImpressionViewActivity.class);
		aIntent.putExtra(BundleId.IMP_RESOURCEID, 0);
		aIntent.putExtra("ImageName", ImageName);
		try {
			startActivity(aIntent);
		} catch (Exception e) {
			// If starting fails, the class's simple name, leading dot included, is retargeted at
			// this app's package name. For example, a.b.ImpressionViewActivity becomes
			// getPackageName() + ".ImpressionViewActivity". A second failure is not caught.
			String classNameforIntent = aIntent.getComponent().getClassName()
					.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
			startActivity(aIntent);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.picture_choose) {
			// Passing a null item and position -1 means adding a picture, and onActivityResult
			// treats -1 as an append.
			show_choosePictureDialog(null,-1);
		} else if (v.getId() == R.id.headline_edit) {
			Intent aIntent = new Intent(this, GetTextActivity.class);
			// Tablets get the dialog-styled activity. Both variants receive the current text and a
			// heading, and return the edited text under "text".
			if (TabletHelper.isTablet(this))
				aIntent.setClass(this, GetTextDialogActivity.class);
			aIntent.putExtra(BundleId.TLC_EDIT_TEXT,
					cTravelItem.getHeadline());
			aIntent.putExtra(BundleId.TLC_EDIT_HEADLINE,
					getString(R.string.headline));
			startActivityForResult(aIntent, SELECT_HEADLINE);
		} else if (v.getId() == R.id.description_edit) {
			Intent aDescrIntent = new Intent(this, GetTextActivity.class);
			if (TabletHelper.isTablet(this))
				aDescrIntent.setClass(this, GetTextDialogActivity.class);
			aDescrIntent.putExtra(BundleId.TLC_EDIT_TEXT,
					cTravelItem.getDescription());
			aDescrIntent.putExtra(BundleId.TLC_EDIT_HEADLINE,
					getString(R.string.description));
			startActivityForResult(aDescrIntent, SELECT_DESCRIPTION);
		} else if (v.getId() == R.id.save_my_item) {
			// A comment needs at least one picture before it can be saved. After picture edits,
			// getImage holds the first picture's name.
			if (cTravelItem.getImage() == null
					|| cTravelItem.getImage().equals("")) {
				Toast.makeText(this,
						R.string.customermedia_save_my_item_error_no_image,
						Toast.LENGTH_LONG).show();
			} else {
				// saveItem only reports whether a new code was assigned. Write failures come
				// through mSaveFailed, so that flag must be checked first.
				boolean aNewItem = saveItem();
				if (mSaveFailed)
					return;
				// The launching intent is reused as the result. A new comment returns the
				// referenced travel item, and an edited one returns the comment itself.
				Intent intent = getIntent();
				if (aNewItem)
					intent.putExtra(BundleId.TLC_ITEM, aTravelItem);
				else
					intent.putExtra(BundleId.TLC_ITEM, cTravelItem);
				intent.putExtra(BundleId.ACTION_REFRESH, true);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Loads the stored user_images content. It falls back to the bundled raw copy when the stored
	 * one has no intro item, and to an empty TravelContent when both fail. The comment then gets
	 * its category, reference, a code if it has none, and today's date, is merged by code and is
	 * written back. Returns true only when a code was assigned here.
	 */
	private boolean saveItem() {
		mSaveFailed = false;
		TravelContent aTravelContent = null;
		try {
			aTravelContent = TravelContentRepository.readContent(this,
					"user_images");
			if (aTravelContent.getIntroItem() == null) {
				aTravelContent = TravelContentRepository.readContent(
						getResources(), R.raw.user_images, "user_images");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (aTravelContent == null || aTravelContent.getIntroItem() == null) {
			aTravelContent = new TravelContent();
		}

		cTravelItem.setCat(getString(R.string.comments_my_images));
		// Without the referenced item, the comment keeps its reference and texts.
		if (aTravelItem != null) {
			cTravelItem.setRefFile(aTravelItem.getSourceFile());
			cTravelItem.setRefId(aTravelItem.getCode());
			cTravelItem.setIcon(aTravelItem.getIcon());
			cTravelItem.setHeadline(aTravelItem.getHeadline());
			cTravelItem.setDescription(aTravelItem.getDescription());
		}

		CharSequence[] stringArray = getResources().getTextArray(
				R.array.my_guide_categories_array_value);
		boolean aNewItem = false;
		// Codes identify the item for replacing and deleting. A new code is the current time in
		// milliseconds, written as a decimal string.
		if (cTravelItem.getCodes() == null) {
			Date date = new Date();
			String itemCode = String.valueOf(date.getTime());
			cTravelItem.setCodes(new String[] { itemCode });
			aNewItem = true;
		}

		// The event date is refreshed on every save, formatted with DATE_FORMAT_DATE in the German
		// locale.
		Date date = new Date();
		String aNewDate = DateFormatHelper.printDateStr(date,
				DateFormatHelper.DATE_FORMAT_DATE, Locale.GERMAN);
		cTravelItem.setEventdate(aNewDate);

		// New or fallback content may have no list, so an empty one is attached before the merge.
		List<TravelItem> list = aTravelContent.getTravelItems();
		if (list == null) {
			list = new ArrayList<TravelItem>();
			aTravelContent.setTravelItems(list);
		}
		// An item with a matching code is replaced, and otherwise the comment is appended. Write
		// errors are reported, and the caller then stays on this screen.
		if (!aTravelContent.setTravelItemByCode(cTravelItem))
			aTravelContent.getTravelItems().add(cTravelItem);
		try {
			TravelContentRepository.writeContent(this, "user_images",
					aTravelContent);
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to write watchlist", ex);
			mSaveFailed = true;
			Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG)
					.show();
		}
		return aNewItem;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so leaving an editor without confirming keeps the current
		// values.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SELECT_IMAGE:
				// The picked image is written twice under the content-code folder in app files: a
				// 480-pixel-wide copy that keeps the aspect ratio, and a 60x40 thumbnail prefixed
				// "tn_", both JPEG at quality 80. The comment stores only the base name, without
				// folder or extension, and updateList rebuilds the path from it.
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					Date date = new Date();
					String filename = "img_comment_"
							+ String.valueOf(date.getTime());
					try {
						String[] filePath = { MediaStore.Images.Media.DATA };
						InputStream imageStream = getContentResolver()
								.openInputStream(selectedImage);
						Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
						imageStream.close();
						int imageHeight = bitmap.getHeight();
						try {
							String currentContentCode = TTG_App.loadProp(this,
									TTG_App.PROP_CONTENTCODE);
							String pFileNameNew = currentContentCode + "/"
									+ filename + ".jpg";
							FileOutputStream aFileOutputStream = new FileOutputStream(
									new File(getFilesDir(), pFileNameNew));
							// Height scales with width. A 1920x1080 source becomes 480 wide and
							// round(1080 * 0.25) = 270 high.
							Bitmap b = Bitmap.createScaledBitmap(bitmap, 480,
									(int) Math.round(imageHeight * (480.0 / bitmap.getWidth())),
									false);
							b.compress(Bitmap.CompressFormat.JPEG, 80,
									aFileOutputStream);
							aFileOutputStream.close();
							pFileNameNew = currentContentCode + "/" + "tn_"
									+ filename + ".jpg";
							FileOutputStream aFileOutputStream1 = new FileOutputStream(
									new File(getFilesDir(), pFileNameNew));
							// The thumbnail ignores the aspect ratio and is always 60x40.
							Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 60,
									40, false);
							thumbnail.compress(Bitmap.CompressFormat.JPEG, 80,
									aFileOutputStream1);
							aFileOutputStream1.close();

							cTravelItem.setImage(String.valueOf(filename));

							ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);
							aImageView.setImageBitmap(b);
							aImageView.setVisibility(View.VISIBLE);

						} catch (IOException e) {
							Log.e("Error I/O", "Could not write test");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;

			case SELECT_HEADLINE:
				// Line breaks are turned into spaces for headlines only, while the description
				// below keeps them. A null text is stored as null.
				String text = (String) data.getExtras().get("text");
				if (text != null)
					text = text.replaceAll("\n", " ");
				cTravelItem.setHeadline(text);
				TextView aTextView = (TextView) findViewById(R.id.headline_text);
				aTextView.setText(cTravelItem.getHeadline());
				aTextView.setVisibility(View.VISIBLE);
				break;

			case SELECT_DESCRIPTION:
				cTravelItem.setDescription((String) data.getExtras()
						.get("text"));
				TextView aDescrTextView = (TextView) findViewById(R.id.description_text);
				aDescrTextView.setText(cTravelItem.getDescription());
				aDescrTextView.setVisibility(View.VISIBLE);
				break;
			case EDIT_PICTURE:
				// pos is the 1-based row position from updateList, or -1 for a new picture. A del
				// of "true" removes index pos-1. Otherwise -1 appends and any other pos replaces:
				// pos 2 targets index 1.
				TravelItem imageitem = (TravelItem) data.getExtras().get("item");
				final int pos = (Integer) data.getExtras().get("pos");
				if(imageitem != null){
					if(slideshowImages==null || slideshowImages.isEmpty()){
						slideshowImages = new ArrayList<TravelItem>();
					}
					String del = (String) data.getExtras().get("del");
					if(del.equals("true")){
						if(pos!=-1) slideshowImages.remove((pos-1));
						updateList();
					}
					else if(pos==-1){
						slideshowImages.add(imageitem);
						updateList();
					}
					else {
						slideshowImages.set((pos-1), imageitem);
						updateList();
					}
				}
				// The picture list gets its own content file named comment_images_ plus the
				// comment's first code, or the current time when there is none. For example, code
				// 123 gives comment_images_123.tlc. An empty list clears both slideshow and image.
				String fileName = "comment_images_";
				if(cTravelItem.getCodes()!=null&&cTravelItem.getCodes()[0]!=null&&cTravelItem.getCodes()[0].length()>0){
					fileName += cTravelItem.getCodes()[0];
				}
				else {
					Date date = new Date();
					String itemCode = String.valueOf(date.getTime());
					fileName += itemCode;
				}
				fileName +=".tlc";
				if(slideshowImages!=null&&!slideshowImages.isEmpty()){
					TravelContent newImageContent = new TravelContent();
					newImageContent.setTravelItems(slideshowImages);
					
					try {
						TravelContentRepository.writeContent(this, fileName, newImageContent);
						// The slideshow name, without ".tlc", is set only when writing succeeds,
						// while the image below is updated either way.
						cTravelItem.setSlideshow(fileName.replace(".tlc", ""));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					cTravelItem.setImage(slideshowImages.get(0).getImage());
				}
				else {
					cTravelItem.setSlideshow("");
					cTravelItem.setImage("");
				}
				break;
			case SELECT_WEBSITE:
				break;

			case SELECT_PHONE:
				break;
			case SELECT_EMAIL:
				break;
			default:
				break;

			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back asks before discarding. Yes finishes without saving or setting a result, and no
		// only closes the dialog.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		alertbox.setTitle(R.string.dialog_discard);
		alertbox.setMessage(R.string.dialog_discard_message);
		alertbox.setPositiveButton(R.string.dialog_yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();

					}
				});
		alertbox.setNeutralButton(R.string.dialog_no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				});
		alertbox.show();
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {

		// Fractional ratings are truncated: 3.5 stars stores 3.
		mRating = Float.valueOf(rating).intValue();

	}

	AlertDialog alert;
	private String session_id;
	String[] countries_codes;

	@Override
	public void onDismiss(DialogInterface dialogInterface) {

		// Runs when a dialog this activity listens to is dismissed. sendingOK is reset, so the
		// next dismissal reports an error unless the flag is set again. The message cannot be
		// cancelled and closes through its OK button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (sendingOK)
			builder.setMessage(R.string.send_myguide_ok);
		else
			builder.setMessage(R.string.error_occurred);
		sendingOK = false;
		builder.setCancelable(false);
		builder.setPositiveButton("OK", this);

		alert = builder.create();
		alert.show();

	}

	/**
	 * Handles the OK button of the onDismiss message. AlertDialog buttons close the dialog
	 * themselves, so nothing more is needed.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	/**
	 * Rebuilds every picture row from slideshowImages. Each row shows the thumbnail tn_<image>.jpg
	 * from the content-code folder, opens the full view on tap, and shows either the item's
	 * vmarketlink as a status or an edit button. It must run after each list change, because rows
	 * capture their item and position when built.
	 */
	private void updateList() {
		LinearLayout lay = (LinearLayout) findViewById(R.id.listlayout);
		lay.removeAllViews();
		if (slideshowImages != null && !slideshowImages.isEmpty()) {
			int i = 0;
			for (final TravelItem imageItem : slideshowImages) {
				// Positions start at 1. The edit button passes this position through
				// show_choosePictureDialog to onActivityResult, which subtracts 1.
				i++;
				final int jfinal = i;
				View v = this.getLayoutInflater().inflate(
						R.layout.slideshow_list_item, null);
				ImageView imageView = (ImageView) v
						.findViewById(R.id.image_icon);
				String currentContentCode = TTG_App.loadProp(this,
						TTG_App.PROP_CONTENTCODE);
				String pFileNameNew = currentContentCode + "/tn_"
						+ imageItem.getImage() + ".jpg";
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// No subsampling is used. A missing or unreadable file decodes to null, which
				// leaves the image view empty.
				opt.inSampleSize = 1;
				Bitmap bMap = BitmapFactory.decodeFile(
						new File(getFilesDir(), pFileNameNew).getAbsolutePath(),
						opt);
				if (bMap != null) {
					// Declares the bitmap as 160 dpi, the baseline density, which decides how it
					// is scaled when drawn on other screens.
					bMap.setDensity(160);
				}
				imageView.setImageBitmap(bMap);
				imageView.setVisibility(View.VISIBLE);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						showImpressionView(imageItem.getImage());

					}
				});
				Button button = (Button) v.findViewById(R.id.picture_choose);
				// A picture with vmarketlink set gets no edit button, so it cannot be changed or
				// removed from its row.
				if (imageItem.getVmarketlink() != null) {
					TextView textView = (TextView) v
							.findViewById(R.id.pub_status);
					textView.setVisibility(View.VISIBLE);
					textView.setText(imageItem.getVmarketlink());
					button.setVisibility(View.GONE);
				} else {
					((TextView) v.findViewById(R.id.pub_status)).setVisibility(View.GONE);
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							show_choosePictureDialog(imageItem,jfinal);
						}
					});
				}
				v.setTag(i);
				lay.addView(v);
			}
		}

	}

	/**
	 * Starts the picture editor with the row item and its 1-based position, or null and -1 for a
	 * new picture. The result returns as EDIT_PICTURE.
	 */
	private void show_choosePictureDialog(TravelItem imageItem, int i) {
		Intent intent = new Intent(this, CommentPictureEditActivity.class);
		if (TabletHelper.isTablet(this)) {
			intent.setClass(this, CommentPictureEditDialog.class);
		}
		intent.putExtra("pos", i);
		intent.putExtra("item", imageItem);
		startActivityForResult(intent, EDIT_PICTURE);
	}
	
	/**
	 * Stores the selected spinner position as the referenced item's file and the selected entry as
	 * its type. This requires aTravelItem to be non-null and the entries to be Strings.
	 */
	public class MyOnItemSelectedListener implements
	  AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent,
				View view, int pos, long id) {
		  aTravelItem.setFile(""+parent.getSelectedItemPosition());
		  aTravelItem.setType((String)parent.getSelectedItem());

		}

		@Override
		public void onNothingSelected(AdapterView parent) {
		  // Do nothing.

		}

	}



	/**
	 * Takes a View, so it can be bound from a layout's onClick attribute. Deletion runs only after
	 * the user confirms.
	 */
	public void deleteItem(View view) {

		 AlertDialog.Builder builder = 
	                new AlertDialog.Builder(this);
	        builder.setMessage(R.string.comment_del_all_images )
	               .setCancelable(false)
	               .setPositiveButton(R.string.dialog_yes, 
	                  new DialogInterface.OnClickListener() {
	                   @Override
					public void onClick(DialogInterface dialog, int id) {
	                      deleteEntry();
	                   }
	               })
	              .setNegativeButton(R.string.dialog_no, 
	                 new DialogInterface.OnClickListener() {
	                   @Override
					public void onClick(DialogInterface dialog, int id) {
	                      dialog.cancel();
	                   }
	               });
	        AlertDialog alert = builder.create();
	        alert.show();

	}

	/**
	 * Removes the comment by code from the stored user_images content and writes it back, and only
	 * then finishes with RESULTCODE_DELETE. If no item matches, or reading or writing throws, an
	 * error toast is shown and the screen stays open.
	 */
	protected void deleteEntry() {
		try {
			TravelContent aTravelContent = TravelContentRepository.readContent(this,
					"user_images");
			if (!aTravelContent.deleteTravelItemByCode(cTravelItem)) {
				Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG)
						.show();
			} else {
				TravelContentRepository.writeContent(this,
						"user_images", aTravelContent);
				setResult(RESULTCODE_DELETE);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
		}

	}

}
