/*
 * Shows a list of strings as rows of a purchase dialog, each with a text and an icon. Rows are
 * inflated from a layout resource only when no recycled view is offered. One row is drawn in grey
 * with a different icon, row 1 normally and row 2 when isContainerApp is true; all other rows are
 * white.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;

import java.util.List;

public class BuyPremiumAdapter extends ArrayAdapter<String> {
	Context context;
	boolean isContainerApp = false;

	public BuyPremiumAdapter(
            final Context pContext,
            final int pTextViewResourceId,
            final List<String> pObjects, boolean isContainerApp) {
        super(pContext, pTextViewResourceId, pObjects);
        this.context = pContext;
        this.isContainerApp = isContainerApp;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(
            final int pPosition,
            final View pConvertView,
            final ViewGroup pParent) {
        // get the view item from the pool (if it exists) or create a new
        // view
        View convertView = pConvertView;
        // Recycled rows keep their views, but text, colour and icon are all set again below, so no
        // old state carries over.
        if (convertView == null) {
            final LayoutInflater li =
                    LayoutInflater.from(getContext());
            // inflate the view from the xml resource
            convertView = li.inflate(R.layout.buy_premium_dialog_entry, pParent, false);
        }
        
        // get and fill the item text view
        final TextView tv =
                (TextView) convertView.findViewById(R.id.buyPremiumTextView);
        tv.setText(getItem(pPosition));

        final ImageView wellatixIcon = (ImageView) convertView.findViewById(R.id.wellatix_button);
        // Example: with isContainerApp false, rows 0 and 2 get the white style and row 1 the grey
        // one.
        if (!isContainerApp && pPosition == 1) {
        	wellatixIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.wellatix_button_4));
        	tv.setTextColor(Color.GRAY);
        } else if (isContainerApp && pPosition == 2) {
        	wellatixIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.wellatix_button_4));
        	tv.setTextColor(Color.GRAY);
        } else {
        	wellatixIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.wellatix_button_3));
        	tv.setTextColor(Color.WHITE);
        }
        return convertView;
    }
}
