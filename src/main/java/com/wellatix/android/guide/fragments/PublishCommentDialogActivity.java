/*
 * Shows the parent activity's comment publishing screen as a dialog. After the parent's setup it
 * makes the header bar visible, writes mTitle into its title view and leaves the footer empty.
 */
package com.wellatix.android.guide.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatix.android.guide.PublishCommentActivity;
import com.wellatix.android.guide.R;

public class PublishCommentDialogActivity extends PublishCommentActivity
{

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		TextView titleTextView = (TextView) this.findViewById(R.id.title);
		titleTextView.setText(this.mTitle);
	}

	/**
	 * Empty on purpose, so that the parent's footer setup adds nothing here.
	 */
	protected void initFooter()
	{
	}
}
