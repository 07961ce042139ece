package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

    @Test
    public void recommendationWithAndWithoutAPictureGoesToTheServerAndNeedsARecipient() throws Exception {
        stubs.server.StandInServer.start();
        RecommendActivity recommend = SocialSteps.openFromStart("Recommend");
        // Counting the existing "recommend" uploads first lets awaitUpload wait for a new numbered
        // folder rather than one left by an earlier run.
        int before = SocialSteps.uploads("recommend");
        recommend.findViewById(R.id.mailfrom_edit).performClick();
        SocialSteps.answerDialog("bo@lake.example");
        recommend.findViewById(R.id.send).performClick();
        // Only the sender was set at this point, so the mandatory-error toast is expected.
        assertEquals(recommend.getString(R.string.send_email_mandatory_error), ShadowToast.getTextOfLatestToast());

        recommend.findViewById(R.id.mailto_edit).performClick();
        SocialSteps.answerDialog("cy@lake.example");
        SocialSteps.typeMessage(recommend, "Try the quay cafe.");
        recommend.findViewById(R.id.send).performClick();
        // awaitUpload waits for folder before + 1, the first upload this test causes.
        String fields = SocialSteps.awaitUpload("recommend", before);
        assertTrue(fields, fields.contains("mailto=cy@lake.example") && fields.contains("msg=Try the quay cafe."));
        assertEquals(recommend.getString(R.string.send_email_ok), shadowOf(SocialSteps.awaitDialog()).getMessage().toString());

        SocialSteps.typeMessage(recommend, recommend.getString(R.string.message_recommend_default));
        SocialSteps.pickPicture(recommend);
        recommend.findViewById(R.id.send).performClick();
        // Passing before + 1 makes awaitUpload wait for folder before + 2, the second upload. The
        // recipient and sender from the earlier dialogs are expected to still be set.
        fields = SocialSteps.awaitUpload("recommend", before + 1);
        assertTrue(fields, fields.contains("mailto=cy@lake.example") && fields.contains("mailfrom=bo@lake.example")
                && fields.contains("uploadedfile=") && fields.contains("msg=" + recommend.getString(R.string.message_recommend_default)));
    }
}
