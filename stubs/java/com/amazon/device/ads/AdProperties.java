package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK's AdProperties: nothing is read from it.
 */
public class AdProperties {
}
