package com.wellatix.android.guide.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatix.android.guide.CommentNewActivity;
import com.wellatix.android.guide.R;

/**
 * Dialog-styled variant of the new-comment screen for tablets that shows the header bar with the
 * title.
 */
public class CommentNewDialogActivity extends CommentNewActivity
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
}
