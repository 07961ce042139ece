package com.wellatix.android.guide.gttg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.wellatix.android.guide.DeviceSteps;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.tlc.TravelItem;

import org.robolectric.shadows.ShadowAlertDialog;


/** Test support for the destination jobs: the start list, waiting for the app's threads, dialogs. */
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

    /** Waits for an alert with that message and returns it. */
    public static AlertDialog alert(String message) throws InterruptedException {
        DeviceSteps.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
