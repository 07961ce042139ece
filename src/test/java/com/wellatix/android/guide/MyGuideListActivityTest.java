package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyGuideListActivityTest {

    @Test
    public void listShowsTheOwnEntriesAndTheNewEntryRow() throws Exception {
        DeviceSteps.firstStart();
        TravelItem entry = new TravelItem();
        entry.setHeadline("Fish stall");
        entry.setCat("My guide");
        entry.setCodes(new String[] {"100"});
        TravelContent content = new TravelContent();
        content.setTravelItems(new ArrayList<>(Arrays.asList(entry)));
        TravelContentRepository.writeContent(RuntimeEnvironment.getApplication(), "user_data", content);

        MyGuideListActivity list = SocialSteps.openFromStart("My guide");
        ListAdapter adapter = list.getListView().getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Fish stall", ((TravelItem) adapter.getItem(0)).getHeadline());
        adapter.getView(1, null, list.getListView()).findViewById(R.id.new_my_guide).performClick();
        MyGuideNewActivity newEntry = DeviceSteps.next(list);
        assertEquals(newEntry.getString(R.string.new_my_guide), newEntry.getTitle().toString());
    }
}
