// Stand-in for Google Maps v2 (com.google.android.gms.maps.model, part of Play services, which no
// registry serves): where the camera looks (its target) and its zoom level.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
