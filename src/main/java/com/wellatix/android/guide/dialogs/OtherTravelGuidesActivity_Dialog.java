/*
 * Shows OtherTravelGuidesActivity as a dialog that forces the shared SearchItems singleton to
 * reload the other-guides list. It also shows a header with the title and a search icon that
 * starts the search UI. No footer is built.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.OtherTravelGuidesActivity;
import com.wellatix.android.guide.provider.SearchItems;

public class OtherTravelGuidesActivity_Dialog extends OtherTravelGuidesActivity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// reset the loaded entries and load them again
		SearchItems.getInstance().delmTravelItemMap();
		// Clearing the item map and the loaded flag first makes ensureLoadedOtherTravelGuides
		// rebuild the list rather than reuse entries cached in the singleton.
		SearchItems.getInstance().setmLoaded(false);
		SearchItems.getInstance()
		.ensureLoadedOtherTravelGuides(getResources(), getPackageName(), this);
		// This static flag is shared with other users of SearchItems and tells them the item set
		// has changed.
		SearchItems.hasToBeUpdated = true;

		RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header);
		headerView.setVisibility(View.VISIBLE);
		final TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(mTitle);
		// The search icon is made visible only in this dialog form, and a tap on it goes to
		// onSearchRequested.
		final ImageView searchButton = (ImageView) findViewById(R.id.searchicon);
		searchButton.setVisibility(View.VISIBLE);

		// attach click-listener to the search Button
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls the activity's standard search request, which opens the search UI
				// configured for it.
				onSearchRequested();
			}
		});
	}

	@Override
	protected void initFooter() {
		// no footer
	}
}
