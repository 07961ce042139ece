/*
 * Checks banner cards on the card start screen, whose RecyclerView is built from a
 * cards_list_v2.tlc file in the content folder. The static helpers write that file after a first
 * start and open the screen, so other tests can get a screen with chosen cards. Tests cover a
 * details banner showing an SDK view, and a holder reused from a details banner to a small one
 * swapping its ad view. The last checks that a rebind before the ad arrives leaves the count of
 * running ad factories unchanged.
 */
package com.wellatix.android.guide.menuadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.soltebex.SolteBexFactory;
import com.wellatix.android.guide.DeviceSteps;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.StartActivityCards;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardViewBannerHolderTest {

    /** After a first start: the card start screen with this card list. */
    public static StartActivityCards cards(String cardList) {
        // The first start creates the content folder. FileWriter then overwrites any card list
        // there before setup reads it.
        String code = DeviceSteps.firstStart();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), code + "/cards_list_v2.tlc");
        try (FileWriter out = new FileWriter(file)) {
            // An IOException becomes a test failure, since the helper declares no checked
            // exceptions.
            out.write(cardList);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(StartActivityCards.class).setup().get();
    }

    /** A banner block of this screentype, as a card list holds it. */
    static String banner(String screentype) {
        // Each block is key=value lines ended by NEXT=NEXT. The tests use screentype details for
        // the medium rectangle and banner for the small banner.
        return "headline=Ad\ntype=cards_banner_block\nscreentype=" + screentype + "\nNEXT=NEXT\n";
    }

    /**
     * A text block with only its type, used as filler to push a banner further down the list.
     */
    static final String TEXT_CARD = "type=cards_text_block\nNEXT=NEXT\n";

    /** After a first start: the card start screen with a card list of one banner block of this screentype. */
    public static StartActivityCards cardsWithBanner(String screentype) {
        return cards(banner(screentype));
    }

    @Test
    public void detailsBannerCardShowsTheMediumRectangle() {
        AdAdapterForAbstractLocationAwareAdapterTest.adConfigLoaded();
        StartActivityCards cards = cardsWithBanner("details");
        ViewGroup banner = cards.findViewById(R.id.card_view_banner);
        // With ads on, the banner view's parent card is visible.
        assertEquals(View.VISIBLE, ((View) banner.getParent()).getVisibility());
        AdAdapterForAbstractLocationAwareAdapterTest.waitFor(() -> banner.getChildCount() > 0);
        assertTrue(banner.getChildAt(0).getClass().getName().startsWith("com.soltebex"));
    }

    @Test
    public void detailsHolderReusedForASmallBannerShowsTheSmallBanner() {
        AdAdapterForAbstractLocationAwareAdapterTest.adConfigLoaded();
        // Twenty text cards put the small banner at position 21, far enough down that its holder
        // must be reused.
        StartActivityCards cards = cards(banner("details") + TEXT_CARD.repeat(20) + banner("banner"));
        RecyclerView list = cards.findViewById(R.id.cardList);
        CardViewBannerHolder holder = (CardViewBannerHolder) list.findViewHolderForAdapterPosition(0);
        AdAdapterForAbstractLocationAwareAdapterTest.waitFor(() -> holder.mView.getChildCount() > 0);
        View detailAd = holder.mView.getChildAt(0);
        // Scrolls 50 pixels at a time until position 21 has a holder, giving up after 100 steps
        // (5000 pixels). The assertSame then fails if the first holder was not the one reused.
        for (int i = 0; i < 100 && list.findViewHolderForAdapterPosition(21) == null; i++) {
            list.scrollBy(0, 50);
        }
        assertSame(holder, list.findViewHolderForAdapterPosition(21));
        // The new child must differ from the details ad kept earlier, which shows the holder
        // replaced its ad view for the small banner.
        AdAdapterForAbstractLocationAwareAdapterTest.waitFor(() -> holder.mView.getChildCount() > 0 && holder.mView.getChildAt(0) != detailAd);
    }

    @Test
    public void smallBannerBoundAgainBeforeItsAdCameKeepsOneFactoryRunning() {
        AdAdapterForAbstractLocationAwareAdapterTest.adConfigLoaded();
        // Forty text cards put the small banner at position 40, the last card.
        StartActivityCards cards = cards(TEXT_CARD.repeat(40) + banner("banner"));
        RecyclerView list = cards.findViewById(R.id.cardList);
        // scrollToPosition only requests a layout. layOut performs it at once, so the banner is
        // bound and its request starts.
        list.scrollToPosition(40);
        layOut(list);
        // Counted right after the first bind, before the looper has delivered any ad.
        int running = SolteBexFactory.getNumberOfRunningFactory();
        // bound again, as on returning to the screen, before the ad has come
        list.getAdapter().notifyDataSetChanged();
        layOut(list);
        // An equal count means the rebind did not start a second factory for the same card.
        assertEquals(running, SolteBexFactory.getNumberOfRunningFactory());
    }

    /** Lays the list out at once, as the next frame would. */
    private static void layOut(View view) {
        // Measuring with EXACTLY to the current size and laying out at the current bounds leaves
        // the list's size unchanged. It only makes the list bind and place its children.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }
}
