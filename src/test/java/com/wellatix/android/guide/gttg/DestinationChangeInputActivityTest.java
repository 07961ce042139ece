package com.wellatix.android.guide.gttg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.wellatix.android.guide.DeviceSteps;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DestinationChangeInputActivityTest {

    @Test
    public void hotelInfoAsksForTheCodeUntilTheServerHasGivenTheHotel() throws Exception {
        stubs.server.StandInServer.start();
        StartActivity start = DeviceSteps.startList();
        DestinationChangeInputActivity ask = Steps.tap(start, "Your accommodation");
        assertEquals(ask.getString(R.string.load_hotel_info), ((TextView) ask.findViewById(R.id.contentdetailheader)).getText().toString());
        ask.findViewById(R.id.contentdetailfootercalendar).performClick();
        assertTrue(DeviceSteps.next(ask) instanceof DestinationInputActivity);

        // an unknown code stores nothing; a known one stores the hotel, which the item then shows
        assertTrue(ContentFromHotelInterface.getTravelItemAndSafe(ask.getApplicationContext(), "NOPE9", true).startsWith("\nstatus=404"));
        assertEquals("status=200", ContentFromHotelInterface.getTravelItemAndSafe(ask.getApplicationContext(), "LAKE7", true));
        // The same row is tapped again on the same start list and now opens the stored hotel
        // directly.
        TravelDetailActivity hotel = Steps.tap(start, "Your accommodation");
        assertEquals(TravelDetailActivity.class, hotel.getClass());
        assertEquals("Lakeside Inn Brookmere", ((TravelItem) hotel.getIntent().getSerializableExtra("tlc.travelitem")).getHeadline());
    }
}
