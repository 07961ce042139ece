/*
 * Tests the near-me list. A fix is injected on both GPS and network providers and the list is
 * opened from the start list's menu. Its rows must be the destination's items in distance order, a
 * tap must open that item's detail page, and the 500 m radius filter must drop the two farthest
 * items. A second test follows the list's map action and compares the sorted pin titles with the
 * same items. A third opens the list with no fix and expects the missing-location toast. fix is
 * public so other tests can reuse it.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.wellatix.android.guide.map.PoiItemizedOverlay;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AroundRadiusActivityTest {

    /**
     * Sends the same position on both providers, each stamped with the current time, so the
     * activity gets it whichever provider it listens to.
     */
    public static void fix(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(l);
        }
    }

    static void settle() {
        // Twenty rounds of a 50 ms sleep and a main-looper drain give background work about a
        // second to post its results.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure, since callers declare no checked
                // exceptions.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static AroundRadiusActivity openNearMe() {
        StartActivity start = DeviceSteps.startList();
        // The menu click only records the started intent; DeviceSteps.next builds and shows that
        // activity.
        shadowOf(start).clickMenuItem(R.id.menu_around);
        AroundRadiusActivity around = DeviceSteps.next(start);
        settle();
        return around;
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // getCount may include rows that are not items. A row whose getItem throws
        // IndexOutOfBoundsException is skipped, as are null items, so only item headlines are
        // collected.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item;
            try {
                item = list.getAdapter().getItem(i);
            } catch (IndexOutOfBoundsException adRow) {
                continue;
            }
            if (item != null) rows.add(((TravelItem) item).getHeadline());
        }
        return rows;
    }

    @Test
    public void nearMeListsTheItemsByDistanceFromTheFixAndOpensTheTappedOne() {
        fix(54.2050, -4.1000);
        AroundRadiusActivity around = openNearMe();
        ListView list = around.getListView();
        assertEquals("[Harbour hostel, Quay café, The Anchor inn, Harbour wall, Harbour walk, Old mill, Hilltop beacon]", rows(list).toString());

        // With the seven item rows at the end of the adapter, count − 6 is the second of them,
        // Quay café, even if other rows come before them.
        int row = list.getAdapter().getCount() - 6;
        // performItemClick needs a view for the row, so one is built from the adapter.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        TravelDetailActivity detail = DeviceSteps.next(around);
        assertEquals("Quay café", ((TravelItem) detail.getIntent().getSerializableExtra("tlc.travelitem")).getHeadline());

        // the radius choice: 500 m drops the old mill and the beacon
        shadowOf(around).clickMenuItem(R.id.menu_filter);
        android.app.Dialog filter = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) filter.findViewById(R.id.dialog_radius_options)).setSelection(1);
        // Drains the looper so the spinner's selection is handled before the dialog button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        filter.findViewById(R.id.dialog_button).performClick();
        // Lets the reload triggered by the filter finish before the rows are read again.
        settle();
        assertEquals("[Harbour hostel, Quay café, The Anchor inn, Harbour wall, Harbour walk]", rows(around.getListView()).toString());
    }

    @Test
    public void theMapActionShowsTheListsItemsOnTheNearMeMap() {
        fix(54.2050, -4.1000);
        AroundRadiusActivity around = openNearMe();
        shadowOf(around).clickMenuItem(R.id.action_bar_map);
        NearMeMapActivity map = DeviceSteps.next(around);
        settle();
        List<String> pins = new ArrayList<>();
        for (Overlay o : ((MapView) map.findViewById(R.id.mapview)).getOverlays()) {
            if (o instanceof PoiItemizedOverlay) {
                for (int i = 0; i < ((PoiItemizedOverlay) o).size(); i++) pins.add(((PoiItemizedOverlay) o).getItem(i).getTitle());
            }
        }
        // Pins are sorted by title, so the check covers which items appear, not their order.
        java.util.Collections.sort(pins);
        assertEquals("[Harbour hostel, Harbour walk, Harbour wall, Hilltop beacon, Old mill, Quay café, The Anchor inn]", pins.toString());
    }

    @Test
    public void withoutAFixTheListSaysTheLocationIsMissing() {
        // No fix is injected in this test.
        AroundRadiusActivity around = openNearMe();
        assertEquals(around.getString(R.string.error_location_occurred), ShadowToast.getTextOfLatestToast());
    }
}
