/*
 * Tests WatchlistRepository under Robolectric. It covers adding with case-insensitive matching by
 * code, a code assigned to an item without one, sorting by code, and persistence, since the later
 * checks read through fresh repositories on the same context.
 */
package com.wellatix.android.guide.tlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.wellatix.android.guide.DeviceSteps;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchlistRepositoryTest {

    static TravelItem item(String code, String headline) {
        TravelItem item = new TravelItem();
        item.setCode(code);
        item.setHeadline(headline);
        item.setCat("Sight");
        return item;
    }

    @Test
    public void itemsAreSortedAndMatchedByCodeWithoutCaseAndAnItemWithoutCodeGetsOne() {
        DeviceSteps.firstStart();
        Context context = RuntimeEnvironment.getApplication();
        WatchlistRepository watchlist = new WatchlistRepository(context);
        assertTrue(watchlist.addWatchItem(item("T2", "Old mill")));
        assertTrue(watchlist.addWatchItem(item("T1", "Harbour wall")));
        assertFalse("same code, other case", watchlist.addWatchItem(item("t1", "Harbour wall")));
        TravelItem noCode = item(null, "My spot");
        assertTrue(watchlist.addWatchItem(noCode));
        // The repository writes the new code into the passed item itself, which is why noCode can
        // be checked afterwards.
        assertTrue(noCode.getCode().matches("\\d+"));

        // a fresh repository reads the stored list back
        WatchlistRepository stored = new WatchlistRepository(context);
        List<String> headlines = new ArrayList<>();
        for (TravelItem item : stored.getWatchlist()) headlines.add(item.getHeadline());
        // sorted by code: the time-stamp code (digits) before T1, T2
        assertEquals(List.of("My spot", "Harbour wall", "Old mill"), headlines);
        // The probe has no headline, so contains matches on the code alone, here given in lower
        // case.
        assertTrue(stored.contains(item("t2", null)));

        assertTrue(stored.removeWatchItem(item("t2", null)));
        assertFalse(stored.contains(item("T2", null)));
        // Clearing also clears storage: a new repository reads the list as empty.
        stored.clearWatchlist();
        assertTrue(new WatchlistRepository(context).getWatchlist().isEmpty());
    }
}
