/*
 * Checks that the start list's "Map" row opens a Google Maps pane with one marker per content
 * item, in content order. Unticking the first filter category must leave three food markers, and
 * the first marker's info window must open a TravelDetailActivity for that item. openFromStart,
 * settle and findText are public helpers that the fragment tests also use. Each call to
 * openFromStart builds a new start list.
 */
package com.wellatix.android.guide.fragments.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.wellatix.android.guide.DeviceSteps;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PoiMapFragmentOnlineSPTest {

    /** Taps the start list's row of that headline and returns the screen it opened. */
    public static <T extends android.app.Activity> T openFromStart(String headline) {
        StartActivity start = DeviceSteps.startList();
        ListView list = start.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof TravelItem && headline.equals(((TravelItem) item).getHeadline())) {
                // Only the first row with that headline is tapped. The generic result is not
                // checked here, so a screen of the wrong type fails with a ClassCastException
                // where it is assigned.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return DeviceSteps.next(start);
            }
        }
        // Reached only when no row has that headline.
        throw new AssertionError("no row " + headline);
    }

    /** Lets the screen's loading thread post its work to the main thread. */
    public static void settle() {
        // Twenty rounds of a 50 ms sleep and a looper idle, about one second in all.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt during the wait fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void mapRowShowsTheContentsPoisFiltersThemAndAnInfoWindowOpensTheItem() {
        PoiMapFragmentSPActivity map = openFromStart("Map");
        settle();
        PoiMapFragmentOnlineSP fragment = (PoiMapFragmentOnlineSP) map.getSupportFragmentManager().findFragmentById(R.id.mapview);
        List<String> titles = new ArrayList<>();
        for (com.google.android.gms.maps.model.Marker m : fragment.markers) titles.add(m.getTitle());
        // This list is not sorted, so it pins the marker order to the order of the contents.
        assertEquals("[Harbour wall, Old mill, Hilltop beacon, Harbour walk, Quay café, The Anchor inn, Harbour hostel]", titles.toString());

        // filter: Sights off, OK reloads only the food markers
        shadowOf(map).clickMenuItem(R.id.menu_filter);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // There are two categories. Toggling position 0 and pressing OK reloads three markers,
        // with "Quay café" first.
        assertEquals(2, dialog.getListView().getCount());
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(3, fragment.markers.size());
        assertEquals("Quay café", fragment.markers.get(0).getTitle());

        // a marker's info window opens the item
        fragment.markers.get(0).showInfoWindow();
        // The info window is found through its title text. The walk then climbs parents until a
        // view with a click listener, and throws if none has one.
        android.view.View window = findText(fragment.getView(), "Quay café");
        while (!window.hasOnClickListeners()) window = (android.view.View) window.getParent();
        window.performClick();
        TravelDetailActivity detail = DeviceSteps.next(map);
        // The detail screen receives the item serialized under "tlc.travelitem".
        assertEquals("Quay café", ((TravelItem) detail.getIntent().getSerializableExtra("tlc.travelitem")).getHeadline());
    }

    /**
     * Depth-first search for the first TextView whose text equals the string. contentEquals
     * compares the CharSequence's characters, so styled text still matches.
     */
    public static android.view.View findText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
