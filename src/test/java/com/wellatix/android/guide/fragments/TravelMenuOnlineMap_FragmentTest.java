/*
 * Checks that the detail pane's map button shows the tapped item on an online map. Once an
 * "isOffmap" content has been written, the same steps must give an offline map instead. mapOf
 * drives the whole path: it reads the first item of the main menu, builds the menu screen, taps
 * the row and presses the map button. In each case balloon reads the title shown for that item.
 * settle, find and balloon are small helpers for that path.
 */
package com.wellatix.android.guide.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.DeviceSteps;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-xlarge-land")
public class TravelMenuOnlineMap_FragmentTest {

    /** Opens Sights, taps the row, then the detail's map button; returns the fragment in the detail pane. */
    static Fragment mapOf(String row) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The first item of main_menu_travel.tlc is the one opened, with no check of its headline.
        TravelItem sights = TravelContentRepository.readContent(app, "main_menu_travel.tlc", null).getTravelItems().get(0);
        TravelMenuFragmentActivity menu = Robolectric.buildActivity(TravelMenuFragmentActivity.class, DisplayController.handle(app, sights)).setup().get();
        settle();
        ListView list = find(menu.findViewById(R.id.listview), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            Object item;
            // Positions the list cannot resolve are skipped. Every row with the headline is
            // clicked, and the clicked view is the child at i minus the first visible position,
            // which is null for a row off screen.
            try { item = list.getItemAtPosition(i); } catch (IndexOutOfBoundsException adRow) { continue; }
            if (item instanceof TravelItem && row.equals(((TravelItem) item).getHeadline())) list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
        }
        settle();
        menu.findViewById(R.id.contentdetailfootermap).performClick();
        settle();
        return menu.getSupportFragmentManager().findFragmentById(R.id.detailview);
    }

    /** Lets the screens' loading threads finish, as the device's waits do. */
    static void settle() throws InterruptedException {
        // Ten rounds of a 100 ms sleep and a looper idle, about one second in all, give the
        // loading threads time to post.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first search that returns the first view of that type in pre-order, v itself included.
     * It returns null when nothing matches.
     */
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    static String balloon(Fragment map) {
        // This throws if the pane has no balloon title view.
        return ((TextView) map.getView().findViewById(R.id.balloon_item_title)).getText().toString();
    }

    @Test
    public void theDetailsMapButtonShowsTheListOnTheOnlineThenTheOfflineMap() throws Exception {
        DeviceSteps.firstStart();
        Fragment online = mapOf("Old mill");
        assertTrue(online instanceof TravelMenuOnlineMap_Fragment);
        assertEquals("Old mill", balloon(online));

        // after an offline-map download the isOffmap switch turns the pane offline
        TravelContent offline = TravelContentRepository.readContent(RuntimeEnvironment.getApplication(), "offlinemap");
        TravelContentRepository.writeContent(RuntimeEnvironment.getApplication(), "isOffmap", offline);
        Fragment off = mapOf("Old mill");
        assertTrue(off instanceof TravelMenuOfflineMap_Fragment);
        assertEquals("Old mill", balloon(off));
    }
}
