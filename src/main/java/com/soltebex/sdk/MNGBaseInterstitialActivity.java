/*
 * Full-screen base activity that wraps a subclass's ad view in a closeable container and reports
 * close and click events through a local broadcast. onCreate reads the ad response and listener id
 * from the intent extras. It finishes at once if the extras or the ad view are missing. It shows
 * the close button after the response's delay and may schedule a timer that finishes after the
 * response's duration. The close button, back and the timer all end in finish(), which sends the
 * closed broadcast.
 */
package com.soltebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.soltebex.sdk.util.MNGAction;

import java.util.Timer;
import java.util.TimerTask;

/**
 * MNGBaseInterstitialActivity defines a closeable interstitial activity.
 */
public abstract class MNGBaseInterstitialActivity extends Activity {
    protected MNGCloseableContainer mCloseableContainer;
    protected MNGAdResponse mAdResponse;
    protected String mAdListenerId;
    public static final String AD_EXTRA = "ad_extra";
    public static final String AD_LISTENER_ID = "ad_listener_id";
    private Timer mCloseTimer;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, so the window is set up
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);


        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        //Get ad response
        mAdResponse = extras.getParcelable(AD_EXTRA);
        mAdListenerId = extras.getString(AD_LISTENER_ID);
        // Called after mAdResponse and mAdListenerId are set, so subclasses can read them here.
        View adView = getAdView();
        if(adView == null) {
        	finish();
        } else {
        	mCloseableContainer = new MNGCloseableContainer(this, mAdResponse.getClosePosition());
        	mCloseableContainer.setOnCloseListener(new MNGCloseableContainer.OnCloseListener() {
        		@Override
        		public void onClose() {
        			finish();
        		}
        	});
        	mCloseableContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        	mCloseableContainer.showCloseButton(mAdResponse.getCloseAppearanceDelay());
        	setContentView(mCloseableContainer);
            
        	// Any nonzero autoclose value arms the timer, and getDuration is passed to
        	// Timer.schedule as milliseconds.
        	if (mAdResponse.getAutoclose() != 0) {
        		mCloseTimer = new Timer();
        		int closeDelay = mAdResponse.getDuration();
        		mCloseTimer.schedule(new CloseTimerTask(), closeDelay);
        	}
        }
    }

    private class CloseTimerTask extends TimerTask {
    	@Override
    	public void run() {
    		// This runs on the Timer thread, not the UI thread.
    		finish();
    	}
    }

    @Override
	protected void onDestroy() {
		// Stops a pending autoclose when the activity ends first.
		if (mCloseTimer != null) {
			mCloseTimer.cancel();
		}
		super.onDestroy();
	}

	protected void showInterstitialCloseButton() {
        mCloseableContainer.setVisibility(true);
    }

    protected void hideInterstitialCloseButton() {
        mCloseableContainer.setVisibility(false);
    }

    protected void notfiyAdClosed() {
    	// The listener id is used as the broadcast action, so only receivers registered for that
    	// id get the message.
    	Intent intent = new Intent(mAdListenerId);
    	intent.putExtra("message", MNGAction.ClOSED);
    	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    protected void notfiyAdClicked() {
    	Intent intent = new Intent(mAdListenerId);
    	intent.putExtra("message", MNGAction.CLICKED);
    	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
    @Override
    public void finish() {
    	// The isFinishing check stops a second call, for example from both the close button and
    	// the timer, from sending a second closed broadcast.
    	if (!isFinishing()) {
    		notfiyAdClosed();
    		super.finish();
    	}
    }

    @Override
    public void onBackPressed() {
        // Just finish the Activity
        finish();
    }

    public abstract View getAdView();
}
