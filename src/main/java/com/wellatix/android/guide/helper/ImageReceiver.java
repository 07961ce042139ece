/*
 * Downloads one image on its own thread and passes it, wrapped in an ImageDisplayer, to an
 * ImageReceivedCallback. When the network read throws an IOException, it decodes the same file
 * name from the current content folder instead, which is where ImageDisplayer caches downloads.
 * The callback runs on this background thread, so it has to post any view work to the UI thread.
 */
package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.wellatix.android.guide.gttg.TTG_App;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageReceiver extends Thread {
    public static String COMMENTS_URL = "http://comments.guide-host.example/images/";
    String url;

    ImageReceivedCallback callback;
    ImageView view;
    Context context;

    public ImageReceiver(String url, ImageReceivedCallback callback, ImageView view, Context context) {
        this.url = url;
        this.callback = callback;
        this.view = view;
        this.context = context;
        // The thread starts as soon as it is constructed, so callers never call start(); a second
        // start() would throw IllegalThreadStateException.
        this.start();
    }

    @Override
    public void run() {
        try {
            Log.d("Url wird aufgerufen", url);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            ImageDisplayer displayer;
            try {
                conn.connect();
                InputStream in = conn.getInputStream();
                try {
                    // The file name is the text after the last slash: for .../images/a.jpg it is
                    // a.jpg.
                    displayer
                            = new ImageDisplayer(view, BitmapFactory.decodeStream(in), context, url.substring(url.lastIndexOf('/') + 1));
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
            callback.onImageReceived(displayer);
        } catch (IOException e1) {
            try {
                // no connection: load the image from the content folder instead
                String currentContentCode = TTG_App.loadProp(context, TTG_App.PROP_CONTENTCODE);
                String pFileNameNew =  currentContentCode + "/" +  url.substring(url.lastIndexOf("/"));
                Log.d("mf_ImageReciever","Name:"+pFileNameNew);
                Bitmap bMap = BitmapFactory.decodeFile(new File(context.getFilesDir(), pFileNameNew).getAbsolutePath());
                ImageDisplayer displayer  = new ImageDisplayer(view, bMap, context, url.substring(url.lastIndexOf('/') + 1));
                // decodeFile returns null instead of throwing for a missing file, so a missing
                // cached copy still reaches onImageReceived, with a null bitmap.
                callback.onImageReceived(displayer);
            }
            catch (Exception fe) {
                // Only reached when the local fallback itself throws.
                callback.onConnectionError(fe);
                e1.printStackTrace();
                fe.printStackTrace();
            }

        }

    }
}
