package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A LinearLayout that shows every row of a ListAdapter at once, for short lists inside a scrolling
 * page; the rows are rebuilt whenever the adapter's data changes.
 */
public class LinearListView extends LinearLayout {

	private ListAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRows();
		}

		@Override
		public void onInvalidated() {
			fillRows();
		}
	};

	public LinearListView(Context pContext) {
		super(pContext);
	}

	public void setAdapter(ListAdapter pAdapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = pAdapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		fillRows();
	}

	private void fillRows() {
		removeAllViews();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++)
				addView(mAdapter.getView(i, null, this));
		}
	}
}
