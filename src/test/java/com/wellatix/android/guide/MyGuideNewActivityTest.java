/*
 * Creates a my-guide entry end to end. From the empty list's only row it opens MyGuideNewActivity
 * and checks that saving with no text is refused with a toast. It then fills the headline and the
 * picture through answer, which clicks a button and returns a RESULT_OK intent against the
 * activity that click started. picture builds the item, pos and del extras such a result carries.
 * Finally it reads user_data and the entry's slideshow file back to check what was saved.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyGuideNewActivityTest {

    private static void answer(Activity activity, int button, Intent result) {
        activity.findViewById(button).performClick();
        // getNextStartedActivity takes the intent the click just started, and the result is
        // delivered against it with RESULT_OK.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    private static Intent picture(String image, int pos, String del) {
        TravelItem item = new TravelItem();
        item.setImage(image);
        // pos and del go in as given; the test uses pos -1 for a new picture, and the string
        // "true" or "false" for del.
        return new Intent().putExtra("item", item).putExtra("pos", pos).putExtra("del", del);
    }

    @Test
    public void newEntryWithTextAndPictureIsStoredInUserData() throws Exception {
        MyGuideListActivity list = SocialSteps.openFromStart("My guide");
        android.widget.ListAdapter rows = list.getListView().getAdapter();
        // With nothing stored, the only row is the new-entry row, so the count is 1.
        assertEquals(1, rows.getCount());
        rows.getView(rows.getCount() - 1, null, list.getListView()).findViewById(R.id.new_my_guide).performClick();
        MyGuideNewActivity entry = DeviceSteps.next(list);
        entry.findViewById(R.id.save_my_item).performClick();
        // Saving before any text is entered shows the mandatory-field toast.
        assertEquals(entry.getString(R.string.send_email_mandatory_error), ShadowToast.getTextOfLatestToast());

        answer(entry, R.id.headline_edit, new Intent().putExtra("text", "Fish stall"));
        answer(entry, R.id.picture_choose, picture("cafe", -1, "false"));
        // delete pressed on a second, new picture: nothing to remove
        answer(entry, R.id.picture_choose, picture("img_myguide_1", -1, "true"));
        entry.findViewById(R.id.save_my_item).performClick();

        // Item 0 is the new entry, since user_data was empty before this test.
        TravelItem stored = TravelContentRepository.readContent(entry, "user_data").getTravelItems().get(0);
        assertEquals("Fish stall", stored.getHeadline());
        assertEquals("cafe", stored.getImage());
        assertEquals("My guide", stored.getCat());
        // The entry's slideshow names a .tlc file that holds exactly one item. The second answer,
        // with del "true" on pos -1, leaves that count at one.
        assertEquals(1, TravelContentRepository.readContent(entry, stored.getSlideshow() + ".tlc").getTravelItems().size());
    }
}
