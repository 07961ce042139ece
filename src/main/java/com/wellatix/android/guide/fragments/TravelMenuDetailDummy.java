package com.wellatix.android.guide.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Placeholder for the detail pane of the travel menu split screen when the menu has nothing to show
 * there until an entry is tapped.
 */
public class TravelMenuDetailDummy extends Fragment {

	public TravelMenuDetailDummy() {
	}

	public static TravelMenuDetailDummy newInstance() {
		return new TravelMenuDetailDummy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}
}
