/*
 * Sends the user to the matching offline-map settings screen and then closes itself. When
 * offmaps_tiles.tlc exists in the stored content code's folder under internal files, tile settings
 * open. Otherwise vector settings open, as a dialog-style activity on tablets.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wellatix.android.guide.dialogs.OfflineVectorMapsforgeSettingsActivity_Dialog;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.TabletHelper;

import java.io.File;

public class OfflineSettingsActivity extends Activity
{

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate (icicle);

        // The path is relative to getFilesDir and starts with the stored content code.
        String offmaps = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE)+"/offmaps_tiles.tlc";
        File inputFile = new File(getFilesDir(), offmaps);
        Intent aIntent = null;
        if (inputFile.exists()){
            aIntent = new Intent(this, OfflineTileSettingsActivity.class);
        } else {
            aIntent = new Intent(this, OfflineVectorMapsforgeSettingsActivity.class);
            if (TabletHelper.isTablet(this)){
                aIntent = new Intent(this, OfflineVectorMapsforgeSettingsActivity_Dialog.class);
            }
        }

        startActivity(aIntent);
        // Finishing removes this routing screen, so Back does not return to it.
        finish();
    }




}
