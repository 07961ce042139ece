/*
 * Opens item detail pages through the "Sights" menu and checks what they show and do. For "Harbour
 * wall" the test checks the header, the footer buttons, the navigation intent with the item's
 * coordinates, and a comment row that opens the comment page. For "Harbour walk" it checks audio
 * playback in AudioTourDialog, including a playing notification that reopens the same track. A
 * third test writes a note in the note dialog, reads it back by item code, then clears it with
 * whitespace and expects it removed and hidden.
 */
package com.wellatix.android.guide;

import static com.wellatix.android.guide.TravelMenuActivityTest.openFromStart;
import static com.wellatix.android.guide.TravelMenuActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatix.android.guide.audio.AudioTourDialog;
import com.wellatix.android.guide.tlc.NoticeRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class TravelDetailActivityTest {

    /**
     * This opens the "Sights" menu from the start screen, taps the row with the given headline,
     * and returns the detail screen that the tap starts.
     */
    static TravelDetailActivity openDetail(String headline) throws Exception {
        TravelMenuActivity menu = openFromStart("Sights");
        tap(menu.getListView(), headline);
        return DeviceSteps.next(menu);
    }

    @Test
    public void theDetailPageShowsItsItemFooterButtonsAndComments() throws Exception {
        TravelDetailActivity detail = openDetail("Harbour wall");
        assertEquals("Harbour wall", ((TextView) detail.findViewById(R.id.contentdetailheader)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.contentdetailfootermap).getVisibility());
        // For this item the map button is visible and the phone button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.contentdetailfooterphone).getVisibility());

        // navigation opens the navigation intent at the item's place (a navigation app is not installed here)
        shadowOf(detail.getApplication()).checkActivities(false);
        detail.findViewById(R.id.contentdetailfooternavigation).performClick();
        // The navigation URI is built from the item's latitude and longitude, as
        // "google.navigation:q=lat,lon".
        assertEquals("google.navigation:q=54.2031,-4.1022", shadowOf(detail).getNextStartedActivity().getDataString());

        // the item's comment is listed and opens its own page
        ViewGroup comments = detail.findViewById(R.id.contentdetailcomments);
        // The first child of the comments container is expected to be the item's comment row.
        View comment = comments.getChildAt(0);
        assertEquals("Windy but lovely", ((TextView) comment.findViewById(R.id.comment_headline)).getText().toString());
        comment.performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(TravelCommentDetailActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void anItemWithAnAudioTourPlaysItInTheAudioDialog() throws Exception {
        // Every media source is reported with a duration of 60000 ms and no preparation delay, so
        // the full length shows as "1:00".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        TravelDetailActivity detail = openDetail("Harbour walk");
        View audio = detail.findViewById(R.id.contentdetailfooteraudio);
        assertEquals(View.VISIBLE, audio.getVisibility());
        audio.performClick();
        AudioTourDialog player = DeviceSteps.next(detail);
        assertEquals("Harbour walk", ((TextView) player.findViewById(R.id.track_info)).getText().toString());
        assertEquals("1:00", ((TextView) player.findViewById(R.id.fullLength)).getText().toString());
        player.findViewById(R.id.button_play).performClick();
        // After play is pressed, the button's content description is expected to switch to the
        // pause string.
        assertEquals(player.getString(R.string.pause_str), player.findViewById(R.id.button_play).getContentDescription());

        // the playing notification opens the player of the same track
        android.app.Notification playing = shadowOf((android.app.NotificationManager) player.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // A new player is built from the intent saved in the notification's pending intent. It is
        // expected to show the same track.
        AudioTourDialog again = org.robolectric.Robolectric.buildActivity(AudioTourDialog.class, shadowOf(playing.contentIntent).getSavedIntent()).setup().get();
        assertEquals("Harbour walk", ((TextView) again.findViewById(R.id.track_info)).getText().toString());
    }

    /** A note written on the detail page is stored by the item's code and shown again. */
    @Test
    public void aNoteOnAnItemIsStoredAndShownAgain() throws Exception {
        TravelDetailActivity detail = openDetail("Harbour wall");
        detail.findViewById(R.id.contentdetailfooternotice).performClick();
        // The note dialog is the latest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.contentdetailnoticeedit)).setText("Bring a jacket");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the save and the page update run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Bring a jacket", ((TextView) detail.findViewById(R.id.contentdetailnotice)).getText().toString());
        TravelItem wall = new TravelItem();
        // A TravelItem with only its code "t1" is enough to look the note up, so the stored note
        // is keyed by the item's code.
        wall.setCode("t1");
        assertEquals("Bring a jacket", new NoticeRepository(detail).getNoticeStringByTravelItem(wall));

        // an emptied note is removed
        detail.findViewById(R.id.contentdetailfooternotice).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.contentdetailnoticeedit)).setText(" ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(new NoticeRepository(detail).getNoticeStringByTravelItem(wall));
        assertEquals(View.GONE, detail.findViewById(R.id.contentdetailnotice).getVisibility());
    }
}
