/*
 * Assembles its screen in code with no layout file: a scroll view holding a padded vertical
 * column, filled top to bottom with an optional photo, the headline, the description and a share
 * button. Everything comes from the one travel item read in onCreateView, and the click listener
 * keeps that same item, so the shared text matches what is shown.
 */
package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;

/**
 * Posts a my-guide entry (extra "tlc.travelitem" of the hosting activity). No social-network sign-in
 * is built in: the entry is previewed and handed, as text, to whichever app the user picks from the
 * platform's share chooser (ACTION_SEND).
 */
public class FacebookFragment extends Fragment {

	public FacebookFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Precondition: the hosting activity's intent has extras with a TravelItem under
		// "tlc.travelitem"; if the extras or the item are null, this method throws.
		final TravelItem aTravelItem = (TravelItem) getActivity().getIntent().getExtras().get("tlc.travelitem");
		ScrollView aScrollView = new ScrollView(getActivity());
		LinearLayout aLayout = new LinearLayout(getActivity());
		aLayout.setOrientation(LinearLayout.VERTICAL);
		aLayout.setPadding(10, 10, 10, 10);
		aScrollView.addView(aLayout);

		if (aTravelItem.getImage() != null) {
			String aContentCode = TTG_App.loadProp(getActivity(), TTG_App.PROP_CONTENTCODE);
			// The photo path is the files directory, then the stored content code, then the image
			// name plus ".jpg": content code "abc" and image "p1" give <filesDir>/abc/p1.jpg.
			// decodeFile returns null for a missing or unreadable file, and then no photo row is
			// added.
			Bitmap aBitmap = BitmapFactory.decodeFile(new File(getActivity().getFilesDir(), aContentCode + "/" + aTravelItem.getImage() + ".jpg").getAbsolutePath());
			if (aBitmap != null) {
				ImageView aImageView = new ImageView(getActivity());
				// Lets the view take the bitmap's aspect ratio when scaled to the column width.
				aImageView.setAdjustViewBounds(true);
				aImageView.setImageBitmap(aBitmap);
				aLayout.addView(aImageView);
			}
		}
		TextView aHeadline = new TextView(getActivity());
		aHeadline.setTextSize(20);
		aHeadline.setText(aTravelItem.getHeadline());
		aLayout.addView(aHeadline);
		TextView aText = new TextView(getActivity());
		aText.setText(aTravelItem.getDescription());
		aLayout.addView(aText);

		Button aShare = new Button(getActivity());
		aShare.setText(R.string.send_my_item);
		aShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent aIntent = new Intent(Intent.ACTION_SEND);
				aIntent.setType("text/plain");
				aIntent.putExtra(Intent.EXTRA_SUBJECT, aTravelItem.getHeadline());
				// The text is the headline alone when there is no description, otherwise headline,
				// newline, description: "Old Town" and "Walls" give "Old Town\nWalls".
				aIntent.putExtra(Intent.EXTRA_TEXT, aTravelItem.getHeadline()
						+ (aTravelItem.getDescription() != null ? "\n" + aTravelItem.getDescription() : ""));
				// Wrapping in a chooser shows the app picker on every tap, even if the user has
				// set a default app for this kind of send.
				startActivity(Intent.createChooser(aIntent, getString(R.string.myguide_facebook)));
			}
		});
		aLayout.addView(aShare);
		return aScrollView;
	}
}
