/*
 * Detects one impression for this view by polling its visibility with java.util.Timer tasks that
 * post each check back to the UI thread. Attaching to a window starts polling and detaching
 * cancels the pending timer. The listener is called when the view passes two checks 800 ms apart.
 */
package com.soltebex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Timer;
import java.util.TimerTask;

public abstract class MNGBaseAdContainer extends FrameLayout {
	/**
	 * 0 means not visible at the last check, 1 means visible once, and 2 means the impression has
	 * been reported; state 2 is never left.
	 */
	private int mImpressionCheckState;
	private Timer mImpressionCheckTimer;
	private ImpressionListener mImpressionListener;
	/** Runs each check the timers schedule on the UI thread, where the view's layout is read. */
	private final Runnable mCheckForImpression = new Runnable() {
		@Override
		public void run() {
			startCheckForImpression();
		}
	};

	public MNGBaseAdContainer(Context context, ImpressionListener impressionListener) {
		super(context);
		mImpressionListener = impressionListener;
	}

	private void startCheckForImpression() {
		synchronized (this) {
			// Check visibility
			Rect rect = new Rect();
			boolean displayed = isShown();
			// Visible means shown, at least 30x30 px on screen, and at least 60% of the view's
			// area. For example, a 320x50 view needs 320*50*6/10 = 9600 px², such as a visible
			// rect of 320x30.
			boolean tempVisibleStatus = displayed
					&& getGlobalVisibleRect(rect)
					&& rect.width() >= 30
					&& rect.height() >= 30
					&& rect.width() * rect.height() >= getWidth() * getHeight() * 6 / 10;

			// Pause current timer if exists
			pauseCheckForImression();
			
			// Cancelling first keeps at most one timer pending, and each branch that keeps polling
			// schedules a fresh one.
			switch (mImpressionCheckState) {
			case 0:
				if (tempVisibleStatus) {
					mImpressionCheckState = 1;
					mImpressionCheckTimer = new Timer();
					// The timer runs on its own thread, so the task only posts the check to the UI
					// thread.
					mImpressionCheckTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							post(mCheckForImpression);
						}
					}, 800);
				} else {
					mImpressionCheckState = 0;
					mImpressionCheckTimer = new Timer();
					mImpressionCheckTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							post(mCheckForImpression);
						}
					}, 500);
				}
				break;
			case 1:
				if (tempVisibleStatus) {
					mImpressionCheckState = 2;
					onImpression();
				} else {
					mImpressionCheckState = 0;
					mImpressionCheckTimer = new Timer();
					mImpressionCheckTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							post(mCheckForImpression);
						}
					}, 500);
				}
				break;
			case 2:
				// No timer is scheduled here, so polling ends once the impression is reported.
				break;
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startCheckForImpression();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The state field is kept, so a later attach resumes polling from where it stopped.
		pauseCheckForImression();
		super.onDetachedFromWindow();
	}

	private void pauseCheckForImression() {
		synchronized (this) {
			if (mImpressionCheckTimer != null) {
				mImpressionCheckTimer.cancel();
				mImpressionCheckTimer = null;
			}
		}
	}

	private void onImpression() {
		if (mImpressionListener != null) {
			mImpressionListener.onImpression();
		}
	}
	
	public void destroy() {
		if (getParent() != null && getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(MNGBaseAdContainer.this);
		}
	}

	public interface ImpressionListener {
		void onImpression();
	}
}
