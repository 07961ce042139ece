package com.wellatix.android.guide.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.wellatix.android.guide.content.ImpressionAdapter;

import java.lang.ref.WeakReference;

/**
 * Decodes a drawable resource off the UI thread, sampled down to the requested size, and shows it
 * in the ImageView unless the view has been given to another task meanwhile.
 */
public class BitmapWorkerTaskRes extends AsyncTask<Integer, Void, Bitmap> {

	private final WeakReference<ImageView> mImageViewReference;
	private final Resources mResources;
	private final int mReqWidth;
	private final int mReqHeight;
	/** The resource id being decoded; 0 until the task runs. */
	public int data = 0;

	public BitmapWorkerTaskRes(ImageView pImageView, Resources pResources, int pReqWidth, int pReqHeight) {
		mImageViewReference = new WeakReference<ImageView>(pImageView);
		mResources = pResources;
		mReqWidth = pReqWidth;
		mReqHeight = pReqHeight;
	}

	@Override
	protected Bitmap doInBackground(Integer... pParams) {
		data = pParams[0];
		BitmapFactory.Options aOptions = new BitmapFactory.Options();
		aOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mResources, data, aOptions);
		aOptions.inSampleSize = BitmapWorkerTaskStream.calculateInSampleSize(aOptions, mReqWidth, mReqHeight);
		aOptions.inJustDecodeBounds = false;
		Bitmap aBitmap = BitmapFactory.decodeResource(mResources, data, aOptions);
		if (aBitmap != null) {
			ImpressionAdapter.addBitmapToMemoryCache(String.valueOf(data), aBitmap);
		}
		return aBitmap;
	}

	@Override
	protected void onPostExecute(Bitmap pBitmap) {
		if (isCancelled() || pBitmap == null) {
			return;
		}
		ImageView aImageView = mImageViewReference.get();
		if (aImageView != null && ImpressionAdapter.getBitmapWorkerTaskRes(aImageView) == this) {
			aImageView.setImageBitmap(pBitmap);
		}
	}
}
