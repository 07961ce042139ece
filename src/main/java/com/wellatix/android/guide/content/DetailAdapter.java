/*
 * Renders a list of Detail rows, each an optional header string resource above a text, all in one
 * font size in dip. getItem returns null past the end, and getView shows a null item as a blank
 * row with no header. The increase and decrease methods move mTextSize by 2 and invalidate the
 * list so every row is inflated again at the new size.
 */
package com.wellatix.android.guide.content;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellatix.android.guide.R;

import java.util.List;

public class DetailAdapter extends ArrayAdapter<Detail> {
		
	int mTextSize = 14;
	
	public DetailAdapter(Context pContext, int pTextViewResourceId, List<Detail> pObjects) {
		super(pContext, pTextViewResourceId, pObjects);
	}
	
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		
		// A fresh row is inflated on every call and pConvertView is ignored.
		View aView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_detail, pParent, false);
		
        Detail aDetail = getItem(pPosition);
        
        // -1 marks a row without a header; any other value is passed to setText as a string
        // resource id.
        if (aDetail != null && aDetail.mHeaderId != -1) {
        	((TextView)aView.findViewById(R.id.menu_screen_detail_header)).setVisibility(View.VISIBLE);
        	((TextView)aView.findViewById(R.id.menu_screen_detail_header)).setText(aDetail.mHeaderId);
        	aView.findViewById(R.id.menu_screen_detail_header_line).setVisibility(View.VISIBLE);
        } else {
        	((TextView)aView.findViewById(R.id.menu_screen_detail_header)).setVisibility(View.GONE);
        	aView.findViewById(R.id.menu_screen_detail_header_line).setVisibility(View.GONE);
        }
        
        TextView aTextView = ((TextView)aView.findViewById(R.id.menu_screen_detail_text));
        
        // detail entry might be 'null' to show an empty line
        if (aDetail!=null)
        	aTextView.setText(aDetail.mContent);
        aTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);

        return aView;
	}

	@Override
	public Detail getItem(int pPosition) {
		return super.getCount() > pPosition ? super.getItem(pPosition) : null;
	}

	public int getTextSize() {
		return mTextSize;
	}

	public void setTextSize(int pTextSize) {
		// Does not notify the list, so the value applies only to rows built afterwards.
		mTextSize = pTextSize;
	}
	
	public void decreaseTextSize() {
		mTextSize = mTextSize - 2;
		notifyDataSetInvalidated();
	}

	public void increaseTextSize() {
		mTextSize = mTextSize + 2;
		notifyDataSetInvalidated();
	}
	
	/**
	 * These bounds are only reported; decreaseTextSize and increaseTextSize do not check them.
	 */
	public float getMinTextSize() {
		return 10;
	}
	
	public float getMaxTextSize() {
		return 20;
	}

}
