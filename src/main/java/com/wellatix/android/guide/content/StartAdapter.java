/*
 * Builds rows of the menu_screen_main layout for travel items, in one of three styles chosen per
 * item. An item with neither content nor screentype gets an empty row. An item whose icon name
 * resolves to a drawable gets its icon, its headline in the main text, a separator and the list_bg
 * background. Any other item gets the menu_arrow image, its headline in the second text and
 * list_bg_second. resolveIdentifier does the icon lookup, trying an "img_" prefixed name before
 * the plain name.
 */
package com.wellatix.android.guide.content;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Array adapter for a list of travel item objects.
 */
public class StartAdapter extends ArrayAdapter<TravelItem> {

	/**
	 * 
	 * @param pContext
	 *            parent android.content.Context
	 * @param pTextViewResourceId
	 *            The resource id of a TextView
	 * @param pObjects
	 *            List of travel items
	 */
	public StartAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
		// The given resource id goes to ArrayAdapter, but rows built by getView below always
		// inflate menu_screen_main instead.
		super(pContext, pTextViewResourceId, pObjects);
	}

	/**
	 * Build a view for a travel item.
	 * 
	 * @param pPosition
	 *            travel item position in list
	 * @param pConvertView
	 *            the view to recycle
	 * @param pParent
	 *            list view parent
	 * @return view for a travel item
	 */
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		View aMenuScreenListItem = pConvertView;

		// A recycled row keeps whatever visibility its previous item left, so each branch below
		// sets the visibility of all five child views.
		if(aMenuScreenListItem == null) {
			aMenuScreenListItem = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_main, pParent, false);
		}
		final TravelItem aTravelItem = getItem(pPosition);
		// Both getters returning null marks an item that gets a blank row, with every text and
		// image hidden.
		if(aTravelItem.getContent() == null && aTravelItem.getScreentype() == null) {
			((TextView)aMenuScreenListItem.findViewById(R.id.menu_screen_main_text)).setVisibility(View.GONE);
			((TextView)aMenuScreenListItem.findViewById(R.id.menu_screen_main_text_second)).setVisibility(View.GONE);
			((TextView)aMenuScreenListItem.findViewById(R.id.menu_screen_main_text_headline)).setVisibility(View.GONE);
			((ImageView)aMenuScreenListItem.findViewById(R.id.menu_screen_main_icon)).setVisibility(View.GONE);
			((ImageView)aMenuScreenListItem.findViewById(R.id.menu_screen_main_trennstrich)).setVisibility(View.GONE);
		} else {

			ImageView aImageView = (ImageView)aMenuScreenListItem.findViewById(R.id.menu_screen_main_icon);

			// Zero means no drawable was found; an item with a null icon stays at zero and takes
			// the arrow branch.
			int aIconResourceId = 0;
			if(aTravelItem.getIcon() != null) {

				aIconResourceId = resolveIdentifier(getContext().getResources(), aTravelItem.getIcon(), getContext().getPackageName());

			}
			// For example, icon "beach" resolving to img_beach or beach gives a nonzero id. The
			// row then shows the icon, the headline in the main text and the separator image,
			// which is looked up by the name "trennstrich".
			if(aIconResourceId != 0) {

				aImageView.setImageResource(aIconResourceId);
				((TextView)aMenuScreenListItem.findViewById(R.id.menu_screen_main_text)).setVisibility(View.VISIBLE);
				((TextView)aMenuScreenListItem.findViewById(R.id.menu_screen_main_text_second)).setVisibility(View.GONE);
				((TextView)aMenuScreenListItem.findViewById(R.id.menu_screen_main_text_headline)).setVisibility(View.GONE);
				((ImageView)aMenuScreenListItem.findViewById(R.id.menu_screen_main_icon)).setVisibility(View.VISIBLE);
				((ImageView)aMenuScreenListItem.findViewById(R.id.menu_screen_main_trennstrich)).setVisibility(View.VISIBLE);
				((TextView)aMenuScreenListItem.findViewById(R.id.menu_screen_main_text)).setText(aTravelItem.getHeadline());
				((ImageView)aMenuScreenListItem.findViewById(R.id.menu_screen_main_trennstrich)).setImageResource(getContext().getResources().getIdentifier("trennstrich", "drawable", getContext().getPackageName()));
				((LinearLayout)aMenuScreenListItem.findViewById(R.id.menu_screen_main_list_item)).setBackgroundResource(R.drawable.list_bg);
			} else {
				// No icon resolved: the arrow replaces the icon, the headline moves to the second
				// text view, and the separator is hidden.
				aImageView.setImageResource(R.drawable.menu_arrow);

				((TextView)aMenuScreenListItem.findViewById(R.id.menu_screen_main_text)).setVisibility(View.GONE);
				((TextView)aMenuScreenListItem.findViewById(R.id.menu_screen_main_text_second)).setVisibility(View.VISIBLE);
				((TextView)aMenuScreenListItem.findViewById(R.id.menu_screen_main_text_headline)).setVisibility(View.GONE);
				((ImageView)aMenuScreenListItem.findViewById(R.id.menu_screen_main_icon)).setVisibility(View.VISIBLE);
				((ImageView)aMenuScreenListItem.findViewById(R.id.menu_screen_main_trennstrich)).setVisibility(View.GONE);
				((TextView)aMenuScreenListItem.findViewById(R.id.menu_screen_main_text_second)).setText(aTravelItem.getHeadline());
				((LinearLayout)aMenuScreenListItem.findViewById(R.id.menu_screen_main_list_item)).setBackgroundResource(R.drawable.list_bg_second);
			}
		}
		return aMenuScreenListItem;
	}
	
	/**
	 * Returns the travel item at the given position.
	 */
	@Override
	public TravelItem getItem(int pPosition) {

		return super.getItem(pPosition);

	}
	/**
	 * Resolve icons, trying the "img_" prefixed drawable name first.
	 * 
	 * @return the drawable resource id, or 0 if none was found
	 */
	public static int resolveIdentifier(Resources pResources, String pName, String packageName) {
		try {
			// For pName "museum" this tries "img_museum" first and falls back to "museum".
			// getIdentifier reports a missing name by returning 0, so the fallback is an explicit
			// check rather than a catch.
			int aIdentifier = pResources.getIdentifier("img_" + pName, "drawable", packageName); 
			if(aIdentifier == 0) {
				aIdentifier = pResources.getIdentifier(pName, "drawable", packageName);
			}
			if(aIdentifier != 0) {
				return aIdentifier;
			}
		} catch(Resources.NotFoundException anException) {
			// The failure is only logged. Control falls through to return 0, which getView treats
			// the same as an item with no icon.
			Log.e(StartAdapter.class.getName(), "failed to load icon: " + pName, anException);
		}
		return 0;
	}

}
