/*
 * Covers the splash screen's hand-off. The first test checks that a first start unpacks the
 * bundled destination "50_tallbrook", including its main.tlc, and that a fresh splash's showStart
 * opens a StartActivity whose list has a "Sights" row. The second test stops and restarts a splash
 * before its timer fires, gives it window focus, and advances the main looper by three seconds.
 * The next started screen is then expected to be StartActivity.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartUnpacksTheBundledDestinationAndOpensItsStartList() {
        // firstStart returns the content code, which also names the content folder under the files
        // directory.
        String code = DeviceSteps.firstStart();
        assertEquals("50_tallbrook", code);
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), code + "/main.tlc").exists());

        // the restarted splash finds the content and opens the start screen that main_menu_list_type names
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Calling showStart directly skips the splash timer.
        splash.showStart();
        StartActivity start = DeviceSteps.next(splash);

        ListView list = start.getListView();
        List<String> headlines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows that are not TravelItems are ignored when collecting headlines.
            if (item instanceof TravelItem) headlines.add(((TravelItem) item).getHeadline());
        }
        assertTrue(headlines.toString(), headlines.contains("Sights"));
    }

    @Test
    public void aSplashLeftBeforeItsTimerGoesOnToTheStartScreenWhenTheUserComesBack() {
        DeviceSteps.firstStart();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause().stop();
        // Focus is given back after the restart, and idleFor then advances the looper clock by
        // three seconds so that delayed tasks posted by the splash can run.
        splash.restart().start().resume().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(DeviceSteps.next(splash.get()) instanceof StartActivity);
    }
}
