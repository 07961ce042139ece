/*
 * Shows PublishAllCommentsDetailActivity as a dialog. It reveals the header after the base
 * onCreate and skips footer setup by leaving initFooter empty.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatix.android.guide.PublishAllCommentsDetailActivity;
import com.wellatix.android.guide.R;

/**
 * Dialog mode of the PublishAllCommentsDetailActivity. Shows the header
 * with the title and has no footer.
 */
public class PublishAllCommentsDetailDialogActivity extends PublishAllCommentsDetailActivity
{
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
   
		RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header);
		headerView.setVisibility(View.VISIBLE);
		final TextView titleTextView = (TextView) findViewById(R.id.title);
		// Uses the activity's own title from getTitle, not an mTitle field, so the header shows
		// whatever title the base class or manifest set.
		titleTextView.setText(getTitle());
	}

	/**
	 * Left empty so no footer is created in the dialog form.
	 */
	@Override
    protected void initFooter()
    {        
    }		            
    
}
