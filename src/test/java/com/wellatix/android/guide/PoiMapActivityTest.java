/*
 * Checks the online POI map's pins from two entry points. The Sights travel menu's map action
 * shows all four sights, and the Map button on one sight's detail page shows only that sight. pins
 * settles pending work first and then reads the titles of every PoiItemizedOverlay on the mapview,
 * in overlay order.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.wellatix.android.guide.fragments.sp.PoiMapFragmentOnlineSPTest;
import com.wellatix.android.guide.map.PoiItemizedOverlay;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoiMapActivityTest {

    static List<String> pins(PoiMapActivity map) {
        PoiMapFragmentOnlineSPTest.settle();
        List<String> pins = new ArrayList<>();
        for (Overlay o : ((MapView) map.findViewById(R.id.mapview)).getOverlays()) {
            if (o instanceof PoiItemizedOverlay) {
                for (int i = 0; i < ((PoiItemizedOverlay) o).size(); i++) pins.add(((PoiItemizedOverlay) o).getItem(i).getTitle());
            }
        }
        return pins;
    }

    @Test
    public void travelMenusMapActionAndTheDetailPagesMapButtonShowTheirPins() {
        TravelMenuActivity sights = PoiMapFragmentOnlineSPTest.openFromStart("Sights");
        shadowOf(sights).clickMenuItem(R.id.action_bar_map);
        // The expected list is not sorted, because pins keeps overlay and item order.
        assertEquals("[Harbour wall, Old mill, Hilltop beacon, Harbour walk]", pins(DeviceSteps.next(sights)).toString());

        ListView list = sights.getListView();
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o;
            // Rows whose getItem throws IndexOutOfBoundsException are skipped, so only rows backed
            // by an item are checked.
            try {
                o = list.getAdapter().getItem(i);
            } catch (IndexOutOfBoundsException adRow) {
                continue;
            }
            if (o instanceof TravelItem && "Old mill".equals(((TravelItem) o).getHeadline())) row = i;
        }
        // The row's view is built with getView and passed with the row index as both position and
        // id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        TravelDetailActivity detail = DeviceSteps.next(sights);
        detail.findViewById(R.id.contentdetailfootermap).performClick();
        // The detail page's map shows only its own item.
        assertEquals("[Old mill]", pins(DeviceSteps.next(detail)).toString());
    }
}
