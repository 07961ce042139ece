/*
 * Tests the offline POI map and supplies helpers that other offline-map tests use.
 * startWithOfflineMap writes an isOffmap file and goes from the splash screen to the start screen.
 * pois collects the PoiItemizedOverlay layers of an osmdroid MapView, and titles flattens their
 * item titles into one sorted list. One test opens the map from the menu, checks every pin, and
 * taps one through reflection to open its item from the balloon. The other opens the map for an
 * item with null contents and checks that the filter dialog lists nothing.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.wellatix.android.guide.fragments.sp.PoiMapFragmentOnlineSPTest;
import com.wellatix.android.guide.map.offmaps.BalloonOverlayView;
import com.wellatix.android.guide.map.offmaps.PoiItemizedOverlay;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PoiMapActivityOfflineTest {

    /** The state a finished offline-map download leaves: the isOffmap content with one item. */
    public static StartActivity startWithOfflineMap() throws Exception {
        String code = DeviceSteps.firstStart();
        File isOffmap = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), code + "/isOffmap");
        // Written before the splash screen runs, so the start screen already finds one offline-map
        // item with type 1.
        Files.write(isOffmap.toPath(), "headline=Offline map\ntype=1\nNEXT=NEXT\n".getBytes(StandardCharsets.UTF_8));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // showStart moves the splash screen on to the start screen, which next returns.
        splash.showStart();
        return DeviceSteps.next(splash);
    }

    public static List<PoiItemizedOverlay> pois(MapView map) {
        List<PoiItemizedOverlay> pois = new ArrayList<>();
        // Overlays of any other type are skipped; the order follows the map's overlay list.
        for (Overlay o : map.getOverlays()) if (o instanceof PoiItemizedOverlay) pois.add((PoiItemizedOverlay) o);
        return pois;
    }

    public static List<String> titles(List<PoiItemizedOverlay> pois) {
        List<String> titles = new ArrayList<>();
        for (PoiItemizedOverlay o : pois) for (int i = 0; i < o.size(); i++) titles.add(o.getItem(i).getTitle());
        // Sorting makes the result independent of overlay and item order: titles from two overlays
        // come out as one alphabetical list.
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void mapMenuOpensTheOfflineMapWithThePoisAndABalloonOpensTheItem() throws Exception {
        StartActivity start = startWithOfflineMap();
        shadowOf(start).clickMenuItem(R.id.menu_map);
        PoiMapActivityOffline map = DeviceSteps.next(start);
        PoiMapFragmentOnlineSPTest.settle();
        MapView mapView = (MapView) ((LinearLayout) map.findViewById(R.id.map_layout)).getChildAt(0);
        List<PoiItemizedOverlay> pois = pois(mapView);
        assertEquals("[Harbour hostel, Harbour walk, Harbour wall, Hilltop beacon, Old mill, Quay café, The Anchor inn]", titles(pois).toString());

        // a tap on a pin shows its balloon; a tap on the balloon opens the item
        Method onTap = pois.get(0).getClass().getSuperclass().getDeclaredMethod("onTap", int.class);
        onTap.setAccessible(true);
        // Taps item 0 of the first overlay; the balloon that appears must name Harbour wall.
        onTap.invoke(pois.get(0), 0);
        BalloonOverlayView balloon = null;
        // The balloon is a child view of the MapView; if there are several, the last matching
        // child is kept.
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (mapView.getChildAt(i) instanceof BalloonOverlayView) balloon = (BalloonOverlayView) mapView.getChildAt(i);
        }
        assertTrue(PoiMapFragmentOnlineSPTest.findText(balloon, "Harbour wall") != null);
        balloon.performClick();
        TravelDetailActivity detail = DeviceSteps.next(map);
        // The detail screen receives the tapped item under the tlc.travelitem extra.
        assertEquals("Harbour wall", ((TravelItem) detail.getIntent().getSerializableExtra("tlc.travelitem")).getHeadline());
    }

    @Test
    public void aMapItemWithoutAContentListOpensAnEmptyFilter() throws Exception {
        StartActivity start = startWithOfflineMap();
        TravelItem item = null;
        // Scans the start list for the item headed Map; the last match wins.
        for (int i = 0; i < start.getListView().getAdapter().getCount(); i++) {
            Object o = start.getListView().getAdapter().getItem(i);
            if (o instanceof TravelItem && "Map".equals(((TravelItem) o).getHeadline())) item = (TravelItem) o;
        }
        // Null contents is the case under test.
        item.setContents(null);
        // as the start screen's map menu opens it
        PoiMapActivityOffline map = Robolectric.buildActivity(PoiMapActivityOffline.class, new Intent(start, PoiMapActivityOffline.class)
                .putExtra("tlc.travelitem", item).putExtra("show_filter", true)).setup().get();
        PoiMapFragmentOnlineSPTest.settle();

        shadowOf(map).clickMenuItem(R.id.menu_filter);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the dialog's list fill; with no contents it has zero rows.
        assertEquals(0, dialog.getListView().getCount());
        // Confirming the empty filter must go through; settle then runs what the confirmation
        // triggered.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PoiMapFragmentOnlineSPTest.settle();
    }
}
