/*
 * Gives this package its own subclass of the shared grid start activity.
 */
package com.wellatix.android.guide.dst;

public class StartActivityGrid extends com.wellatix.android.guide.StartActivityGrid {

}
