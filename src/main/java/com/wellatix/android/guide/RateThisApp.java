package com.wellatix.android.guide;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens this app's page in the app store so the user can rate it (in the browser when no store app
 * is installed), then closes.
 */
public class RateThisApp extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		} catch (ActivityNotFoundException e) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
			} catch (ActivityNotFoundException e1) {
				// neither a store nor a browser on this device
			}
		}
		finish();
	}
}
