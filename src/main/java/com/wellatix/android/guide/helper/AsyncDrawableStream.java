package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

/**
 * Placeholder drawable that links an ImageView to the task decoding its image file.
 */
public class AsyncDrawableStream extends BitmapDrawable {

	private final WeakReference<BitmapWorkerTaskStream> mTaskReference;

	/**
	 * Shows the placeholder until the task has decoded pFile; a missing file keeps the placeholder.
	 */
	public AsyncDrawableStream(String pFile, Bitmap pPlaceholder, BitmapWorkerTaskStream pTask, Context pContext)
			throws FileNotFoundException {
		super(pContext.getResources(), pPlaceholder);
		mTaskReference = new WeakReference<BitmapWorkerTaskStream>(pTask);
	}

	public BitmapWorkerTaskStream getBitmapWorkerTask() {
		return mTaskReference.get();
	}
}
