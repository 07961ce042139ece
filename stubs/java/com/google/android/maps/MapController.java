// Stand-in for Google Maps v1 (com.google.android.maps, not served by any registry): moves and
// zooms its MapView. Written from the app's callers.
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public int setZoom(int zoomLevel) {
        return mapView.setZoom(zoomLevel);
    }

    /** Centres the map on the point (at once: the stand-in does not animate). */
    public void animateTo(GeoPoint point) {
        mapView.setMapCenter(point);
    }

    /** Picks the closest zoom level at which the given span (in microdegrees) fits the view. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int zoom = MapView.MAX_ZOOM;
        while (zoom > MapView.MIN_ZOOM && !mapView.spanFits(latSpanE6, lonSpanE6, zoom)) {
            zoom--;
        }
        mapView.setZoom(zoom);
    }
}
