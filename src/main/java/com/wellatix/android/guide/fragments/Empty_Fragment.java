package com.wellatix.android.guide.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Blank detail pane, shown when a list has no entry to open.
 */
public class Empty_Fragment extends Fragment {

	public static Empty_Fragment newInstance() {
		return new Empty_Fragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}
}
