package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK's AdError: the reason of a failed load.
 */
public class AdError {

    private final String mMessage;

    public AdError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
