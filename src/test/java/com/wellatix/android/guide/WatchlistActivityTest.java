/*
 * Watchlist tests on a phone and on a tablet. Items reach the watchlist through a detail page's
 * add button or straight through WatchlistRepository. A new repository on any context sees them,
 * so the list state carries from one activity to the next within a test. Removal is driven through
 * onContextItemSelected with a menu item of id 2 whose getMenuInfo names the held row. Clearing
 * goes through the header's delete dialog on a phone and through the options menu on a tablet.
 * headlines turns repository items into their headlines for comparison.
 */
package com.wellatix.android.guide;

import static com.wellatix.android.guide.TravelDetailActivityTest.openDetail;
import static com.wellatix.android.guide.TravelMenuActivityTest.row;
import static com.wellatix.android.guide.DeviceSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellatix.android.guide.fragments.TravelMenuFragmentActivityTest;
import com.wellatix.android.guide.fragments.WatchlistFragmentActivity;
import com.wellatix.android.guide.fragments.Watchlist_Fragment;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.fragments.sp.PoiMapFragmentOnlineSPTest;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WatchlistActivityTest {

    static List<String> headlines(List<TravelItem> items) {
        List<String> list = new ArrayList<>();
        // Order is kept, so comparing with a list also checks the watchlist's order.
        for (TravelItem item : items) list.add(item.getHeadline());
        return list;
    }

    @Test
    public void itemsAddedFromDetailPagesAreListedRemovedAndCleared() throws Exception {
        TravelDetailActivity wall = openDetail("Harbour wall");
        wall.findViewById(R.id.contentdetailfooterwatchlistadd).performClick();
        // Once the item is on the watchlist, its add button is hidden.
        assertEquals(View.GONE, wall.findViewById(R.id.contentdetailfooterwatchlistadd).getVisibility());
        TravelItem mill = new TravelItem();
        mill.setCode("T2");
        mill.setHeadline("Old mill");
        mill.setCat("Sight");
        // The second item is added without a page, by code, headline and category.
        new WatchlistRepository(wall).addWatchItem(mill);

        // the start screen's action bar opens the watchlist
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(start).clickMenuItem(R.id.menu_watchlist);
        WatchlistActivity watchlist = DeviceSteps.next(start);
        ListView list = watchlist.getListView();
        until(() -> list.getAdapter() != null);
        // Two data rows remain once the headers are left out.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());

        // remove one by its context menu: the row held, not the one after it
        int p = row(list, "Harbour wall");
        // RoboMenuItem has no menu info of its own, so getMenuInfo is overridden to name the row
        // by view and position; id 2 is the remove entry.
        MenuItem remove = new RoboMenuItem(2) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                // Position p counts headers, and the child at index p is that row only while the
                // list is unscrolled.
                return new AdapterView.AdapterContextMenuInfo(list.getChildAt(p), p, p);
            }
        };
        watchlist.onContextItemSelected(remove);
        assertEquals(List.of("Old mill"), headlines(new WatchlistRepository(watchlist).getWatchlist()));
        // the reloaded list's header: its context menu removes nothing
        ListView reloaded = watchlist.getListView();
        until(() -> reloaded.getAdapter() != null);
        watchlist.onContextItemSelected(new RoboMenuItem(2) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                // Position 0 is the header row.
                return new AdapterView.AdapterContextMenuInfo(reloaded.getChildAt(0), 0, 0);
            }
        });
        assertEquals(List.of("Old mill"), headlines(new WatchlistRepository(watchlist).getWatchlist()));

        // the header's delete dialog clears what is checked
        WatchlistActivity again = Robolectric.buildActivity(WatchlistActivity.class).setup().get();
        until(() -> again.getListView().getAdapter() != null);
        again.findViewById(R.id.del_favs).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the first choice checks it, and the positive button then clears what is
        // checked.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the dialog posted before the repository is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(new WatchlistRepository(again).getWatchlist().isEmpty());
        assertFalse(new WatchlistRepository(again).contains(mill));
    }

    @Test
    @Config(qualifiers = "sw720dp-xlarge-land")
    public void onATabletRemovingAnEntryKeepsASingleHeader() throws Exception {
        StartActivity start = DeviceSteps.startList();
        for (String headline : new String[] {"Harbour wall", "Old mill"}) {
            TravelItem item = new TravelItem();
            // Code and headline are the same string, so the two entries have different codes.
            item.setCode(headline);
            item.setHeadline(headline);
            new WatchlistRepository(start).addWatchItem(item);
        }
        TravelItem favourites = new TravelItem();
        favourites.setScreentype("menu_screen_favorit");
        // The favourites screen type makes DisplayController return the split watchlist's intent
        // on a tablet.
        start.startActivity(DisplayController.handle(start, favourites));
        WatchlistFragmentActivity split = DeviceSteps.next(start);
        // The list lives in the pane with id listview, not on the activity itself.
        Watchlist_Fragment fragment = (Watchlist_Fragment) TravelMenuFragmentActivityTest.pane(split, R.id.listview);
        ListView list = fragment.getListView();
        until(() -> list.getAdapter() != null);
        int p = row(list, "Old mill");
        fragment.onContextItemSelected(new RoboMenuItem(2) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list.getChildAt(p), p, p);
            }
        });
        // The fragment reloads its list asynchronously, so the test waits until one data row is
        // left.
        until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
        // The reload must not add a second header to the same list.
        assertEquals(1, list.getHeaderViewsCount());

        // the options menu's clear entry empties the watchlist
        split.invalidateOptionsMenu();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MenuItem clear = shadowOf(split).getOptionsMenu().findItem(Menu.FIRST);
        assertEquals(split.getString(R.string.watchlist_clear), clear.getTitle().toString());
        // Feature id 0 is the options panel.
        split.onMenuItemSelected(0, clear);
        assertTrue(new WatchlistRepository(split).getWatchlist().isEmpty());
    }

    @Test
    @Config(qualifiers = "sw720dp-xlarge-land")
    public void onATabletTheStartMenusWatchlistRowOpensTheSplitWatchlist() {
        assertTrue(PoiMapFragmentOnlineSPTest.openFromStart("Watchlist") instanceof WatchlistFragmentActivity);
    }
}
