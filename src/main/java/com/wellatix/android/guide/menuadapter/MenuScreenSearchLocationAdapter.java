package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Same as adapter for listing search results but with distance.
 * nothing special, just access to the items
 *
 */
public class MenuScreenSearchLocationAdapter extends AbstractLocationAwareAdapter {

	public MenuScreenSearchLocationAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
		super(pContext, pTextViewResourceId, pObjects);
	}

	/**
	 * Returns a new list of only the items that have a location, in the order they were added.
	 */
	public List<TravelItem> getGeoTravelItems() {
		List<TravelItem> travelItemsFromCode = new ArrayList<TravelItem>(10);

		if (mTravelItems != null) {
			for (TravelItem tmp : mTravelItems) {
				if (tmp.hasLocation()) {
					travelItemsFromCode.add(tmp);
				}
			}
		}
		return travelItemsFromCode;
	}

	/**
	 * Return how many entries we got.
	 * @return the size
	 */
	@Override
	public int getCount() {
		return mTravelItems != null ? mTravelItems.size() : 0;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		final LayoutInflater aInflater = LayoutInflater.from(getContext());
		View aResult = pConvertView;

		if (aResult == null) {
			aResult = aInflater.inflate(R.layout.menu_screen_search, pParent, false);
		}

		final TravelItem aTravelItem = getItem(pPosition);

		TextView aTextView = (TextView) aResult.findViewById(R.id.menu_screen_search_header);
		aTextView.setText(aTravelItem.getHeadline());

		aTextView = (TextView) aResult.findViewById(R.id.menu_screen_search_cat);
		aTextView.setText(aTravelItem.getCat());

		// With distances off, the distance view is left as the layout or a recycled row had it.
		if (mShowDistance) {
			aTextView = (TextView) aResult.findViewById(R.id.menu_screen_search_distance);
			// The latitude alone decides whether a distance is shown; an item without one hides
			// the view so no stale text remains.
			if (aTravelItem.getLatitude() != null) {
				aTextView.setText(aTravelItem.getDistanceFormatted());
				aTextView.setVisibility(View.VISIBLE);
			} else {
				aTextView.setVisibility(View.GONE);
			}
		}
		return aResult;
	}

	/**
	 * Add more items to your data, refresh the list and the location provider.
	 *
	 * @param pNew items to append, ignored if null or empty
	 */
	public void addItems(List<TravelItem> pNew) {
		if (pNew == null || pNew.isEmpty()) return;

		mTravelItems.addAll(pNew);
		Log.d("Search", "properties: addItems " + pNew.size());
		notifyDataSetChanged();
		updateBestProvider();
	}

}
