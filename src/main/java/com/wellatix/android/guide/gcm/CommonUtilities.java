package com.wellatix.android.guide.gcm;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

    /**
     * Tag used on log messages.
     */
    public static final String TAG = "GCMDemo";

    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.wellatix.android.guide.gcm.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Be sure to change this to your Android iApp-Server
     */
    public static final String SERVER_URL = "https://ats.example/register_device.php?user=USER_PLACEHOLDER&passwd=PASSWORD_PLACEHOLDER&devicetoken=";



    /**
     * Be sure to change this to your SENDER_ID
     */
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    
    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
