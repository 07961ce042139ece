package com.wellatix.android.guide.gttg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.wellatix.android.guide.DeviceSteps;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.tlc.TravelItem;

import org.robolectric.shadows.ShadowAlertDialog;


/** Test support for the destination jobs: the start list, loading a destination by code, waiting for the app's threads, dialogs. */
public final class Steps {

    private Steps() {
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

    /** Types a destination code into the input screen, saves it, continues and returns the restarted start list. */
    public static StartActivity enterCode(DestinationInputActivity input, String code) throws InterruptedException {
        ((EditText) input.findViewById(R.id.payload_text)).setText(code);
        input.findViewById(R.id.save_my_item).performClick();
        alert(input.getString(R.string.travel_content_loaded)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return restart(input);
    }

    /** Lets the splash that the screen restarted open the start list, and returns it. */
    public static StartActivity restart(Activity screen) {
        SplashActivity splash = DeviceSteps.next(screen);
        splash.showStart();
        return DeviceSteps.next(splash);
    }

    /** From a first start, loads the destination of that code through the start list's Change destination. */
    public static StartActivity loadByCode(String code) throws InterruptedException {
        DestinationChangeActivity change = tap(DeviceSteps.startList(), "Change destination");
        change.findViewById(R.id.destinationchange_code).performClick();
        return enterCode(DeviceSteps.<DestinationInputActivity>next(change), code);
    }

    /** Waits for an alert with that message and returns it. */
    public static AlertDialog alert(String message) throws InterruptedException {
        DeviceSteps.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
