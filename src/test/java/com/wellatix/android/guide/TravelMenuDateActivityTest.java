/*
 * Checks that the Events start entry opens TravelMenuDateActivity and that its list holds exactly
 * one event, Harbour market.
 */
package com.wellatix.android.guide;

import static com.wellatix.android.guide.TravelMenuActivityTest.openFromStart;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TravelMenuDateActivityTest {

    @Test
    public void theEventsMenuListsOnlyEventsOnNow() throws Exception {
        TravelMenuActivity events = openFromStart("Events");
        assertEquals(TravelMenuDateActivity.class, events.getClass());
        ListView list = events.getListView();
        // The adapter counts header rows, so subtracting them leaves the data rows; the first of
        // those sits at the header count.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals("Harbour market", ((TravelItem) list.getAdapter().getItem(list.getHeaderViewsCount())).getHeadline());
    }
}
