/*
 * Binds travel items into the menu_screen_wetter row layout and reuses convert views. Each row
 * shows an icon, the category, the description and two temperatures read from the item's types
 * array. The icon is looked up as a drawable named w_ plus the headline, falling back to the
 * item's own icon name.
 */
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

public class MenuScreenWetterAdapter extends AbstractLocationAwareAdapter {

	public MenuScreenWetterAdapter(Context pContext,
			int pTextViewResourceId, List<TravelItem> pObjects) {
		super(pContext, pTextViewResourceId, pObjects);
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		// Reused views keep the previous row's content, so every field below is set or cleared on
		// each call.
		if (null == pConvertView) {
			pConvertView = LayoutInflater.from(this.getContext()).inflate(R.layout.menu_screen_wetter,
					pParent, false);
		}

		ImageView aImageView = (ImageView) pConvertView
			.findViewById(R.id.menu_screen_wetter_icon);

		TravelItem aTravelItem = this.getItem(pPosition);

		int aResourceId = this.findImageResource(aTravelItem);
		if (aResourceId != 0) {
			aImageView.setImageResource(aResourceId);
		} else {
			// Clearing the drawable stops a recycled row from showing the previous item's icon.
			aImageView.setImageDrawable(null);
		}

		((TextView) pConvertView.findViewById(R.id.menu_screen_wetter_cat))
			.setText(aTravelItem.getCat());
		
		((TextView) pConvertView.findViewById(R.id.menu_screen_wetter_description))
		.setText(aTravelItem.getDescription());

		// types[0] is shown as the minimum and types[1] as the maximum in degrees Celsius; types
		// {"3","12"} gives "Min. 3°C" and "Max. 12°C". The array must have at least two entries.
		String[] types = aTravelItem.getTypes();
		if (types[0] != null) {
		TextView aTextView = (TextView) pConvertView
			.findViewById(R.id.menu_screen_wetter_type2);
		aTextView.setText("Min. "+types[0] + "\u00b0C");
		aTextView.setVisibility(View.VISIBLE);
		} else {
			((TextView) pConvertView.findViewById(R.id.menu_screen_wetter_type2)).setText("");
		}
		// A missing value sets empty text rather than hiding the view, so a recycled view that was
		// made visible earlier stays visible but blank.
		if (types[1] != null) {
			TextView aTextView = (TextView) pConvertView
				.findViewById(R.id.menu_screen_wetter_type1);
			aTextView.setText("Max. "+types[1] + "\u00b0C");
			aTextView.setVisibility(View.VISIBLE);
		} else {
			((TextView) pConvertView.findViewById(R.id.menu_screen_wetter_type1)).setText("");
		}
		

		return pConvertView;
	}

	@Override
	public TravelItem getItem(int pPosition) {
		return super.getItem(pPosition);
	}

	/**
	 * Tries w_<headline> first; only when that drawable is missing and the item has an icon name
	 * is that name looked up directly. Returns 0 when neither exists.
	 */
	private int findImageResource(TravelItem pTravelItem) {
		int aIdentifier = this.decodeDrawableName("w_", pTravelItem
						.getHeadline());

			if (aIdentifier == 0 && pTravelItem.getIcon() != null) {
				aIdentifier = this.getContext().getResources().getIdentifier(
						pTravelItem.getIcon(), "drawable", this.getContext().getPackageName());
		}
		return aIdentifier;
	}

	private int decodeDrawableName(String pPrefix, String pResourceName) {
		// getIdentifier returns 0 when no drawable has the name; a null prefix counts as empty, so
		// only the name is used.
		int aIdentifier = this.getContext().getResources().getIdentifier(
				(pPrefix == null ? "" : pPrefix) + pResourceName, "drawable",
				this.getContext().getPackageName());
		if (aIdentifier == 0) {
			Log.w(this.getClass().getName(), "failed to load drawable resource: " + pResourceName);
		}
		return aIdentifier;
	}
}
