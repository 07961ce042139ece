/*
 * Shows SearchOtherDestinationsActivity as a dialog. It always reports a non-tablet device and,
 * when the layout has them, shows the header with the search label.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.SearchOtherDestinationsActivity;

public class SearchOtherDestinationsDialogActivity extends SearchOtherDestinationsActivity {

	/**
	 * Returning false always sends the base class down its non-tablet path, whatever the device.
	 */
	@Override
	protected boolean checkTablet() {
		return false;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Unlike the other dialogs, both views are null-checked, so a layout lacking a header or
		// title is simply left as it is.
		RelativeLayout headerRelativeLayout = (RelativeLayout) findViewById(R.id.header);
		if (headerRelativeLayout != null) {
			headerRelativeLayout.setVisibility(View.VISIBLE);
		}
		TextView titleTextView = (TextView) findViewById(R.id.title);
		if (titleTextView != null) {
			titleTextView.setText(R.string.search_label);
		}
	}

}
