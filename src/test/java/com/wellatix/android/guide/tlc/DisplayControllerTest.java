/*
 * Checks how DisplayController picks a screen for a travel item, from its screen type, content and
 * present action, on phone and on tablet. The target helper calls handle with no Activity and
 * loads the returned component's class for comparison. The stored tablet property selects the
 * device kind, and the test rewrites it between the two groups of checks.
 */
package com.wellatix.android.guide.tlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;

import com.wellatix.android.guide.DeviceSteps;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.TravelDetailListActivity;
import com.wellatix.android.guide.TravelMenuActivity;
import com.wellatix.android.guide.TravelMenuDateActivity;
import com.wellatix.android.guide.WatchlistActivity;
import com.wellatix.android.guide.dialogs.TravelDetail_Dialog;
import com.wellatix.android.guide.dialogs.TravelMenuList_Dialog;
import com.wellatix.android.guide.fragments.TravelMenuFragmentActivity;
import com.wellatix.android.guide.fragments.WatchlistFragmentActivity;
import com.wellatix.android.guide.gttg.TTG_App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayControllerTest {

    /**
     * Headline and category are fixed, so only the three arguments differ between cases.
     */
    static TravelItem item(String screentype, String content, String presentAction) {
        TravelItem item = new TravelItem();
        item.setHeadline("Sights");
        item.setCat("Sight");
        item.setScreentype(screentype);
        item.setContent(content);
        item.setPresentAction(presentAction);
        return item;
    }

    static Class<?> target(TravelItem item) throws Exception {
        // Passes null as the first argument. Loading the class by name means a component naming a
        // class that does not exist fails with ClassNotFoundException.
        Intent intent = DisplayController.handle(null, RuntimeEnvironment.getApplication(), item);
        return Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void screenTypeAndContentPickTheScreenOnPhoneAndTablet() throws Exception {
        // Run before any routing, so the app has a loaded content code and its properties.
        DeviceSteps.firstStart();
        Context context = RuntimeEnvironment.getApplication();
        TTG_App.saveProp(context, TTG_App.PROP_ISTablet, "false");
        // On the phone menu_screen_favorit leads to the watchlist, and on the tablet
        // menu_screen_favorite leads to its fragment form.
        assertEquals(WatchlistActivity.class, target(item("menu_screen_favorit", null, null)));
        assertEquals(TravelMenuActivity.class, target(item("menu_screen_2", "sights", null)));
        // An item with no screen type opens the plain detail screen on either device.
        assertEquals(TravelDetailActivity.class, target(item(null, null, null)));
        assertEquals(TravelDetailListActivity.class, target(item("detaillistscreen", "sights", null)));
        assertEquals(TravelMenuDateActivity.class, target(item("menu_screen_2_date", "sights", null)));

        TTG_App.saveProp(context, TTG_App.PROP_ISTablet, "true");
        assertEquals(WatchlistFragmentActivity.class, target(item("menu_screen_favorite", null, null)));
        assertEquals(TravelMenuFragmentActivity.class, target(item("menu_screen_2", "sights", null)));
        // On a tablet, PRESENT_IN_MODAL turns the same menu item into a dialog activity, and a
        // plain detail into the detail dialog.
        assertEquals(TravelMenuList_Dialog.class, target(item("menu_screen_2", "sights", DisplayController.PRESENT_IN_MODAL)));
        assertEquals(TravelDetailActivity.class, target(item(null, null, null)));
        assertEquals(TravelDetail_Dialog.class, target(item(null, null, DisplayController.PRESENT_IN_MODAL)));

        // An unknown screen type must make handle throw IllegalArgumentException; reaching fail
        // means an intent came back instead.
        try {
            target(item("menu_screen_unknown", null, null));
            fail("an unknown screen type is refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
