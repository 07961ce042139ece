/*
 * Downloads an image with an ImageReceiver thread, then runs the displayer it hands to the
 * callback. The test checks that the view shows the bitmap and that the file is cached under its
 * plain name, with no second .jpg added.
 */
package com.wellatix.android.guide.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.wellatix.android.guide.BundleId;
import com.wellatix.android.guide.DeviceSteps;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageReceiverTest {

    @Test
    public void aDownloadedImageIsShownAndCachedUnderTheNameItsReadersUse() throws Exception {
        stubs.server.StandInServer.start();
        String code = DeviceSteps.firstStart();
        Context context = RuntimeEnvironment.getApplication();
        File cached = new File(context.getFilesDir(), code + "/mill.jpg");
        // The first start has already cached mill.jpg. Deleting it, and asserting the delete
        // worked, makes the later exists check prove a fresh write.
        assertTrue(cached.delete());
        ImageView view = new ImageView(context);
        ImageDisplayer[] received = new ImageDisplayer[1];
        // The URL is the image base, the content code, the all folder and the file name. join
        // waits up to ten seconds for the thread to end.
        new ImageReceiver(BundleId.IMAGE_URL + code + "/all/mill.jpg", new ImageReceivedCallback() {
            public void onImageReceived(ImageDisplayer displayer) {
                received[0] = displayer;
            }

            public void onConnectionError(Exception e) {
            }
        }, view, context).join(10000);
        // The callback only hands over the displayer; running it here is what shows the image and
        // caches it.
        received[0].run();
        assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
        assertTrue(cached.exists());
        assertFalse(new File(context.getFilesDir(), code + "/mill.jpg.jpg").exists());
    }
}
