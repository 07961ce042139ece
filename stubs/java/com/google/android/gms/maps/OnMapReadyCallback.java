// Stand-in for Google Maps v2 (com.google.android.gms.maps, part of Play services, which no
// registry serves): told when a SupportMapFragment's map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
