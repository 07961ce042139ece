/*
 * Checks the ad rows an adapter puts into travel menu lists. It also supplies steps other tests
 * share: loading the ad config, tapping a row by headline, polling with a timeout, unwrapping
 * header adapters and opening Walks. The waits advance the main looper and sleep in turn, because
 * loads and ad requests finish on other threads and post back. One test expects the SDK banner in
 * rows 0 and 10. The other uses a no-fill config and expects an offline banner image that opens an
 * item.
 */
package com.wellatix.android.guide.menuadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.soltebex.util.MNGSharedPreferences;
import com.wellatix.android.guide.DeviceSteps;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.TravelMenuActivity;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdAdapterForAbstractLocationAwareAdapterTest {

    private StartActivity start;

    @Before
    public void startApp() {
        // Loaded first, so the screens opened afterwards already find a dispatcher.
        adConfigLoaded();
        start = DeviceSteps.startList();
    }

    /**
     * The mediation config that TTG_App.onCreate fetches; the app was made before the stand-in
     * server started, so it starts again until the fetch succeeds.
     */
    public static void adConfigLoaded() {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Each pass that finds no dispatcher calls onCreate again to fetch once more. A stored
        // dispatcher ends the loop, and waitFor's deadline bounds it.
        waitFor(() -> {
            if (new MNGSharedPreferences(app).getDispatcher() != null) return true;
            app.onCreate();
            return false;
        });
    }

    /** Taps the row with this headline in the activity's list and returns the list of the screen it opens. */
    public static Activity tapRow(Activity from, ListView list, String headline) {
        // Uses the ListView's own count and positions, header and footer rows included, so the
        // position passed to performItemClick matches the item found.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof TravelItem && headline.equals(((TravelItem) item).getHeadline())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                // With a null source the tap is fired and nothing is awaited, for taps that open a
                // dialog instead of a screen.
                return from == null ? null : DeviceSteps.next(from);
            }
        }
        // A headline not in the list fails the test at once instead of returning some other
        // screen.
        throw new AssertionError("no row " + headline);
    }

    public static void waitFor(BooleanSupplier done) {
        // Under Robolectric, idleFor advances the SystemClock this deadline reads. The limit is
        // therefore reached after about 300 passes of 50 ms each (15000 / 50).
        long end = SystemClock.uptimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (SystemClock.uptimeMillis() > end) throw new AssertionError("timed out");
            // Runs main-thread tasks due within the next 50 ms, delivering what background work
            // posted back.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                // The real sleep gives background threads time to progress, which idling the
                // looper alone does not.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** The list's own adapter, without its header and footer rows. */
    public static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter when headers or footers exist. The
        // wrapped adapter's positions leave those rows out, as the ad-row checks need.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    public static ListView walks(StartActivity start) {
        // The cast holds only if Walks opens a TravelMenuActivity. Its adapter is set once the
        // menu loads, hence the wait.
        TravelMenuActivity menu = (TravelMenuActivity) tapRow(start, start.getListView(), "Walks");
        waitFor(() -> menu.getListView().getAdapter() != null);
        return menu.getListView();
    }

    @Test
    public void adRowsAtEveryTenthRowShowTheMediatedBanner() {
        ListView list = walks(start);
        ListAdapter adapter = rows(list);
        // the premium entry and 11 walks, with ad rows at 0 and 10
        assertEquals(14, adapter.getCount());
        // 14 rows break down as ad row 0, premium row 1, the first eight walks at 2 to 9, ad row
        // 10, and the last three walks at 11 to 13. Ad rows have null items, and row 10 is
        // disabled so the list does not treat it as a clickable item.
        assertNull(adapter.getItem(0));
        assertNull(adapter.getItem(10));
        assertFalse(adapter.isEnabled(10));
        assertEquals("Go premium", ((TravelItem) adapter.getItem(1)).getHeadline());
        assertEquals("Meadow round", ((TravelItem) adapter.getItem(9)).getHeadline());
        assertEquals("Lighthouse track", ((TravelItem) adapter.getItem(11)).getHeadline());

        // The ad row starts empty and is filled when the banner arrives, so the test polls for its
        // first child.
        ViewGroup row = (ViewGroup) adapter.getView(0, null, list);
        waitFor(() -> row.getChildCount() > 0);
        // the in-house network's banner, one request however often the row is drawn
        assertTrue(row.getChildAt(0).getClass().getName(), row.getChildAt(0).getClass().getName().startsWith("com.soltebex"));
        // Asking for row 10 with no convertView returns the very view of row 0, so both ad rows
        // share one ad view. The single child afterwards shows no second banner was added.
        assertTrue(row == adapter.getView(10, null, list));
        assertEquals(1, row.getChildCount());
    }

    @Test
    public void whenNoNetworkFillsTheOfflineBannerOpensItsItem() {
        // a config whose only network gets no fill for the list placement
        new MNGSharedPreferences(start).setDispatcher("{\"placements\":[{\"id\":\"7001_banner\",\"capping\":-1,"
                + "\"adservers\":[{\"adapter\":\"mngperf\",\"priority\":1,\"timeout\":5,\"params\":{\"s\":\"nofill_7001\"}}]}]}");
        // The config is replaced before Walks opens, so the list's ad rows use the network that
        // gets no fill.
        ListView list = walks(start);
        ViewGroup row = (ViewGroup) rows(list).getView(0, null, list);
        waitFor(() -> row.getChildCount() > 0);
        // With no fill, the row holds an ImageView with a drawable instead of an SDK view.
        ImageView banner = (ImageView) row.getChildAt(0);
        assertTrue(banner.getDrawable() != null);
        assertEquals(1, row.getChildCount());

        banner.performClick();
        // The click starts the detail screen from the row's own activity, with the travel item as
        // the tlc.travelitem extra.
        Intent opened = shadowOf((Activity) row.getContext()).getNextStartedActivity();
        assertEquals(TravelDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Old mill museum", ((TravelItem) opened.getSerializableExtra("tlc.travelitem")).getHeadline());
    }
}
