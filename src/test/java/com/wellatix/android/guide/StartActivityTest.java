/*
 * Exercises the three kinds of start screen. The list screen's action-bar items must each start
 * the expected screen or settings action. The grid's first tile must have a label and start
 * something when tapped. The card screen must show seven card types in a fixed order, each able to
 * be created and bound, and its download button must open OtherTravelGuidesActivity.
 */
package com.wellatix.android.guide;

import static com.wellatix.android.guide.DeviceSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.wellatix.android.guide.menuadapter.CardListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * This returns the short class name of the activity that the menu click started or, for an
     * implicit intent with no component, its action. The click must start something, because
     * otherwise the intent read back is null.
     */
    static String started(android.app.Activity from, int menuItem) {
        shadowOf(from).clickMenuItem(menuItem);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
    }

    @Test
    public void theStartListsActionBarOpensEachScreen() {
        DeviceSteps.firstStart();
        // With activity checks turned off, intents that no installed activity resolves, such as
        // the locale settings, can be recorded instead of failing.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(false);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        while (shadowOf(start).getNextStartedActivity() != null) ;
        assertTrue(started(start, R.id.menu_around).endsWith("AroundRadiusActivity"));
        assertTrue(started(start, R.id.menu_impressions).endsWith("ImpressionOverviewActivity"));
        assertTrue(started(start, R.id.menu_watchlist).endsWith("WatchlistActivity"));
        // The language item starts an implicit settings intent, so its action is compared instead
        // of a class name.
        assertEquals(Settings.ACTION_LOCALE_SETTINGS, started(start, R.id.menu_language));
        assertTrue(started(start, R.id.menu_legal).endsWith("TravelDetailDialog"));
        assertTrue(started(start, R.id.menu_map).contains("PoiMap"));
    }

    @Test
    public void theGridShowsTheStartMenuAsTiles() {
        DeviceSteps.firstStart();
        com.wellatix.android.guide.dst.StartActivityGrid grid = Robolectric.buildActivity(com.wellatix.android.guide.dst.StartActivityGrid.class).setup().get();
        TextView first = grid.findViewById(R.id.start1).findViewById(R.id.start_label);
        assertTrue(first.getText().length() > 0);
        grid.findViewById(R.id.start1).performClick();
        assertTrue(shadowOf(grid).getNextStartedActivity() != null);
    }

    @Test
    public void theCardsShowEachKindOfCard() throws Exception {
        DeviceSteps.firstStart();
        StartActivityCards cards = Robolectric.buildActivity(StartActivityCards.class).setup().get();
        RecyclerView list = cards.findViewById(R.id.cardList);
        // until polls because the card adapter is set only after the screen has loaded its data.
        until(() -> list.getAdapter() != null);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
        assertEquals(List.of(CardListAdapter.CARDVIEW_TYPE_TEXT, CardListAdapter.CARDVIEW_TYPE_IMAGE, CardListAdapter.CARDVIEW_TYPE_GALLERY,
                CardListAdapter.CARDVIEW_TYPE_LIST_TEASER, CardListAdapter.CARDVIEW_TYPE_DESTINATION, CardListAdapter.CARDVIEW_TYPE_MAP,
                CardListAdapter.CARDVIEW_TYPE_BANNER), types);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Creating and binding each holder by hand runs each card type's binding code, so any
            // exception in it fails the test.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, types.get(i));
            list.getAdapter().bindViewHolder(holder, i);
        }
        cards.findViewById(R.id.card_list_btn_download).performClick();
        // The download button is expected to start OtherTravelGuidesActivity.
        assertTrue(shadowOf(cards).getNextStartedActivity().getComponent().getClassName().endsWith("OtherTravelGuidesActivity"));
    }
}
