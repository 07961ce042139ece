// Stand-in for Google Maps v2 (com.google.android.gms.maps.model, part of Play services, which no
// registry serves): a marker on a GoogleMap. It keeps its title and position and asks its map to
// open its info window or redraw.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final String title;
    private LatLng position;
    private final Consumer<Marker> showInfoWindow;
    private final Runnable moved;

    /** Made by the stand-in's GoogleMap, which shows the info window and redraws when told. */
    public Marker(MarkerOptions options, Consumer<Marker> showInfoWindow, Runnable moved) {
        this.title = options.getTitle();
        this.position = options.getPosition();
        this.showInfoWindow = showInfoWindow;
        this.moved = moved;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        moved.run();
    }

    public void showInfoWindow() {
        showInfoWindow.accept(this);
    }
}
