package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wellatix.android.guide.gttg.TTG_App;

import java.io.File;
import java.io.InputStream;

/**
 * Loads an image by file name (with extension): first from the current content folder
 * files/<contentcode>/, then from the assets, then from a drawable named like the file without
 * its extension.
 */
public class ResourceLoader {

	/**
	 * @return the bitmap, or null when no such image exists
	 */
	public static Bitmap getBitmap(String pFileName, Context pContext) {
		if (pFileName == null) {
			return null;
		}
		String aContentCode = TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE);
		File aFile = new File(pContext.getFilesDir(), aContentCode + "/" + pFileName);
		if (aFile.exists()) {
			Bitmap aBitmap = BitmapFactory.decodeFile(aFile.getAbsolutePath());
			if (aBitmap != null) {
				return aBitmap;
			}
		}
		try {
			InputStream aStream = pContext.getAssets().open(pFileName);
			try {
				Bitmap aBitmap = BitmapFactory.decodeStream(aStream);
				if (aBitmap != null) {
					return aBitmap;
				}
			} finally {
				aStream.close();
			}
		} catch (Exception e) {
			// not in the assets
		}
		String aName = pFileName.indexOf('.') != -1 ? pFileName.substring(0, pFileName.lastIndexOf('.')) : pFileName;
		int aId = pContext.getResources().getIdentifier(aName.toLowerCase(), "drawable", pContext.getPackageName());
		if (aId != 0) {
			return BitmapFactory.decodeResource(pContext.getResources(), aId);
		}
		return null;
	}
}
