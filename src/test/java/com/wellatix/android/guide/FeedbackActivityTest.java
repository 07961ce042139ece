/*
 * Sends feedback through a local test server twice and checks the uploaded form fields. The first
 * send uses a typed message after a sender address is entered; the second uses the screen's
 * default text with a picture attached. Sending before a sender is set must show the
 * mandatory-field toast. Uploads are counted per endpoint, so each wait passes the count to move
 * past.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void feedbackWithAndWithoutAPictureGoesToTheServerAndNeedsASender() throws Exception {
        // Starts the local server that receives the uploads, before the screen opens.
        stubs.server.StandInServer.start();
        FeedbackActivity feedback = SocialSteps.openFromStart("Feedback");
        // The count taken here lets the waits below pick out only this test's posts.
        int before = SocialSteps.uploads("feedback");
        feedback.findViewById(R.id.send).performClick();
        assertEquals(feedback.getString(R.string.send_email_mandatory_error), ShadowToast.getTextOfLatestToast());

        feedback.findViewById(R.id.mailfrom_edit).performClick();
        SocialSteps.answerDialog("bo@lake.example");
        SocialSteps.typeMessage(feedback, "The ferry times were wrong.");
        feedback.findViewById(R.id.send).performClick();
        String fields = SocialSteps.awaitUpload("feedback", before);
        assertTrue(fields, fields.contains("mailfrom=bo@lake.example") && fields.contains("msg=The ferry times were wrong."));
        assertEquals(feedback.getString(R.string.send_email_ok), shadowOf(SocialSteps.awaitDialog()).getMessage().toString());

        SocialSteps.typeMessage(feedback, feedback.getString(R.string.send_email_feedback_text));
        SocialSteps.pickPicture(feedback);
        feedback.findViewById(R.id.send).performClick();
        // before + 1: the second send is the next upload after the first.
        fields = SocialSteps.awaitUpload("feedback", before + 1);
        // The picture send must also carry the content code and a file field in the same form.
        assertTrue(fields, fields.contains("mailfrom=bo@lake.example") && fields.contains("contentcode=50_tallbrook")
                && fields.contains("uploadedfile=") && fields.contains("msg=" + feedback.getString(R.string.send_email_feedback_text)));
    }
}
