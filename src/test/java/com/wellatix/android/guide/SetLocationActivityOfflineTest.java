/*
 * Opens the offline location picker with a starting lat/lon. The test gives its osmdroid map an
 * explicit 480x640 size and centre, taps above and left of the centre, and confirms. It then
 * expects RESULT_OK and a returned point north and west of the start. Measure, layout and a draw
 * onto a bitmap give the map a size and projection before the tap's pixel position is turned into
 * coordinates.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetLocationActivityOfflineTest {

    @Test
    public void aTapOnTheMapIsReturnedAsLatLon() throws Exception {
        DeviceSteps.firstStart();
        // as the my-guide entry screen starts it for an entry with a location
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SetLocationActivityOffline.class)
                .putExtra("lat", "54.2040").putExtra("lon", "-4.1010");
        SetLocationActivityOffline set = Robolectric.buildActivity(SetLocationActivityOffline.class, pick).setup().get();
        // Running the main looper's pending tasks lets the screen finish building before the map
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup layout = set.findViewById(R.id.map_layout);
        MapView map = null;
        // The MapView is found by type among the layout's children, not by id.
        for (int i = 0; i < layout.getChildCount(); i++) if (layout.getChildAt(i) instanceof MapView) map = (MapView) layout.getChildAt(i);
        map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 480, 640);
        // Re-centring after layout makes the screen centre (240, 320) correspond to the starting
        // point.
        map.getController().setCenter(new org.osmdroid.util.GeoPoint(54.2040, -4.1010));
        map.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 640, android.graphics.Bitmap.Config.ARGB_8888)));

        // a tap up and left of the centre
        long now = SystemClock.uptimeMillis();
        // The tap at (40, 40) is up and left of the centre (240, 320), so the picked latitude
        // should be higher and the longitude lower than the start. The overlay is expected to
        // report that it consumed the tap.
        assertTrue(set.mapOverlay.onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 40, 40, 0), map));
        // This confirms with a null view, as the confirm button would, and the result is then read
        // back from the activity's shadow.
        set.onConfirmClick(null);
        Intent result = shadowOf(set).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        // lat and lon come back as string extras, in the same form they were passed in, so they
        // are parsed before being compared.
        assertTrue(result.getExtras().toString(), Double.parseDouble(result.getStringExtra("lat")) > 54.2040);
        assertTrue(Double.parseDouble(result.getStringExtra("lon")) < -4.1010);
    }
}
