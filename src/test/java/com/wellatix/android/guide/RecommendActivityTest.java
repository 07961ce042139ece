package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

    @Test
    public void recommendationGoesToTheServerAndNeedsARecipient() throws Exception {
        stubs.server.StandInServer.start();
        RecommendActivity recommend = SocialSteps.openFromStart("Recommend");
        int before = SocialSteps.uploads("recommend");
        recommend.findViewById(R.id.mailfrom_edit).performClick();
        SocialSteps.answerDialog("bo@lake.example");
        recommend.findViewById(R.id.send).performClick();
        assertEquals(recommend.getString(R.string.send_email_mandatory_error), ShadowToast.getTextOfLatestToast());

        recommend.findViewById(R.id.mailto_edit).performClick();
        SocialSteps.answerDialog("cy@lake.example");
        SocialSteps.pickPicture(recommend);
        recommend.findViewById(R.id.send).performClick();
        String fields = SocialSteps.awaitUpload("recommend", before);
        assertTrue(fields, fields.contains("mailto=cy@lake.example") && fields.contains("mailfrom=bo@lake.example")
                && fields.contains("uploadedfile=") && fields.contains("msg=" + recommend.getString(R.string.message_recommend_default)));
    }
}
