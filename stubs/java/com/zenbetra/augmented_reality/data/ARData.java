// Stand-in for the AR library's com.zenbetra.augmented_reality.data.ARData (no registry serves the
// library): the AR view's shared state. It keeps the markers, the user's location (0,0 until the
// first fix), the radius shown (km) and the camera's direction, and re-places every marker by
// bearing and distance when the location changes. Written from its callers.
package com.zenbetra.augmented_reality.data;

import android.location.Location;

import com.zenbetra.augmented_reality.ui.Marker;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ARData {
    private static final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    private static Location currentLocation = new Location("ARData");
    private static float radiusKm = 200;
    private static float azimuth;

    public static Location getCurrentLocation() {
        return currentLocation;
    }

    public static void setCurrentLocation(Location location) {
        currentLocation = location;
        for (Marker m : markers) {
            m.calcRelativePosition(location);
        }
    }

    public static void clearMarkerList() {
        markers.clear();
    }

    public static void addMarkers(Collection<Marker> added) {
        for (Marker m : added) {
            m.calcRelativePosition(currentLocation);
        }
        markers.addAll(added);
    }

    public static List<Marker> getMarkers() {
        return markers;
    }

    public static float getRadius() {
        return radiusKm;
    }

    public static void setRadius(float km) {
        radiusKm = km;
    }

    /** The camera's compass direction in degrees. */
    public static float getAzimuth() {
        return azimuth;
    }

    public static void setAzimuth(float degrees) {
        azimuth = degrees;
    }
}
