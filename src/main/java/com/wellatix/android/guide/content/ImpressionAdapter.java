package com.wellatix.android.guide.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.AsyncDrawableRes;
import com.wellatix.android.guide.helper.AsyncDrawableStream;
import com.wellatix.android.guide.helper.BitmapWorkerTaskRes;
import com.wellatix.android.guide.helper.BitmapWorkerTaskStream;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class ImpressionAdapter extends BaseAdapter {

	private final ImageReceivedCallback callback;
	private final BitmapFactory.Options mBitmapOptions;
	private final LayoutInflater 		mInflater;
	private final int 					mItemViewId;
	private List<TravelItem>			mTravelItems 		= null;
	private final Context 				mContext;
	/**
	 * The cache is static but rebuilt by every constructor call, so creating a new adapter drops
	 * every bitmap cached by earlier ones.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;
	private Resources 					res;
	private int 						widthOfImageView;
	private int 						heightOfImageView;
	/**
	 * Static, so the most recently constructed adapter decides the key prefix used by all static
	 * cache helpers.
	 */
	static boolean 						isGallery;

	public ImpressionAdapter(Context pContext, List<TravelItem> pTravelItems,
			int pItemViewId, ImageReceivedCallback callback, Resources res, int widthOfImageView, int heightOfImageView, boolean isgallery) {

		super();
		this.callback = callback;
		this.mContext 			= pContext;
		this.mTravelItems 		= pTravelItems;
		this.mItemViewId 		= pItemViewId;
		this.mInflater 			= LayoutInflater.from(pContext);
		this.mBitmapOptions 	= new BitmapFactory.Options();
		this.res				= res;
		this.widthOfImageView	= widthOfImageView;
		this.heightOfImageView	= heightOfImageView;
		isGallery				= isgallery; // flag if bitmaps are added to a gallery or not

		// utilize 1/8 of the available memory for this memory cache.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Measured in kilobytes: with a 64 MB heap, maxMemory is 65536 KB and the cache holds up
		// to 8192 KB of bitmaps.
		final int cacheSize = maxMemory / 8;

		// sizeOf must use the same unit as cacheSize, so each bitmap is reported in kilobytes; a
		// 100x100 ARGB_8888 bitmap counts as 39.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured as 1024 bytes.
				return Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB ? bitmap.getByteCount() / 1024 :
						bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	@Override
	public int getCount() {

		return this.mTravelItems != null ? this.mTravelItems.size() : 0;

	}

	@Override
	public TravelItem getItem(int position) {

		return this.mTravelItems.get(position);

	}

	@Override
	public long getItemId(int position) {

		return position;

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final TravelItem aTravelItem = getItem(position);

		// crate the view if no view is reusable
		if(convertView == null) {
			convertView = this.mInflater.inflate(this.mItemViewId, parent, false);
		}

		// accessing the list item views
		ImageView aImageView = (ImageView) (convertView.findViewById(R.id.impressionview) != null 
				? convertView.findViewById(R.id.impressionview) : convertView);

		// A drawable bundled under the image name takes precedence; 0 means no such drawable, so
		// the image is looked up in internal storage and then online.
		int aResourceId = this.mContext.getResources().getIdentifier(aTravelItem.getImage(), "drawable", this.mContext.getPackageName());
		if(aResourceId == 0) {
			Log.d("ImpressionAdapter", "impression " + aTravelItem.getImage());
			TravelItem mainTravelItem = null; 
			try {
				String currentContentCode 	= TTG_App.loadProp(mContext, TTG_App.PROP_CONTENTCODE);
				// Downloaded images are expected under files/<content code>/<image>.jpg, with the
				// content code read from the app properties.
				String pFileNameNew = currentContentCode + "/" + aTravelItem.getImage() + ".jpg";				

				File path = new File(this.mContext.getFilesDir(), pFileNameNew);
				String fileLocation = path.getAbsolutePath();
				// A missing file is sent to the download in the catch block below.
				if (!path.exists()) throw new FileNotFoundException(fileLocation);
				loadBitmap(fileLocation, aImageView);
			} catch (Exception e){
				// reading the main tlc file
				try{
					// The first content code of the first item in the raw main file is needed to
					// build the download address.
					mainTravelItem = TravelContentRepository.readContent(this.mContext.getResources(),
							R.raw.main, null).getTravelItems().get(0);
				}catch (Exception e1) {
					Log.d("Read Main Error", "Unable to read main.tlc");
					return convertView;
				}
				Log.w(getClass().getName(), "failed to load image resource: " + aTravelItem.getImage());
				Log.d("File I/O", "File " + aTravelItem.getImage()  + ".jpg not found trying to download the file");

				String imageLink = "http://install.guide.example/content/" + mainTravelItem.getContentcodes()[0] +
						"/all/" + aTravelItem.getImage() + ".jpg";
				// This drawable is the placeholder drawable (loading_tmp) to be shown while downloading
				aImageView.setImageResource(R.drawable.loading_tmp);
				// The receiver is built only for the work its constructor starts; the download
				// result reaches the caller through the callback.
				@SuppressWarnings("unused")
				ImageReceiver r = new ImageReceiver(imageLink, callback, aImageView, mContext);
			}
		}
		else{
			Bitmap aBitmap = BitmapFactory.decodeResource(this.mContext.getResources(), aResourceId, this.mBitmapOptions);
			aImageView.setImageBitmap(aBitmap);
		}

		// convertView is returned; when the layout has no impressionview child, it is the
		// ImageView itself.
		return convertView;

	}

	/**
	 * Null or empty lists are ignored so no needless refresh is triggered; the backing list must
	 * be mutable.
	 */
	public void addItems(List<TravelItem> pNew) {
		if(pNew != null && !pNew.isEmpty()) {
			this.mTravelItems.addAll(pNew);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * The absolute file path serves as the cache key, so the same file shown twice is decoded
	 * once.
	 */
	public void loadBitmap(String file, ImageView imageView) {
		final String imageKey = file;

		final Bitmap bitmap = getBitmapFromMemCache(imageKey);
		if (bitmap != null) {
			Log.d("ImpressionAdapter", "load bitmap from memcache..");
			imageView.setImageBitmap(bitmap);
		} else {
			Log.d("ImpressionAdapter", "load bitmap");

			// Skips starting a second task when this ImageView is already decoding the same file.
			if (cancelPotentialWork(file, imageView)) {
				final BitmapWorkerTaskStream task = new BitmapWorkerTaskStream(imageView, widthOfImageView,
						heightOfImageView, mContext);
				final Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.ic_impression);
				AsyncDrawableStream asyncDrawablestream = null;
				
				try {
					asyncDrawablestream = new AsyncDrawableStream(file, bm, task, mContext);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// The async drawable links the ImageView to its task so later calls can find and
				// cancel it; it shows ic_impression until decoding ends.
				imageView.setImageDrawable(asyncDrawablestream);
				task.execute(file);
				
			}
		}
	}

	/**
	 * Returns true when a new task may start: no task is attached, or the attached one was for
	 * other data and has been cancelled.
	 */
	public static boolean cancelPotentialWork(int data, ImageView imageView) {
		final BitmapWorkerTaskRes bitmapWorkerTask = getBitmapWorkerTaskRes(imageView);

		if (bitmapWorkerTask != null) {
			final int bitmapData = bitmapWorkerTask.data;
			// If bitmapData is not yet set or it differs from the new data
			if (bitmapData != data) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}
	
	/**
	 * Same as the int version but for file tasks; a task with no data yet is treated as different
	 * and cancelled.
	 */
	public static boolean cancelPotentialWork(String file, ImageView imageView) {
		final BitmapWorkerTaskStream bitmapWorkerTask = getBitmapWorkerTaskStream(imageView);

		if (bitmapWorkerTask != null) {
			final String bitmapData = bitmapWorkerTask.data;
			// If bitmapData is not yet set or it differs from the new data
			if (bitmapData == null || !bitmapData.equals(file)) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}
	
	/** @param imageView Any imageView
	* @return Retrieve the currently active work task (if any) associated with
	* this imageView. null if there is no such task.
	*/
	public static BitmapWorkerTaskRes getBitmapWorkerTaskRes
	(ImageView imageView) {
		if (imageView != null) {
		final Drawable drawable = imageView.getDrawable();
		if (drawable instanceof AsyncDrawableRes) {
		final AsyncDrawableRes asyncDrawable = (AsyncDrawableRes)drawable;
		return asyncDrawable.getBitmapWorkerTask();
		}
		}
		return null;
	}
	
	/** The same function for bitmap streams
	* @param imageView Any imageView
	*/
	public static BitmapWorkerTaskStream getBitmapWorkerTaskStream(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawableStream) {
				final AsyncDrawableStream asyncDrawable = (AsyncDrawableStream) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}
	
	/**
	 * In gallery mode keys get a "g_" prefix so gallery bitmaps and list bitmaps of the same file
	 * stay separate entries.
	 */
	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {

		String s = key; // avoid duplicates in gallery mode
		
		if(isGallery){
			s = "g_" + key;
		}
		
		// Keeps the first bitmap stored under a key; later puts for that key are ignored.
		if (mMemoryCache.get(s) == null) {
			mMemoryCache.put(s, bitmap);
		}
	}
	
	/**
	 * Must apply the same prefix rule as addBitmapToMemoryCache or gallery lookups would always
	 * miss.
	 */
	public static Bitmap getBitmapFromMemCache(String key) {
		String s = key;
		if(isGallery){
			s = "g_" + key;
		}
		
		return mMemoryCache.get(s);
	}
}
