/*
 * Lists every image found in the stored "user_images" content as a row with a thumbnail, a
 * description and a publish state, and lets the user tick images and pass them on to a publishing
 * screen. init calls getAllUserImages first. That fills the inherited slideshowImages list and two
 * maps keyed by image id: one maps to the image item, the other to the content item the image came
 * from. updateList then builds one row per image from that data. Each row's checkbox adds or
 * removes its id in mListImageItems, which showCommentPublishScreen checks and forwards.
 */
package com.wellatix.android.guide;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.fragments.PublishCommentDialogActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.NoticeRepository;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublishAllCommentsDetailActivity extends TravelCommentDetailActivity {

	// Map fuer Referenzen auf die Quell-Items der Bilder
	HashMap<String, TravelItem> mMapImageRefItems = new HashMap<String, TravelItem>();
	
	// Map fuer die Bild-Items, per ImageId
	HashMap<String, TravelItem> mMapImageItems = new HashMap<String, TravelItem>();
	
	// Liste aller ausgewaehlter ImageIds
	ArrayList<String> mListImageItems = new ArrayList<String>();

	/**
	 * getAllUserImages must run before updateList, because the row builder reads slideshowImages
	 * and both image maps that it fills.
	 */
	@Override
	protected void init() {
		setContentView(R.layout.main_comment_detail);

		mWatchlistHandler = new WatchlistRepository(getApplicationContext());
		mNoticeHandler = new NoticeRepository(getApplicationContext());
		
		initList();
		
		// slideshowImages mit allen User-Bildern fuellen.
		getAllUserImages();
		
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Bitte warten..");
		runOnUiThread(new Runnable() {
			public void run() {
				updateList();
				dialog.dismiss();
			}
		});

		initDetailFooter();

		Button sendButton = (Button) findViewById(R.id.myguidesend);
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCommentPublishScreen();
			}
		});

		sendButton = (Button) findViewById(R.id.myguidesend);
		sendButton.setText(getResources().getString(R.string.customermedia_publish));
	}

	
	/**
	 * Rebuilds slideshowImages from the "user_images" content. A read failure or a missing
	 * document leaves the list empty rather than null, so updateList shows no rows.
	 */
	private void getAllUserImages() {
		
		TravelContent tlcDocument = null;
		try {
			tlcDocument = TravelContentRepository.readContent(this, "user_images");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		slideshowImages = new ArrayList<TravelItem>();
		if (tlcDocument == null) {
			return;
		}
		List<TravelItem> items = tlcDocument.getTravelItems();
		
		// Each item contributes all images built from its slideshow string. If that string is null
		// or empty, it contributes one wrapper item holding its single image instead, and an item
		// with neither adds nothing.
		for (TravelItem item : items) {
			List<TravelItem> slideshowImages = null;
			
			if (item.getSlideshow() != null
					&& item.getSlideshow().length() > 0) {
				slideshowImages = ImpressionOverviewActivity
						.createImages(this, getResources(),
								item.getSlideshow(),
								getPackageName());
			} else if (item.getImage() != null) {
				TravelItem slideImageItem = new TravelItem();
				slideImageItem.setImage(item.getImage());
				slideshowImages = new ArrayList<TravelItem>();
				slideshowImages.add(slideImageItem);
			}


			if (slideshowImages != null && !slideshowImages.isEmpty()) {


				// Both maps are keyed by image id, so when two items yield the same id, the later
				// item overwrites the earlier entry in each map.
				for (TravelItem imageitem : slideshowImages) {
					
					mMapImageRefItems.put(imageitem.getImage(), item);
					mMapImageItems.put(imageitem.getImage(), imageitem);
				}
				
				
				// This is the field, not the per-item local list of the same name, so it collects
				// the images of all items in document order.
				this.slideshowImages.addAll(slideshowImages);
			}
		}
	}
	
	/**
	 * Tablets get the dialog-styled activity instead of the full-screen one, and either one
	 * receives the headline and the current travel item.
	 */
	@Override
	protected void showCommentPublishScreen() {

		Intent i = new Intent(this, PublishCommentActivity.class);
		if (TabletHelper.isTablet(this.getApplicationContext())) {
			i.setClass(this.getApplicationContext(),
					PublishCommentDialogActivity.class);
		}


		// set title
		i.putExtra("tlc.title", mTravelItem.getHeadline());

		// set travelitem
		i.putExtra("tlc.travelitem", mTravelItem);

		// The launch goes ahead only if at least one ticked image has a null getVmarketlink() and
		// carries both latitude and longitude. For example, with ids a and b ticked, where a has a
		// link and b has coordinates, the check passes and both a and b are sent.
		boolean hasItemtoPublish = false;
		
		for (String s : mListImageItems) {
			
			TravelItem ti = mMapImageItems.get(s);

			// nur noch nicht veroeffentlichte Bilder mit Koordinaten zaehlen
			if (ti.getVmarketlink() == null) {
				
				if (ti.getLatitude() != null && ti.getLongitude() != null )
				{
					hasItemtoPublish = true;
					break;
				}
			}
		}
		
		if (hasItemtoPublish) {
			i.putStringArrayListExtra("ALLIMAGES", mListImageItems);
		} else {
			
			// No ticked image qualifies, so a short toast is shown and no activity is started.
			Toast.makeText(this, "Keine Daten verf\u00fcgbar.", Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			startActivityForResult(i, 34);
		} catch (Exception e) {

		}
	}

	@Override
	protected void updateList() {

		// Clearing first means repeated calls replace the rows instead of appending duplicates.
		LinearLayout listLayout = (LinearLayout) findViewById(R.id.listlayout);

		// remove previously added views to avoid duplicates
		listLayout.removeAllViews();

		if (slideshowImages == null || slideshowImages.isEmpty()) {
			return;
		}

		// add the items

		int pos = 0;
		for (final TravelItem imageItem : slideshowImages) {
			pos++;

			
			LayoutInflater inflater = getLayoutInflater();
			View slideshowItem = inflater.inflate(
					R.layout.slideshow_list_item_publish_all, null);

			final Button publishButton = (Button) slideshowItem
					.findViewById(R.id.picture_choose);
			publishButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					showCommentPublishScreenSingleImage(imageItem);
				}
			});

			
			ImageView image = (ImageView) slideshowItem
					.findViewById(R.id.image_icon);

			String currentContentCode = TTG_App.loadProp(this,
					TTG_App.PROP_CONTENTCODE);
			
			// Thumbnails are read from the app's files directory under the current content code.
			// For example, content code X and image id p7 give files/X/tn_p7.jpg. A missing file
			// makes decodeFile return null, which leaves the ImageView empty.
			String localProp = currentContentCode + "/" + "tn_" + imageItem.getImage() + "." + "jpg";

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			
			File imageFolder = new File(getFilesDir(), localProp);
			Bitmap b = BitmapFactory.decodeFile(imageFolder.getAbsolutePath(), opts);
			
			if (b != null) {
				// 160 is Android's baseline medium density, so the bitmap is scaled as if its
				// pixels were drawn at that density.
				b.setDensity(160);
			}
			image.setImageBitmap(b);
			image.setVisibility(View.VISIBLE);

			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showImpressionView(imageItem.getImage());
				}
			});

			TextView textView = (TextView) slideshowItem
					.findViewById(R.id.imageDescription);

			// Bildinfo zum referenzierten Item holen
			TravelItem refItem = mMapImageRefItems.get(imageItem.getImage());

			// The description comes from the item that the image's source item refers to, read
			// from its referenced .tlc file. A read failure is logged and the description is left
			// empty.
			TravelItem referencedItem = null;
			
			try {
				referencedItem = TravelContentRepository.readContentItem(
						this, refItem.getRefFile() + ".tlc",
						refItem.getRefId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (referencedItem != null && referencedItem.getImgbeschreibung() != null) {
				textView.setText("Bild-ID: "
						+ referencedItem.getImgbeschreibung());
			} else {
				textView.setText("");
			}

			// set publish status
			if (imageItem.getVmarketlink() != null) {

				// An image with a link counts as published: the link is shown as its status, and
				// both the single-publish button and the checkbox are hidden, so it can be neither
				// sent alone nor ticked.
				TextView textViewPublishStatus = (TextView) slideshowItem
						.findViewById(R.id.pub_status);
				textViewPublishStatus.setText(imageItem.getVmarketlink());

				// hide the publish button and the checkbox
				publishButton.setVisibility(View.GONE);

				
				View checkBox = slideshowItem.findViewById(R.id.checkBox);
				checkBox.setVisibility(View.GONE);
			}
			
			CheckBox checkBox = (CheckBox) slideshowItem.findViewById(R.id.checkBox);
			
			// Ticking adds the image id to the selection read by showCommentPublishScreen, and
			// unticking removes one matching entry if it is present.
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					if (isChecked) {
						mListImageItems.add(imageItem.getImage());
					} else {
						
						if (mListImageItems.contains(imageItem.getImage()))
						{
							mListImageItems.remove(imageItem.getImage());
						}
					}
				}
			});

			slideshowItem.setTag(pos);
			listLayout.addView(slideshowItem);
		}

	}
}
