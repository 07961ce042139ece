package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK's Ad: an ad object, as the listener gets it.
 */
public interface Ad {
}
