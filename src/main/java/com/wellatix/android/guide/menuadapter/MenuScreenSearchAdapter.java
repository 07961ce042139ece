package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for listing search results.
 * nothing special, just access to the items
 */
public class MenuScreenSearchAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private Context context;
	private List<TravelItem> mTravelItems = new ArrayList<TravelItem>();
	private boolean highlightFirstItem;

	/**
	 * Basic default constructor.
	 * @param pContext app context
	 */
	public MenuScreenSearchAdapter(Context pContext) {
		super();

		mInflater = LayoutInflater.from(pContext);
		context = pContext;
	}

	public List<TravelItem> getTravelItems() {
		return mTravelItems;
	}

	/**
	 * Returns a new list holding only items with a location, in list order; changing it leaves the
	 * adapter untouched.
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

	/**
	 * We want to simplify the access to the data of our items by a more abstract class which represents an entry in our list.
	 * @param position position in the array of items
	 * @return abstract item to work with
	 */
	@Override
	public TravelItem getItem(int position) {
		return mTravelItems.get(position);
	}

	/**
	 * No need for this.
	 * @param position which id
	 * @return the position itself
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rendering the menu item here.
	 * <b>Comment:</b> pretty straight forward.
	 *
	 * @param pPosition position from the adapters point of view, not the same as sections!
	 * @param pConvertView may be null
	 * @param pParent parent view
	 * @return a valid view, hopefully
	 */
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		View aResult = pConvertView;

		// Reuses the recycled row when given; the layout is inflated only for a fresh row.
		if (aResult == null) {
			aResult = mInflater.inflate(R.layout.menu_screen_search, pParent, false);
			aResult.setTag(R.id.menu_screen_search_header, aResult.getBackground());
		}

		// The highlight is set on the first row; other rows get the layout's own background back,
		// so a recycled view reused at another position loses the focus colour.
		if (pPosition == 0 && highlightFirstItem) {
			aResult.setBackgroundColor(context.getResources().getColor(R.color.list_focus));
		} else {
			aResult.setBackgroundDrawable((Drawable) aResult.getTag(R.id.menu_screen_search_header));
		}

		TravelItem aTravelItem = getItem(pPosition);


		TextView aTextView = (TextView) aResult.findViewById(R.id.menu_screen_search_header);
		aTextView.setText(aTravelItem.getHeadline());

		aTextView = (TextView) aResult.findViewById(R.id.menu_screen_search_cat);
		aTextView.setText(aTravelItem.getCat());

		return aResult;
	}

	/**
	 * Add more items to your data and refresh the list.
	 *
	 * @param pNew items to append, ignored if null or empty
	 */
	public void addItems(List<TravelItem> pNew) {
		// Null or empty input returns early, so the list is not redrawn for nothing.
		if (pNew == null || pNew.isEmpty()) return;

		mTravelItems.addAll(pNew);
		notifyDataSetChanged();
	}

	/**
	 * Takes effect on the next getView call; call notifyDataSetChanged to repaint rows already
	 * shown.
	 */
	public void highlightFirstItem(boolean highlight) {
		highlightFirstItem = highlight;
	}


}
