/*
 * Shows MyGuideNewActivity as a dialog: the footer hook does nothing, and init is extended to
 * reveal the header and fill in its title.
 */
package com.wellatix.android.guide.dialogs;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatix.android.guide.MyGuideNewActivity;
import com.wellatix.android.guide.R;

public class MyGuideNewActivity_Dialog extends MyGuideNewActivity {
	@Override
	public void initFooter() {
		// no footer
	}

	@Override
	protected void init() {
		// The base init runs first, so mTitle and the layout are ready before the header is made
		// visible and titled.
		super.init();

		RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header);
		headerView.setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(mTitle);
	}
}
