/*
 * Tests of the menu screen, plus helpers that other test classes import to drive it. openFromStart
 * taps an entry on the start list, takes the menu that opens and waits for its list adapter, which
 * is set only after the content loads. row finds an item's position by headline and tap clicks
 * that position. gps feeds a location fix through the location manager and runs the main looper so
 * the activity receives it. The tests check the intro text, distances for a first and a later fix,
 * the adapter each screen type picks, and the map button when loading finishes after the menu was
 * built.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen4Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen5Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreenSitemapAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TravelMenuActivityTest {

    /** The list row (header rows counted) whose item has this headline. */
    public static int row(ListView list, String headline) {
        // Positions include header rows, so the index returned can be passed straight to the
        // list's click and view methods.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item;
            try {
                item = list.getAdapter().getItem(i);
            } catch (IndexOutOfBoundsException adRow) {
                continue;
            }
            // The first row whose item is a TravelItem with an equal headline wins. A null
            // headline on an item never matches, because equals is called on the argument.
            if (item instanceof TravelItem && headline.equals(((TravelItem) item).getHeadline())) return i;
        }
        fail(headline + " not listed");
        // fail always throws; the return only satisfies the compiler.
        return -1;
    }

    /** A fix from both providers, as a device's location service gives it. */
    public static void gps(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A fix is sent for both the GPS and the network provider, so the activity gets one
        // whichever provider it listens to.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            // Stamping each fix with the current elapsed realtime makes it current at the moment
            // it is sent.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
        }
        // Listener callbacks run on the main looper, so idling it delivers the fixes before the
        // caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(ListView list, String headline) {
        int p = row(list, headline);
        // The row is built through the adapter and clicked with the position passed as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
    }

    /** The start list's entry opened, as a user taps it. */
    static TravelMenuActivity openFromStart(String entry) throws InterruptedException {
        StartActivity start = DeviceSteps.startList();
        tap(start.getListView(), entry);
        TravelMenuActivity menu = DeviceSteps.next(start);
        // The adapter is set only once the content has loaded, so the menu is returned only after
        // the adapter appears.
        DeviceSteps.until(() -> menu.getListView().getAdapter() != null);
        return menu;
    }

    @Test
    public void aStartEntryOpensItsMenuWithIntroAndDistancesFromTheFix() throws Exception {
        TravelMenuActivity menu = openFromStart("Sights");

        assertTrue(menu.mListAdapter instanceof MenuScreen2Adapter);
        assertEquals("Walks along the harbour and up the hill.",
                ((TextView) menu.findViewById(R.id.contentmaintext)).getText().toString());

        // The fix is sent after the list loaded, so the distance comes from a fix that arrived
        // while the menu was open.
        gps(54.2031, -4.1022);

        ListView list = menu.getListView();
        int p = row(list, "Old mill");
        TextView distance = list.getAdapter().getView(p, null, list).findViewById(R.id.menu_screen_2_distance);
        // The row's own text is the failure message, and any digit counts as a shown distance.
        assertTrue(distance.getText().toString(), distance.getText().toString().matches(".*\\d.*"));

        // a row opens the item's detail page
        tap(list, "Old mill");
        // next takes the activity the tap started from the menu's queue.
        TravelDetailActivity detail = DeviceSteps.next(menu);
        assertEquals("Old mill", ((TextView) detail.findViewById(R.id.contentdetailheader)).getText().toString());
    }

    /** The rows on the list follow each fix, the first one after the list opened too. */
    @Test
    public void theListShowsTheDistancesOfEachLaterFix() throws Exception {
        TravelMenuActivity menu = openFromStart("Food and drink");

        // The test expects a near fix to show in metres and, after the next fix, a farther one to
        // show in kilometres with one decimal.
        gps(54.2050, -4.1005);
        assertEquals("116 m", shownDistance(menu.getListView(), "Quay café"));
        // the app asks for fixes at most every 10 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        gps(54.2140, -4.1100);
        assertEquals("1.3 km", shownDistance(menu.getListView(), "Quay café"));
    }

    /** The distance in the list's laid-out row of that headline. */
    private static String shownDistance(ListView list, String headline) {
        // Idling first runs the refresh the new fix posted, so the laid-out rows show the newest
        // distance.
        shadowOf(Looper.getMainLooper()).idle();
        // Only laid-out children are read, not fresh getView results, so the check sees what the
        // list really shows. Rows without a header view, such as the list header, are passed over.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.menu_screen_2_header);
            if (header != null && headline.equals(header.getText().toString())) {
                return ((TextView) row.findViewById(R.id.menu_screen_2_distance)).getText().toString();
            }
        }
        fail(headline + " not shown");
        return null;
    }

    /** The source item's screen type picks the adapter. */
    @Test
    public void theScreenTypeChoosesTheAdapter() throws Exception {
        // firstStart runs before the activities are built from bare intents, which do not go
        // through the start list.
        DeviceSteps.firstStart();
        assertEquals(MenuScreen4Adapter.class, adapterFor("menu_screen_4"));
        assertEquals(MenuScreen5Adapter.class, adapterFor("cards_list_block"));
        assertEquals(MenuScreenSitemapAdapter.class, adapterFor("menu_screen_sitemap"));
        // Each screen type maps to its own adapter, and menu_screen_tour gets the same adapter as
        // the Sights menu in the first test.
        assertEquals(MenuScreen2Adapter.class, adapterFor("menu_screen_tour"));
    }

    private static Intent intentFor(String screentype) throws Exception {
        // The source item carries the headline, content name and screen type. loadContent fills
        // the context from the content "sights" before both go into the intent as extras.
        TravelItem source = new TravelItem();
        source.setHeadline("Sights");
        source.setContent("sights");
        source.setScreentype(screentype);
        DisplayContext context = new DisplayContext(source);
        context.loadContent(RuntimeEnvironment.getApplication());
        return new Intent(RuntimeEnvironment.getApplication(), TravelMenuActivity.class)
                .putExtra("tlc.title", "Sights").putExtra("tlc.displaycontext", context);
    }

    private static Class<?> adapterFor(String screentype) throws Exception {
        // setup runs the lifecycle, but the adapter is picked later, so the helper waits for it
        // before reading its class.
        TravelMenuActivity menu = Robolectric.buildActivity(TravelMenuActivity.class, intentFor(screentype)).setup().get();
        DeviceSteps.until(() -> menu.getListView().getAdapter() != null);
        return menu.mListAdapter.getClass();
    }

    /** The map button shows once the list has loaded, also when the menu was built before that. */
    @Test
    public void theMapButtonShowsWhenTheMenuWasBuiltBeforeTheListLoaded() throws Exception {
        DeviceSteps.firstStart();
        // Building the controller without setup yields the activity instance before its lifecycle
        // runs, so its monitor can be held during setup.
        ActivityController<TravelMenuActivity> controller = Robolectric.buildActivity(TravelMenuActivity.class, intentFor("menu_screen_2"));
        TravelMenuActivity menu = controller.get();
        // the loader waits for this lock in lookupContext, before it picks the adapter
        synchronized (menu) {
            // While the test holds the monitor, setup and the idled looper build the options menu,
            // and the loader cannot pick the adapter until the block ends.
            controller.setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
        DeviceSteps.until(() -> menu.getListView().getAdapter() != null);
        // The map item is visible only if the menu is refreshed when the list loads after the menu
        // was built.
        assertTrue(shadowOf(menu).getOptionsMenu().findItem(R.id.action_bar_map).isVisible());
    }
}
