/*
 * Checks the online-map tour screen. A location fix is set and the "Town walk" row is opened from
 * the start screen. The test expects the tour's title and a list in which each of the three stops
 * appears twice. On the Google Maps view it expects a pin overlay with the stops in order, and a
 * full route overlay whose private point list holds five entries.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.wellatix.android.guide.fragments.sp.PoiMapFragmentOnlineSPTest;
import com.wellatix.android.guide.map.PoiItemizedTourOverlay;
import com.wellatix.android.guide.map.RouteFullPathOverlay;
import com.wellatix.android.guide.tlc.TravelItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TourActivityTest {

    @Test
    public void tourRowListsEachStopTwiceAndDrawsTheRouteAndTheStopsOnTheMap() throws Exception {
        // The location fix is set before the tour screen is opened.
        AroundRadiusActivityTest.fix(54.2050, -4.1000);
        TourActivity tour = PoiMapFragmentOnlineSPTest.openFromStart("Town walk");
        PoiMapFragmentOnlineSPTest.settle();

        assertEquals("Town walk", tour.getTitle().toString());
        ListView list = (ListView) tour.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(((TravelItem) list.getAdapter().getItem(i)).getHeadline());
        // Each stop headline is expected in two consecutive rows, in tour order.
        assertEquals("[Harbour wall, Harbour wall, Old mill, Old mill, Hilltop beacon, Hilltop beacon]", rows.toString());

        List<String> pins = new ArrayList<>();
        int routePoints = 0;
        for (Overlay o : ((MapView) tour.findViewById(R.id.mapview)).getOverlays()) {
            if (o instanceof PoiItemizedTourOverlay) {
                for (int i = 0; i < ((PoiItemizedTourOverlay) o).size(); i++) pins.add(((PoiItemizedTourOverlay) o).getItem(i).getTitle());
            } else if (o instanceof RouteFullPathOverlay) {
                // The route's point count is read from the private field mPoints by reflection, so
                // renaming that field makes getDeclaredField throw NoSuchFieldException.
                Field points = RouteFullPathOverlay.class.getDeclaredField("mPoints");
                points.setAccessible(true);
                routePoints = ((List<?>) points.get(o)).size();
            }
        }
        assertEquals("[Harbour wall, Old mill, Hilltop beacon]", pins.toString());
        // As in the offline test, five route points are expected for three pins.
        assertEquals(5, routePoints);
    }
}
