package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PublishCommentActivityTest {

    @Test
    public void commentPhotoIsPublishedAfterTheContactAndPaymentForms() throws Exception {
        stubs.server.StandInServer.start();
        DeviceSteps.firstStart();
        TravelItem comment = new TravelItem();
        comment.setHeadline("Old mill");
        comment.setCat("My pictures");
        comment.setImage("mill");
        comment.setLatitude(54.2088);
        comment.setLongitude(-4.0951);
        comment.setRefId("T2");
        comment.setCodes(new String[] {"200"});
        TravelContent content = new TravelContent();
        content.setTravelItems(new ArrayList<>(Arrays.asList(comment)));
        TravelContentRepository.writeContent(RuntimeEnvironment.getApplication(), "user_images", content);

        TravelDetailActivity detail = Robolectric.buildActivity(TravelDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TravelDetailActivity.class).putExtra("tlc.travelitem", comment)).setup().get();
        detail.findViewById(R.id.myguidesend).performClick();
        PublishCommentActivity publish = DeviceSteps.next(detail);
        publish.findViewById(R.id.btn_publish).performClick();
        PublishCommentContactDataActivity contact = DeviceSteps.next(publish);
        ((EditText) contact.findViewById(R.id.author_comment_lastname_editText)).setText("Moss");
        ((EditText) contact.findViewById(R.id.author_comment_email_editText)).setText("di@lake.example");
        contact.findViewById(R.id.confirm).performClick();
        publish.findViewById(R.id.btn_publish).performClick();
        PublishCommentPaymentDataActivity payment = DeviceSteps.next(publish);
        ((RadioButton) payment.findViewById(R.id.radio_paypal)).setChecked(true);
        payment.findViewById(R.id.confirm).performClick();

        int before = SocialSteps.uploads("comment");
        publish.findViewById(R.id.btn_publish).performClick();
        String fields = SocialSteps.awaitUpload("comment", before);
        assertTrue(fields, fields.contains("image=mill") && fields.contains("lat=54.2088") && fields.contains("lastname=Moss")
                && fields.contains("uploadedfile=mill.jpg"));
        assertTrue(new File("target/stand-in-uploads/comment/" + (before + 1) + "/mill.jpg").length() > 0);

        android.app.AlertDialog answer = SocialSteps.awaitDialog();
        assertEquals(publish.getString(R.string.send_myguide_ok), shadowOf(answer).getMessage().toString());
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        assertTrue(shadowOf(publish).getResultIntent().getBooleanExtra("action.refresh", false));
        assertTrue(TravelContentRepository.readContent(publish, "user_images").getTravelItems().get(0).getVmarketlink() != null);
    }
}
