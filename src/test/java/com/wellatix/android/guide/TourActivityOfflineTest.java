/*
 * Starts the app with an offline map, taps the "Town walk" row and waits for the tour screen to
 * settle. The test then expects six list rows and inspects the osmdroid map's overlays. The tour
 * pin overlay must hold the three stops in order, and the route overlay must have five points.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.ListView;

import com.wellatix.android.guide.fragments.sp.PoiMapFragmentOnlineSPTest;
import com.wellatix.android.guide.map.offmaps.PoiItemizedTourOverlay;
import com.wellatix.android.guide.map.offmaps.RoutePathOverlay;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TourActivityOfflineTest {

    @Test
    public void withAnOfflineMapTheTourRowDrawsTheRouteAndTheStopsOnIt() throws Exception {
        StartActivity start = PoiMapActivityOfflineTest.startWithOfflineMap();
        ListView rows = start.getListView();
        // tour stays -1 if no row has that headline. If more than one row matches, the last one is
        // used.
        int tour = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object o = rows.getAdapter().getItem(i);
            if (o instanceof com.wellatix.android.guide.tlc.TravelItem && "Town walk".equals(((com.wellatix.android.guide.tlc.TravelItem) o).getHeadline())) tour = i;
        }
        // A real row view from the adapter is passed so the click handler sees the same view a
        // user would tap, and the position is reused as the id.
        rows.performItemClick(rows.getAdapter().getView(tour, null, rows), tour, tour);
        TourActivityOffline screen = DeviceSteps.next(start);
        PoiMapFragmentOnlineSPTest.settle();

        // Six rows are expected for the tour's three stops.
        assertEquals(6, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
        // The MapView is expected to be the first child of the map layout.
        MapView map = (MapView) ((LinearLayout) screen.findViewById(R.id.map_layout)).getChildAt(0);
        List<String> pins = new ArrayList<>();
        int routePoints = 0;
        for (Overlay o : map.getOverlays()) {
            if (o instanceof PoiItemizedTourOverlay) {
                for (int i = 0; i < ((PoiItemizedTourOverlay) o).size(); i++) pins.add(((PoiItemizedTourOverlay) o).getItem(i).getTitle());
            } else if (o instanceof RoutePathOverlay) {
                routePoints = ((RoutePathOverlay) o).getNumberOfPoints();
            }
        }
        assertEquals("[Harbour wall, Old mill, Hilltop beacon]", pins.toString());
        // The route has five points against three stops, so it holds more points than the pins.
        assertEquals(5, routePoints);
    }
}
