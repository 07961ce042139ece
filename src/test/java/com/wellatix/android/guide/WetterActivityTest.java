/*
 * Weather screen tests. Those that fetch start StandInServer, run firstStart for a destination
 * code and open the more menu's Weather item through DisplayController.handle. The fetched
 * forecast fills the list and is written to tlb.tlc in the code's folder under the app's files.
 * Further tests check that the update button writes the file again and that a fetch for an unknown
 * code sends the user to the start screen with the internet notice. Others check that an existing
 * tlb.tlc fills a weather item's forecast without a server, and that a tablet opens the dialog
 * version.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.dialogs.WetterActivity_Dialog;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WetterActivityTest {

    @Test
    public void weatherIsFetchedStoredShownAndUpdated() throws Exception {
        stubs.server.StandInServer.start();
        String code = DeviceSteps.firstStart();
        TravelMenuActivity more = Robolectric.buildActivity(TravelMenuActivity.class).get();
        Intent intent = DisplayController.handle(more, MoreMenuSteps.moreItem("Weather"));
        WetterActivity weather = Robolectric.buildActivity(WetterActivity.class, intent).setup().get();
        ListView list = weather.getListView();
        // The list fills after the fetch finishes, so the test waits for the adapter and for more
        // than two rows before reading them.
        MoreMenuSteps.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // The first forecast sits right after the header rows.
        TravelItem first = (TravelItem) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("Sunny, light wind from the sea", first.getDescription());
        assertEquals("Scattered showers in the afternoon",
                ((TravelItem) list.getAdapter().getItem(list.getHeaderViewsCount() + 1)).getDescription());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The first day's maximum is shown with the degree sign and unit.
        assertEquals("Max. 21\u00b0C", ((TextView) row.findViewById(R.id.menu_screen_wetter_type1)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.menu_screen_wetter_icon)).getDrawable());
        // firstStart returns the destination code, which names the folder the forecast is stored
        // in.
        File stored = new File(weather.getFilesDir(), code + "/tlb.tlc");
        assertTrue(stored.exists());

        // Deleting the file first means it can only come back through the update button's fetch.
        stored.delete();
        weather.findViewById(R.id.update_wheater).performClick();
        MoreMenuSteps.await(stored::exists);
        assertTrue(stored.exists());
    }

    @Test
    public void aFailedFetchSendsTheUserToTheStartScreenWithANotice() throws Exception {
        stubs.server.StandInServer.start();
        String code = DeviceSteps.firstStart();
        TravelMenuActivity more = Robolectric.buildActivity(TravelMenuActivity.class).get();
        // the destination's weather code is one the server does not know
        try (FileWriter w = new FileWriter(new File(more.getFilesDir(), code + "/lage_en.tlc"))) {
            // Records are key=value lines closed by a NEXT=NEXT line.
            w.write("headline=Nowhere\ncode=QQQ\nNEXT=NEXT\n");
        }
        // Each call takes one queued intent, so the loop empties the queue and the next intent
        // read is the weather screen's.
        while (shadowOf(more).getNextStartedActivity() != null) {
            // drop what the first start opened
        }
        Intent intent = DisplayController.handle(more, MoreMenuSteps.moreItem("Weather"));
        WetterActivity weather = Robolectric.buildActivity(WetterActivity.class, intent).setup().get();
        // The failed fetch ends in a start screen intent, and waiting for it to be queued avoids
        // reading too early.
        MoreMenuSteps.await(() -> shadowOf(weather).peekNextStartedActivity() != null);
        Intent start = shadowOf(weather).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // The notice text travels as the Internet extra.
        assertEquals(weather.getString(R.string.internet_problem), start.getStringExtra("Internet"));
    }

    @Test
    public void aWeatherItemKeepsTheForecastStoredUnderItsCode() throws Exception {
        String code = DeviceSteps.firstStart();
        TravelMenuActivity more = Robolectric.buildActivity(TravelMenuActivity.class).get();
        // No server is started, so the forecast can come only from this file: two records, each
        // with its beschreibung key read as the description.
        try (FileWriter w = new FileWriter(new File(more.getFilesDir(), code + "/tlb.tlc"))) {
            w.write("headline=Saturday\nbeschreibung=Fog over the bay\nNEXT=NEXT\nheadline=Sunday\nbeschreibung=Clear\nNEXT=NEXT\n");
        }
        TravelItem weather = MoreMenuSteps.moreItem("Weather");
        weather.setCode("TLB");
        weather.setContent("weather");
        // handle loads the forecast into the DisplayContext it puts in the intent, so the first
        // more item is the Saturday record.
        DisplayContext context = (DisplayContext) DisplayController.handle(more, weather).getSerializableExtra("tlc.displaycontext");
        assertEquals("Fog over the bay", context.getMoreItems().get(0).getDescription());
    }

    @Test
    @Config(qualifiers = "sw720dp-xlarge-land")
    public void onATabletTheWeatherOpensAsADialog() throws Exception {
        stubs.server.StandInServer.start();
        DeviceSteps.firstStart();
        TravelMenuActivity more = Robolectric.buildActivity(TravelMenuActivity.class).get();
        Intent intent = DisplayController.handle(more, MoreMenuSteps.moreItem("Weather"));
        // On a tablet the same item resolves to the dialog activity.
        assertEquals(WetterActivity_Dialog.class.getName(), intent.getComponent().getClassName());
        WetterActivity_Dialog weather = Robolectric.buildActivity(WetterActivity_Dialog.class, intent).setup().get();
        assertEquals("Weather", ((TextView) weather.findViewById(R.id.title)).getText().toString());
        ListView list = weather.getListView();
        MoreMenuSteps.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        assertEquals("Sunny, light wind from the sea", ((TravelItem) list.getAdapter().getItem(list.getHeaderViewsCount())).getDescription());
    }
}
