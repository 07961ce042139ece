/*
 * Checks what the application sets up at start: the ad SDK's stored app id and mediation config,
 * and the tablet app id stored by the splash on a large screen. It also checks the analytics hits
 * logged for screen views. Each test reads shared preferences or the log after helper steps have
 * started the app, so the results depend on those helpers running first.
 */
package com.wellatix.android.guide.gttg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.soltebex.util.MNGSharedPreferences;
import com.wellatix.android.guide.DeviceSteps;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.menuadapter.AdAdapterForAbstractLocationAwareAdapterTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TTG_AppTest {

    @Test
    public void startInitialisesTheAdSdkWithThePhoneAppIdAndItsConfig() {
        MNGSharedPreferences ads = new MNGSharedPreferences(RuntimeEnvironment.getApplication());
        // The phone app id is stored as soon as the application exists, before the config fetch
        // has finished.
        assertEquals("7001", ads.getAppId());
        AdAdapterForAbstractLocationAwareAdapterTest.adConfigLoaded();
        // Only once the config has loaded does the dispatcher hold a placement named after the app
        // id with the _banner suffix.
        assertTrue(ads.getDispatcher().contains("7001_banner"));
    }

    @Test
    @Config(qualifiers = "sw720dp-xlarge-land")
    public void tabletSplashRefreshesTheAdSdkWithTheTabletAppId() {
        // The xlarge landscape qualifiers make the first start's splash find its tablet layout.
        // That stores the tablet flag as the string true and switches the stored ad app id to
        // 7002.
        DeviceSteps.firstStart();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("true", TTG_App.loadProp(app, TTG_App.PROP_ISTablet));
        assertEquals("7002", new MNGSharedPreferences(app).getAppId());
    }

    @Test
    public void screenViewsReachAnalyticsWithContentCodeAndRegion() {
        Context app = RuntimeEnvironment.getApplication();
        // the user's choice against tracking is kept; the code reads it for its log only
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("trackingPreference", false).commit();
        StartActivity start = DeviceSteps.startList();
        // Tapping Sights opens a screen, and that screen's view is logged as a hit.
        AdAdapterForAbstractLocationAwareAdapterTest.tapRow(start, start.getListView(), "Sights");

        String hits = "";
        // Only messages starting with hit are kept. They are joined so that a failing assertion
        // prints all of them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            if (item.msg.startsWith("hit ")) hits += item.msg + "\n";
        }
        assertTrue(hits, hits.contains("content_code=50_tallbrook"));
        // The region parameter rz carries the stored destination name, and the next check rules
        // out that name being 0.
        assertTrue(hits, hits.contains("rz=" + TTG_App.loadProp(app, TTG_App.PROP_DEST_NAME)));
        assertFalse(TTG_App.loadProp(app, TTG_App.PROP_DEST_NAME).equals("0"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("trackingPreference", true));
    }
}
