/*
 * Checks that deleting a loaded vector map on the Scout settings screen removes the isOffmap file
 * and finishes the screen. The screen is built with its default intent. A prior download is
 * imitated by copying the offlinemap content into isOffmap.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.wellatix.android.guide.tlc.TravelContentRepository;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OfflineVectorScoutSettingsActivityTest {

    @Test
    public void deletingTheMapRemovesTheOfflineSwitch() throws Exception {
        String code = DeviceSteps.firstStart();
        // reached by its declared intent; a map that was loaded before
        OfflineVectorScoutSettingsActivity settings = Robolectric.buildActivity(OfflineVectorScoutSettingsActivity.class).setup().get();
        // Copying offlinemap into isOffmap puts the destination in the state that a finished
        // download leaves.
        TravelContentRepository.writeContent(settings, "isOffmap", TravelContentRepository.readContent(settings, "offlinemap"));
        TravelContentRepository.writeContent(settings, "offlinemap", TravelContentRepository.readContent(settings, "offlinemap"));
        File offmap = new File(settings.getFilesDir(), code + "/isOffmap");
        assertTrue(offmap.exists());

        // onDeleteClicked is called directly with a null view, and it opens the confirmation
        // dialog.
        settings.onDeleteClicked(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offmap.exists());
        // Once the map is deleted the screen finishes.
        assertTrue(settings.isFinishing());
    }
}
