/*
 * Publishes a stored my-guide entry that has an image. It writes the entry to user_data, opens its
 * detail page and fills in mail and name through dialogs. It checks that publishing is refused
 * until the terms box is ticked, then checks the uploaded fields and the stored image file. Last,
 * it opens the share screen from the same detail page and checks that the chooser intent carries
 * the headline as its subject.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

    @Test
    public void entryWithImageIsPublishedOnceTheTermsAreAccepted() throws Exception {
        stubs.server.StandInServer.start();
        DeviceSteps.firstStart();
        TravelItem entry = new TravelItem();
        entry.setHeadline("Fish stall");
        entry.setCat("My guide");
        entry.setImage("cafe");
        entry.setCodes(new String[] {"100"});
        TravelContent content = new TravelContent();
        content.setTravelItems(new ArrayList<>(Arrays.asList(entry)));
        TravelContentRepository.writeContent(RuntimeEnvironment.getApplication(), "user_data", content);

        // The detail page is built directly with the entry under tlc.travelitem, without going
        // through the list.
        TravelDetailActivity detail = Robolectric.buildActivity(TravelDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TravelDetailActivity.class).putExtra("tlc.travelitem", entry)).setup().get();
        detail.findViewById(R.id.myguidesend).performClick();
        PublishActivity publish = DeviceSteps.next(detail);
        publish.findViewById(R.id.author_mail_edit).performClick();
        // Each edit button opens a dialog that answerDialog fills with the given text.
        SocialSteps.answerDialog("di@lake.example");
        publish.findViewById(R.id.author_name_edit).performClick();
        SocialSteps.answerDialog("Di Moss");
        // Counting uploads before publishing lets awaitUpload wait for this upload only.
        int before = SocialSteps.uploads("myguide");
        publish.findViewById(R.id.btn_publish).performClick();
        // With the terms box unticked, pressing publish shows the agb_not_accepted toast.
        assertEquals(publish.getString(R.string.agb_not_accepted), ShadowToast.getTextOfLatestToast());

        ((CheckBox) publish.findViewById(R.id.agb_accept)).setChecked(true);
        publish.findViewById(R.id.btn_publish).performClick();
        String fields = SocialSteps.awaitUpload("myguide", before);
        assertTrue(fields, fields.contains("authorname=Di Moss") && fields.contains("mailfrom=di@lake.example")
                && fields.contains("headline=Fish stall") && fields.contains("uploadedfile=cafe.jpg"));
        // Uploads are kept in numbered folders, so this one is before + 1, and its cafe.jpg must
        // have content.
        assertTrue(new File("target/stand-in-uploads/myguide/" + (before + 1) + "/cafe.jpg").length() > 0);

        // the detail page's Share button: the entry handed to a sharing app
        detail.findViewById(R.id.myguidefacebook).performClick();
        FacebookPublishActivity share = DeviceSteps.next(detail);
        // checkActivities(false) lets the share screen start an intent that no activity in the
        // test can handle.
        shadowOf(share.getApplication()).checkActivities(false);
        // The share button is the last child of the page view, which sits two levels inside the
        // content root.
        android.view.ViewGroup page = (android.view.ViewGroup) ((android.view.ViewGroup)
                ((android.view.ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        android.view.View button = page.getChildAt(page.getChildCount() - 1);
        button.performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent's subject is the
        // entry's headline.
        assertEquals("Fish stall", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
