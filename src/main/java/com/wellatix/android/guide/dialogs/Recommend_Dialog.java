/*
 * Shows RecommendActivity as a dialog. No footer is built, and the header is made visible with the
 * inherited mTitle as its text.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.RecommendActivity;

public class Recommend_Dialog extends RecommendActivity {

	@Override
	protected void initFooter() {
		// no footer
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Done after super.onCreate so both the views and mTitle are initialised.
		RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header);
		headerView.setVisibility(View.VISIBLE);
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(mTitle);
	}
}
