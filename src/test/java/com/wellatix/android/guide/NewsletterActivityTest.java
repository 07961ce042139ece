/*
 * Tests the newsletter sign-up screen opened from the start list. form starts the StandInServer
 * and types a name and an address into the screen. One test checks that an address like ann@lake
 * is refused with a toast, and that a full address is uploaded with its fields. The other
 * recreates the screen while it is sending and checks that no result dialog shows. Uploads are
 * counted before each send, so awaitUpload waits for the next one.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsletterActivityTest {

    /** The sign-up form opened from the start list, with a name and this address typed in. */
    private static NewsletterActivity form(String mail) {
        stubs.server.StandInServer.start();
        NewsletterActivity nl = SocialSteps.openFromStart("Newsletter");
        ((EditText) nl.findViewById(R.id.nl_name_value)).setText("Ann Lee");
        ((EditText) nl.findViewById(R.id.nl_email_value)).setText(mail);
        return nl;
    }

    @Test
    public void signUpSendsNameAndMailAndRefusesABadAddress() throws Exception {
        NewsletterActivity nl = form("ann@lake");
        // The upload count before sending; awaitUpload waits for one past it and returns that
        // upload's fields.
        int before = SocialSteps.uploads("newsletter");
        nl.findViewById(R.id.nl_send).performClick();
        assertEquals(nl.getString(R.string.send_email_from_error), ShadowToast.getTextOfLatestToast());

        ((EditText) nl.findViewById(R.id.nl_email_value)).setText("ann@lake.example");
        nl.findViewById(R.id.nl_send).performClick();
        String fields = SocialSteps.awaitUpload("newsletter", before);
        // The whole field string is the assertion message, so a failure shows what was sent.
        assertTrue(fields, fields.contains("absender=ann@lake.example") && fields.contains("empfaenger=Ann Lee")
                && fields.contains("contentcode=50_tallbrook"));
    }

    @Test
    public void aScreenTurnedWhileSendingShowsNoResultOnTheScreenThatIsGone() throws Exception {
        NewsletterActivity nl = form("ann@lake.example");
        int before = SocialSteps.uploads("newsletter");
        nl.findViewById(R.id.nl_send).performClick();
        // Recreating the screen mid-send means the original screen is gone when the answer
        // arrives.
        nl.recreate();
        SocialSteps.awaitUpload("newsletter", before);
        // The result dialog built for the destroyed screen must not be showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
