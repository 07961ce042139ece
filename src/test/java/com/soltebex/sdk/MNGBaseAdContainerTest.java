/*
 * Checks that the ad container calls its impression callback once when shown visible, never when
 * gone, and on the main looper. Each test gets a new activity from showAd, which attaches a 320×50
 * container and pumps the main looper for about two seconds of real time before asserting. The
 * counter and the recorded looper are the state the callback and the assertions share.
 */
package com.soltebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An ad counts one impression only when it is still on screen at the confirming check. */
@RunWith(RobolectricTestRunner.class)
public class MNGBaseAdContainerTest {

    /**
     * Counts callback calls; JUnit creates a new test object for each method, so every test starts
     * from zero.
     */
    private final AtomicInteger impressions = new AtomicInteger();
    /**
     * Holds the looper the callback ran on; volatile so a write from any thread is visible to the
     * asserting thread.
     */
    private volatile Looper impressionLooper;

    private MNGBaseAdContainer showAd(int visibility) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty anonymous subclass is built with the callback lambda, which records the current
        // looper and bumps the counter.
        MNGBaseAdContainer ad = new MNGBaseAdContainer(activity, () -> {
            impressionLooper = Looper.myLooper();
            impressions.incrementAndGet();
        }) { };
        // Visibility is set before the view is attached, so the container enters the window
        // already in that state.
        ad.setVisibility(visibility);
        activity.setContentView(ad, new FrameLayout.LayoutParams(320, 50));
        // the checks run on the UI thread, as a device's main loop runs them
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // 40 rounds of a 50 ms sleep plus a looper drain give about two seconds for timed
            // checks to be posted and run.
            Thread.sleep(50);
        }
        // A last drain runs anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
        return ad;
    }

    @Test
    public void visibleAdReportsOneImpression() throws InterruptedException {
        showAd(View.VISIBLE);
        assertEquals(1, impressions.get());
    }

    @Test
    public void impressionIsReportedOnTheUiThread() throws InterruptedException {
        showAd(View.VISIBLE);
        assertEquals(Looper.getMainLooper(), impressionLooper);
    }

    @Test
    public void hiddenAdReportsNone() throws InterruptedException {
        MNGBaseAdContainer ad = showAd(View.GONE);
        ad.destroy();
        assertEquals(0, impressions.get());
    }
}
