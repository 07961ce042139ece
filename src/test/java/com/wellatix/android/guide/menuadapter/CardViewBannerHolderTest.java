package com.wellatix.android.guide.menuadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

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

    /** After a first start: the card start screen with a card list of one banner block of this screentype. */
    public static StartActivityCards cardsWithBanner(String screentype) {
        String code = DeviceSteps.firstStart();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), code + "/cards_list_v2.tlc");
        try (FileWriter out = new FileWriter(file)) {
            out.write("headline=Ad\ntype=cards_banner_block\nscreentype=" + screentype + "\nNEXT=NEXT\n");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(StartActivityCards.class).setup().get();
    }

    @Test
    public void detailsBannerCardShowsTheMediumRectangle() {
        AdAdapterForAbstractLocationAwareAdapterTest.adConfigLoaded();
        StartActivityCards cards = cardsWithBanner("details");
        ViewGroup banner = cards.findViewById(R.id.card_view_banner);
        assertEquals(View.VISIBLE, ((View) banner.getParent()).getVisibility());
        AdAdapterForAbstractLocationAwareAdapterTest.waitFor(() -> banner.getChildCount() > 0);
        assertTrue(banner.getChildAt(0).getClass().getName().startsWith("com.soltebex"));
    }
}
