/*
 * Robolectric tests for SolteBexFactory, run against the server that StandInServer.start brings
 * up. setUp repeats initialize until the stored config appears. Each test then asks a factory for
 * a banner, interstitial or native ad for a placement id and waits until the Ads listener reports.
 * The await helper advances both the main looper and real time, because results arrive from
 * background work. The upload test reads the records the server stores in numbered folders on disk
 * and checks their JSON bodies.
 */
package com.soltebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.sdk.MNGCloseButton;
import com.soltebex.sdk.MNGInterstitialActivity;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGSharedPreferences;
import com.wellatix.android.guide.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SolteBexFactoryTest {

    /**
     * A plain Activity is built for each test; factories use it as their context, and the
     * interstitial test reads the intents it starts.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // The server must be up before the activity is built and initialize is retried.
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as TTG_App.onCreate does; its own call ran before the server was up, so call until the config is there
        final MNGSharedPreferences preferences = new MNGSharedPreferences(activity);
        // Loops because a single call may return before the dispatcher is stored; the wait ends
        // once getDispatcher is not null.
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                SolteBexFactory.initialize(activity.getApplication(), activity.getString(R.string.mng_app_id));
                return preferences.getDispatcher() != null;
            }
        });
    }

    @Test
    public void initializeStoresTheConfigOfTheAppId() throws Exception {
        MNGSharedPreferences preferences = new MNGSharedPreferences(activity);
        assertEquals("7001", preferences.getAppId());
        // Checking the id inside the dispatcher JSON as well shows that the stored config belongs
        // to this app id.
        assertEquals("7001", new JSONObject(preferences.getDispatcher()).getString("appid"));
        assertEquals("Brookmere guide", preferences.getAppName());
        // a placement the config does not name starts nothing
        SolteBexFactory factory = new SolteBexFactory(activity);
        factory.setPlacementId("7001_unknown");
        // createBanner answers false straight away, so this case needs no listener and no wait.
        assertFalse(factory.createBanner(new MNGFrame(320, 50)));
    }

    @Test
    public void bannerLoadsOnTheSecondNetworkAfterTheFirstFails() {
        // The helper asserts that the request started, then waits for either a load or a failure.
        Ads ads = banner("7001_waterfall");
        assertTrue(ads.view instanceof com.soltebex.sdk.banner.MNGAdView);
        // The height checked is the preferred height in dp that bannerDidLoad passes on.
        assertEquals(50, ads.height);
        assertNull(ads.error);
    }

    @Test
    public void bannerFailsWhenEveryNetworkFails() {
        Ads ads = banner("7001_allfail");
        // A failed request leaves no view but sets the error.
        assertNull(ads.view);
        // no fill, no fill, then no answer: the last network's timeout ends the request
        assertEquals("timeout", ads.error.getMessage());
    }

    @Test
    public void cappedPlacementIsLockedWhileBusyAndServesOneRequestInTwo() {
        // Two separate factories on one placement show that the lock and the cap hold across
        // instances, not per factory.
        SolteBexFactory first = new SolteBexFactory(activity), second = new SolteBexFactory(activity);
        final Ads a = new Ads(), b = new Ads();
        first.setPlacementId("7001_capped");
        first.setBannerListener(a);
        second.setPlacementId("7001_capped");
        second.setBannerListener(b);
        MNGFrame frame = new MNGFrame(320, 50);
        assertTrue(first.createBanner(frame));
        assertFalse(second.createBanner(frame)); // locked by the busy first factory
        await(a.done());
        assertNotNull(a.view);
        // After a served request the cap refuses the next one and accepts the one after it, so one
        // request in two is served.
        assertFalse(second.createBanner(frame)); // capped
        assertTrue(second.createBanner(frame));
        await(b.done());
        assertNotNull(b.view);
    }

    @Test
    public void interstitialIsShownAndClosed() {
        SolteBexFactory factory = new SolteBexFactory(activity);
        final Ads ads = new Ads();
        factory.setPlacementId("7001_interstitial");
        factory.setInterstitialListener(ads);
        assertTrue(factory.createInterstitial(null));
        await(ads.done());
        assertTrue(ads.interstitialLoaded);
        // The ad activity is started through the test activity; Robolectric records the intent
        // instead of launching it.
        assertTrue(factory.displayInterstitial());

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Built by hand from the recorded intent, because Robolectric doesn't launch started
        // activities itself.
        MNGInterstitialActivity shown = Robolectric.buildActivity(MNGInterstitialActivity.class, intent).setup().get();
        View close = find(shown.getWindow().getDecorView(), MNGCloseButton.class);
        // The close button exists from the start but stays hidden until the delay has passed.
        assertFalse(close.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the ad's close delay
        assertTrue(close.isShown());
        close.performClick();
        // Idling runs the work the click posted; only after that are the finish and
        // interstitialDisappear visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.isFinishing());
        assertTrue(ads.interstitialClosed);
    }

    @Test
    public void nativeAdLoads() {
        SolteBexFactory factory = new SolteBexFactory(activity);
        final Ads ads = new Ads();
        factory.setPlacementId("7001_native");
        factory.setNativeListener(ads);
        assertTrue(factory.createNative(null));
        await(ads.done());
        assertEquals("Boat hire Brookmere", ads.nativeObject.getTitle());
        assertEquals("Book now", ads.nativeObject.getCallToAction());
    }

    @Test
    public void requestAndItsEventAreUploaded() throws Exception {
        // Counts are taken before the request so that only uploads newer than this test are
        // searched; earlier tests may already have written some.
        final File requests = uploads("ads-adrequest"), events = uploads("ads-event");
        final int requestsBefore = count(requests), eventsBefore = count(events);
        assertNotNull(banner("7001_waterfall").view);

        // The request upload is a JSON array, and its last entry should count one request for this
        // placement.
        JSONArray counts = new JSONArray(body(awaitUpload(requests, requestsBefore, "7001_waterfall")));
        JSONObject count = counts.getJSONObject(counts.length() - 1);
        assertEquals("7001_waterfall", count.getString("p"));
        assertEquals(1, count.getInt("n"));
        // The last event's stack lists each network tried, in order: two here, the first failing
        // and the second serving, so their statuses must differ.
        JSONArray logged = new JSONObject(body(awaitUpload(events, eventsBefore, "7001_waterfall"))).getJSONArray("event");
        JSONArray stack = logged.getJSONObject(logged.length() - 1).getJSONArray("stack");
        assertEquals(2, stack.length());
        assertEquals("dfp", stack.getJSONObject(0).getString("adserver"));
        assertEquals("mngperf", stack.getJSONObject(1).getString("adserver"));
        assertFalse(stack.getJSONObject(0).getString("status").equals(stack.getJSONObject(1).getString("status")));
    }

    private Ads banner(String placementId) {
        SolteBexFactory factory = new SolteBexFactory(activity);
        Ads ads = new Ads();
        factory.setPlacementId(placementId);
        factory.setBannerListener(ads);
        assertTrue(factory.createBanner(new MNGFrame(320, 50)));
        await(ads.done());
        return ads;
    }

    /** Polls for up to 10 s, idling the main looper (and its clock) between looks. */
    private static void await(BooleanSupplier condition) {
        // Each pass moves the looper clock forward 50 ms so that delayed main-thread tasks run;
        // the 20 ms real sleep lets background threads make progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static File uploads(String kind) {
        return new File(System.getProperty("stubs.server.uploads", "target/stand-in-uploads"), kind);
    }

    private static int count(File dir) {
        String[] names = dir.list();
        // list() returns null while the folder doesn't exist yet, which counts as 0.
        return names == null ? 0 : names.length;
    }

    /** The body of a new upload (after the first {@code before}) that names the placement. */
    private static String awaitUpload(final File dir, final int before, final String placementId) {
        final String[] found = new String[1];
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Uploads are numbered in arrival order, so only n above before are new. Later
                // matches overwrite found[0], so the newest matching upload wins.
                for (int n = before + 1; n <= count(dir); n++) {
                    try {
                        String text = new String(Files.readAllBytes(new File(dir, n + "/fields.txt").toPath()), StandardCharsets.UTF_8);
                        // A file counts only if it begins with the appid line and mentions the
                        // placement.
                        if (text.startsWith("appid=7001\n") && text.contains(placementId)) {
                            found[0] = text;
                        }
                    } catch (java.io.IOException e) {
                        // not written yet
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static String body(String fields) {
        // Skips the first two lines and returns the rest. For "appid=7001\nx\n[1]", the second
        // newline is found after the first, and the result is "[1]".
        return fields.substring(fields.indexOf('\n', fields.indexOf('\n') + 1) + 1);
    }

    /**
     * Depth-first and pre-order: returns the first view of the given class, or null when the tree
     * holds none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        // The instanceof test in the loop condition ensures that only ViewGroups are cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Records what the factory reports to the app. */
    static class Ads implements MNGBannerListener, MNGInterstitialListener, MNGNativeListener {
        View view;
        int height;
        Exception error;
        boolean interstitialLoaded, interstitialClosed;
        MNGNativeObject nativeObject;

        BooleanSupplier done() {
            return new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    // Any one outcome ends a wait: a banner view, an error of any kind, a loaded
                    // interstitial, or a native object. interstitialClosed is not among them, so
                    // the test checks it directly.
                    return view != null || error != null || interstitialLoaded || nativeObject != null;
                }
            };
        }

        @Override
        public void bannerDidLoad(View view, int preferredHeightDp) {
            this.view = view;
            this.height = preferredHeightDp;
        }

        @Override
        public void bannerDidFail(Exception e) {
            error = e;
        }

        @Override
        public void bannerResize(MNGFrame frame) {
        }

        @Override
        public void interstitialDidLoad() {
            interstitialLoaded = true;
        }

        @Override
        public void interstitialDidFail(Exception e) {
            error = e;
        }

        @Override
        public void interstitialDisappear() {
            interstitialClosed = true;
        }

        @Override
        public void nativeObjectDidLoad(MNGNativeObject nativeObject) {
            this.nativeObject = nativeObject;
        }

        @Override
        public void nativeObjectDidFail(Exception e) {
            error = e;
        }
    }
}
