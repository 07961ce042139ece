/*
 * Shows each travel item's headline as a menu row and shrinks the row's text height by a fixed
 * amount.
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

public class MenuScreen1Adapter extends AbstractLocationAwareAdapter {

    /**
     * Cached first height, separate from DialogFilterAdapter's; MenuScreen1ExpandableAdapter also
     * uses it through overrideLayoutHeight.
     */
    private static int mDefaultHeight = -1;
    public static final int SIZE_DECREASE = 10;



    public MenuScreen1Adapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
        super(pContext, pTextViewResourceId, pObjects);
        // Turns off the inherited mEnabled flag for this menu.
        mEnabled = false;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        if (pConvertView == null) {
            pConvertView = LayoutInflater.from(getContext()).
                    inflate(R.layout.menu_screen_1, pParent, false);
        }
        TravelItem aTravelItem = getItem(pPosition);
        TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_1_text);
        aTextView.setText(aTravelItem.getHeadline());
        overrideLayoutHeight(aTextView);
        return pConvertView;
    }

    public TravelItem getItem(int pPosition) {
        return super.getItem(pPosition);
    }

    public static void overrideLayoutHeight(TextView pTextView) {
        ViewGroup.LayoutParams aParams = pTextView.getLayoutParams();
        if (mDefaultHeight == -1) {
            mDefaultHeight = aParams.height;
        }
        // Uses the cached height, so a recycled view stays at 40 - 10 = 30 instead of shrinking
        // further on each bind.
        aParams.height = mDefaultHeight - SIZE_DECREASE;
    }

}
