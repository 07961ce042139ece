package com.wellatix.android.guide.gttg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.wellatix.android.guide.DeviceSteps;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.tlc.TravelItem;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Test support for the destination jobs: the start list, waiting for the app's threads, dialogs. */
public final class Steps {

    private Steps() {
    }

    /** A first start, then the start list of the bundled destination. */
    public static StartActivity start() {
        DeviceSteps.firstStart();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.showStart();
        return DeviceSteps.next(splash);
    }

    /** Taps the start list's row with that headline and returns the screen it opens. */
    public static <T extends Activity> T tap(StartActivity start, String headline) {
        ListView list = start.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof TravelItem && headline.equals(((TravelItem) item).getHeadline())) {
                list.performItemClick(null, i, i);
                return DeviceSteps.next(start);
            }
        }
        throw new AssertionError("no row " + headline);
    }

    /** Lets the app's threads and the main looper run until the condition holds (at most 15 s). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Waits for an alert with that message and returns it. */
    public static AlertDialog alert(String message) throws InterruptedException {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
