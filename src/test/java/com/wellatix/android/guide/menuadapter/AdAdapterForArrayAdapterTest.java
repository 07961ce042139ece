/*
 * Checks that a travel detail screen opened from the About Tallbrook row wraps its rows in
 * AdAdapterForArrayAdapter and shows an SDK ad view as its second row.
 */
package com.wellatix.android.guide.menuadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.wellatix.android.guide.DeviceSteps;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.TravelDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdAdapterForArrayAdapterTest {

    @Test
    public void detailPageShowsTheMediumRectangleInItsSecondRow() {
        AdAdapterForAbstractLocationAwareAdapterTest.adConfigLoaded();
        StartActivity start = DeviceSteps.startList();
        TravelDetailActivity detail = (TravelDetailActivity) AdAdapterForAbstractLocationAwareAdapterTest.tapRow(
                start, start.getListView(), "About Tallbrook");

        ListView list = detail.getListView();
        // Unwrapped from any header adapter, so the type check and the count of two concern the
        // detail's own adapter.
        ListAdapter rows = AdAdapterForAbstractLocationAwareAdapterTest.rows(list);
        assertTrue(rows instanceof AdAdapterForArrayAdapter);
        // the description and the ad row
        assertEquals(2, rows.getCount());
        ViewGroup ad = (ViewGroup) rows.getView(1, null, list);
        // The ad row starts empty; the SDK view is added once the banner arrives.
        AdAdapterForAbstractLocationAwareAdapterTest.waitFor(() -> ad.getChildCount() > 0);
        assertTrue(ad.getChildAt(0).getClass().getName().startsWith("com.soltebex"));
        // A second getView for row 1 returns the same view, still with one child, so drawing the
        // row again adds no second ad.
        assertTrue(ad == rows.getView(1, null, list));
        assertEquals(1, ad.getChildCount());
    }
}
