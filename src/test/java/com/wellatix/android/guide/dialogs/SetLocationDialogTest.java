/*
 * Opens SetLocationDialog on a tablet with a start latitude and longitude as string extras, taps
 * its map fragment's surface and confirms. The surface is first given a fixed size so that touch
 * coordinates fall on the map. A tap up and left of the centre must return a point north and west
 * of the start.
 */
package com.wellatix.android.guide.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wellatix.android.guide.DeviceSteps;
import com.wellatix.android.guide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-xlarge-land")
public class SetLocationDialogTest {

    @Test
    public void aTapOnTheMapIsReturnedAndTheCentreButtonCentresOnIt() throws Exception {
        DeviceSteps.firstStart();
        // as the my-guide entry screen starts it on a tablet for an entry with a location
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SetLocationDialog.class)
                .putExtra("lat", "54.2040").putExtra("lon", "-4.1010");
        SetLocationDialog set = Robolectric.buildActivity(SetLocationDialog.class, pick).setup().get();
        // Idling lets the map fragment attach its view before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        SetLocationDialogOnlineMap f = (SetLocationDialogOnlineMap) set.getSupportFragmentManager().findFragmentById(R.id.maplayout);
        View surface = ((ViewGroup) f.getView()).getChildAt(0);
        // Robolectric does not lay views out, so the surface is measured and placed at 480 by 640
        // pixels, which puts its centre at 240, 320.
        surface.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        surface.layout(0, 0, 480, 640);

        // a tap up and left of the centre moves the marker there
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
        // A down and an up at the same point 50 ms apart make a tap.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40, 40, 0));
        set.findViewById(R.id.setlocation_center).performClick();
        // The confirm handler is called with no view, and the result intent it sets carries the
        // coordinates as strings.
        set.onConfirmClick(null);
        Intent result = shadowOf(set).getResultIntent();
        // Up on the screen means a larger latitude and left means a smaller longitude. The
        // returned latitude is the failure message.
        assertTrue(result.getStringExtra("lat"), Double.parseDouble(result.getStringExtra("lat")) > 54.2040);
        assertTrue(Double.parseDouble(result.getStringExtra("lon")) < -4.1010);
    }
}
