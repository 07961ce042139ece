/*
 * Tests tile-based offline map downloads and supplies helpers that other offline-map tests import.
 * tool finds a Map tools entry by headline in maptools.tlc. openOfflineMap starts
 * OfflineSettingsActivity for the Offline map entry and returns the screen it routes to.
 * awaitResult polls for the download thread's result dialog, and message reads that dialog's text.
 * One test downloads a destination's tiles and checks the tile folder, the isOffmap content and
 * the measuring screen's tile source; the other checks that a failed download leaves no isOffmap.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.wellatix.android.guide.gttg.Steps;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineTileSettingsActivityTest {

    /** The "Map tools" entry of the bundled destination with this headline. */
    static TravelItem tool(String headline) throws Exception {
        // Reads maptools.tlc on each call and returns the first item whose headline matches.
        // Calling equals on the wanted headline means an item with a null headline is simply
        // skipped. No match fails the test with the headline as its message.
        for (TravelItem item : TravelContentRepository.readContent(RuntimeEnvironment.getApplication(), "maptools.tlc", null).getTravelItems())
            if (headline.equals(item.getHeadline())) return item;
        throw new AssertionError(headline);
    }

    /** Opens the offline-map entry through OfflineSettingsActivity, which routes to the settings screen. */
    static <T extends Activity> T openOfflineMap() throws Exception {
        // DisplayController.handle turns the tool item into the intent the router starts with. The
        // screen the router then starts is returned, typed as the caller expects.
        OfflineSettingsActivity router = Robolectric.buildActivity(OfflineSettingsActivity.class,
                DisplayController.handle(RuntimeEnvironment.getApplication(), tool("Offline map"))).setup().get();
        return DeviceSteps.next(router);
    }

    /** Waits for the download thread's result dialog and returns it. */
    static AlertDialog awaitResult() throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, about 10 seconds in all, because the download runs
        // off the main thread and its dialog arrives through the main looper.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A ProgressDialog is also an AlertDialog, so it is excluded; only a showing plain
            // AlertDialog counts as the result.
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                    && ShadowDialog.getLatestDialog().isShowing()) {
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no result dialog");
    }

    static String message(AlertDialog d) {
        // The text is read from the view with the platform message id inside the dialog.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void downloadsTheTilePackThatTheOfflineMapsThenUse() throws Exception {
        StandInServer.start();
        // Brookmere from the server ships its offline map as tiles
        Steps.loadByCode("CAMP2");

        OfflineTileSettingsActivity settings = openOfflineMap();
        // The first download button starts the download.
        settings.findViewById(R.id.offlinemap_download_1).performClick();
        AlertDialog done = awaitResult();
        assertEquals(settings.getString(R.string.offlinemaps_loaded), message(done));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the positive button runs what it posted before any files are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Tiles land in osmdroid's Mapnik folder for zoom 14 on external storage, and the folder
        // must not be empty.
        File tiles = new File(Environment.getExternalStorageDirectory(), "osmdroid/tiles/Mapnik/14");
        assertTrue(tiles.isDirectory() && tiles.list().length > 0);
        TravelContent offmap = TravelContentRepository.readContent(settings, "isOffmap");
        // The stored item has type "1", the same value startWithOfflineMap writes for an offline
        // map.
        assertEquals("1", offmap.getTravelItems().get(0).getType());

        // the distance measurement now shows the downloaded tiles
        MessungActivityOffline measure = Robolectric.buildActivity(MessungActivityOffline.class,
                DisplayController.handle(settings, tool("Measure a distance"))).setup().get();
        assertNotNull(measure.aOffmapSource);
        // The tile source's top zoom matches the zoom 14 folder that was downloaded.
        assertEquals(14, measure.aOffmapSource.getMaximumZoomLevel());
    }

    @Test
    public void anUnknownTilePackIsNotStored() throws Exception {
        StandInServer.start();
        String code = DeviceSteps.firstStart();
        // An empty offmaps_tiles.tlc is created in the destination's files folder; createNewFile
        // returns false if the file already exists, which fails the test.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), code + "/offmaps_tiles.tlc").createNewFile());
        TravelContent offline = TravelContentRepository.readContent(RuntimeEnvironment.getApplication(), "offlinemap.tlc", null);
        // The first offline map now names offmaps_nowhere.db as its pack.
        offline.getTravelItems().get(0).setCat("offmaps_nowhere.db");
        TravelContentRepository.writeContent(RuntimeEnvironment.getApplication(), "offlinemap", offline);

        OfflineTileSettingsActivity settings = openOfflineMap();
        settings.findViewById(R.id.offlinemap_download_1).performClick();
        AlertDialog failed = awaitResult();
        // The failure dialog shows this fixed message text.
        assertEquals("Technischer Fehler F6", message(failed));
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No isOffmap file means no offline map was recorded.
        assertFalse(new File(settings.getFilesDir(), code + "/isOffmap").exists());
    }
}
