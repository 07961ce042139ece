package com.retency.sdk.android;

/**
 * Stand-in for the Retency SDK's Ad: an ad, as the listener gets it.
 */
public interface Ad {
}
