package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * The current approach to help the one not so full data model when it comes to some hierarchical data is to place
 * them into section headers instead of 'real' items. Weird approach but heck, it works!
 *
 */
public class MenuScreenSitemapAdapter extends AbstractLocationAwareAdapter {

	public MenuScreenSitemapAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
		super(pContext, pTextViewResourceId, pObjects);
	}

	/**
	 * We basically do something straight forward: check if we have a section header and format it in a special way...
	 * Otherwise render the item properly.
	 *
	 * @param pPosition position in your adapters data
	 * @param pConvertView to recycle views?
	 * @param pParent yeah yeah
	 * @return formatted screen item
	 */
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		if (pConvertView == null) {
			pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_sitemap, pParent, false);
		}

		final TravelItem aTravelItem = getItem(pPosition);

		// Header rows show only the section header and hide the item part; other rows do the
		// reverse, so a recycled row of either kind is reset.
		if (aTravelItem.getType() != null  && aTravelItem.getType().equals("block_header")) {
			((TextView) pConvertView.findViewById(R.id.menu_screen_section_header)).setText(aTravelItem.getHeadline());
			((TextView) pConvertView.findViewById(R.id.menu_screen_section_header)).setVisibility(View.VISIBLE);
			pConvertView.findViewById(R.id.menu_screen_section_item).setVisibility(View.GONE);
		} else {
			pConvertView.findViewById(R.id.menu_screen_section_header).setVisibility(View.GONE);
			pConvertView.findViewById(R.id.menu_screen_section_item).setVisibility(View.VISIBLE);
			ImageView aImageView = (ImageView) pConvertView.findViewById(R.id.menu_screen_2_icon);

			final int aResourceId = findImageResource(aTravelItem);
			// Without a resource the icon is cleared, so a recycled row drops its previous icon.
			if (aResourceId != 0) {	// we actually have found a resource to render!
				aImageView.setImageResource(aResourceId);
			} else {
				aImageView.setImageDrawable(null);
			}
			TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_2_header);
			aTextView.setText(aTravelItem.getHeadline());
		}

		return pConvertView;
	}

	@Override
	public TravelItem getItem(int pPosition) {
		return super.getItem(pPosition);
	}

	/**
	 * Decode a string resource to a real resource like in {@link #getView(int, View, ViewGroup)} with type of the xml plist should be 'item' to fill this with life
	 *
	 * @param pTravelItem resources
	 * @return actual drawable id
	 */
	protected int findImageResource(final TravelItem pTravelItem) {
		int aIdentifier = 0;

		if (pTravelItem.getImage() != null)	// try the thumbnail first
			aIdentifier = decodeDrawableName("tn_", pTravelItem.getImage());

		if (aIdentifier == 0 && pTravelItem.getIcon() != null) {	// if the image didn't delivered until here this is maybe a 'navigation' icon
			aIdentifier = getContext().getResources().getIdentifier("img_" + pTravelItem.getIcon(), "drawable", getContext().getPackageName());

			if (aIdentifier == 0)	// nothing so far? maybe a verbatim entry?
				aIdentifier = getContext().getResources().getIdentifier(pTravelItem.getIcon(), "drawable", getContext().getPackageName());
		}

		return aIdentifier;
	}

	/**
	 * A null prefix counts as none, so only the bare name is looked up; a miss is logged and
	 * returns 0.
	 */
	protected int decodeDrawableName(final String pPrefix, final String pResourceName) {
		final int aIdentifier = getContext().getResources().
				getIdentifier(new StringBuilder().append(pPrefix == null ? "" : pPrefix).append(pResourceName).toString(),
						"drawable", getContext().getPackageName());

		if (aIdentifier == 0)
			Log.w(getClass().getName(), "failed to load drawable resource: " + pResourceName);

		return aIdentifier;
	}

}
