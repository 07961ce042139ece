/*
 * Opens the impressions grid from the start screen's menu and waits until its adapter holds three
 * images. It taps the second image and checks the gallery's caption. It then opens the
 * single-image viewer by name and checks that it shows a decoded bitmap.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImpressionOverviewActivityTest {

    @Test
    public void impressionsFromTheActionBarOpenTheGridTheGalleryAndOneImage() throws Exception {
        DeviceSteps.firstStart();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(start).clickMenuItem(R.id.menu_impressions);
        ImpressionOverviewActivity overview = DeviceSteps.next(start);
        GridView grid = overview.findViewById(R.id.impressiongrid);
        // The grid fills from background work; await returns quietly after its time limit, so the
        // assert below is what reports a shortfall.
        MoreMenuSteps.await(() -> grid.getAdapter().getCount() == 3);
        assertEquals(3, grid.getAdapter().getCount());

        // Position and id 1 pick the second image; no row view is passed.
        grid.performItemClick(null, 1, 1);
        ImpressionGalleryActivity gallery = DeviceSteps.next(overview);
        // Drains the looper so work the gallery posted sets the caption before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("The old mill", ((TextView) gallery.findViewById(R.id.impressiondescription)).getText().toString());

        // the single image viewer reads <code>/<name>.jpg from the content files
        Intent one = new Intent(gallery, ImpressionViewActivity.class).putExtra("ImageName", "mill");
        ImpressionViewActivity view = Robolectric.buildActivity(ImpressionViewActivity.class, one).setup().get();
        ImageView image = view.findViewById(R.id.impressionview);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }
}
