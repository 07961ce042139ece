/*
 * Runs one ad request on its own thread and hands the response or the MNGRequestException to a
 * listener on that thread. cancelCallBack clears the listener under the same lock the callbacks
 * use. Once it returns, no callback is delivered.
 */
package com.soltebex.sdk;

/**
 * Make HTTP Url Call in private thread
 *
 */
public class MNGRequestAdTask extends Thread {
	
    private MNGRequestBuilder mAdRequest;
    private TaskListener mTaskListener;
	
	public MNGRequestAdTask(final MNGRequestBuilder adRequest, final TaskListener taskListener) {
		mAdRequest = adRequest;
		mTaskListener = taskListener;
	}

	@Override
	public void run() {
		super.run();
		try {
			MNGRequestAd requestAd = new MNGRequestAd();
			MNGAdResponse adResponse = requestAd.sendRequest(mAdRequest);
			// A null response produces neither callback.
			if (adResponse != null) {
				synchronized(MNGRequestAdTask.this) {
					if (mTaskListener != null) {
						mTaskListener.onTaskSucceed(adResponse);
					}
				}
			}
		} catch (MNGRequestException ex) {
			synchronized(MNGRequestAdTask.this) {
				if (mTaskListener != null) {
					mTaskListener.onTaskFailed(ex);
				}
			}
		}
	}
	
	/**
	 * If a callback is in progress, this waits for it to finish because it holds the lock.
	 */
	public void cancelCallBack() {
		synchronized(MNGRequestAdTask.this) {
			mTaskListener = null;
		}
	}
	
	public interface TaskListener {
		public void onTaskSucceed(final MNGAdResponse adRespnse);

		public void onTaskFailed(final Exception exception);
	}
}
