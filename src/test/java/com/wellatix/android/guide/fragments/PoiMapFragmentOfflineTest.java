/*
 * Opens the "Map" row of a start list that has an offline map and checks that the
 * PoiMapFragmentOffline pane shows every point of interest on the osmdroid MapView. Unticking one
 * category in the filter dialog must then remove its points. A second test clears the row's
 * contents and builds the screen straight from DisplayController's intent. With no contents, the
 * filter dialog must list no categories and still close with OK.
 */
package com.wellatix.android.guide.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wellatix.android.guide.PoiMapActivityOfflineTest;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.DeviceSteps;
import com.wellatix.android.guide.fragments.sp.PoiMapFragmentSPActivity;
import com.wellatix.android.guide.fragments.sp.PoiMapFragmentOnlineSPTest;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PoiMapFragmentOfflineTest {

    @Test
    public void withAnOfflineMapTheMapRowShowsThePoisOnOsmdroidAndFiltersThem() throws Exception {
        StartActivity start = PoiMapActivityOfflineTest.startWithOfflineMap();
        ListView rows = start.getListView();
        // The loop does not stop at the first match, so every row headed "Map" is clicked.
        // DeviceSteps.next then returns the screen those clicks started.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object o = rows.getAdapter().getItem(i);
            if (o instanceof TravelItem && "Map".equals(((TravelItem) o).getHeadline())) rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        }
        PoiMapFragmentSPActivity screen = DeviceSteps.next(start);
        PoiMapFragmentOnlineSPTest.settle();
        PoiMapFragmentOffline fragment = (PoiMapFragmentOffline) screen.getSupportFragmentManager().findFragmentById(R.id.mapview);
        // The MapView is taken as the first child of map_layout and read directly, not through the
        // fragment.
        MapView map = (MapView) ((LinearLayout) fragment.getView().findViewById(R.id.map_layout)).getChildAt(0);
        assertEquals("[Harbour hostel, Harbour walk, Harbour wall, Hilltop beacon, Old mill, Quay café, The Anchor inn]",
                PoiMapActivityOfflineTest.titles(PoiMapActivityOfflineTest.pois(map)).toString());

        // filter: Food and drink off
        shadowOf(screen).clickMenuItem(R.id.menu_filter);
        // The dialog is the latest one shown. Idling the main looper lets its list fill before
        // position 1 is toggled.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getListView().performItemClick(null, 1, 1);
        // The positive button applies the filter. After the settle, the hostel, café and inn are
        // gone, and only the four other titles remain.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PoiMapFragmentOnlineSPTest.settle();
        assertEquals("[Harbour walk, Harbour wall, Hilltop beacon, Old mill]",
                PoiMapActivityOfflineTest.titles(PoiMapActivityOfflineTest.pois(map)).toString());
    }

    @Test
    public void aMapRowWithoutAContentListOpensAnEmptyFilter() throws Exception {
        StartActivity start = PoiMapActivityOfflineTest.startWithOfflineMap();
        // row stays null if no "Map" row exists, and then setContents throws.
        TravelItem row = null;
        for (int i = 0; i < start.getListView().getAdapter().getCount(); i++) {
            Object o = start.getListView().getAdapter().getItem(i);
            if (o instanceof TravelItem && "Map".equals(((TravelItem) o).getHeadline())) row = (TravelItem) o;
        }
        row.setContents(null);
        // The intent comes from DisplayController.handle rather than a tap, so the row whose
        // contents were just cleared is the one the screen receives.
        PoiMapFragmentSPActivity screen = Robolectric.buildActivity(PoiMapFragmentSPActivity.class,
                DisplayController.handle(start, row)).setup().get();
        PoiMapFragmentOnlineSPTest.settle();

        shadowOf(screen).clickMenuItem(R.id.menu_filter);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // Without contents the dialog has no categories. Pressing OK and settling shows that an
        // empty filter can still be applied.
        assertEquals(0, dialog.getListView().getCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PoiMapFragmentOnlineSPTest.settle();
    }
}
