/*
 * Binds TravelItem rows to the menu_screen_3 layout, showing headline, category and, when the
 * inherited mShowDistance flag is set, the formatted distance. getView reuses a recycled row when
 * one is passed in and inflates menu_screen_3 otherwise, then resets the background on every call
 * so only position 0 can carry the focus colour, and only when highlightFirstItem is set. No
 * images are loaded for these rows.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class MenuScreen3Adapter extends AbstractLocationAwareAdapter
{

	public MenuScreen3Adapter(final Context pContext,
			final int pTextViewResourceId, final List<TravelItem> pObjects)
	{
		super(pContext, pTextViewResourceId, pObjects);
	}

	@Override
	public View getView(final int pPosition,
			final View pConvertView,
			final ViewGroup pParent)
	{
		View aView = pConvertView;

		if (aView == null)
		{
			aView =
				LayoutInflater.from(getContext()).inflate(
						R.layout.menu_screen_3,
						pParent,
						false);
		}
		// The highlight is cleared on other rows, so a recycled view that once held row 0 does not
		// keep the focus colour at other positions.
		if (pPosition == 0 && highlightFirstItem)
		{
			aView.setBackgroundColor(getContext().getResources().getColor(R.color.list_focus));
		}
		else
		{
			aView.setBackgroundResource(R.drawable.view_item_selector);
		}

		final TravelItem aTravelItem = getItem(pPosition);

		final TextView aTextView =
			(TextView) aView.findViewById(R.id.menu_screen_3_header);
		aTextView.setText(aTravelItem.getHeadline());
		
		// category info
				final TextView aCategoryView =  (TextView) aView.findViewById(R.id.menu_screen_3_cat);
				aCategoryView.setText(aTravelItem.getCat());

		if (mShowDistance)
		{
			// adjust location distance
			final TextView aTextView2 =
				(TextView) aView.findViewById(R.id.menu_screen_3_distance);
			// Only the latitude is tested: an item with a latitude gets its formatted distance
			// shown, and one without has the distance view set to GONE so it takes no space.
			if (aTravelItem.getLatitude() != null)
			{
				aTextView2.setText(aTravelItem.getDistanceFormatted());
				aTextView2.setVisibility(View.VISIBLE);
			}
			else
			{
				aTextView2.setVisibility(View.GONE);
			}
		}
		return aView;
	}

	@Override
	public TravelItem getItem(final int pIndex)
	{
		return super.getItem(pIndex);
	}

}
