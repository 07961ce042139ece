/*
 * Tests of the detail list page that the food menu opens for a lodging entry. Each test taps the
 * row, takes the intent the menu queued and builds TravelDetailListActivity from it directly.
 * texts and text search the whole window's view tree for shown strings, so the checks need no row
 * ids. The first test checks the property rows, address, price and phone footer, then that the
 * bigger-text menu item grows the text and that the new size survives a rebuild. The second checks
 * how a booking value becomes the footer button's label and link.
 */
package com.wellatix.android.guide;

import static com.wellatix.android.guide.TravelMenuActivityTest.openFromStart;
import static com.wellatix.android.guide.TravelMenuActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TravelDetailListActivityTest {

    /**
     * Walks the tree depth-first in child order, adding each view before its children. The given
     * list is filled and returned, so one list collects the whole tree.
     */
    static List<TextView> texts(View v, List<TextView> into) {
        if (v instanceof TextView) into.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into);
        return into;
    }

    static TextView text(View root, String s) {
        // Returns the first TextView in tree order whose text contains s, so a short string such
        // as "12" can also match an unrelated view; callers narrow the root when that matters.
        for (TextView t : texts(root, new java.util.ArrayList<>())) if (t.getText().toString().contains(s)) return t;
        throw new AssertionError(s + " not shown");
    }

    @Test
    public void propertyRowsContactAndPhoneAreShownAndABiggerTextSizeIsKept() throws Exception {
        TravelMenuActivity food = openFromStart("Food and drink");
        tap(food.getListView(), "Harbour hostel");
        // Peeking leaves the intent queued. Robolectric does not start it, so the test builds the
        // activity itself.
        Intent intent = shadowOf(food).peekNextStartedActivity();
        ActivityController<TravelDetailListActivity> controller = Robolectric.buildActivity(TravelDetailListActivity.class, intent).setup();
        TravelDetailListActivity detail = controller.get();
        View root = detail.getWindow().getDecorView();
        // Rooms:12 shows its value, Breakfast:true the tick
        assertEquals(View.VISIBLE, text((View) text(root, "Rooms").getParent(), "12").getVisibility());
        View breakfast = (View) text(root, "Breakfast").getParent();
        assertNotNull(((ImageView) breakfast.findViewById(R.id.menu_screen_detail_list_icon)).getDrawable());
        // For a true value the row shows the icon and hides the value text.
        assertEquals(View.GONE, breakfast.findViewById(R.id.menu_screen_detail_list_text_value).getVisibility());
        text(root, "Quay 9");
        text(root, "From 20 coins");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.contentdetailfooterphone).getVisibility());
        float before = text(root, "Quay 9").getTextSize();

        shadowOf(detail).clickMenuItem(Menu_TEXTBIGGER);
        assertTrue(text(detail.getWindow().getDecorView(), "Quay 9").getTextSize() > before);
        // Destroying the activity means the larger size must come from something that outlives it
        // when the page is rebuilt from the same intent.
        controller.pause().stop().destroy();

        TravelDetailListActivity again = Robolectric.buildActivity(TravelDetailListActivity.class, intent).setup().get();
        // The kept size is expected to be 16 dp. applyDimension converts it to pixels with the
        // display density, and the 0.1 tolerance covers float rounding.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, again.getResources().getDisplayMetrics());
        assertEquals(size, text(again.getWindow().getDecorView(), "Quay 9").getTextSize(), 0.1);
    }

    @Test
    public void aBookingLabelAndLinkGiveTheButtonItsLabelAndOpenTheLink() throws Exception {
        TravelMenuActivity food = openFromStart("Food and drink");
        tap(food.getListView(), "Harbour hostel");
        Intent intent = shadowOf(food).peekNextStartedActivity();
        TravelItem hostel = (TravelItem) intent.getSerializableExtra("tlc.travelitem");
        // The value is a label and a link joined by "##": the button shows the part before it and
        // opens the part after.
        hostel.setBookingWebsite("Book##http://booking.tallbrook.example/book?vID=101");
        // Putting the changed item back makes the intent carry it, whatever getSerializableExtra
        // returned.
        intent.putExtra("tlc.travelitem", hostel);
        TravelDetailListActivity detail = Robolectric.buildActivity(TravelDetailListActivity.class, intent).setup().get();
        TextView booking = detail.findViewById(R.id.contentdetailfooterbookingwebsite);
        assertEquals("Book", booking.getText().toString());
        shadowOf(detail.getApplication()).checkActivities(false); // no browser is installed here
        booking.performClick();
        // getNextStartedActivity takes the queued intent, and its data string is the link the
        // click started.
        assertEquals("http://booking.tallbrook.example/book?vID=101", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    /** The activity's "bigger text" menu item (Menu.FIRST + 9). */
    static final int Menu_TEXTBIGGER = android.view.Menu.FIRST + 9;
}
