/*
 * Checks that a camera picture gets the device's last fix. shoot opens the picture screen for a
 * new entry, answers the source dialog with its first item, copies a bundled JPEG to the file the
 * capture intent asked for and returns RESULT_OK, as a camera app would. With no fix the user must
 * see the no-GPS dialog. After a GPS fix is simulated, the saved item's latitude and the EXIF
 * position of the stored original file must match it.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class CommentPictureEditActivityTest {

    /** Opens the picture screen for a new picture, takes a camera photo (a copy of the bundled mill.jpg). */
    private static CommentPictureEditActivity shoot(File photo) throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CommentPictureEditActivity.class).putExtra("pos", -1);
        CommentPictureEditActivity edit = Robolectric.buildActivity(CommentPictureEditActivity.class, start).setup().get();
        // The dialog shown at start is answered with its first item; the assertion below checks
        // that this started an image capture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is copied to the path of the EXTRA_OUTPUT URI, where a camera app writes its
        // capture, replacing any earlier shot.
        Files.copy(photo.toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // An empty result intent is enough, since the picture is already at the output path.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());
        return edit;
    }

    @Test
    public void cameraPhotoWithoutGpsGetsTheLastFix() throws Exception {
        String code = DeviceSteps.firstStart();
        Context app = RuntimeEnvironment.getApplication();
        // Reports a camera feature on the device.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // firstStart turned intent checking on; it is turned off here because the capture intent
        // targets an app that is not in the manifest.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false); // the device's camera app
        // The mill image is among the files firstStart unpacked under the content code directory.
        File mill = new File(app.getFilesDir(), code + "/mill.jpg");

        // no fix known: the user is told, and the picture has no position
        shoot(mill);
        assertEquals(app.getString(R.string.comments_no_gps_picture_camera),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(54.2088);
        fix.setLongitude(-4.0951);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled first, then a current fix is sent through it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        CommentPictureEditActivity edit = shoot(mill);
        edit.findViewById(R.id.picture_save).performClick();
        // The result intent carries the saved picture as a Serializable extra.
        TravelItem picture = (TravelItem) shadowOf(edit).getResultIntent().getSerializableExtra("item");
        assertEquals(54.2088, picture.getLatitude(), 1e-3);
        float[] exif = new float[2];
        // The original JPEG is stored as <image>_org.jpg under the content code directory;
        // getLatLong fills the array with latitude, then longitude.
        new ExifInterface(new File(app.getFilesDir(), code + "/" + picture.getImage() + "_org.jpg").getAbsolutePath()).getLatLong(exif);
        assertArrayEquals(new float[] {54.2088f, -4.0951f}, exif, 1e-3f);
    }
}
