/*
 * Saves a fetched bitmap as a JPEG into the current content folder, then shows it in an ImageView.
 * ImageReceiver builds one for each image and hands it to an ImageReceivedCallback. run() changes
 * a view, and Android only allows that on the UI thread, so it must run there. A failed save is
 * logged and does not stop the display.
 */
package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.wellatix.android.guide.gttg.TTG_App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDisplayer implements Runnable {

    /**
     * The target view and the bitmap are public fields, so whoever receives this object can read
     * them.
     */
    public ImageView view;
    Context context;
    String filename;
    public Bitmap bmp;

    public ImageDisplayer(ImageView view, Bitmap bmp, Context context, String filename) {
        this.filename = filename;
        this.view = view;
        this.context = context;
        this.bmp = bmp;
    }

    @Override
    public void run() {
        // A null bitmap, as from a stream or file that could not be decoded, is only logged and
        // the view is left unchanged.
        if (bmp != null) {
            Log.d("Filename-ImageDisplayer", filename);
            try {
                // cache the image as jpg in the content folder (the file name already ends in .jpg)
                String currentContentCode = TTG_App.loadProp(context, TTG_App.PROP_CONTENTCODE);
                String aFileNameNew = currentContentCode + "/" + filename;
                // Writes to <content code>/<filename>; the content folder must already exist,
                // otherwise the open fails and only the write is skipped.
                FileOutputStream aFileOutputStream = new FileOutputStream(new File(context.getFilesDir(), aFileNameNew));
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, aFileOutputStream);
                aFileOutputStream.close();
            } catch (IOException e) {
                Log.e("Error I/O", "Could not write " + filename);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error ImageDisplayer", " " + e.getMessage() + " " + e.toString());
            }
            // 160 dpi is the baseline density, so the bitmap is scaled to the screen the same way
            // as the header images in HeaderHelperFragment.
            bmp.setDensity(160);
            view.setImageBitmap(bmp);
            view.setVisibility(View.VISIBLE);
        } else {
            Log.e("Error ImageDisplayer", "cant display Bitmap, Bitmap is null " + filename);
        }
    }
}
