/*
 * Tests of the web-based screens. The more menu's Town plan item must open PlanActivity on a
 * bundled asset page, and Town website must open WebActivity on the town's web address. The start
 * screen's legal menu entry must open a TravelDetailDialog that has text. The second test feeds
 * WebActivityLight a login action link and checks the stored login properties, the popup and the
 * finished result.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.DisplayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebActivityLightTest {

    @Test
    public void planPageWebPageAndLegalDialogOpenFromTheGuide() throws Exception {
        DeviceSteps.firstStart();
        // The menu is only built, never set up; it serves as the context that
        // DisplayController.handle needs.
        TravelMenuActivity more = Robolectric.buildActivity(TravelMenuActivity.class).get();
        PlanActivity plan = Robolectric.buildActivity(PlanActivity.class,
                DisplayController.handle(more, MoreMenuSteps.moreItem("Town plan"))).setup().get();
        WebView planView = plan.findViewById(R.id.webview);
        assertEquals("file:///android_asset/plan.html", shadowOf(planView).getLastLoadedUrl());

        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                DisplayController.handle(more, MoreMenuSteps.moreItem("Town website"))).setup().get();
        assertEquals("http://www.tallbrook.example/", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(start).clickMenuItem(R.id.menu_legal);
        TravelDetailDialog legal = DeviceSteps.next(start);
        assertTrue(((TextView) legal.findViewById(R.id.detaildialogtext)).getText().length() > 0);
    }

    @Test
    public void aLoginActionStoresTheUserAndCloses() {
        DeviceSteps.firstStart();
        Intent intent = new Intent().putExtra("web_url", "http://comments.guide-host.example/login");
        WebActivityLight light = Robolectric.buildActivity(WebActivityLight.class, intent).setup().get();
        WebView view = light.findViewById(R.id.webview);
        // Robolectric's WebView loads nothing, so the link is passed to the activity's
        // WebViewClient directly.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "wellatix://?action=login&uid=7");
        // The action stores a logged-in flag and the uid as a ready query part, leading ampersand
        // included.
        assertEquals("true", TTG_App.loadProp(light, TTG_App.PROP_COMMENTS_IS_USER_LOGGED_IN));
        assertEquals("&uid=7", TTG_App.loadProp(light, TTG_App.PROP_COMMENTS_USER_URL_PARA));
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets anything the button posted run before the result and the finishing state are
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(light).getResultCode());
        assertTrue(light.isFinishing());
    }
}
