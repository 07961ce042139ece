package com.wellatix.android.guide.gttg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.wellatix.android.guide.DeviceSteps;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class InternalUpdateActivityTest {

    @Test
    public void theCheckFindsTheGuideUpToDateOrOffersForcesAndLoadsAnUpdate() throws Exception {
        stubs.server.StandInServer.start();
        StartActivity start = DeviceSteps.startList();
        InternalUpdateActivity update = Steps.tap(start, "Update");
        update.findViewById(R.id.contentdetailfootercalendar).performClick();
        // The first check runs against the guide as installed and must report it already up to
        // date.
        Steps.alert(update.getString(R.string.title_update_check_already_ok)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // an older copy of the server's Brookmere (version 3, supported from 2): version 1 is forced
        File dir = new File(update.getFilesDir(), "51_brookmere");
        dir.mkdirs();
        Files.copy(new File(update.getFilesDir(), "50_tallbrook/main.tlc").toPath(), new File(dir, "main.tlc").toPath());
        Files.writeString(new File(dir, "content_version.tlc").toPath(), "code=1\nNEXT=NEXT\n");
        TTG_App.saveProp(update, TTG_App.PROP_CONTENTCODE, "51_brookmere");
        update.findViewById(R.id.contentdetailfootercalendar).performClick();
        AlertDialog forced = Steps.alert("Version 3 of the travel content is available (you have 1). Download it now?");
        // A forced update hides its negative button. The dialog is then dismissed without
        // downloading.
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        forced.dismiss();

        // version 2 is offered; taken, it is downloaded and unpacked, and the app restarts
        Files.writeString(new File(dir, "content_version.tlc").toPath(), "code=2\nNEXT=NEXT\n");
        update.findViewById(R.id.contentdetailfootercalendar).performClick();
        AlertDialog offered = Steps.alert("Version 3 of the travel content is available (you have 2). Download it now?");
        assertEquals(View.VISIBLE, offered.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        offered.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Steps.alert("The travel content is now at version 3.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Success shows in the rewritten version file, in a newly unpacked sights.tlc and in the
        // restart through SplashActivity.
        assertTrue(new String(Files.readAllBytes(new File(dir, "content_version.tlc").toPath())).contains("code=3"));
        assertTrue(new File(dir, "sights.tlc").exists());
        assertEquals(SplashActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
    }
}
