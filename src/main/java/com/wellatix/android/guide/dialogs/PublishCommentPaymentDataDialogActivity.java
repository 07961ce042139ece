/*
 * Shows PublishCommentPaymentDataActivity as a dialog, revealing the header and filling it with
 * the activity title once the base onCreate has run.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatix.android.guide.PublishCommentPaymentDataActivity;
import com.wellatix.android.guide.R;

public class PublishCommentPaymentDataDialogActivity extends PublishCommentPaymentDataActivity
{        
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The lookups depend on the layout that super.onCreate sets up.
		RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header);
		headerView.setVisibility(View.VISIBLE);
		final TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(getTitle());
	}
}
