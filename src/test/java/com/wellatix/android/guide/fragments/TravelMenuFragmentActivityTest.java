/*
 * Tests the tablet split screens for a travel menu and for the watchlist, and that leaving a menu
 * mid-load crashes nothing. It also provides tabletStart and pane, which the search tests reuse.
 * Each test opens the start list and reaches its split screen either by a tap or by an intent from
 * DisplayController. It then polls pane until the list and detail fragments are in place before
 * asserting.
 */
package com.wellatix.android.guide.fragments;

import static com.wellatix.android.guide.TravelMenuActivityTest.row;
import static com.wellatix.android.guide.TravelMenuActivityTest.tap;
import static com.wellatix.android.guide.DeviceSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.DeviceSteps;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-xlarge-land")
public class TravelMenuFragmentActivityTest {

    /**
     * The layout is a tablet's only because of the class's Config qualifier; the start list comes
     * from DeviceSteps.
     */
    public static StartActivity tabletStart() {
        return DeviceSteps.startList();
    }

    public static Fragment pane(android.support.v4.app.FragmentActivity activity, int id) {
        // The main looper is idled first so that pending fragment transactions commit. The lookup
        // returns null while that container holds no fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(id);
    }

    @Test
    public void aMenuOnATabletShowsListAndDetailSideBySide() throws Exception {
        StartActivity start = tabletStart();
        tap(start.getListView(), "Sights");
        TravelMenuFragmentActivity split = DeviceSteps.next(start);
        ListView list = ((TravelMenuList_Fragment) pane(split, R.id.listview)).getListView();
        // The adapter needs more than one item and the detail pane must exist before its type is
        // checked. Either of the two detail fragment types is accepted, and the message names the
        // fragment actually found.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        until(() -> pane(split, R.id.detailview) != null);
        assertTrue(String.valueOf(pane(split, R.id.detailview)), pane(split, R.id.detailview) instanceof TravelMenuFragmentDescription
                || pane(split, R.id.detailview) instanceof TravelMenuDetailFragment);

        // a tapped item opens in the detail pane, not in a new screen
        while (shadowOf(split).getNextStartedActivity() != null) ;
        tap(list, "Old mill");
        Fragment detail = pane(split, R.id.detailview);
        assertTrue(String.valueOf(detail), detail instanceof TravelMenuDetailFragment);
        assertEquals("Old mill", ((TextView) detail.getView().findViewById(R.id.contentdetailheader)).getText().toString());
        assertEquals(null, shadowOf(split).getNextStartedActivity());
    }

    @Test
    public void theWatchlistOnATabletShowsItsFirstItemInTheDetailPane() throws Exception {
        StartActivity start = tabletStart();
        TravelItem mill = new TravelItem();
        mill.setCode("T2");
        mill.setHeadline("Old mill");
        mill.setCat("Sight");
        // The item is stored through the repository before the watchlist opens, so the list has at
        // least this one entry to show in the detail pane.
        new WatchlistRepository(start).addWatchItem(mill);
        TravelItem favourites = new TravelItem();
        // This screentype makes DisplayController build the intent for the watchlist screen.
        // DeviceSteps.next picks up the activity it starts.
        favourites.setScreentype("menu_screen_favorit");
        start.startActivity(com.wellatix.android.guide.tlc.DisplayController.handle(start, favourites));
        WatchlistFragmentActivity split = DeviceSteps.next(start);
        until(() -> pane(split, R.id.detailview) instanceof TravelMenuDetailFragment);
        ListView list = ((Watchlist_Fragment) pane(split, R.id.listview)).getListView();
        assertEquals("Old mill", ((TravelItem) list.getAdapter().getItem(row(list, "Old mill"))).getHeadline());
    }

    /** The user leaves the list while it still loads: the loader ends without a crash. */
    @Test
    public void leavingTheListWhileItLoadsCrashesNothing() throws Exception {
        StartActivity start = tabletStart();
        tap(start.getListView(), "Sights");
        // The activity is only created here, so the list fragment and its loader exist while the
        // rest of the lifecycle still waits.
        ActivityController<TravelMenuFragmentActivity> split = Robolectric.buildActivity(TravelMenuFragmentActivity.class, shadowOf(start).getNextStartedActivity()).create();
        Fragment list = pane(split.get(), R.id.listview);
        List<Throwable> crashes = new ArrayList<>();
        // The default handler collects exceptions from background threads so that a crash in the
        // loader fails the assert below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // the loader waits at its first item (lookupContext locks the fragment) until the screen is gone
        synchronized (list) {
            // The whole lifecycle runs to destroy while the fragment's monitor is held, so the
            // loader can only go on once the screen is gone.
            split.start().resume().pause().stop().destroy();
        }
        // The test waits for the thread named "Loading and calculate" to end, then idles the main
        // looper to run anything it posted.
        until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Loading and calculate")));
        shadowOf(Looper.getMainLooper()).idle();
        // The handler is reset before the assert so that it does not outlive this test.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals("[]", crashes.toString());
    }
}
