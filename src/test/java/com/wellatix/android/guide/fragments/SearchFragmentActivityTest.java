/*
 * Checks the tablet search screen with the tabletStart and pane helpers from
 * TravelMenuFragmentActivityTest. The first test builds the screen from an ACTION_SEARCH intent
 * and waits until the detail pane shows the first result's header. The second test delivers a
 * second query through newIntent, then rebuilds the screen from the activity's current intent. The
 * rebuilt list must use the newer query.
 */
package com.wellatix.android.guide.fragments;

import static com.wellatix.android.guide.DeviceSteps.until;
import static com.wellatix.android.guide.fragments.TravelMenuFragmentActivityTest.pane;
import static com.wellatix.android.guide.fragments.TravelMenuFragmentActivityTest.tabletStart;
import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.TextView;

import com.wellatix.android.guide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-xlarge-land")
public class SearchFragmentActivityTest {

    @Test
    public void aSearchOnATabletShowsItsFirstResultBesideTheList() throws Exception {
        // The start list is opened first, and the search screen is then built directly from its
        // own intent rather than by a tap.
        tabletStart();
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchFragmentActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "mill");
        SearchFragmentActivity split = Robolectric.buildActivity(SearchFragmentActivity.class, search).setup().get();
        // until polls the condition, and pane idles the main looper on each call so that fragment
        // transactions land.
        until(() -> pane(split, R.id.detailview) instanceof TravelMenuDetailFragment);
        TextView header = pane(split, R.id.detailview).getView().findViewById(R.id.contentdetailheader);
        assertEquals("Old mill", header.getText().toString());
    }

    @Test
    public void aNewSearchIsKeptWhenTheScreenIsRecreated() throws Exception {
        tabletStart();
        Intent mill = new Intent(RuntimeEnvironment.getApplication(), SearchFragmentActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "mill");
        ActivityController<SearchFragmentActivity> split = Robolectric.buildActivity(SearchFragmentActivity.class, mill).setup();
        // newIntent hands the same screen a second query. The rebuild only sees "hostel" if that
        // intent became the activity's current one.
        split.newIntent(new Intent(mill).putExtra(SearchManager.QUERY, "hostel"));
        // rotated: the system builds the screen again with its current intent
        SearchFragmentActivity rotated = Robolectric.buildActivity(SearchFragmentActivity.class, split.get().getIntent()).setup().get();
        SearchResultList list = (SearchResultList) pane(rotated, R.id.listview);
        // The results are waited for so that mQuery is read after the list has loaded.
        until(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);
        assertEquals("hostel", list.mQuery);
    }
}
