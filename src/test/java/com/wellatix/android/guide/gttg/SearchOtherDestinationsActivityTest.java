/*
 * Checks both ways into a destination from the guide search. One is a typed query delivered as
 * ACTION_SEARCH. The other is a picked suggestion, delivered as ACTION_VIEW with the suggestion
 * row's intent data. The first lists matching destinations and opens the tapped one's detail. The
 * second hands straight on to the detail and finishes.
 */
package com.wellatix.android.guide.gttg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import com.wellatix.android.guide.DeviceSteps;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchOtherDestinationsActivityTest {

    @Test
    public void aSearchFromTheGuideListAndASuggestionOpenTheDestination() throws Exception {
        OtherTravelGuidesActivity guides = Steps.tap(DeviceSteps.startList(), "More guides");

        // the system's search hands the typed text to the list's searchable activity
        Intent search = new Intent(Intent.ACTION_SEARCH).setClass(guides, SearchOtherDestinationsActivity.class)
                .putExtra(SearchManager.QUERY, "MERE");
        // Built through its whole lifecycle with the search intent, as the system would launch it.
        // The upper-case query MERE yielding only Brookmere shows matching ignores case and finds
        // a part of the name.
        SearchOtherDestinationsActivity results = Robolectric.buildActivity(SearchOtherDestinationsActivity.class, search).setup().get();
        ListView list = results.getListView();
        // Results arrive asynchronously, so the test polls for exactly one row, which also shows
        // that Tallbrook does not match.
        DeviceSteps.until(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        DestinationDetailActivity detail = DeviceSteps.next(results);
        // The destination reaches the detail screen as a serializable extra under the key
        // tlc.travelitem.
        assertEquals("Brookmere", ((TravelItem) detail.getIntent().getSerializableExtra("tlc.travelitem")).getHeadline());

        // the search box's suggestion for "tall", picked
        Cursor[] c = {null};
        // The suggestion URI ends in the typed text, here tall. The one-element array lets the
        // lambda keep the cursor it got. A null or empty cursor is retried until the provider
        // returns a row.
        DeviceSteps.until(() -> (c[0] = guides.getContentResolver().query(Uri.parse("content://wellatix.travelitems.insight/search_suggest_query/tall"),
                null, null, null, null)) != null && c[0].moveToFirst());
        // The row's SUGGEST_COLUMN_INTENT_DATA becomes the view intent's URI, as the system builds
        // it when a suggestion is picked.
        Intent pick = new Intent(Intent.ACTION_VIEW, Uri.parse(c[0].getString(c[0].getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA))))
                .setClass(guides, SearchOtherDestinationsActivity.class);
        SearchOtherDestinationsActivity view = Robolectric.buildActivity(SearchOtherDestinationsActivity.class, pick).setup().get();
        // The view intent is handled during creation: the activity starts the detail and finishes
        // without showing a list.
        assertTrue(view.isFinishing());
        assertEquals("Tallbrook", ((TravelItem) DeviceSteps.<DestinationDetailActivity>next(view).getIntent().getSerializableExtra("tlc.travelitem")).getHeadline());
    }
}
