/*
 * Shows DestinationDetailActivity in dialog form. Its only change is an empty initFooter, so any
 * footer setup the base class does there never runs.
 */
package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.gttg.DestinationDetailActivity;

public class DestinationDetailActivity_Dialog extends DestinationDetailActivity
{
	/*--------------------------------------------------------------------------------------------------
	 * INIT
	 --------------------------------------------------------------------------------------------------*/
	@Override
	protected void initFooter()
	{
		// no footer
	}
}
