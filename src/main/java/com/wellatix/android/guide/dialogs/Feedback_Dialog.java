/*
 * Shows FeedbackActivity as a dialog. initFooter is a no-op, so no footer is built, and onCreate
 * turns on the header with the inherited mTitle as its text.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatix.android.guide.FeedbackActivity;
import com.wellatix.android.guide.R;

public class Feedback_Dialog extends FeedbackActivity {
	@Override
	protected void initFooter() {
		// no footer
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// This runs after super.onCreate, so the header and title views already exist and mTitle
		// holds whatever value the base class gave it.
		RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header);
		headerView.setVisibility(View.VISIBLE);
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(mTitle);
	}
}
