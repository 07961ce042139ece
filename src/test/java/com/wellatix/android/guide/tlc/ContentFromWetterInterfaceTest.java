package com.wellatix.android.guide.tlc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.wellatix.android.guide.DeviceSteps;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentFromWetterInterfaceTest {

    @Test
    public void aKnownCodeIsStoredAndAnUnknownOneFails() {
        stubs.server.StandInServer.start();
        String code = DeviceSteps.firstStart();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(ContentFromWetterInterface.getTravelItemAndSafe(context, "TLB", true));
        assertTrue(new File(context.getFilesDir(), code + "/tlb.tlc").exists());

        assertFalse(ContentFromWetterInterface.getTravelItemAndSafe(context, "QQQ", true));
        assertFalse(new File(context.getFilesDir(), code + "/qqq.tlc").exists());
    }
}
