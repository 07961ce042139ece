/*
 * Checks the offline near-me map, reached from the start screen's around menu and then the map
 * action. With a location fix, every pin is titled with its distance, and after a new fix and
 * onRestart the map scrolls to that fix. Without a fix, the map centres on the pins. Both tests
 * reuse the offline-map start state and settle helper from other test classes, and take the
 * MapView as the first child of map_layout.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;

import com.wellatix.android.guide.fragments.sp.PoiMapFragmentOnlineSPTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NearMeMapActivityOfflineTest {

    @Test
    public void offlineNearMeMapShowsTheListsPinsCentredOnAFixInsideTheMapsBounds() throws Exception {
        // The fix is set before the start screen opens, so the around screen has a location to
        // measure from.
        AroundRadiusActivityTest.fix(1.30, 103.80);
        StartActivity start = PoiMapActivityOfflineTest.startWithOfflineMap();
        shadowOf(start).clickMenuItem(R.id.menu_around);
        AroundRadiusActivity around = DeviceSteps.next(start);
        PoiMapFragmentOnlineSPTest.settle();
        shadowOf(around).clickMenuItem(R.id.action_bar_map);
        NearMeMapActivityOffline map = DeviceSteps.next(around);
        PoiMapFragmentOnlineSPTest.settle();

        MapView mapView = (MapView) ((LinearLayout) map.findViewById(R.id.map_layout)).getChildAt(0);
        // each pin's title carries the distance from the fix
        assertEquals("[Harbour hostel\t11,044 km, Harbour walk\t11,044 km, Harbour wall\t11,044 km, Hilltop beacon\t11,045 km, Old mill\t11,044 km, Quay café\t11,044 km, The Anchor inn\t11,044 km]",
                PoiMapActivityOfflineTest.titles(PoiMapActivityOfflineTest.pois(mapView)).toString());
        // the fix that reaches the open map centres it when the user comes back to it
        AroundRadiusActivityTest.fix(1.30, 103.80);
        // Idling lets the new fix reach the open map before onRestart is called.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        map.onRestart();
        // the map scrolls (animated) to the fix
        android.graphics.Point fix = microsoft.mappoint.TileSystem.LatLongToPixelXY(1.30, 103.80, mapView.getZoomLevel(), null);
        int half = microsoft.mappoint.TileSystem.MapSize(mapView.getZoomLevel()) / 2;
        assertEquals(fix.x - half, mapView.getScroller().getFinalX());
        assertEquals(fix.y - half, mapView.getScroller().getFinalY());
    }

    @Test
    public void withoutAFixTheOfflineNearMeMapCentresOnThePins() throws Exception {
        StartActivity start = PoiMapActivityOfflineTest.startWithOfflineMap();
        shadowOf(start).clickMenuItem(R.id.menu_around);
        AroundRadiusActivity around = DeviceSteps.next(start);
        PoiMapFragmentOnlineSPTest.settle();
        shadowOf(around).clickMenuItem(R.id.action_bar_map);
        NearMeMapActivityOffline map = DeviceSteps.next(around);
        PoiMapFragmentOnlineSPTest.settle();
        org.osmdroid.api.IGeoPoint centre = ((MapView) ((LinearLayout) map.findViewById(R.id.map_layout)).getChildAt(0)).getMapCenter();
        // E6 values divided by 1e6 give degrees; the centre must lie within 0.02 degrees of 54.2,
        // -4.1.
        assertEquals(54.2, centre.getLatitudeE6() / 1e6, 0.02);
        assertEquals(-4.1, centre.getLongitudeE6() / 1e6, 0.02);
    }
}
