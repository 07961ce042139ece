// Stand-in for Google Maps v2 (com.google.android.gms.maps, part of Play services, which no
// registry serves): the map's control switches, kept as flags.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean compassEnabled = true;
    boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
