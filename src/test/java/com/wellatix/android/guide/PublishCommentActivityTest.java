/*
 * Follows one photo comment from creation to upload. A comment with a picture result is saved on a
 * place's page. The My photos list then leads back to that place and to the comment's own editable
 * page. Publish all sends the photo after the contact and payment screens: each publish press made
 * before all data is in opens the next missing form, and the last press uploads. The upload's
 * fields and image file are checked, and the publish screen's result is handed back to Publish all
 * to mark the photo as published.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PublishCommentActivityTest {

    @Test
    public void commentPhotoOnAPlaceIsPublishedFromMyPhotos() throws Exception {
        stubs.server.StandInServer.start();
        // a comment with a photo (as the picture screen returns it) saved on Harbour wall's page
        TravelDetailActivity place = TravelDetailActivityTest.openDetail("Harbour wall");
        place.findViewById(R.id.commentnew).performClick();
        CommentNewActivity comment = DeviceSteps.next(place);
        // Instead of running the picture screen, its RESULT_OK intent with item, pos -1 and del
        // "false" is delivered to the comment screen.
        comment.findViewById(R.id.picture_choose).performClick();
        TravelItem photo = new TravelItem();
        photo.setImage("mill");
        photo.setLatitude(54.2088);
        photo.setLongitude(-4.0951);
        shadowOf(comment).receiveResult(shadowOf(comment).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("item", photo).putExtra("pos", -1).putExtra("del", "false"));
        comment.findViewById(R.id.save_my_item).performClick();

        // My photos: the comment leads to its place, whose page lists it; it opens its own page
        UserImageActivity photos = SocialSteps.openFromStart("My photos");
        // Row 0 is the saved comment; it opens its place's page.
        photos.getListView().performItemClick(null, 0, 0);
        TravelDetailActivity page = DeviceSteps.next(photos);
        ((ViewGroup) page.findViewById(R.id.contentdetailcomments)).getChildAt(0).performClick();
        TravelCommentDetailActivity own = DeviceSteps.next(page);
        // A visible edit button marks the comment as the user's own.
        assertEquals(View.VISIBLE, own.findViewById(R.id.myguideedit).getVisibility());

        // Publish all, with the contact and payment forms on the way
        ListAdapter rows = photos.getListView().getAdapter();
        // The last row of My photos holds the button that opens Publish all.
        rows.getView(rows.getCount() - 1, null, photos.getListView()).findViewById(R.id.new_my_guide).performClick();
        PublishAllCommentsDetailActivity all = DeviceSteps.next(photos);
        ((CheckBox) all.findViewById(R.id.checkBox)).setChecked(true);
        all.findViewById(R.id.myguidesend).performClick();
        PublishCommentActivity publish = DeviceSteps.next(all);
        publish.findViewById(R.id.btn_publish).performClick();
        PublishCommentContactDataActivity contact = DeviceSteps.next(publish);
        ((EditText) contact.findViewById(R.id.author_comment_lastname_editText)).setText("Moss");
        ((EditText) contact.findViewById(R.id.author_comment_email_editText)).setText("di@lake.example");
        // After confirm, the next publish press goes on to the payment form.
        contact.findViewById(R.id.confirm).performClick();
        publish.findViewById(R.id.btn_publish).performClick();
        PublishCommentPaymentDataActivity payment = DeviceSteps.next(publish);
        ((RadioButton) payment.findViewById(R.id.radio_paypal)).setChecked(true);
        payment.findViewById(R.id.confirm).performClick();

        int before = SocialSteps.uploads("comment");
        publish.findViewById(R.id.btn_publish).performClick();
        String fields = SocialSteps.awaitUpload("comment", before);
        // refFile and refId tie the comment to its place in sights; lat carries the photo's
        // latitude.
        assertTrue(fields, fields.contains("image=mill") && fields.contains("lat=54.2088") && fields.contains("lastname=Moss")
                && fields.contains("refFile=sights") && fields.contains("refId=T1") && fields.contains("headline=Harbour wall"));
        // This upload's numbered folder, before + 1, holds the photo as mill.jpg, and it must have
        // content.
        assertTrue(new File("target/stand-in-uploads/comment/" + (before + 1) + "/mill.jpg").length() > 0);

        // The server's answer arrives as a dialog with the send_myguide_ok message.
        android.app.AlertDialog answer = SocialSteps.awaitDialog();
        assertEquals(publish.getString(R.string.send_myguide_ok), shadowOf(answer).getMessage().toString());
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // back on Publish all: the photo is marked as published
        shadowOf(all).receiveResult(publish.getIntent(), shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        assertTrue(((TextView) all.findViewById(R.id.pub_status)).getText().length() > 0);
    }
}
