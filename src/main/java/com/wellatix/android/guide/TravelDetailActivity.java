/*
 * Shows one travel item as a list: onCreate reads the item from the intent extras, init builds the
 * detail rows (wrapped in an ad-aware adapter) with a header and footer view, and initDetailHeader
 * and initFooter then fill the image, headline and map footer. The footer buttons appear only for
 * data the item has, and each one opens a dial, mail, browser, map, navigation, audio, note or
 * edit screen. The list text size is shared through the tlcdetail preferences: it is read when the
 * adapter is built and written on pause. The edit and publish screens return under REQUEST_EDIT,
 * and an OK result reloads a my-guide entry from user_data and recreates the activity.
 */
package com.wellatix.android.guide;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.audio.AudioTourDialog;
import com.wellatix.android.guide.content.Detail;
import com.wellatix.android.guide.content.DetailAdapter;
import com.wellatix.android.guide.dialogs.FacebookPublishDialogActivity;
import com.wellatix.android.guide.dialogs.MyGuideNewActivity_Dialog;
import com.wellatix.android.guide.dialogs.PubishDialog;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.AdAdapterForArrayAdapter;
import com.wellatix.android.guide.menuadapter.MenuCommentsAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.NoticeRepository;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen of one TravelItem (extra "tlc.travelitem", title "tlc.title"): header image and
 * headline, the description, contact data, business hours and price as list rows, and a footer of
 * actions (phone, e-mail, website, booking, map, navigation, watchlist; edit, publish and delete
 * for the user's own my-guide entries and comments).
 */
public class TravelDetailActivity extends ImageActivity {

	/**
	 * The item shown here. Every header, footer, menu and dialog step reads it, so it must be set
	 * before init runs. After an edit it is replaced through the intent extra and recreate.
	 */
	protected TravelItem mTravelItem;
	protected DisplayContext mDisplayContext;
	/**
	 * Created in init and created again in each onResume, just before showWatchlistButton checks
	 * the item against it.
	 */
	protected WatchlistRepository mWatchlistHandler;
	protected NoticeRepository mNoticeHandler;
	/**
	 * The adapter actually set on the list. It wraps mDetailAdapter over the same detail rows.
	 */
	protected ListAdapter mListAdapter;
	/**
	 * Kept separately so its text size can be saved in onPause. It stays null when a subclass's
	 * init never calls initAdapter, and onPause checks for that.
	 */
	private DetailAdapter mDetailAdapter;

	/**
	 * Preferences file and key (tlcdetail.textsize) under which the detail text size is kept
	 * between screens.
	 */
	private static final String DETAIL = "tlcdetail";
	private static final String DETAIL_TEXTSIZE = DETAIL + ".textsize";
	/**
	 * Item id of the delete entry in the list's context menu.
	 */
	private static final int MENU_DELETE = Menu.FIRST + 4;
	/** Request code of the edit and publish screens; an OK result re-reads the item. */
	private static final int REQUEST_EDIT = 2;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Bundle aBundle = getIntent().getExtras();
		// The item extra must be present, because the title fallback and every later step
		// dereference mTravelItem.
		mTravelItem = (TravelItem) aBundle.get(BundleId.TLC_ITEM);
		mDisplayContext = (DisplayContext) aBundle.getSerializable(BundleId.TLC_CONTEXT);
		// A title extra is used only when it is non-empty. Otherwise the item's category becomes
		// the title, which initFooter later copies into the footer text.
		if (aBundle.getString(BundleId.TLC_TITLE) != null && !aBundle.getString(BundleId.TLC_TITLE).equals(""))
			setTitle(aBundle.getString(BundleId.TLC_TITLE));
		else
			setTitle(mTravelItem.getCat());

		// Up navigation is set only when an action bar exists. onOptionsItemSelected handles the
		// home tap by finishing.
		if (getActionBar() != null) {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		init();
		// Header and footer come after init, because subclasses replace init with their own
		// layout and still get them.
		initDetailHeader();
		initFooter();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mDetailAdapter != null) {
			// Saves the current adapter size so the next detail screen opens at the size last
			// used. commit writes synchronously, before the pause completes.
			getSharedPreferences(DETAIL, MODE_PRIVATE).edit().putInt(DETAIL_TEXTSIZE, mDetailAdapter.getTextSize()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Uses a fresh repository each time the screen returns, then shows the add button again if
		// the item is not on the watchlist.
		mWatchlistHandler = new WatchlistRepository(this);
		showWatchlistButton();
	}

	protected void init() {
		setContentView(R.layout.main_detail);
		// Both repositories must exist before initDetailFooter, which reads the watchlist and the
		// notes.
		mWatchlistHandler = new WatchlistRepository(getApplicationContext());
		mNoticeHandler = new NoticeRepository(getApplicationContext());
		initAdapter();
		initList();
		// Footer buttons are wired only when at least one of them has something to show. onResume
		// still calls showWatchlistButton either way.
		if (isDetailFooterNecessary())
			initDetailFooter();
	}

	protected void initFooter() {
		// Inflates the map footer into the stub, puts the screen title in its text, and leaves the
		// map part to FooterHelper.
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_map);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(getTitle());
		FooterHelper.adaptMap(this, aView, mTravelItem);
	}

	/**
	 * One row each for the description, contact data, business hours and price that the item has;
	 * the ad row goes in between when ads are shown.
	 */
	protected void initAdapter() {
		List<Detail> aDetails = new ArrayList<Detail>();
		// A null field adds no row, so an item with only a price gets a one-row list. The
		// description row gets -1 in place of a heading string id.
		if (mTravelItem.getDescription() != null)
			aDetails.add(new Detail(-1, mTravelItem.getDescription()));
		if (mTravelItem.getContactData() != null)
			aDetails.add(new Detail(R.string.d_head_contact, mTravelItem.getContactData()));
		if (mTravelItem.getBusinessHours() != null)
			aDetails.add(new Detail(R.string.d_head_businesshours, mTravelItem.getBusinessHours()));
		if (mTravelItem.getPrice() != null)
			aDetails.add(new Detail(R.string.d_head_price, mTravelItem.getPrice()));
		// Rows appear on screen in the order they were added: description, contact, business
		// hours, price.
		mDetailAdapter = new DetailAdapter(this, R.layout.menu_screen_detail, aDetails);
		// Restores the size saved in onPause, or 14 on first use.
		mDetailAdapter.setTextSize(getSharedPreferences(DETAIL, MODE_PRIVATE).getInt(DETAIL_TEXTSIZE, 14));
		// The list receives this wrapper, which is given the same rows and layout plus
		// mDetailAdapter itself.
		mListAdapter = new AdAdapterForArrayAdapter(this, R.layout.menu_screen_detail, aDetails, mDetailAdapter);
	}

	protected void initList() {
		ListView aListView = getListView();
		// Header and footer are added as not selectable, so taps on them are not item clicks. On
		// older platform versions they must be added before setAdapter.
		aListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.content_detail_header, null), null, false);
		aListView.addFooterView(LayoutInflater.from(this).inflate(R.layout.content_detail_footer, null), null, false);
		aListView.setDivider(null);
		aListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		aListView.setAdapter(mListAdapter);
		// A long press on the list opens the menu built in onCreateContextMenu.
		registerForContextMenu(aListView);
	}

	public void initDetailHeader() {
		// Each view here is null-checked, because a subclass layout may not have it.
		ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimage);
		if (aImageView != null) {
			boolean aShowImage = false;
			// Images are looked up in this order: a bundled drawable of that name, then <name>.jpg
			// under the content-code folder in app storage, then a download. For example, image
			// castle with content code X reads files/X/castle.jpg, and failing that fetches
			// IMAGE_URL + "X/all/castle.jpg".
			if (mTravelItem.getImage() != null && mTravelItem.getImage().length() > 0) {
				final int aIdentifier = getResources().getIdentifier(mTravelItem.getImage(), "drawable", getPackageName());
				final String aContentCode = TTG_App.loadProp(getApplicationContext(), TTG_App.PROP_CONTENTCODE);
				if (aIdentifier != 0) {
					aImageView.setImageResource(aIdentifier);
				} else {
					Bitmap aBitmap = BitmapFactory.decodeFile(new File(getFilesDir(), aContentCode + "/" + mTravelItem.getImage() + ".jpg").getAbsolutePath());
					if (aBitmap != null) {
						// Marks the bitmap as 160 dpi (the baseline density), so the view scales
						// it like a baseline drawable instead of drawing raw pixels.
						aBitmap.setDensity(160);
						aImageView.setImageBitmap(aBitmap);
					} else {
						// not downloaded yet: fetch it from the content server
						new ImageReceiver(BundleId.IMAGE_URL + aContentCode + "/all/" + mTravelItem.getImage() + ".jpg", this, aImageView, this);
					}
				}
				aImageView.setTag("min");
				aImageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View pView) {
						// A tap opens the slideshow when the item has one. Otherwise it opens the
						// single image, by resource id for a bundled drawable or by name for a
						// file or downloaded image.
						if (mTravelItem.getSlideshow() != null) {
							startImpressionen();
						} else if (aIdentifier != 0) {
							showImpressionView(aIdentifier);
						} else {
							showImpressionView(mTravelItem.getImage());
						}
					}
				});
				// Set as soon as the item names an image, even while a download is still running,
				// so the view stays visible for the incoming image.
				aShowImage = true;

				Button aSlideButton = (Button) findViewById(R.id.slideshow);
				// The extra slideshow button shows only in portrait, and only when both the button
				// and a slideshow exist.
				if (aSlideButton != null && mTravelItem.getSlideshow() != null && !isLandscape()) {
					aSlideButton.setVisibility(View.VISIBLE);
					aSlideButton.setText(R.string.impressions_more);
					aSlideButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View pView) {
							startImpressionen();
						}
					});
				}
			}
			aImageView.setVisibility(aShowImage ? View.VISIBLE : View.GONE);
		}

		TextView aTextView = (TextView) findViewById(R.id.contentdetailheader);
		// Uses the headline, or the category when there is no headline.
		if (aTextView != null)
			aTextView.setText(mTravelItem.getHeadline() != null ? mTravelItem.getHeadline() : mTravelItem.getCat());

		TextView aCopyright = (TextView) findViewById(R.id.contentdetailcopyright);
		if (aCopyright != null && mTravelItem.getAuthor() != null)
			aCopyright.setText(mTravelItem.getAuthor());
	}

	public boolean isDetailFooterNecessary() {
		// True when any footer control could show. The watchlist term alone makes this true for
		// every item not yet on the watchlist.
		return mTravelItem.getPhone() != null || mTravelItem.getEmail() != null || mTravelItem.getWebsite() != null
				|| mTravelItem.getBookingWebsite() != null || mTravelItem.hasLocation()
				|| !mWatchlistHandler.contains(mTravelItem) || isUserItem() || mTravelItem.getCode() != null
				|| mTravelItem.getAudiotour() != null;
	}

	public void initDetailFooter() {
		// a page's item that user_images does not hold (My photos on Publish all) is not re-read there
		if (mTravelItem == null)
			mTravelItem = (TravelItem) getIntent().getSerializableExtra(BundleId.TLC_ITEM);
		// Each button shows only for data the item has. The listeners read mTravelItem at tap
		// time, not when they are set.
		if (mTravelItem.getPhone() != null)
			showButton(R.id.contentdetailfooterphone, new View.OnClickListener() {
				public void onClick(View pView) {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mTravelItem.getPhone())));
				}
			});
		if (mTravelItem.getEmail() != null)
			showButton(R.id.contentdetailfooteremail, new View.OnClickListener() {
				public void onClick(View pView) {
					startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mTravelItem.getEmail())));
				}
			});
		if (mTravelItem.getWebsite() != null)
			showButton(R.id.contentdetailfooterwebsite, new View.OnClickListener() {
				public void onClick(View pView) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mTravelItem.getWebsite())));
				}
			});
		if (mTravelItem.getBookingWebsite() != null) {
			// "label##link" puts the label on the button
			String aLink = mTravelItem.getBookingWebsite();
			// null is passed so that no listener is set yet, because the link is only known after
			// the label split below.
			Button aBooking = showButton(R.id.contentdetailfooterbookingwebsite, null);
			// For example, "Book now##<link>" gives the label "Book now" and opens the text after
			// the two hashes. Without ## the whole value is the link and the layout's label stays.
			if (aLink.indexOf("##") != -1) {
				aBooking.setText(aLink.substring(0, aLink.indexOf("##")));
				aLink = aLink.substring(aLink.indexOf("##") + 2);
			}
			final String aBookingLink = aLink;
			aBooking.setOnClickListener(new View.OnClickListener() {
				public void onClick(View pView) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(aBookingLink)));
				}
			});
		}
		// Map and navigation both need coordinates. Navigation passes them as
		// q=<latitude>,<longitude>, e.g. q=48.1,11.5.
		if (mTravelItem.hasLocation()) {
			showButton(R.id.contentdetailfootermap, new View.OnClickListener() {
				public void onClick(View pView) {
					showMap();
				}
			});
			showButton(R.id.contentdetailfooternavigation, new View.OnClickListener() {
				public void onClick(View pView) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + mTravelItem.getLatitude() + "," + mTravelItem.getLongitude())));
				}
			});
		}
		showWatchlistButton();

		// the user's note on the item, stored by its code
		final TextView aNotice = (TextView) findViewById(R.id.contentdetailnotice);
		// Without a code no note can be kept, so neither the note nor its edit button appears.
		if (aNotice != null && mTravelItem.getCode() != null) {
			showNotice(aNotice);
			showButton(R.id.contentdetailfooternotice, new View.OnClickListener() {
				public void onClick(View pView) {
					editNotice(aNotice);
				}
			});
		}
		// showButton does not check for a missing view, so this optional audio button is looked up
		// first.
		if (mTravelItem.getAudiotour() != null && findViewById(R.id.contentdetailfooteraudio) != null)
			showButton(R.id.contentdetailfooteraudio, new View.OnClickListener() {
				public void onClick(View pView) {
					Intent aIntent = new Intent(TravelDetailActivity.this, AudioTourDialog.class);
					aIntent.putExtra(BundleId.TLC_ITEM, mTravelItem);
					startActivity(aIntent);
				}
			});
		initComments();

		// the user's own entries: edit and publish
		if (isUserItem() && findViewById(R.id.myguideedit) != null) {
			showButton(R.id.myguideedit, new View.OnClickListener() {
				public void onClick(View pView) {
					showCommentEditView();
				}
			});
			showButton(R.id.myguidesend, new View.OnClickListener() {
				public void onClick(View pView) {
					showCommentPublishScreen();
				}
			});
			// Facebook sharing is offered for my-guide entries only, not for photo comments.
			// Tablets get the dialog-styled screen.
			if (!isComment())
				showButton(R.id.myguidefacebook, new View.OnClickListener() {
					public void onClick(View pView) {
						Intent aIntent = new Intent(TravelDetailActivity.this, TabletHelper.isTablet(TravelDetailActivity.this)
								? FacebookPublishDialogActivity.class : FacebookPublishActivity.class);
						startActivity(aIntent.putExtra(BundleId.TLC_ITEM, mTravelItem));
					}
				});
		} else if (mTravelItem.getCode() != null && findViewById(R.id.commentnew) != null) {
			// photos of a place: a new comment in user_images
			showButton(R.id.commentnew, new View.OnClickListener() {
				public void onClick(View pView) {
					startActivity(new Intent(TravelDetailActivity.this, CommentNewActivity.class).putExtra(BundleId.TLC_ITEM, mTravelItem));
				}
			});
		}
	}

	private void showNotice(TextView pNotice) {
		// A null note hides the view.
		String aText = mNoticeHandler.getNoticeStringByTravelItem(mTravelItem);
		pNotice.setText(aText);
		pNotice.setVisibility(aText != null ? View.VISIBLE : View.GONE);
	}

	/** An empty note removes the stored one. */
	void editNotice(final TextView pNotice) {
		final EditText aEditText = (EditText) LayoutInflater.from(this).inflate(R.layout.dialog_notice, null);
		aEditText.setText(mNoticeHandler.getNoticeStringByTravelItem(mTravelItem));
		new AlertDialog.Builder(this).setTitle(R.string.notice).setView(aEditText)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface pDialog, int pWhich) {
						// Whitespace is trimmed first, so a note of only spaces counts as empty
						// and removes the stored one.
						String aText = aEditText.getText().toString().trim();
						if (aText.length() == 0)
							mNoticeHandler.removeNoticeItem(mTravelItem);
						else
							mNoticeHandler.updateNoticeItem(mTravelItem, aText);
						// Re-reads the note from the repository, so the view shows what was
						// actually stored.
						showNotice(pNotice);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * The user's own comments on the item (user_images, by its code), published or not, then its
	 * comments (<source file>_<code>_topcomments.tlc) as rows below the footer buttons.
	 */
	void initComments() {
		LinearLayout aComments = (LinearLayout) findViewById(R.id.contentdetailcomments);
		// Without a code there is nothing to match comments on, and some layouts have no comments
		// container.
		if (aComments == null || mTravelItem.getCode() == null)
			return;
		List<TravelItem> aItems = new ArrayList<TravelItem>();
		// The user's own comments come first, matched by refId against the item's code. A read
		// failure just leaves this part empty.
		try {
			for (TravelItem aComment : TravelContentRepository.readContent(this, "user_images").getTravelItems())
				if (mTravelItem.getCode().equals(aComment.getRefId()))
					aItems.add(aComment);
		} catch (Exception e) {
			// no comments of the user's yet
		}
		// The place's comments follow. A null result or a null list adds none.
		TravelContent aTravelContent = TravelContentRepository.getCommentsByPoi(this, mTravelItem);
		if (aTravelContent != null && aTravelContent.getTravelItems() != null)
			aItems.addAll(aTravelContent.getTravelItems());
		MenuCommentsAdapter aAdapter = new MenuCommentsAdapter(this, R.layout.comment_adapter, aItems, this);
		// Each row is built with getView and no view reuse, then added straight into the
		// LinearLayout instead of a ListView.
		for (int i = 0; i < aAdapter.getCount(); i++)
			aComments.addView(aAdapter.getView(i, null, aComments));
	}

	private Button showButton(int pId, View.OnClickListener pListener) {
		// The id must exist in the current layout. The button is made visible and returned, so
		// callers can change its text or set a listener afterwards.
		Button aButton = (Button) findViewById(pId);
		aButton.setVisibility(View.VISIBLE);
		if (pListener != null)
			aButton.setOnClickListener(pListener);
		return aButton;
	}

	private void showWatchlistButton() {
		Button aWatchlist = (Button) findViewById(R.id.contentdetailfooterwatchlistadd);
		// Any value of the use_watchlist resource other than "true" keeps the button hidden, as
		// does an item with no category.
		if (aWatchlist != null && !mWatchlistHandler.contains(mTravelItem) && mTravelItem.getCat() != null
				&& getResources().getString(R.string.use_watchlist).equals("true")) {
			aWatchlist.setVisibility(View.VISIBLE);
			aWatchlist.setOnClickListener(new View.OnClickListener() {
				public void onClick(View pView) {
					// The button hides and the toast shows only when the add reports success. On
					// false the button stays visible for another try.
					if (mWatchlistHandler.addWatchItem(mTravelItem)) {
						pView.setVisibility(View.GONE);
						Toast.makeText(TravelDetailActivity.this, R.string.watchlist_adddone, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/** A comment with photos (user_images) or a my-guide entry (user_data). */
	boolean isUserItem() {
		return isComment() || TravelContentRepository.isMyGuideItem(this, mTravelItem);
	}

	boolean isComment() {
		// A photo comment is an item whose category equals the comments_my_images string. An item
		// with a null category is never one.
		return mTravelItem.getCat() != null && mTravelItem.getCat().equals(getString(R.string.comments_my_images));
	}

	/**
	 * Edits the shown entry: a comment in CommentNewActivity, a my-guide entry in
	 * MyGuideNewActivity.
	 */
	protected void showCommentEditView() {
		// The comment intent is built first and then replaced for my-guide entries, which pass the
		// item as TLC_ITEM instead of TLC_COMMENT_ITEM.
		Intent aIntent = new Intent(this, CommentNewActivity.class);
		aIntent.putExtra(BundleId.TLC_COMMENT_ITEM, mTravelItem);
		if (!isComment()) {
			aIntent = new Intent(this, TabletHelper.isTablet(this) ? MyGuideNewActivity_Dialog.class : MyGuideNewActivity.class);
			aIntent.putExtra(BundleId.TLC_ITEM, mTravelItem);
		}
		// REQUEST_EDIT sends the result back to onActivityResult.
		startActivityForResult(aIntent, REQUEST_EDIT);
	}

	/**
	 * Publishes the shown entry: a comment's photos in PublishCommentActivity, a my-guide entry in
	 * PublishActivity.
	 */
	protected void showCommentPublishScreen() {
		// Comments always go to PublishCommentActivity. For my-guide entries, tablets get the
		// dialog screen.
		Intent aIntent = new Intent(this, isComment() ? PublishCommentActivity.class
				: TabletHelper.isTablet(this) ? PubishDialog.class : PublishActivity.class);
		aIntent.putExtra(BundleId.TLC_TITLE, mTravelItem.getHeadline());
		aIntent.putExtra(BundleId.TLC_ITEM, mTravelItem);
		// This uses the same request code as editing, so an OK from publishing also reloads the
		// entry.
		startActivityForResult(aIntent, REQUEST_EDIT);
	}

	/**
	 * Removes the shown my-guide entry from user_data and closes the screen.
	 */
	protected void deleteEntry() {
		try {
			// Reads all of user_data, removes the entry by code and writes everything back.
			// Nothing is written when the list is null or no entry matched.
			TravelContent aTravelContent = TravelContentRepository.readContent(this, "user_data");
			if (aTravelContent.getTravelItems() == null || !aTravelContent.deleteTravelItemByCode(mTravelItem)) {
				Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
			} else {
				TravelContentRepository.writeContent(this, "user_data", aTravelContent);
				// The screen closes only after a successful write, since the shown entry no longer
				// exists.
				finish();
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "failed to delete entry", e);
			Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		// Only my-guide entries are looked up again by code; comments are not reloaded here.
		if (pRequestCode == REQUEST_EDIT && pResultCode == RESULT_OK && !isComment()) {
			// the edited my-guide entry is shown again from user_data; a deleted one closes the page
			try {
				TravelItem aTravelItem = TravelContentRepository.readContentItem(this, "user_data", mTravelItem.getCode());
				if (aTravelItem != null) {
					// The extra is replaced before recreate, so the new onCreate reads the edited
					// item.
					getIntent().putExtra(BundleId.TLC_ITEM, aTravelItem);
					recreate();
				} else
					finish();
			} catch (Exception e) {
				Log.e(getClass().getName(), "failed to reload entry", e);
			}
		}
	}

	public void startImpressionen() {
		Intent aIntent = new Intent(getApplicationContext(), ImpressionGalleryActivity.class);
		// The gallery receives the headline and the slideshow value under plain string keys.
		aIntent.putExtra("title", mTravelItem.getHeadline());
		aIntent.putExtra("slideshow", mTravelItem.getSlideshow());
		startActivity(aIntent);
	}

	protected void showImpressionView(int pImageResourceId) {
		Intent aIntent = new Intent(this, ImpressionViewActivity.class);
		aIntent.putExtra(BundleId.IMP_RESOURCEID, pImageResourceId);
		startActivity(aIntent);
	}

	/**
	 * @param pImageName image name without ".jpg"; ImpressionViewActivity reads it from the
	 *                   content folder
	 */
	protected void showImpressionView(String pImageName) {
		Intent aIntent = new Intent(this, ImpressionViewActivity.class);
		// 0 is the value getIdentifier returns when no drawable is found, and it is paired here
		// with the image name.
		aIntent.putExtra(BundleId.IMP_RESOURCEID, 0);
		aIntent.putExtra("ImageName", pImageName);
		startActivity(aIntent);
	}

	void showMap() {
		// TabletHelper.isOffline decides which of the two map screens opens.
		Intent aIntent = new Intent(getApplicationContext(), TabletHelper.isOffline(this) ? PoiMapActivityOffline.class : PoiMapActivity.class);
		aIntent.putExtra(BundleId.TLC_ITEM, mTravelItem);
		startActivity(aIntent);
	}

	boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		MenuInflater aInflater = getMenuInflater();
		aInflater.inflate(R.menu.travel_menu_actionbar, pMenu);
		// Trims the shared action bar menu: search, nearby, booking and add-to-my-guide are
		// hidden, and the map item shows only for items with a location.
		hideMenuItem(pMenu, R.id.action_bar_search);
		hideMenuItem(pMenu, R.id.menu_in_der_naehe);
		hideMenuItem(pMenu, R.id.menu_buchen);
		hideMenuItem(pMenu, R.id.action_bar_add_myguide);
		MenuItem aMapItem = pMenu.findItem(R.id.action_bar_map);
		if (aMapItem != null)
			aMapItem.setVisible(mTravelItem.hasLocation());
		return super.onCreateOptionsMenu(pMenu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {
		return super.onPrepareOptionsMenu(pMenu);
	}

	/**
	 * Skips ids that the inflated menu does not have.
	 */
	private static void hideMenuItem(Menu pMenu, int pId) {
		MenuItem aItem = pMenu.findItem(pId);
		if (aItem != null)
			aItem.setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		if (pItem.getItemId() == android.R.id.home) {
			// Home (up) just finishes, returning to whichever screen opened the detail.
			finish();
			return true;
		} else if (pItem.getItemId() == R.id.action_bar_map) {
			showMap();
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}

	@Override
	public void onCreateContextMenu(ContextMenu pMenu, View pView, ContextMenu.ContextMenuInfo pMenuInfo) {
		super.onCreateContextMenu(pMenu, pView, pMenuInfo);
		// Delete is offered only for my-guide entries, whichever list row was long-pressed.
		if (TravelContentRepository.isMyGuideItem(this, mTravelItem))
			pMenu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.watchlist_del);
	}

	@Override
	public boolean onContextItemSelected(MenuItem pItem) {
		if (pItem.getItemId() == MENU_DELETE) {
			deleteEntry();
			return true;
		}
		return super.onContextItemSelected(pItem);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
