package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityCardsTest {

    @Test
    public void refreshChecksTheServerForANewerGuide() throws Exception {
        stubs.server.StandInServer.start();
        DeviceSteps.firstStart();
        StartActivityCards cards = Robolectric.buildActivity(StartActivityCards.class).setup().get();
        cards.findViewById(R.id.card_list_btn_refresh).performClick();
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(cards.getString(R.string.title_update_check_already_ok), shadowOf(alert).getMessage().toString());
    }
}
