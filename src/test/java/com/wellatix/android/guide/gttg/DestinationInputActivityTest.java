/*
 * Walks from "Change destination" to the code form. An empty code must raise a toast, and a wrong
 * code an alert. Steps.enterCode then loads "LAKE7" and returns the restarted start list. The test
 * checks that the files of the Brookmere folder exist and that the content code property points at
 * it. It also checks that the new start menu leads to the change, guides and update screens.
 */
package com.wellatix.android.guide.gttg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import com.wellatix.android.guide.DeviceSteps;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DestinationInputActivityTest {

    @Test
    public void aCodeFromTheChangeScreenLoadsItsDestinationAndRestarts() throws Exception {
        stubs.server.StandInServer.start();
        DestinationChangeActivity change = Steps.tap(DeviceSteps.startList(), "Change destination");
        change.findViewById(R.id.destinationchange_code).performClick();
        DestinationInputActivity input = DeviceSteps.next(change);

        // an empty code is refused, a wrong one gets the app's message for the server's rejection
        input.findViewById(R.id.save_my_item).performClick();
        assertEquals(input.getString(R.string.code_input), ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.payload_text)).setText("NOPE9");
        input.findViewById(R.id.save_my_item).performClick();
        // The invalid_code alert is dismissed with its positive button so the form takes the next
        // entry.
        Steps.alert(input.getString(R.string.invalid_code)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The loaded folder, its three files and the saved content code are all checked before the
        // restarted start list is used.
        StartActivity start = Steps.enterCode(input, "LAKE7");
        File dir = new File(input.getFilesDir(), "51_brookmere");
        assertTrue(new File(dir, "hotel.tlc").exists() && new File(dir, "img_hotel.jpg").exists() && new File(dir, "main.tlc").exists());
        assertEquals("51_brookmere", TTG_App.loadProp(input, TTG_App.PROP_CONTENTCODE));

        // the restarted guide is Brookmere's own, and its start menu leads back to the list and to the update check
        assertEquals("Brookmere", start.getTitle().toString());
        assertTrue(Steps.tap(start, "Change destination") instanceof DestinationChangeActivity);
        assertTrue(Steps.tap(start, "More guides") instanceof OtherTravelGuidesActivity);
        assertTrue(Steps.tap(start, "Update") instanceof InternalUpdateActivity);
    }
}
