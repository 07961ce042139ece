package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void feedbackGoesToTheServerAndNeedsASender() throws Exception {
        stubs.server.StandInServer.start();
        FeedbackActivity feedback = SocialSteps.openFromStart("Feedback");
        int before = SocialSteps.uploads("feedback");
        feedback.findViewById(R.id.send).performClick();
        assertEquals(feedback.getString(R.string.send_email_mandatory_error), ShadowToast.getTextOfLatestToast());

        feedback.findViewById(R.id.mailfrom_edit).performClick();
        SocialSteps.answerDialog("bo@lake.example");
        SocialSteps.pickPicture(feedback);
        feedback.findViewById(R.id.send).performClick();
        String fields = SocialSteps.awaitUpload("feedback", before);
        assertTrue(fields, fields.contains("mailfrom=bo@lake.example") && fields.contains("contentcode=50_tallbrook")
                && fields.contains("uploadedfile=") && fields.contains("msg=" + feedback.getString(R.string.send_email_feedback_text)));
    }
}
