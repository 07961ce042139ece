/*
 * Checks the "Near me" split screen on a large landscape tablet. A fixed position is set before
 * the screen opens from the start list. The list pane must then order the seven items by distance,
 * and the map pane must carry one pin for each of them. Tapping the "Old mill" row must become the
 * map fragment's clicked item. The helpers from PoiMapFragmentOnlineSPTest open the screen and let
 * its loading thread post its work before each read.
 */
package com.wellatix.android.guide.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;
import com.wellatix.android.guide.AroundRadiusActivityTest;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.fragments.sp.PoiMapFragmentOnlineSPTest;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-xlarge-land")
public class AroundRadiusFragmentActivityTest {

    @Test
    public void tabletNearMeListsByDistanceBesideItsMapAndARowTapOpensThatPin() {
        // Called before the screen opens, so the list is built against these coordinates.
        AroundRadiusActivityTest.fix(54.2050, -4.1000);
        AroundRadiusFragmentActivity split = PoiMapFragmentOnlineSPTest.openFromStart("Near me");
        PoiMapFragmentOnlineSPTest.settle();

        AroundRadiusList_Fragment list = (AroundRadiusList_Fragment) split.getSupportFragmentManager().findFragmentById(R.id.listview);
        ListView rows = list.getListView();
        List<String> headlines = new ArrayList<>();
        int mill = -1;
        // Positions the adapter cannot turn into an item throw, and null items are skipped, so
        // headlines holds only real rows. mill keeps the adapter position of "Old mill" for the
        // tap below, and stays -1 if that row is missing.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TravelItem item;
            try {
                item = (TravelItem) rows.getAdapter().getItem(i);
            } catch (IndexOutOfBoundsException adRow) {
                continue;
            }
            if (item == null) continue;
            headlines.add(item.getHeadline());
            if (item.getHeadline().equals("Old mill")) mill = i;
        }
        assertEquals("[Harbour hostel, Quay café, The Anchor inn, Harbour wall, Harbour walk, Old mill, Hilltop beacon]", headlines.toString());

        AroundRadiusOnlineMapFragment map = (AroundRadiusOnlineMapFragment) split.getSupportFragmentManager().findFragmentById(R.id.detailview);
        List<String> pins = new ArrayList<>();
        for (Marker m : map.markers) pins.add(m.getTitle());
        // The markers have no guaranteed order, so they are sorted before the compare. The set
        // must match the list's seven headlines.
        Collections.sort(pins);
        assertEquals("[Harbour hostel, Harbour walk, Harbour wall, Hilltop beacon, Old mill, Quay café, The Anchor inn]", pins.toString());

        rows.performItemClick(rows.getAdapter().getView(mill, null, rows), mill, mill);
        // Runs the work the click posted before clickedItem is read.
        PoiMapFragmentOnlineSPTest.settle();
        assertEquals("Old mill", map.clickedItem.getHeadline());
    }
}
