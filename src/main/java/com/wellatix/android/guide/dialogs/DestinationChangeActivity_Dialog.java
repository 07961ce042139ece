/*
 * Runs DestinationChangeActivity as a dialog by making initFooter a no-op, so the base class's
 * footer setup is skipped.
 */
package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.gttg.DestinationChangeActivity;

public class DestinationChangeActivity_Dialog extends DestinationChangeActivity {
	@Override
	protected void initFooter() { // no footer
	}

}
