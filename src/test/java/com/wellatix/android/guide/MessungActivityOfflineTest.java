/*
 * Measures a distance on the offline map tool. The map is laid out at 480×640 and moved to zoom 14
 * over the route, then the measure button is pressed before each of two taps. The status text must
 * give the sum of three legs between four points near the taps, not between the tapped points
 * themselves. tap turns a coordinate into screen pixels from the map's projection and sends a tap
 * to the activity's overlay. draw renders the map onto an off-screen bitmap after each step.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.DisplayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessungActivityOfflineTest {

    MessungActivityOffline measure;
    MapView map;

    /** A finger tap on the map at this point, then the map drawn as the screen does. */
    void tap(GeoPoint at) {
        // The coordinates at the view's two corners give the visible span in E6 units.
        IGeoPoint nw = map.getProjection().fromPixels(0, 0), se = map.getProjection().fromPixels(480, 640);
        // Linear interpolation: x = 480 × (lon − west) / (east − west), so a point halfway across
        // maps to 240; y works the same way from the latitudes of the two corners.
        float x = 480f * (at.getLongitudeE6() - nw.getLongitudeE6()) / (se.getLongitudeE6() - nw.getLongitudeE6());
        float y = 640f * (at.getLatitudeE6() - nw.getLatitudeE6()) / (se.getLatitudeE6() - nw.getLatitudeE6());
        long now = SystemClock.uptimeMillis();
        // The overlay's tap handler is called directly with an ACTION_UP event at those pixels.
        measure.mapOverlay.onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0), map);
        draw();
    }

    void draw() {
        map.draw(new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void measuresTheRouteBetweenTwoTappedPoints() throws Exception {
        DeviceSteps.firstStart();
        measure = Robolectric.buildActivity(MessungActivityOffline.class,
                DisplayController.handle(RuntimeEnvironment.getApplication(), OfflineTileSettingsActivityTest.tool("Measure a distance"))).setup().get();
        // A short wait and a drain let start-up work posted by the activity run before the map is
        // sized.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        map = (MapView) measure.findViewById(R.id.mapview);
        // The map is measured and laid out by hand so its projection has a real size.
        map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 480, 640);
        // the user moves the map to the route of route_tracks
        map.getController().setZoom(14);
        map.getController().setCenter(new GeoPoint(54.209, -4.105));
        draw();

        TextView status = (TextView) measure.findViewById(R.id.messung_status);
        // The button is pressed before each tap; after the first tap it must still be shown for
        // the second press.
        measure.findViewById(R.id.messung_button).performClick();
        tap(new GeoPoint(54.2032, -4.1021));
        assertEquals(View.VISIBLE, measure.findViewById(R.id.messung_button).getVisibility());
        measure.findViewById(R.id.messung_button).performClick();
        assertEquals(measure.getString(R.string.messung_end_description), status.getText().toString());
        tap(new GeoPoint(54.2087, -4.0952));

        // distanceTo gives whole metres as an int here, so the sum prints like the status text.
        int expected = new GeoPoint(54.2031, -4.1022).distanceTo(new GeoPoint(54.2040, -4.1010))
                + new GeoPoint(54.2040, -4.1010).distanceTo(new GeoPoint(54.2062, -4.0989))
                + new GeoPoint(54.2062, -4.0989).distanceTo(new GeoPoint(54.2088, -4.0951));
        assertEquals(measure.getString(R.string.messung_result) + " " + expected + " m", status.getText().toString());
    }
}
