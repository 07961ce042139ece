/*
 * Reports a loaded image's displayer, or the error when none could load.
 */
package com.wellatix.android.guide.helper;

public interface ImageReceivedCallback {
    public void onImageReceived(ImageDisplayer imageDisplayer);
    public void onConnectionError(Exception fe);


}
