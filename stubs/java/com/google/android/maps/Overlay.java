// Stand-in for Google Maps v1 (com.google.android.maps, not served by any registry): a layer drawn
// over the MapView that may take taps and touches. Written from the app's callers.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Draws the layer once per pass; returns true to ask for another frame. */
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        draw(canvas, mapView, shadow);
        return false;
    }

    /** A tap at the given map point; true when this layer handled it. */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return false;
    }
}
