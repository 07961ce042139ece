// Stand-in for Google Maps v1 (com.google.android.maps, not served by any registry): converts
// between map points and the MapView's pixels (spherical Mercator, 256-pixel tiles, the view's
// centre point in the middle of the view).
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
    Point toPixels(GeoPoint point, Point out);

    GeoPoint fromPixels(int x, int y);
}
