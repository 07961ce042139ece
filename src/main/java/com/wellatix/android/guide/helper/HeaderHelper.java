/*
 * Builds a non-selectable list header from an intro item. The image comes from the current content
 * folder or, failing that, from a bundled drawable. The description appears in an expandable text
 * part. The header is added only when at least one of the image or the description could be shown.
 */
package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;

/**
 * Builds the list header (intro image and text) for a ListActivity; the activity twin of
 * HeaderHelperFragment.
 */
public class HeaderHelper {

	/**
	 * Supplies the list the header goes into, the files folder, the resources and the package
	 * name.
	 */
	ListActivity mListActivity;

	public HeaderHelper(ListActivity pListActivity) {
		this.mListActivity = pListActivity;
	}

	/**
	 * Hides the application header (R.id.header) when the layout has one.
	 */
	public static void hideApplicationHeader(final Activity pActivity) {
		View aView = pActivity.findViewById(R.id.header);
		if (aView != null) {
			aView.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds the header only when the item has an image or a description that can be shown.
	 */
	public void setupHeader(final TravelItem pIntroItem) {
		// A null item, or one with neither an image nor a description, adds no header.
		if ((pIntroItem != null) && ((pIntroItem.getImage() != null) || (pIntroItem.getDescription() != null))) {
			View aHeaderView = LayoutInflater.from(mListActivity).inflate(R.layout.content_main_header, null);
			boolean aShow = initImage(aHeaderView, pIntroItem);
			// The non-short-circuit |= makes initExpand run even when the image already decided,
			// so the description part always gets its visibility set.
			aShow |= initExpand(aHeaderView, pIntroItem);
			if (aShow) {
				// not selectable, so the list keeps using adapter.isEnabled
				mListActivity.getListView().addHeaderView(aHeaderView, null, false);
			}
		}
	}

	/**
	 * Tries files/<contentcode>/<image>.jpg first, then a drawable with the image's name; the
	 * image view is hidden when neither exists.
	 */
	private boolean initImage(View pHeaderView, TravelItem pIntroItem) {
		ImageView aImageView = (ImageView) pHeaderView.findViewById(R.id.contentmainimage);
		if (aImageView == null) {
			return false;
		}
		boolean aShow = false;
		if (pIntroItem.getImage() != null) {
			String aContentCode = TTG_App.loadProp(mListActivity.getApplicationContext(), TTG_App.PROP_CONTENTCODE);
			Bitmap aBitmap = BitmapFactory.decodeFile(new File(mListActivity.getFilesDir(),
					aContentCode + "/" + pIntroItem.getImage() + ".jpg").getAbsolutePath());
			if (aBitmap != null) {
				// Marks the file as a 160 dpi (mdpi) image, so it is scaled up on denser screens.
				aBitmap.setDensity(160);
				aImageView.setImageBitmap(aBitmap);
				aShow = true;
			} else {
				// getIdentifier gives 0 when no such drawable exists.
				int aIdentifier = mListActivity.getResources().getIdentifier(pIntroItem.getImage(), "drawable", mListActivity.getPackageName());
				if (aIdentifier != 0) {
					aImageView.setImageResource(aIdentifier);
					aShow = true;
				}
			}
		}
		aImageView.setVisibility(aShow ? View.VISIBLE : View.GONE);
		return aShow;
	}

	private boolean initExpand(View pHeaderView, TravelItem pIntroItem) {
		View aView = pHeaderView.findViewById(R.id.contentmainheader);
		if (pIntroItem.getDescription() != null) {
			ImageView aImageView = (ImageView) pHeaderView.findViewById(R.id.contentmainexpand);
			// The tag "min" goes with the minimized expander icon to mark the collapsed state.
			aImageView.setTag("min");
			aImageView.setImageResource(R.drawable.expander_ic_minimized);
			TextView aTextView = (TextView) pHeaderView.findViewById(R.id.contentmaintext);
			aTextView.setText(pIntroItem.getDescription());
			aView.setVisibility(View.VISIBLE);
			return true;
		}
		// With no description, the whole text section is hidden and reports nothing to show.
		aView.setVisibility(View.GONE);
		return false;
	}
}
