package com.wellatix.android.guide.gttg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.wellatix.android.guide.DeviceSteps;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DestinationDataInputActivityTest {

    @Test
    public void bookingDataFromTheChangeScreenLoadTheDestinationIntoItsFolder() throws Exception {
        stubs.server.StandInServer.start();
        DestinationChangeActivity change = Steps.tap(DeviceSteps.startList(), "Change destination");
        // The list button opens OtherTravelGuidesActivity. The change screen stays the one whose
        // next button is pressed.
        change.findViewById(R.id.destinationchange_list).performClick();
        assertTrue(DeviceSteps.next(change) instanceof OtherTravelGuidesActivity);
        change.findViewById(R.id.contentdetailfootercalendar).performClick();
        DestinationDataInputActivity input = DeviceSteps.next(change);

        // a booking the server does not know: its message
        ((EditText) input.findViewById(R.id.payload_text)).setText("90210");
        ((EditText) input.findViewById(R.id.payload_text_2)).setText("99999");
        input.findViewById(R.id.save_my_item).performClick();
        // The message names both entered values, and the positive button clears it before the next
        // try.
        Steps.alert("No booking 99999 for 90210").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ((EditText) input.findViewById(R.id.payload_text_2)).setText("40711");
        input.findViewById(R.id.save_my_item).performClick();
        Steps.alert(input.getString(R.string.travel_content_loaded)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(new File(input.getFilesDir(), "51_brookmere/main.tlc").exists());
        // the hotel picture, from the booking answer's video link
        assertTrue(new File(input.getFilesDir(), "51_brookmere/img_hotel.jpg").exists());
        // The restart is checked on the input screen, which started SplashActivity after the load.
        assertEquals(SplashActivity.class.getName(), shadowOf(input).getNextStartedActivity().getComponent().getClassName());

        // RESULT_OK is read only after back is pressed on the change screen.
        change.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
    }
}
