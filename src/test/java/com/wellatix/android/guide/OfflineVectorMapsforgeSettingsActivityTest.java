/*
 * Runs a vector map download through the Mapsforge settings screen. After a first start the map is
 * not offline. The download writes android_map_<code>.map under map_dir on external storage and
 * makes TabletHelper.isOffline true. Reopening the screen shows the offline switch, and Delete,
 * once confirmed, removes the file and sets offline back to false. The test reuses openOfflineMap,
 * awaitResult and message from the tile test.
 */
package com.wellatix.android.guide;

import static com.wellatix.android.guide.OfflineTileSettingsActivityTest.awaitResult;
import static com.wellatix.android.guide.OfflineTileSettingsActivityTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.wellatix.android.guide.helper.TabletHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineVectorMapsforgeSettingsActivityTest {

    @Test
    public void downloadsTheVectorMapSwitchesTheMapsOfflineAndDeletesIt() throws Exception {
        StandInServer.start();
        String code = DeviceSteps.firstStart();
        // openOfflineMap returns whichever screen the router starts; for this first-start
        // destination the test expects the Mapsforge screen.
        OfflineVectorMapsforgeSettingsActivity settings = OfflineTileSettingsActivityTest.openOfflineMap();
        assertFalse(TabletHelper.isOffline(settings));

        settings.findViewById(R.id.offlinemap_download_1).performClick();
        AlertDialog done = awaitResult();
        assertEquals(settings.getString(R.string.offlinemaps_loaded), message(done));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The path joins map_dir, android_map_ and the code that firstStart returned.
        File map = new File(Environment.getExternalStorageDirectory(), settings.getString(R.string.map_dir) + "/android_map_" + code + ".map");
        assertTrue(map.isFile());
        assertTrue(TabletHelper.isOffline(settings));

        // reopened, the settings show the switch and Delete
        OfflineVectorMapsforgeSettingsActivity again = OfflineTileSettingsActivityTest.openOfflineMap();
        assertTrue(again.findViewById(R.id.offline_togglebutton).isShown());
        again.findViewById(R.id.offline_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(map.exists());
        assertFalse(TabletHelper.isOffline(settings));
    }
}
