/*
 * Shows OfflineVectorMapsforgeSettingsActivity as a dialog. The footer hook is empty, and after
 * the base onCreate the header is made visible and given mTitle as its text.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatix.android.guide.OfflineVectorMapsforgeSettingsActivity;
import com.wellatix.android.guide.R;

public class OfflineVectorMapsforgeSettingsActivity_Dialog extends OfflineVectorMapsforgeSettingsActivity
{    
	@Override
	public void initFooter()
	{
		// no footer
	}	
	     
	@Override
	public void onCreate(Bundle icicle)
	{        
		super.onCreate(icicle);
        
		// Views are looked up only after super.onCreate has built the layout; title text comes
		// from the inherited mTitle field.
		RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header);
		headerView.setVisibility(View.VISIBLE);
		final TextView titelTextView = (TextView) findViewById(R.id.title);
		titelTextView.setText(mTitle);
	}
}
