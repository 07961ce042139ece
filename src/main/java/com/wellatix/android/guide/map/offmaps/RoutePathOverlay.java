/*
 * Draws a route as an osmdroid PathOverlay, with the stroke widened to four pixels after
 * construction.
 */
package com.wellatix.android.guide.map.offmaps;

import android.content.Context;

import org.osmdroid.views.overlay.PathOverlay;

public class RoutePathOverlay extends PathOverlay {
	
	public RoutePathOverlay(int color, Context ctx) {
		super(color,ctx);
		mPaint.setStrokeWidth(4);
	}

}
