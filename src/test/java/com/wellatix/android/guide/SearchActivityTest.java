/*
 * Checks the search screens. A query submitted from the start screen fills the result list and
 * sets a title that ends in the hit count. The suggestion provider answers a prefix query from the
 * index that the start screen loaded. The data it returns, sent back as ACTION_VIEW, makes
 * SearchActivity start the item's detail screen and finish. A second test expects the not-found
 * text and an empty list for a query with no match. Both tests poll with MoreMenuSteps.await
 * because the results appear only after setup has returned.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.dst.provider.SearchItemsProvider;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void searchFromTheStartScreenListsMatchesAndASuggestionOpensItsItem() throws Exception {
        DeviceSteps.firstStart();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // the search dialog's submit: ACTION_SEARCH with the typed query
        TravelMenuActivity.startSearch("quay", start);
        SearchActivity search = DeviceSteps.next(start);
        ListView list = search.getListView();
        // The title ends with a digit only once the result count has been written, so this waits
        // for the search to finish. The next check expects " 1", a single match.
        MoreMenuSteps.await(() -> String.valueOf(search.getTitle()).matches(".*\\d$"));
        assertEquals("Quay café", ((TravelItem) list.getAdapter().getItem(0)).getHeadline());
        assertTrue(String.valueOf(search.getTitle()), String.valueOf(search.getTitle()).endsWith(" 1"));

        // the provider answers the dialog's suggest query from the index StartActivity loaded
        MoreMenuSteps.await(() -> !SearchItems.getInstance().getLeadingMatches("qu").isEmpty());
        // This builds the suggest URI from the provider authority,
        // SearchManager.SUGGEST_URI_PATH_QUERY and the typed prefix. The index was awaited with
        // "qu", but the query uses "Qu", and the same row is expected back.
        Uri uri = Uri.parse("content://" + SearchItemsProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/Qu");
        String data;
        // try-with-resources closes the cursor. Column 1 is expected to hold the headline, and
        // column 3 the data string that becomes the view intent's URI.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Quay café", c.getString(1));
            data = c.getString(3);
        }
        // the chosen suggestion comes back as ACTION_VIEW with its data and opens the item
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(data)).setClass(start, SearchActivity.class);
        // Built with ACTION_VIEW, SearchActivity is expected to start the detail screen at once,
        // with the item as the "tlc.travelitem" extra, and to finish itself.
        SearchActivity chosen = Robolectric.buildActivity(SearchActivity.class, view).setup().get();
        Intent detail = shadowOf(chosen).getNextStartedActivity();
        assertEquals("Quay café", ((TravelItem) detail.getSerializableExtra("tlc.travelitem")).getHeadline());
        assertTrue(chosen.isFinishing());
    }

    @Test
    public void aSearchWithoutMatchesSaysSo() throws Exception {
        DeviceSteps.firstStart();
        // Here the ACTION_SEARCH intent is built directly instead of being submitted from the
        // start screen.
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zeppelin")
                .setClass(RuntimeEnvironment.getApplication(), SearchActivity.class);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        TextView text = search.findViewById(R.id.progresstext);
        // This waits until the progress text shows the not-found string, which means the search
        // has ended without results.
        MoreMenuSteps.await(() -> text.getText().toString().equals(search.getString(R.string.search_notfound)));
        assertEquals(search.getString(R.string.search_notfound), text.getText().toString());
        assertEquals(0, search.getListView().getAdapter().getCount());
    }
}
