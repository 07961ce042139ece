/*
 * On a tablet, a TravelItem marked for modal presentation makes DisplayController return an intent
 * for a detail dialog. The test loads the class the intent names, accepts any subclass of
 * TravelDetail_Dialog and builds it. It then checks that the header shows the headline and that no
 * footer text view exists.
 */
package com.wellatix.android.guide.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.fragments.TravelMenuFragmentActivityTest;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-xlarge-land")
public class TravelDetail_DialogTest {

    @Test
    public void aModalItemOnATabletOpensTheDetailAsADialogWithoutFooter() throws Exception {
        TravelMenuFragmentActivityTest.tabletStart();
        TravelItem item = new TravelItem();
        item.setHeadline("Harbour wall");
        item.setCat("Sight");
        item.setDescription("A stone pier.");
        item.setCode("T1");
        item.setPresentAction(DisplayController.PRESENT_IN_MODAL);
        // handle is given no activity, only the application context.
        Intent intent = DisplayController.handle(null, RuntimeEnvironment.getApplication(), item);
        TravelDetail_Dialog dialog = (TravelDetail_Dialog) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(TravelDetail_Dialog.class), intent).setup().get();
        assertEquals("Harbour wall", ((TextView) dialog.findViewById(R.id.contentdetailheader)).getText().toString());
        assertNull(dialog.findViewById(R.id.footer_text));
    }
}
