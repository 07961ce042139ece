/*
 * Inherits TravelDetailActivity unchanged except for an empty initFooter, so no footer is built.
 */
package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.TravelDetailActivity;

public class TravelDetail_Dialog extends TravelDetailActivity {
	@Override
	protected void initFooter() {
		// no footer
	}
}
