package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * LinearLayoutManager that lays out one screen height beyond the visible area, so the cards below
 * are built (and their maps and galleries loaded) before they scroll into view.
 */
public class PreCachingLayoutManager extends LinearLayoutManager {

	private final Context mContext;

	public PreCachingLayoutManager(Context pContext) {
		super(pContext);
		mContext = pContext;
	}

	@Override
	protected int getExtraLayoutSpace(RecyclerView.State state) {
		return mContext.getResources().getDisplayMetrics().heightPixels;
	}
}
