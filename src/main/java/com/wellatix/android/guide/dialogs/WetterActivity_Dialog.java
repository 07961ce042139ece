/*
 * Shows WetterActivity as a dialog: footer setup is skipped, and after the base onCreate the
 * header is shown with the inherited mTitle.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.WetterActivity;

public class WetterActivity_Dialog extends WetterActivity {
	@Override
	protected void initFooter() {
		// no footer
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Done after super.onCreate, which provides both the layout views and the mTitle value.
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(mTitle);
	}
}
