/*
 * Looks up an item of the bundled More menu by headline, and waits on a condition by sleeping and
 * draining the main looper.
 */
package com.wellatix.android.guide;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test support: an item of the bundled "More" menu, and waiting for the app's threads. */
final class MoreMenuSteps {

    private MoreMenuSteps() {
    }

    /**
     * Returns the first item whose headline matches exactly; when none matches, the test fails.
     */
    static TravelItem moreItem(String headline) throws Exception {
        for (TravelItem item : TravelContentRepository.readContent(RuntimeEnvironment.getApplication(), "more.tlc").getTravelItems()) {
            if (headline.equals(item.getHeadline())) return item;
        }
        throw new AssertionError("no item " + headline);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds; unlike DeviceSteps.until, it returns
        // without failing when time runs out.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final drain runs anything posted after the last check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
