/*
 * Presents a two-level menu in which groups are the top items in order, and a group's children are
 * the list the map holds under that item's category. Group and child rows share one layout that
 * shows the category text and stores the item as the view's tag. Both kinds of row shrink their
 * height through MenuScreen1Adapter's shared cache.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;
import java.util.Map;

public class MenuScreen1ExpandableAdapter extends BaseExpandableListAdapter {

    private final List<TravelItem> mTopItems;
    /**
     * Keyed by a top item's category; a missing key means the group has no children.
     */
    private final Map<String, List<TravelItem>> mChildItems;
    private final LayoutInflater mInflater;

    public MenuScreen1ExpandableAdapter(Context pContext, List<TravelItem> pTopCategories,
                                        Map<String, List<TravelItem>> pChildCategroies) {
        mTopItems = pTopCategories;
        mChildItems = pChildCategroies;
        mInflater =  LayoutInflater.from(pContext);
    }

    public TravelItem getChild(int groupPosition, int childPosition) {
        return getChildTravelItem(groupPosition, childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Returns zero when the map has no list for the group's category.
     */
    public int getChildrenCount(int groupPosition) {
        List<TravelItem> aChildItems = getChildList(groupPosition);
        return (aChildItems != null ? aChildItems.size() : 0);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        TravelItem aTravelItem = getChild(groupPosition, childPosition);
        return getView(aTravelItem, convertView, parent, false);
    }

    public TravelItem getGroup(int groupPosition) {
        return getTopTravelItem(groupPosition);
    }

    public int getGroupCount() {
        return mTopItems.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        TravelItem aTravelItem = getGroup(groupPosition);
        return getView(aTravelItem, convertView, parent, true);
    }

    /**
     * Positions serve as ids and are reported as stable, so reordering the lists changes which
     * item an id names.
     */
    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public View getView(TravelItem pTravelItem, View pConvertView, ViewGroup pParent, boolean pIsGroup) {
        if (pConvertView == null) {
            pConvertView=mInflater.inflate(R.layout.menu_screen_1_expgroup,pParent,false);
        }
        TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_1_text);
        // Children also show getCat(), not the headline.
        aTextView.setText(pTravelItem.getCat());
        // The tag holds the bound item, so code that has only the row view can get the item back.
        pConvertView.setTag(pTravelItem);
        MenuScreen1Adapter.overrideLayoutHeight(aTextView);
        return pConvertView;
    }

    private TravelItem getTopTravelItem(int position) {
        return mTopItems.get(position);
    }

    private List<TravelItem> getChildList(int pGroupPosition) {
        TravelItem aTopTravelItem = getTopTravelItem(pGroupPosition);
        return mChildItems.get(aTopTravelItem.getCat());
    }

    private TravelItem getChildTravelItem(int pGroupPosition, int pChildPosition) {
        List<TravelItem> aChildItems = getChildList(pGroupPosition);
        // Returns null for a missing or empty list; getChildrenCount reports zero in that case, so
        // the list view does not ask for such children.
        return (aChildItems != null && !aChildItems.isEmpty() ? aChildItems.get(pChildPosition) : null);
    }
}
