/*
 * Starts StandInServer and a first start, then taps refresh on the card screen and waits, at most
 * 15 s, for an alert with the title_update_check_already_ok text.
 */
package com.wellatix.android.guide;

import com.wellatix.android.guide.gttg.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityCardsTest {

    @Test
    public void refreshChecksTheServerForANewerGuide() throws Exception {
        stubs.server.StandInServer.start();
        // The splash unpacks the bundled destination first, so the card screen opens with content.
        DeviceSteps.firstStart();
        StartActivityCards cards = Robolectric.buildActivity(StartActivityCards.class).setup().get();
        cards.findViewById(R.id.card_list_btn_refresh).performClick();
        // Throws "timed out" unless a showing alert has exactly this message.
        Steps.alert(cards.getString(R.string.title_update_check_already_ok));
    }
}
