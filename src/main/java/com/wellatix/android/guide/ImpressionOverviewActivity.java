package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.wellatix.android.guide.content.ImpressionAdapter;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * This Activity can be call with an Intent and shows the {@link ImpressionOverviewActivity} in a scrollable grid
 * </p>
 *
 */
public class ImpressionOverviewActivity extends Activity implements
		OnItemClickListener, ImageReceivedCallback {
	
	
	private TravelItem mTravelItem;
	/**
	 * Adapter for this List
	 */
	private ImpressionAdapter mAdapter = null;
	private boolean isSlideshow = false;
	private String slideshow = null;

	/**
	 * Sets up the window and the action bar, reads the travel item from the
	 * extras and starts loading the images.
	 */
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		// Window features must be requested before any content view is set, which init() does
		// later.
		if (getString(R.string.hide_title).equals("yes"))
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTitle(R.string.m_desc_impressions);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		mTravelItem = (TravelItem) getIntent().getSerializableExtra("tlc.travelitem");

		if (getActionBar() != null) {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		init();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		if (MenuActionsHelper.onSelect(this, item)) {
			handled = true;
		} else {
			switch (item.getItemId()) {
				case android.R.id.home:
					Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
					// Keeps only the simple class name, dot included (for ".Start", say), so the
					// same activity can be addressed inside this app's own package name.
					String classNameforIntent = aIntent.getComponent().getClassName()
							.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Three tries in turn: the class under this package name, the class as given,
					// then the class in the sibling "ttg" package.
					try {
						startActivity(aIntent);
					}
					catch (Exception e) {
						try {
							aIntent = new Intent(this, MenuHelper.getStartActivity(this));
							startActivity(aIntent);
						}
						catch (Exception e_oh) {
							classNameforIntent = aIntent.getComponent().getClassName()
									.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
							Log.e("Package", "classNameFor Intent: " + classNameforIntent);
							aIntent.setClassName(getPackageName(), getPackageName().substring(0,getPackageName().lastIndexOf('.')+1)+ "ttg"+classNameforIntent);
							try {
								startActivity(aIntent);
							} catch (Exception exc) {
								Log.e(getClass().getName(), "failed", exc);
							}
						}
					}
			}
			// Runs even after the home case has started an activity, so the superclass also sees
			// every item.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}


	void init() {
		setContentView(R.layout.impression_main);
		if (!TabletHelper.isTablet(this)) {
		}

		initAdapter();
		initGrid();

		// Images are read off the UI thread; the progress spinner is hidden on the UI thread once
		// every batch has been queued.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadImages();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setProgressBarIndeterminateVisibility(false);
					}
				});
				
			}
		}, "Loading");
		thread.start();
		
	}

	void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(R.string.m_desc_impressions);

		FooterHelper.adaptHome(this, aView);
	}

	/**
	 * Provides an adapter with an empty list; the images are added to it
	 * while they are loaded.
	 */
	void initAdapter() {
		// Grid cells are 100x100, or 200x200 on tablets.
		int widthOfImageView = 100;
		int heightOfImageView = 100;
		if (TabletHelper.isTablet(getApplicationContext())) {
			widthOfImageView = 200;
			heightOfImageView = 200;
		}

		// The adapter starts empty so the grid can be shown at once; loadImages() fills it later.
		List<TravelItem> aTravelItems = new ArrayList<TravelItem>();

		mAdapter = new ImpressionAdapter(
				getApplicationContext(),
				aTravelItems,
				R.layout.impression_grid_item,
				this,
				getResources(),
				widthOfImageView,
				heightOfImageView, false);
	}

	/**
	 * Sets the adapter with the available Images and an OnItemClickListener.
	 *
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 *      android.view.View, int, long)
	 */
	void initGrid() {
		// layout with the grid
		GridView aGridView = (GridView) findViewById(R.id.impressiongrid);

		//empty view is set so it can be set visible when loading is done
		aGridView.setEmptyView(findViewById(android.R.id.empty));

		// fill the grid view with the images
		aGridView.setAdapter(mAdapter);

		// for every image/item inside the grid view react to a click action
		aGridView.setOnItemClickListener(this);
	}

	/**
	 * Changes the {@link View} to {@link ImpressionGalleryActivity} and passes
	 * the position of the selected image.
	 *
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 *      android.view.View, int, long)
	 */
	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view,
			final int position, final long id) {
		// set activity and add additional stuff to it
		Intent aIntent = new Intent(this, ImpressionGalleryActivity.class);
		// The gallery opens at the clicked image; the same travel item and slideshow name are
		// passed so it builds its list the same way as this grid.
		aIntent.putExtra("imp.position", position);
		if (isSlideshow) aIntent.putExtra("slideshow", slideshow);
		aIntent.putExtra("tlc.travelitem", mTravelItem);

		// load ImpressionGalleryView for this particular image
		try {
			startActivity(aIntent);
		} catch (Exception e) {
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
			startActivity(aIntent);
		}
	}

	public static List<TravelItem> createImages(Context myContext, Resources pResources,
			String tlc, String packageName) {
		try {
			TravelContent aImagesContent;
			// This compares references, not contents, so only a string identical to the "images"
			// literal takes this branch; an equal string read from elsewhere goes to the other
			// branch and opens "images.tlc" by name.
			if (tlc == "images") {
				// The bundled raw resource is read first, and its result is discarded before the
				// file of the same name is read.
				TravelContentRepository.readContent(pResources, R.raw.images, null);
				aImagesContent = TravelContentRepository.readContent(myContext, "images.tlc", null);
			} else {
				aImagesContent = TravelContentRepository.readContent(myContext, (tlc + ".tlc"), null);
			}
			List<TravelItem> aAvailableImages = new ArrayList<TravelItem>();

			List<TravelItem> aPotentialImages = aImagesContent.getTravelItems();

			for (TravelItem aTravelItem : aPotentialImages) {
					aAvailableImages.add(aTravelItem);
			}
			// Each call returns its own list, so callers on other threads don't replace it.
			return aAvailableImages;
		} catch (Exception ex) {
			Log.e(ImpressionOverviewActivity.class.getName(),
					"failed to load gallery", ex);
			// On any failure the list becomes empty, so callers get an empty list and never null.
			return Collections.emptyList();
		}
	}

	/**
	 * Loads the list of images and adds it to the adapter in groups of three.
	 * If no image is found, the image of the travel item is shown instead.
	 */
	private void loadImages() {
		List<TravelItem> aImages;
		if (!isSlideshow) {
			String nameOfTLC = "images";
			if(mTravelItem != null && mTravelItem.getContent() != null) {
				nameOfTLC = mTravelItem.getContent();
			}
			aImages = createImages(getApplicationContext(), getResources(), nameOfTLC, getPackageName());
		} else {
			aImages = createImages(getApplicationContext(), getResources(), slideshow, getPackageName());			
		}
		// With nothing to show, a single placeholder built from the travel item's image and author
		// is shown instead.
		if (aImages.size() == 0 && mTravelItem != null){
			// the list may be immutable after a failed load
			aImages = new ArrayList<TravelItem>();
			TravelItem item = new TravelItem();
			item.setImage(mTravelItem.getImage());
			item.setAuthor(mTravelItem.getAuthor());
			aImages.add(item);
		}
		// fill the adapter with the images from the file system
		// this allows later to fill them into the grid
		int index = 0;
		while (index < aImages.size()) {
			// Items are handed over in batches of three, so seven images become batches of 3, 3
			// and 1 and the grid fills up gradually.
			final List<TravelItem> aThreeItems = new ArrayList<TravelItem>(3);
			while (aThreeItems.size() < 3 && index < aImages.size()) {
				aThreeItems.add(aImages.get(index++));
			}

			// update the adapter
			runOnUiThread(new Runnable() {
				public void run() {
					mAdapter.addItems(aThreeItems);
				}
			});

		}
	}

	/**
	 *
	 * checks if the resource with the image can be loaded
	 *
	 * @param pResources
	 *            the resources of the current application
	 * @param pTravelItem
	 *            the item with the image loaded from the xml
	 * @param packageName
	 * @return true if it can be loaded false otherwise
	 */
	private static boolean checkImageAvailability(Resources pResources,
			TravelItem pTravelItem, String packageName) {
		// getIdentifier returns 0 when no drawable of that name exists in the package.
		int aResourceId = pResources.getIdentifier(pTravelItem.getImage(), "drawable", packageName);
		if (aResourceId == 0) {
			Log.w(ImpressionOverviewActivity.class.getName(),
					"failed to load image resource: " + pTravelItem.getImage());
			return false;
		}
		return true;
	}


	/* (non-Javadoc)
	 * @see com.wellatix.android.guide.helper.ImageReceivedCallback#onImageReceived(com.wellatix.android.guide.helper.ImageDisplayer)
	 */
	@Override
	public void onImageReceived(ImageDisplayer displayer) {
		this.runOnUiThread(displayer);
		
	}

	/* (non-Javadoc)
	 * @see com.wellatix.android.guide.helper.ImageReceivedCallback#onConnectionError(java.lang.Exception)
	 */
	@Override
	public void onConnectionError(Exception e) {
		
	}

}
