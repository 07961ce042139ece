/*
 * Displays one TravelItem from the "tlc.travelitem" intent extra in a dialog layout, showing its
 * headline (or its category when the headline is null) and its description.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.TravelItem;

public class TravelDetailDialog extends Activity {
	private TravelItem mTravelItem;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The intent must carry extras, since getExtras() is dereferenced directly.
		mTravelItem = (TravelItem) getIntent().getExtras().get("tlc.travelitem");

		init();
	}

	/**
	 * Setup the screen layout
	 */
	void init() {
		// set layout
		setContentView(R.layout.main_dialog);

		// headline
		TextView aHeaderTextView = (TextView) findViewById(R.id.detaildialogheader);
		aHeaderTextView.setText(mTravelItem.getHeadline() != null ? mTravelItem.getHeadline() : mTravelItem.getCat());

		// description

		TextView aTextView = (TextView) findViewById(R.id.detaildialogtext);
		aTextView.setText(mTravelItem.getDescription());
	}
}
