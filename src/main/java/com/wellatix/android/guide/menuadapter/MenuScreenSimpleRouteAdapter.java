package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Adapter for flat lists of items.
 * Most basic way to handle flat structures by one adapter
 *
 */
public class MenuScreenSimpleRouteAdapter extends AbstractLocationAwareAdapter {

	protected TravelItem mainTravelItem;
	protected String iconSource;

	/**
	 * The callback parameter is not kept; only the icon source is stored.
	 */
	public MenuScreenSimpleRouteAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects, ImageReceivedCallback imageRenderCallback, String iconSource) {
		super(pContext, pTextViewResourceId, pObjects);
		this.iconSource = iconSource;

		// The main item is the first entry of the raw main content; if reading fails it stays null
		// and the adapter still renders.
		try {
			mainTravelItem = TravelContentRepository.readContent(pContext.getResources(), R.raw.main, null).getTravelItems().get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders icon, headline, category and, if enabled, the distance of an item.
	 * see: findImageResource
	 * @param pPosition show that stuff
	 * @param pConvertView old view, better recycle
	 * @param pParent place that in this tree
	 * @return formatted menu item ready to go
	 */
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		if (pConvertView == null) {
			pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_2, pParent, false);
		}

		final TravelItem aTravelItem = getItem(pPosition);
		ImageView aImageView = (ImageView) pConvertView.findViewById(R.id.menu_screen_2_icon);

		// Log.d rejects a null message, so iconSource must not be null here.
		Log.d("Source", iconSource);
		Log.d("Icon", " "+ aTravelItem.getIcon());

		final int aResourceId = findImageResource(aTravelItem);
		// A missing drawable yields 0, in which case the icon is cleared.
		if (aResourceId != 0) {	// we actually have found a resource to render!
			aImageView.setImageResource(aResourceId);
		} else {
			aImageView.setImageDrawable(null);
		}

		TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_2_header);
		aTextView.setText(aTravelItem.getHeadline());
		aTextView.setTextColor(getContext().getResources().getColor(R.color.cat_text));

		aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_2_cat);
		aTextView.setText(aTravelItem.getCat());

		// When distances are off, the distance view keeps whatever visibility the recycled row
		// already had.
		if (mShowDistance) {
			aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_2_distance);
			if (aTravelItem.getLatitude() != null) {    // we have a distance
				aTextView.setText(aTravelItem.getDistanceFormatted());
				aTextView.setVisibility(View.VISIBLE);
			} else {
				aTextView.setVisibility(View.GONE);
			}
		}

		return pConvertView;
	}

	@Override
	public TravelItem getItem(int pPosition) {
		return super.getItem(pPosition);
	}

	/**
	 * Decode the item's icon name to a real drawable resource like in {@link #getView(int, View, ViewGroup)}.
	 * @param pTravelItem resources
	 * @return actual drawable id, 0 if none was found
	 */
	protected int findImageResource(final TravelItem pTravelItem) {
		int aIdentifier = 0;

		if (pTravelItem.getIcon() != null)
			aIdentifier = getContext().getResources().getIdentifier(pTravelItem.getIcon(), "drawable", getContext().getPackageName());


		return aIdentifier;
	}

}
