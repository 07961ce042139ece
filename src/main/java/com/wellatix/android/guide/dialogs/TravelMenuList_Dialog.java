/*
 * Shows the travel menu as a dialog. After the base onCreate it reads the title and display
 * context from the intent extras. It shows the header with the given title, or with the intro
 * item's headline when no title was passed. No footer is built.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelMenuActivity;
import com.wellatix.android.guide.tlc.DisplayContext;

public class TravelMenuList_Dialog extends TravelMenuActivity
{
	@Override
	protected void initFooter()
	{
		// no footer
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		// Extras are read after super.onCreate and overwrite the mTitle, mDisplayContext and
		// mIntroItem values the base class set. The intent must carry extras and a
		// "tlc.displaycontext" entry, since both are dereferenced.
		Bundle aBundle = getIntent().getExtras();

		mTitle = aBundle.getString("tlc.title");
		mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
		mIntroItem = mDisplayContext.getIntroItem();

		findViewById(R.id.header).setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.title);

		// Title order: the "tlc.title" extra if present, else the intro item's headline, else the
		// title view is left as it is.
		if (mTitle != null)
		{
			title.setText(mTitle);
		}
		else
		{
			if (mIntroItem != null)
			{
				title.setText(mIntroItem.getHeadline());
			}
		}
	}

	@Override
	protected void onResume()
	{
		// Only delegates to the base onResume.
		super.onResume();
	}
}
