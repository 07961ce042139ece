/*
 * Holds the placeholder bitmap while a BitmapWorkerTaskRes decodes the real image, so the task can
 * be looked up from the view's drawable; the lookup gives null once the task has been collected.
 */
package com.wellatix.android.guide.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Placeholder drawable that links an ImageView to the task decoding its resource.
 */
public class AsyncDrawableRes extends BitmapDrawable {

	/**
	 * Weak, so the drawable does not keep a finished task alive.
	 */
	private final WeakReference<BitmapWorkerTaskRes> mTaskReference;

	public AsyncDrawableRes(Resources pResources, Bitmap pPlaceholder, BitmapWorkerTaskRes pTask) {
		super(pResources, pPlaceholder);
		mTaskReference = new WeakReference<BitmapWorkerTaskRes>(pTask);
	}

	public BitmapWorkerTaskRes getBitmapWorkerTask() {
		return mTaskReference.get();
	}
}
