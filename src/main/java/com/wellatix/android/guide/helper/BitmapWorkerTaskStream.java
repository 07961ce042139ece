package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.wellatix.android.guide.content.ImpressionAdapter;

import java.lang.ref.WeakReference;

/**
 * Decodes an image file off the UI thread, sampled down to the requested size, caches it and
 * shows it in the ImageView unless the view has been given to another task meanwhile. A missing
 * or unreadable file leaves the placeholder.
 */
public class BitmapWorkerTaskStream extends AsyncTask<String, Void, Bitmap> {

	private final WeakReference<ImageView> mImageViewReference;
	private final int mReqWidth;
	private final int mReqHeight;
	private final Context mContext;
	/** The file path being decoded; null until the task runs. */
	public String data = null;

	public BitmapWorkerTaskStream(ImageView pImageView, int pReqWidth, int pReqHeight, Context pContext) {
		mImageViewReference = new WeakReference<ImageView>(pImageView);
		mReqWidth = pReqWidth;
		mReqHeight = pReqHeight;
		mContext = pContext;
	}

	@Override
	protected Bitmap doInBackground(String... pParams) {
		data = pParams[0];
		BitmapFactory.Options aOptions = new BitmapFactory.Options();
		aOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(data, aOptions);
		aOptions.inSampleSize = calculateInSampleSize(aOptions, mReqWidth, mReqHeight);
		aOptions.inJustDecodeBounds = false;
		Bitmap aBitmap = BitmapFactory.decodeFile(data, aOptions);
		if (aBitmap != null) {
			aBitmap.setDensity(mContext.getResources().getDisplayMetrics().densityDpi);
			ImpressionAdapter.addBitmapToMemoryCache(data, aBitmap);
		}
		return aBitmap;
	}

	@Override
	protected void onPostExecute(Bitmap pBitmap) {
		if (isCancelled() || pBitmap == null) {
			return;
		}
		ImageView aImageView = mImageViewReference.get();
		if (aImageView != null && ImpressionAdapter.getBitmapWorkerTaskStream(aImageView) == this) {
			aImageView.setImageBitmap(pBitmap);
		}
	}

	/**
	 * Largest power of two that keeps both sides at least as large as requested; 1 when no size
	 * is requested.
	 */
	static int calculateInSampleSize(BitmapFactory.Options pOptions, int pReqWidth, int pReqHeight) {
		int aSampleSize = 1;
		if (pReqWidth > 0 && pReqHeight > 0) {
			while ((pOptions.outWidth / (aSampleSize * 2)) >= pReqWidth
					&& (pOptions.outHeight / (aSampleSize * 2)) >= pReqHeight) {
				aSampleSize *= 2;
			}
		}
		return aSampleSize;
	}
}
