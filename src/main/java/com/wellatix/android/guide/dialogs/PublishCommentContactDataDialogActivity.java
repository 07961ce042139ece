/*
 * Shows PublishCommentContactDataActivity as a dialog: after the base onCreate it makes the header
 * bar visible and fills it with the activity title.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatix.android.guide.PublishCommentContactDataActivity;
import com.wellatix.android.guide.R;

/**
 * Dialog mode of the PublishCommentContactDataActivity. Shows the header
 * with the title.
 * 
 */

public class PublishCommentContactDataDialogActivity extends PublishCommentContactDataActivity
{         

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header);
		headerView.setVisibility(View.VISIBLE);
		final TextView titleTextView = (TextView) findViewById(R.id.title);
		// getTitle returns the Activity's title, so the header mirrors whatever title was set
		// before or during super.onCreate.
		titleTextView.setText(getTitle());
	}
}
