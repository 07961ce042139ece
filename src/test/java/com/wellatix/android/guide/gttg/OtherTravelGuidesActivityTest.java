/*
 * Drives the guide list behind the start list's More guides row from start to finish. The test
 * waits for the list to fill and checks its order. It then picks a guide already on the device,
 * which hands straight to the splash, and downloads another one from its detail screen. That
 * download ends in an alert, writes the guide's files and content code, and leads to a restart.
 */
package com.wellatix.android.guide.gttg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.ListView;

import com.wellatix.android.guide.DeviceSteps;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OtherTravelGuidesActivityTest {

    @Test
    public void theListPutsDownloadedGuidesFirstAndAnotherIsDownloadedFromItsDetail() throws Exception {
        // Started before any screen opens, so every request the screens make during the test finds
        // it running.
        stubs.server.StandInServer.start();
        OtherTravelGuidesActivity guides = Steps.tap(DeviceSteps.startList(), "More guides");
        ListView list = guides.getListView();
        // The adapter is filled off the main thread, so both a null adapter and a short count are
        // polled away. Row 2 is not checked.
        DeviceSteps.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Row 0 is a heading item whose headline is the downloaded-guides string, so guides on the
        // device come first.
        assertEquals(guides.getString(R.string.other_guides_downloaded), ((TravelItem) list.getAdapter().getItem(0)).getHeadline());
        assertEquals("Tallbrook", ((TravelItem) list.getAdapter().getItem(1)).getHeadline());
        assertEquals("Brookmere", ((TravelItem) list.getAdapter().getItem(3)).getHeadline());

        // the guide on the device: switched to at once
        list.performItemClick(null, 1, 1);
        // Picking a guide already on the device starts the splash directly, with no detail screen
        // between.
        assertEquals(SplashActivity.class.getName(), shadowOf(guides).getNextStartedActivity().getComponent().getClassName());

        // Brookmere is not on the device, so its row opens the detail screen instead.
        list.performItemClick(null, 3, 3);
        DestinationDetailActivity detail = DeviceSteps.next(guides);
        // The footer button with the calendar id serves as the download button here, which its
        // label check confirms.
        Button download = (Button) detail.findViewById(R.id.contentdetailfootercalendar);
        assertEquals(detail.getString(R.string.btn_download), download.getText().toString());
        download.performClick();
        // Confirming the alert that ends the download is what starts the restart checked
        // afterwards.
        Steps.alert(detail.getString(R.string.travel_content_loaded)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Files go into a folder named by the content code, here 51_brookmere, and the saved code
        // property makes it the active guide.
        assertTrue(new File(detail.getFilesDir(), "51_brookmere/main.tlc").exists());
        assertEquals("51_brookmere", TTG_App.loadProp(detail, TTG_App.PROP_CONTENTCODE));
        // Only the first key of the next intent's extras is read, and it must be Reload.
        assertEquals("Reload", shadowOf(detail).peekNextStartedActivity().getExtras().keySet().iterator().next());
        // the restarted guide reads Brookmere's own sights
        StartActivity start = Steps.restart(detail);
        assertEquals("Lake promenade", TravelContentRepository.readContent(start, "sights.tlc").getTravelItems().get(0).getHeadline());
    }
}
