/*
 * List screen that runs each received ImageDisplayer as a Runnable on the UI thread and ignores
 * connection errors.
 */
package com.wellatix.android.guide;

import android.app.ListActivity;

import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;

public class ImageActivity extends ListActivity implements ImageReceivedCallback {
	
	@Override
	public void onConnectionError(Exception pException) {
	}
	
	
	@Override
	public void onImageReceived(ImageDisplayer pDisplayer) {
		runOnUiThread(pDisplayer);
	}

}
