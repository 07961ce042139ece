/*
 * Runs an ImageDisplayer directly with a small bitmap and checks that the image is written into
 * the active content code's folder under the given file name.
 */
package com.wellatix.android.guide.helper;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.wellatix.android.guide.DeviceSteps;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageDisplayerTest {

    /** A downloaded image is cached under the name its readers look for (the URL's file name). */
    @Test
    public void aReceivedImageIsCachedUnderItsFileName() {
        // firstStart returns the content code, which names the folder the image is written to.
        String code = DeviceSteps.firstStart();
        Context context = RuntimeEnvironment.getApplication();
        // A 4 by 4 bitmap keeps the write small; its pixels are never checked.
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // run is called on the test thread, so the file exists by the time the check runs.
        new ImageDisplayer(new ImageView(context), bmp, context, "pier.jpg").run();
        assertTrue(new File(context.getFilesDir(), code + "/pier.jpg").exists());
    }
}
