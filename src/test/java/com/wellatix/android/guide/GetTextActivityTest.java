/*
 * Tests the text editor the feedback screen opens for its message. With changed text, back must
 * raise a confirmation dialog and leave the editor open. Confirm must return RESULT_OK with an
 * intent that, fed back to the feedback screen, puts the text in its message field. The feedback
 * screen is launched with the intent DisplayController builds for the More menu's Feedback item.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GetTextActivityTest {

    @Test
    public void theEditorReturnsTheTextAndAsksBeforeDroppingAChange() throws Exception {
        DeviceSteps.firstStart();
        // Only built, not set up: it serves as the context for building the launch intent.
        TravelMenuActivity more = Robolectric.buildActivity(TravelMenuActivity.class).get();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                tlcIntent(more, MoreMenuSteps.moreItem("Feedback"))).setup().get();
        feedback.findViewById(R.id.message_edit).performClick();
        GetTextActivity editor = DeviceSteps.next(feedback);
        EditText text = editor.findViewById(R.id.edit_text);

        // back after a change asks first and stays open
        text.setText("Lovely harbour.");
        editor.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(editor.isFinishing());

        editor.findViewById(R.id.confirm_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        // The result is handed by hand to the request the feedback screen started, as nothing
        // passes results between activities here.
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        assertEquals("Lovely harbour.", ((TextView) feedback.findViewById(R.id.message_text)).getText().toString());
    }

    /**
     * Builds the launch intent as the app's menu does, through DisplayController.
     */
    private static Intent tlcIntent(Activity from, com.wellatix.android.guide.tlc.TravelItem item) throws Exception {
        return com.wellatix.android.guide.tlc.DisplayController.handle(from, item);
    }
}
