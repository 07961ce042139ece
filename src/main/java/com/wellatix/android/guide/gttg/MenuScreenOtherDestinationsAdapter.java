/*
 * A list adapter for the other-guides screen. Items whose cat equals
 * OtherTravelGuidesActivity.SECTION_ITEM are drawn as section headers showing their type. Other
 * items show an icon, their cat, their headline and, when distances are enabled and a latitude
 * exists, a formatted distance. Icons are found as drawable resources by a name built from the
 * item code.
 */
package com.wellatix.android.guide.gttg;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;
import java.util.Locale;

public class MenuScreenOtherDestinationsAdapter extends AbstractLocationAwareAdapter {

	public MenuScreenOtherDestinationsAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
		super(pContext, pTextViewResourceId, pObjects);
	}

	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		// Rows are recycled, so each branch sets the visibility of both the header and item views,
		// and the icon is cleared when no resource is found.
		if (pConvertView == null) {
			pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_other_guides, pParent, false);
		}

		TravelItem aTravelItem = getItem(pPosition);

		// Section header
		if (aTravelItem.getCat() != null && aTravelItem.getCat().equals(OtherTravelGuidesActivity.SECTION_ITEM)) {
			((TextView) pConvertView.findViewById(R.id.menu_screen_section_header)).setText(aTravelItem.getType());
			((TextView) pConvertView.findViewById(R.id.menu_screen_section_header)).setVisibility(View.VISIBLE);
			pConvertView.findViewById(R.id.menu_screen_section_item).setVisibility(View.GONE);
		} else {
			pConvertView.findViewById(R.id.menu_screen_section_header).setVisibility(View.GONE);
			pConvertView.findViewById(R.id.menu_screen_section_item).setVisibility(View.VISIBLE);

			// Image
			ImageView aImageView = (ImageView) pConvertView.findViewById(R.id.menu_screen_2_icon);
			int aResourceId = findImageResource(aTravelItem);
			if (aResourceId != 0) {
				aImageView.setImageResource(aResourceId);
			} else {
				aImageView.setImageDrawable(null);
			}

			// Header
			((TextView) pConvertView.findViewById(R.id.menu_screen_2_header)).setText(aTravelItem.getCat());
			((TextView) pConvertView.findViewById(R.id.menu_screen_2_cat)).setText(aTravelItem.getHeadline());

			if (mShowDistance) {
				// Distance
				TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_2_distance);

				// Without a latitude the distance view is hidden, since no distance can be shown.
				if(aTravelItem.getLatitude()!=null){
					aTextView.setText(aTravelItem.getDistanceFormatted());
					aTextView.setVisibility(View.VISIBLE);
				}else{
					aTextView.setVisibility(View.GONE);
				}
			}
		}

		return pConvertView;
	}

	public TravelItem getItem(int pPosition) {
		return super.getItem(pPosition);
	}

	/**
	 * Returns 0 when the item has no image or neither lookup finds a drawable. The first lookup
	 * uses the full code. The fallback strips "_<language>" and replaces the first "<partner id>_"
	 * with "50_". Example: code "7_city_de", language "de" and partner id "7" give
	 * "img_7_city_img_main_menu", then "img_50_city_img_main_menu".
	 */
	protected int findImageResource(TravelItem pTravelItem) {
		int aIdentifier = 0;
		final String locale = Locale.getDefault().getLanguage();
		if (pTravelItem.getImage() != null) {
			// The log shows the name without the language suffix, not the name used by the first
			// lookup.
			Log.d("Image", "img_" + pTravelItem.getCode().replace("_"+ locale, "")  + "_img_main_menu");
			aIdentifier = getContext().getResources().getIdentifier("img_" + pTravelItem.getCode() + "_img_main_menu",
					"drawable", getContext().getPackageName());
			if(aIdentifier==0){
				String partnerID = getContext().getResources().getString(R.string.app_partner_id);
				String imgFile  = "img_" + pTravelItem.getCode().replace("_"+ locale, "")  + "_img_main_menu";
				imgFile = imgFile.replaceFirst(partnerID+"_", "50_");
				aIdentifier = getContext().getResources().getIdentifier(imgFile,
						"drawable", getContext().getPackageName());
			}
		}

		return aIdentifier;
	}
}
