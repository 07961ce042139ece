/*
 * Checks two answers from TabletHelper. isTablet follows the flag a splash stores after inspecting
 * its layout. isOffline becomes true once the active content folder holds an isOffmap file. Both
 * read state other code writes into the app's properties or files, so each test writes that state
 * first.
 */
package com.wellatix.android.guide.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.gttg.TTG_App;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabletHelperTest {

    @Test
    public void isTabletFollowsWhatTheSplashFoundInItsLayout() {
        Context context = RuntimeEnvironment.getApplication();
        // Before any splash has run, the answer is false.
        assertFalse(TabletHelper.isTablet(context));
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("false", TTG_App.loadProp(context, TTG_App.PROP_ISTablet));
        assertFalse(TabletHelper.isTablet(context));

        // the splash of a tablet has the tabletLayout view
        RuntimeEnvironment.setQualifiers("sw720dp-xlarge-land");
        // The stored flag is set to 0 before the tablet splash runs, so the assertion shows that
        // splash replaced it.
        TTG_App.saveProp(context, TTG_App.PROP_ISTablet, "0");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(TabletHelper.isTablet(context));
    }

    @Test
    public void isOfflineWhenTheOnlineMapHasAnOffmapPackage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TTG_App.saveProp(context, TTG_App.PROP_CONTENTCODE, "50_tallbrook");
        // The folder named by the active content code is the one checked. While it holds no
        // isOffmap file, the answer is false.
        File dir = new File(context.getFilesDir(), "50_tallbrook");
        dir.mkdirs();
        assertFalse(TabletHelper.isOffline(context));
        // The file holds one key=value record ended by NEXT=NEXT, the same shape the card lists
        // use.
        Files.write(new File(dir, "isOffmap").toPath(), "headline=tiles\nNEXT=NEXT\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(TabletHelper.isOffline(context));
    }
}
