// Stand-in for the outside list view com.hb.views.PinnedSectionListView (no registry serves it): a
// ListView whose adapter marks some view types as section headers; the header of the section at
// the top of the list is drawn pinned over the list's top edge, pushed up by the next header as it
// arrives. Written from the app's callers (TourActivity, TourActivityOffline,
// MenuScreenTourAdapter).
package com.hb.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

    /** An adapter that tells which of its view types are section headers. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private OnScrollListener appListener;
    private View pinned;
    private int pinnedOffset;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (appListener != null) {
                    appListener.onScrollStateChanged(view, state);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (appListener != null) {
                    appListener.onScroll(view, first, visible, total);
                }
                updatePinned(first, visible);
            }
        });
    }

    /** The app's listener is called first; the pinning follows every scroll. */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        appListener = listener;
    }

    private boolean isSection(int position) {
        ListAdapter a = getAdapter();
        return a instanceof PinnedSectionListAdapter && position >= 0 && position < a.getCount()
                && ((PinnedSectionListAdapter) a).isItemViewTypePinned(a.getItemViewType(position));
    }

    private void updatePinned(int first, int visible) {
        int section = first;
        while (section >= 0 && !isSection(section)) {
            section--;
        }
        // No header above the first row, or the header itself still lies fully in view.
        if (section < 0 || (section == first && getChildCount() > 0 && getChildAt(0).getTop() >= getPaddingTop())) {
            pinned = null;
            return;
        }
        // Built afresh on each scroll, so that a header whose row has changed is pinned as it is now.
        pinned = getAdapter().getView(section, null, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinned.layout(0, 0, pinned.getMeasuredWidth(), pinned.getMeasuredHeight());
        pinnedOffset = 0;
        for (int i = 1; i < visible && i < getChildCount(); i++) {
            if (isSection(first + i)) {
                pinnedOffset = Math.min(0, getChildAt(i).getTop() - pinned.getMeasuredHeight() - getPaddingTop());
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinned != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            pinned.draw(canvas);
            canvas.restore();
        }
    }
}
