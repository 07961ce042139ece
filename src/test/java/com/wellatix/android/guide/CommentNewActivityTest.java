/*
 * Follows adding a comment with a photo to a sight. The detail page of item T2 opens the comment
 * screen, where saving without a picture must show the no-image toast. A picture result is fed
 * back as the edit screen would return it, and the save then goes through. The stored entry in
 * user_images must point back to T2 and its content file, and the slideshow it names must hold the
 * picture's position.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentNewActivityTest {

    @Test
    public void commentWithAPhotoIsStoredInUserImages() throws Exception {
        DeviceSteps.firstStart();
        // Reads T2 from the bundled content so the intent carries the same serializable item the
        // app passes.
        TravelItem poi = TravelContentRepository.readContent(RuntimeEnvironment.getApplication(), "sights.tlc").getTravelItemFromCode("T2");
        TravelDetailActivity detail = Robolectric.buildActivity(TravelDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TravelDetailActivity.class).putExtra("tlc.travelitem", poi)).setup().get();
        detail.findViewById(R.id.commentnew).performClick();
        CommentNewActivity comment = DeviceSteps.next(detail);
        // The first save, with no picture yet, must be refused.
        comment.findViewById(R.id.save_my_item).performClick();
        assertEquals(comment.getString(R.string.customermedia_save_my_item_error_no_image), ShadowToast.getTextOfLatestToast());

        comment.findViewById(R.id.picture_choose).performClick();
        Intent edit = shadowOf(comment).getNextStartedActivity();
        assertEquals(CommentPictureEditActivity.class.getName(), edit.getComponent().getClassName());
        TravelItem photo = new TravelItem();
        photo.setImage("mill");
        photo.setLatitude(54.2088);
        photo.setLongitude(-4.0951);
        // The result mirrors the edit screen's: the picture item, pos −1 and del as the string
        // "false"; the item carries only an image name and a position.
        shadowOf(comment).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("item", photo).putExtra("pos", -1).putExtra("del", "false"));
        comment.findViewById(R.id.save_my_item).performClick();

        assertTrue(shadowOf(comment).getResultIntent().getBooleanExtra("action.refresh", false));
        // Reading index 0 relies on this being the only stored entry after a first start.
        TravelItem stored = TravelContentRepository.readContent(comment, "user_images").getTravelItems().get(0);
        assertEquals("T2", stored.getRefId());
        assertEquals("sights_en", stored.getRefFile());
        assertEquals("mill", stored.getImage());
        // The stored entry names a slideshow content file; adding .tlc reads it like other
        // content, and its first item must hold the photo's latitude.
        TravelItem slide = TravelContentRepository.readContent(comment, stored.getSlideshow() + ".tlc").getTravelItems().get(0);
        assertEquals(54.2088, slide.getLatitude(), 1e-4);
    }
}
