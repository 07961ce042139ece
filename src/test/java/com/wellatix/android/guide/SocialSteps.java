package com.wellatix.android.guide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelItem;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Test support for the social jobs: open a start-menu entry, wait for the stand-in server's upload. */
final class SocialSteps {

    private SocialSteps() {
    }

    /** A first start, then a tap on the start list's row with the given headline; returns the screen it opens. */
    static <T extends Activity> T openFromStart(String headline) {
        StartActivity start = DeviceSteps.startList();
        ListView list = start.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof TravelItem && headline.equals(((TravelItem) item).getHeadline())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                return DeviceSteps.next(start);
            }
        }
        throw new AssertionError("no start row " + headline);
    }

    /** Types into the text field of the open input dialog and presses its OK button. */
    static void answerDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app's answer dialog (not its progress dialog). */
    static AlertDialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing()) return dialog;
            Thread.sleep(100);
        }
        throw new AssertionError("no answer dialog");
    }

    /** Taps the message button and returns the given text from the text editor, as the user's typing does. */
    static void typeMessage(Activity activity, String text) {
        activity.findViewById(R.id.message_edit).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("text", text));
    }

    /** Taps the picture button and picks the bundled mill.jpg in the device's gallery. */
    static void pickPicture(Activity activity) {
        shadowOf(activity.getApplication()).checkActivities(false); // the device's gallery app
        activity.findViewById(R.id.picture_choose).performClick();
        File mill = new File(activity.getFilesDir(), TTG_App.loadProp(activity, TTG_App.PROP_CONTENTCODE) + "/mill.jpg");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(mill)));
    }

    static int uploads(String kind) {
        String[] n = new File("target/stand-in-uploads", kind).list();
        return n == null ? 0 : n.length;
    }

    /** Waits for upload number {@code before + 1} of that kind and the app's answer to it; returns its fields. */
    static String awaitUpload(String kind, int before) throws Exception {
        File fields = new File("target/stand-in-uploads/" + kind + "/" + (before + 1) + "/fields.txt");
        for (int i = 0; i < 150 && !fields.exists(); i++) Thread.sleep(100);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        return fields.exists() ? new String(Files.readAllBytes(fields.toPath()), StandardCharsets.UTF_8) : "";
    }
}
