/*
 * Builds its view in code: a padded column in a scroll view with an optional image, an optional
 * 20sp headline and the description text, which is always added, even when null. The factory keeps
 * every value in fields but writes only headline and description to the arguments, so after the
 * system re-creates the fragment the image is gone and only the two texts return.
 */
package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Detail pane of the travel menu split screen that shows the menu's intro: image, headline and
 * description.
 */
public class TravelMenuFragmentDescription extends Fragment {

	private DisplayContext mDisplayContext;
	private String mHeadline;
	private String mDescription;
	private Drawable mImage;
	private Intent mIntroIntent;
	private List<TravelItem> mMoreItems;

	/**
	 * Values reach the fragment through fields; the Drawable is not put into the arguments, so it
	 * lasts only as long as this instance.
	 */
	public static TravelMenuFragmentDescription newInstance(DisplayContext pDisplayContext, String pHeadline, String pDescription,
			Drawable pImage, Intent pIntroIntent, List<TravelItem> pMoreItems) {
		TravelMenuFragmentDescription aFragment = new TravelMenuFragmentDescription();
		aFragment.mDisplayContext = pDisplayContext;
		aFragment.mHeadline = pHeadline;
		aFragment.mDescription = pDescription;
		aFragment.mImage = pImage;
		aFragment.mIntroIntent = pIntroIntent;
		aFragment.mMoreItems = pMoreItems;
		Bundle aArgs = new Bundle();
		aArgs.putString("headline", pHeadline);
		aArgs.putString("description", pDescription);
		aFragment.setArguments(aArgs);
		return aFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments are read only when both texts are null, the state after re-creation through
		// the no-argument constructor.
		if (mHeadline == null && mDescription == null && getArguments() != null) {
			mHeadline = getArguments().getString("headline");
			mDescription = getArguments().getString("description");
		}
		ScrollView aScrollView = new ScrollView(getActivity());
		LinearLayout aLayout = new LinearLayout(getActivity());
		aLayout.setOrientation(LinearLayout.VERTICAL);
		aLayout.setPadding(10, 10, 10, 10);
		aScrollView.addView(aLayout);
		if (mImage != null) {
			ImageView aImageView = new ImageView(getActivity());
			aImageView.setAdjustViewBounds(true);
			aImageView.setImageDrawable(mImage);
			aLayout.addView(aImageView);
		}
		// A null headline adds no view at all, while the description view below is always added.
		if (mHeadline != null) {
			TextView aHeadline = new TextView(getActivity());
			aHeadline.setTextSize(20);
			aHeadline.setText(mHeadline);
			aLayout.addView(aHeadline);
		}
		TextView aText = new TextView(getActivity());
		aText.setText(mDescription);
		aLayout.addView(aText);
		return aScrollView;
	}
}
