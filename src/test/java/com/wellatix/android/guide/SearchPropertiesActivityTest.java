package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.ListView;

import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchPropertiesActivityTest {

    @Test
    public void theFormFindsRoomsThatTheServerReportsFree() throws Exception {
        stubs.server.StandInServer.start();
        DeviceSteps.firstStart();
        // The menu activity is only built, not set up, because it is needed only as the context
        // from which DisplayController.handle makes the form's intent.
        TravelMenuActivity more = Robolectric.buildActivity(TravelMenuActivity.class).get();
        SearchFormularActivity form = Robolectric.buildActivity(SearchFormularActivity.class,
                DisplayController.handle(more, MoreMenuSteps.moreItem("Find a room"))).setup().get();
        ((CheckBox) form.findViewById(R.id.component_checkbox)).setChecked(true);
        form.findViewById(R.id.send).performClick();
        SearchPropertiesActivity results = DeviceSteps.next(form);
        ListView list = results.getListView();
        // A title ending in a digit means the result count has been written and the list is
        // complete.
        MoreMenuSteps.await(() -> String.valueOf(results.getTitle()).matches(".*\\d$"));
        List<String> found = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows that are not TravelItems are skipped, so only room rows are counted.
            if (item instanceof TravelItem) found.add(((TravelItem) item).getHeadline());
        }
        // 101 has no booking, 102 is booked only in 2030, 103 all year
        java.util.Collections.sort(found);
        assertEquals("[Harbour guest house, Mill flat]", found.toString());
    }
}
