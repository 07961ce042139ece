/*
 * Renders DetailList rows, choosing one of four layouts per item. An item whose mHeaderId is not
 * -1 becomes a plain text row with the header hidden. For the other items, a non-null mPicture
 * picks the icon layout; without one, mContent picks the text layout, or the line layout when it
 * is null. decodeDrawableName turns picture names into drawable ids, and when no drawable exists
 * the name itself is shown as text. Text size moves in steps of 2 dip, and each step invalidates
 * the list so rows are rebuilt.
 */
package com.wellatix.android.guide.content;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;

import java.util.List;

public class DetailListAdapter extends ArrayAdapter<DetailList> {
		
	int mTextSize = 14;
	
	public DetailListAdapter(Context pContext, int pTextViewResourceId, List<DetailList> pObjects) {
		super(pContext, pTextViewResourceId, pObjects);
	}
	
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		
		View aView = null;
		
		DetailList aDetail = getItem(pPosition);
		// check if header entry
		if (aDetail.mHeaderId != -1) {
			aView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_detail, pParent, false);
			((TextView)aView.findViewById(R.id.menu_screen_detail_header)).setVisibility(View.GONE);
			aView.findViewById(R.id.menu_screen_detail_header_line).setVisibility(View.GONE);
        	// load detail item text
        	TextView aTextView = ((TextView)aView.findViewById(R.id.menu_screen_detail_text));
        	aTextView.setText(aDetail.mContent);
        	aTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
            
        } else {
			TextView aTextView = null;
			if (aDetail.mPicture != null) {
	            aView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_detail_list_icon, pParent, false);
	            ImageView aImageView = (ImageView)aView.findViewById(R.id.menu_screen_detail_list_icon);
	        	aTextView = ((TextView)aView.findViewById(R.id.menu_screen_detail_list_text_value));
				// Both calls pass a null prefix, so the bare name is tried first, e.g.
				// "prop_map.png" tries "prop_map". A found drawable replaces the text value view.
				int aResourceId = decodeDrawableName(null, aDetail.mPicture);
				if (aResourceId != 0) {
					aImageView.setImageResource(aResourceId);
					aTextView.setVisibility(View.GONE);
				} else {
					aTextView.setText(aDetail.mPicture);
					aTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
				}
	
			} else if (aDetail.mContent != null) {
				// The text for this layout is filled by the content block below.
				aView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_detail_list, pParent, false);
			} else if (aDetail.mContent == null) {
				aView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_detail_list_line, pParent, false);
			}
			// Empty names skip this block. The icon view is looked up in whichever layout was
			// inflated, so it can be absent.
			if (aDetail.mPicture != null && !aDetail.mPicture.equals("")) {
				ImageView aImageView = (ImageView)aView.findViewById(R.id.menu_screen_detail_list_icon);
				aTextView = ((TextView)aView.findViewById(R.id.menu_screen_detail_list_text_value));
				// show the icon if a drawable exists, otherwise the picture name as text
				int aResourceId = decodeDrawableName(null, aDetail.mPicture);
				// Without a drawable or an icon view, the picture name is shown as text instead.
				if (aResourceId != 0 && aImageView != null) {
					aImageView.setImageResource(aResourceId);
					aTextView.setVisibility(View.GONE);
				} else {
					aTextView.setText(aDetail.mPicture);
					aTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
				}
			}
			if (aDetail.mContent != null && !aDetail.mContent.equals("")) {
				// This view exists only in some layouts; when it is missing, the content is not
				// shown.
				aTextView = ((TextView)aView.findViewById(R.id.menu_screen_detail_list_text));
				if (aTextView != null) {
					aTextView.setText(aDetail.mContent);
					aTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
				}
			}
		}

		return aView;
	}

	/**
	 * Turns a file name such as "prop_map.png" into a drawable id. It drops the last four
	 * characters, tries the prefix plus that name, then the name with "prop_" removed. It returns
	 * 0 if no drawable is found, names shorter than 4 characters included.
	 */
	private int decodeDrawableName(String pPrefix, String pResourceName) {
		int aResourceId = 0;
		// A name under 4 characters cannot hold a 4-character extension, so it returns 0.
		if (pResourceName.length() < 4) {
			// do nothing
		} else {
			// strip the file extension
			pResourceName = pResourceName.substring(0, pResourceName.length() - 4);
			aResourceId = getContext().getResources().getIdentifier((pPrefix == null ? "" : pPrefix) + pResourceName, "drawable", getContext().getPackageName());
			if (aResourceId == 0) {
				// replace removes every "prop_" in the name, not only a leading one: "prop_map"
				// becomes "map".
				aResourceId = getContext().getResources().getIdentifier(pResourceName.replace("prop_", ""), "drawable", getContext().getPackageName());
				if (aResourceId == 0) {
					// Logged only when both lookups fail.
					Log.w(getClass().getName(), "failed to load drawable resource: " + pResourceName);
				}
			}
		}
		return aResourceId;
	}

	@Override
	public DetailList getItem(int pPosition) {
		return super.getItem(pPosition);
	}

	public int getTextSize() {
		return mTextSize;
	}

	public void setTextSize(int pTextSize) {
		mTextSize = pTextSize;
	}
	
	/**
	 * No bounds check here; getMinTextSize and getMaxTextSize only report 10 and 20.
	 */
	public void decreaseTextSize() {
		mTextSize = mTextSize - 2;
		notifyDataSetInvalidated();
	}

	public void increaseTextSize() {
		mTextSize = mTextSize + 2;
		notifyDataSetInvalidated();
	}
	
	public float getMinTextSize() {
		return 10;
	}
	
	public float getMaxTextSize() {
		return 20;
	}

}
