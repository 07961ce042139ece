/*
 * Drives the my-guide list through Robolectric. writeEntry first stores one entry in user_data, so
 * the list has something to show when it opens. One test checks that the list shows that entry
 * plus a trailing new-entry row, and that this row opens MyGuideNewActivity. The other follows the
 * entry through its detail page into the edit screen, deletes it there and hands the edit screen's
 * result back to the page, which must then finish.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListAdapter;

import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyGuideListActivityTest {

    /** A first start with one my-guide entry, Fish stall, in user_data. */
    private static void writeEntry() throws Exception {
        // The first start runs before the write, so the entry lands in the state that start leaves
        // behind.
        DeviceSteps.firstStart();
        TravelItem entry = new TravelItem();
        entry.setHeadline("Fish stall");
        entry.setCat("My guide");
        entry.setCodes(new String[] {"100"});
        TravelContent content = new TravelContent();
        content.setTravelItems(new ArrayList<>(Arrays.asList(entry)));
        TravelContentRepository.writeContent(RuntimeEnvironment.getApplication(), "user_data", content);
    }

    @Test
    public void listShowsTheOwnEntriesAndTheNewEntryRow() throws Exception {
        writeEntry();

        MyGuideListActivity list = SocialSteps.openFromStart("My guide");
        ListAdapter adapter = list.getListView().getAdapter();
        // Two rows: the one stored entry at position 0 and the new-entry row after it.
        assertEquals(2, adapter.getCount());
        assertEquals("Fish stall", ((TravelItem) adapter.getItem(0)).getHeadline());
        // Row 1 is built with getView and its button found inside it, rather than searched for on
        // screen.
        adapter.getView(1, null, list.getListView()).findViewById(R.id.new_my_guide).performClick();
        MyGuideNewActivity newEntry = DeviceSteps.next(list);
        assertEquals(newEntry.getString(R.string.new_my_guide), newEntry.getTitle().toString());
    }

    @Test
    public void entryDeletedOnItsEditScreenClosesItsPage() throws Exception {
        writeEntry();

        MyGuideListActivity list = SocialSteps.openFromStart("My guide");
        // A null view is enough for performItemClick; position 0 opens the stored entry.
        list.getListView().performItemClick(null, 0, 0);
        TravelDetailActivity page = DeviceSteps.next(list);
        page.findViewById(R.id.myguideedit).performClick();
        MyGuideNewActivity edit = DeviceSteps.next(page);
        edit.findViewById(R.id.delete).performClick();
        // Confirms the delete dialog; idling the main looper then runs what the confirmation
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not carry results between activities, so the edit screen's result code
        // and intent are handed to the detail page by hand. The page must then be finishing
        // because its entry is gone.
        shadowOf(page).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(page.isFinishing());
    }
}
