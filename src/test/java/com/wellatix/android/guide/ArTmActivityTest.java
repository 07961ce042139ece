/*
 * Drives the camera view tool from a first start. The tool's intent is resolved through
 * DisplayController. With no fix the activity must toast that no items are near. After a last
 * known GPS fix is set close to the destination's items, a second launch must show no toast and
 * list markers including two named items. Touching the first marker must start
 * TravelDetailActivity.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.wellatix.android.guide.tlc.DisplayController;
import com.zenbetra.augmented_reality.data.ARData;
import com.zenbetra.augmented_reality.ui.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArTmActivityTest {

    @Test
    public void showsTheItemsAroundTheFixAndATouchedMarkerOpensItsPage() throws Exception {
        DeviceSteps.firstStart();
        Context app = RuntimeEnvironment.getApplication();
        // The same camera intent is reused for both launches below.
        Intent camera = DisplayController.handle(app, OfflineTileSettingsActivityTest.tool("Camera view"));

        // no fix yet: the default location is far from Tallbrook
        Robolectric.buildActivity(ArTmActivity.class, camera).setup();
        assertEquals(app.getString(R.string.ar_no_pois), ShadowToast.getTextOfLatestToast());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(54.2040);
        fix.setLongitude(-4.1010);
        // The fix is stored as last known before the second launch, so it is already there when
        // that activity starts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Clears the toast record so the null check below sees only toasts from the second launch.
        ShadowToast.reset();
        ArTmActivity ar = Robolectric.buildActivity(ArTmActivity.class, camera).setup().get();
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        List<String> names = new ArrayList<>();
        for (Marker m : ARData.getMarkers()) names.add(m.getName());
        assertTrue(names.toString(), names.contains("Harbour wall") && names.contains("Quay café"));

        // ARData is read through static calls, so this is the marker list the second activity
        // filled; whichever marker comes first, touching it must open a detail page.
        ar.markerTouched(ARData.getMarkers().get(0));
        Intent detail = shadowOf(ar).getNextStartedActivity();
        assertEquals(TravelDetailActivity.class.getName(), detail.getComponent().getClassName());
    }
}
