package com.wellatix.android.guide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.wellatix.android.guide.gttg.TTG_App;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test support: the steps a device takes for the app, so that tests run the app's own flow. */
public final class DeviceSteps {

    private DeviceSteps() {
    }

    /**
     * A first start: the splash unpacks the bundled destination; returns its content code. From here
     * on, intents resolve against the manifest as on a device (undeclared targets throw).
     */
    public static String firstStart() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.showStart();
        return TTG_App.loadProp(splash, TTG_App.PROP_CONTENTCODE);
    }

    /** A first start, then the start list that the restarted splash opens. */
    public static StartActivity startList() {
        firstStart();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.showStart();
        return next(splash);
    }

    /** Lets the app's threads and the main looper run until the condition holds (at most 15 s). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Creates and shows the activity that {@code from} started last, as the device does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
