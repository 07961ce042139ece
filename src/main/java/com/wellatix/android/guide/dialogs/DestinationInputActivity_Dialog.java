/*
 * Shows DestinationInputActivity as a dialog: after the base onCreate it makes the header bar
 * visible and writes the inherited mTitle into it.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.DestinationInputActivity;

public class DestinationInputActivity_Dialog extends DestinationInputActivity {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// This must come after super.onCreate, because that call puts in place the layout that
		// holds the header and title views.
		RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header);
		headerView.setVisibility(View.VISIBLE);
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(mTitle);
	}
}
