/*
 * Checks the premium purchase that decides whether ads show. AdHelper keeps its billing helper in
 * a static field, so tests set it by reflection and clear it after each test. The unpaid test goes
 * from the Go premium row through the offer dialog to a cancelled purchase. The paid test installs
 * billing that reports everything bought, then checks that ad rows, the premium row and the banner
 * card are gone.
 */
package com.wellatix.android.guide.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.touriasbilling.IabHelper;
import com.wellatix.android.guide.DeviceSteps;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.StartActivityCards;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.menuadapter.AdAdapterForAbstractLocationAwareAdapterTest;
import com.wellatix.android.guide.menuadapter.BuyPremiumAdapter;
import com.wellatix.android.guide.menuadapter.CardViewBannerHolderTest;
import com.wellatix.android.guide.tlc.TravelItem;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

    /** Test side only: the billing as it would answer once premium is bought. */
    static class PaidBilling extends IabHelper {
        PaidBilling(Context pContext) {
            super(pContext);
        }

        @Override
        public boolean isPurchased(String pSku) {
            // Answers true for any SKU, so every product counts as bought.
            return true;
        }
    }

    /**
     * The start list opened before each test; it also serves as the Context for AdHelper's checks.
     */
    private StartActivity start;

    @Before
    public void startApp() {
        StandInServer.start();
        start = DeviceSteps.startList();
    }

    @After
    public void forgetBilling() throws Exception {
        // Resets the static billing helper to null. A static outlives each test's activities, so
        // without this the paid billing would carry into later tests.
        billing().set(null, null);
    }

    /**
     * Looks the private static field up by name, so renaming it in AdHelper makes this throw
     * NoSuchFieldException.
     */
    private static Field billing() throws Exception {
        Field field = AdHelper.class.getDeclaredField("sBillingHelper");
        field.setAccessible(true);
        return field;
    }

    @Test
    public void premiumEntryOffersPremiumAndAnUnpaidPurchaseKeepsAds() {
        // The Go premium row sits in the Walks list. A null source means only the tap is fired,
        // because it opens a dialog, not a screen.
        ListView list = AdAdapterForAbstractLocationAwareAdapterTest.walks(start);
        AdAdapterForAbstractLocationAwareAdapterTest.tapRow(null, list, "Go premium");

        // The offer dialog is the latest dialog shown. Its list uses BuyPremiumAdapter with two
        // offers, the first being the premium version.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter offers = dialog.getListView().getAdapter();
        assertTrue(offers instanceof BuyPremiumAdapter);
        assertEquals("Buy the premium version", offers.getItem(0));
        assertEquals(2, offers.getCount());

        View row = offers.getView(0, null, dialog.getListView());
        // Without paid billing, picking the buy offer ends in the not-completed toast.
        dialog.getListView().performItemClick(row, 0, 0);
        assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());
        // the purchase screen's answer, cancelled
        AdHelper.onResult(AdHelper.RC_REQUEST, Activity.RESULT_CANCELED, null);
        // A cancelled result leaves ads on, and the offer dialog has closed by then.
        assertTrue(AdHelper.isShowAds(start));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void paidPremiumRemovesAdRowsPremiumEntryAndBannerCard() throws Exception {
        // Installed before the Walks list is built, so the adapter sees the paid state when it
        // decides which rows to add.
        billing().set(null, new PaidBilling(start));
        assertFalse(AdHelper.isShowAds(start));

        ListView list = AdAdapterForAbstractLocationAwareAdapterTest.walks(start);
        ListAdapter rows = AdAdapterForAbstractLocationAwareAdapterTest.rows(list);
        // Eleven rows are the walks alone. The two ad rows and the Go premium row of the unpaid
        // list are gone, so the first walk moves to position 0.
        assertEquals(11, rows.getCount());
        assertEquals("Harbour loop", ((TravelItem) rows.getItem(0)).getHeadline());
        assertEquals("Sand dune path", ((TravelItem) rows.getItem(10)).getHeadline());

        // A card list holding one small banner block. With ads off, the block's card, the banner
        // view's parent, is hidden.
        StartActivityCards cards = CardViewBannerHolderTest.cardsWithBanner("banner");
        View card = (View) cards.findViewById(R.id.card_view_banner).getParent();
        assertEquals(View.GONE, card.getVisibility());
    }
}
