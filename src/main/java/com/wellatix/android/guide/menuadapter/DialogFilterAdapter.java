/*
 * Lists filter names as checkboxes and keeps their checked state in a boolean array, indexed by
 * item position, that the caller passes in. Each tap flips the matching entry of that same array,
 * so the caller sees the choices in its own array.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellatix.android.guide.R;

import java.util.List;

public class DialogFilterAdapter extends ArrayAdapter<String> {

    /**
     * Height taken from the first view handled and shared by every instance; -1 means it has not
     * been taken yet.
     */
    private static int mDefaultHeight = -1;
    public static final int SIZE_DECREASE = 10;

    private boolean[] filterSet;

    public DialogFilterAdapter(Context pContext, int pTextViewResourceId, List<String> pObjects, boolean[] pFilterSet) {
        super(pContext, pTextViewResourceId, pObjects);
        filterSet = pFilterSet;

    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {

        if (pConvertView == null) {
            pConvertView = LayoutInflater.from(getContext()).
                    inflate(R.layout.dialog_filter_entry, pParent, false);
        }
        String aFilterEntry = getItem(pPosition);
        CheckBox aCheckBox = (CheckBox) pConvertView.findViewById(R.id.dialog_checkbox);
        aCheckBox.setText(aFilterEntry);
        aCheckBox.setChecked(filterSet[pPosition]);
        aCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // Looks the position up by label, so when two labels are equal the first match is
                // toggled.
                int cbPos = getPosition((String)cb.getText());
                filterSet[cbPos] = !filterSet[cbPos];
            };
        });
        overrideLayoutHeight(aCheckBox);
        return pConvertView;
    }

    public String getItem(int pPosition) {
        return super.getItem(pPosition);
    }

    public static void overrideLayoutHeight(TextView pTextView) {
        ViewGroup.LayoutParams aParams = pTextView.getLayoutParams();
        if (mDefaultHeight == -1) {
            mDefaultHeight = aParams.height;
        }
        // Always derived from the cached first height, so repeated calls on a recycled view do not
        // keep shrinking it; a first height of 60 gives 50 every time.
        aParams.height = mDefaultHeight - SIZE_DECREASE;
    }



}
