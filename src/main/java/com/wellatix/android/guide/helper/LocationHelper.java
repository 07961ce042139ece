/*
 * Computes straight-line distances in metres from a reference point to travel items, stores them
 * on each item, and formats such distances for display. Items lacking a latitude or longitude are
 * skipped and keep whatever distance they had before. When no reference is given, a lazily created
 * fixed default location is used. The reference location must be non-null whenever the list holds
 * an item with coordinates.
 */
package com.wellatix.android.guide.helper;

import android.location.Location;

import com.wellatix.android.guide.tlc.TravelItem;

import java.text.NumberFormat;
import java.util.List;

public class LocationHelper {

    /**
     * Created on the first getDefaultLocation call and shared by every later caller.
     */
    static Location mDefaultLocation;

    /**
     * Sets the distance from the default location on each item with coordinates.
     */
    public static void calculateDistance(List<TravelItem> pTravelItems) {
        calculateDistance(pTravelItems, getDefaultLocation());
    }

    /**
     * Sets the distance from the reference location on each item with coordinates.
     */
    public static void calculateDistance(List<TravelItem> pTravelItems, Location pReferenceLocation) {
        if (pTravelItems != null) {
            for (TravelItem aTravelItem : pTravelItems) {
                // The List, array and AR overloads all need both coordinates.
                if ((aTravelItem.getLatitude() != null) && (aTravelItem.getLongitude() != null)) {
                    // distanceBetween writes the distance into index 0 and the initial bearing
                    // into index 1; only the distance is used here.
                    float[] aResults = new float[2];
                    Location.distanceBetween(pReferenceLocation.getLatitude(), pReferenceLocation.getLongitude(),
                            aTravelItem.getLatitude(), aTravelItem.getLongitude(),
                            aResults);
                    // Math.round on a float gives an int, so 1234.6 m is stored as 1235.
                    aTravelItem.setDistanceInMetre(Math.round(aResults[0]));
                }
            }
        }
    }

    /**
     * Sets the distance from the reference location on each item with coordinates.
     */
    public static void calculateDistance(TravelItem[] pTravelItems, Location pReferenceLocation) {
        if (pTravelItems != null) {
            for (TravelItem aTravelItem : pTravelItems) {
                if ((aTravelItem.getLatitude() != null) && (aTravelItem.getLongitude() != null)) {
                    float[] aResults = new float[2];
                    Location.distanceBetween(pReferenceLocation.getLatitude(), pReferenceLocation.getLongitude(),
                            aTravelItem.getLatitude(), aTravelItem.getLongitude(),
                            aResults);
                    aTravelItem.setDistanceInMetre(Math.round(aResults[0]));
                }
            }
        }
    }

    public static Location getDefaultLocation() {
        if (mDefaultLocation == null) {
            Location aDefaultLocation = new Location("manual");
            aDefaultLocation.setLatitude(52.52586);
            aDefaultLocation.setLongitude(13.369585);
            mDefaultLocation = aDefaultLocation;
        }
        return mDefaultLocation;
    }

    /**
     * Formats a distance as "m" up to 1000 metres, otherwise as "km".
     */
    public static String formatMeters(float pMeters) {
        String result;
        // Exactly 1000 stays in metres and gives "1000 m".
        if (pMeters > 1000) {
            NumberFormat aFormat = NumberFormat.getInstance();
            // One decimal up to 5 km and none above it, in the default locale: 1500 gives "1.5 km"
            // (or "1,5 km" in a German locale) and 7300 gives "7 km".
            aFormat.setMaximumFractionDigits(pMeters > 5000 ? 0 : 1);
            result = aFormat.format((double) pMeters / 1000) + " km";
        } else {
            // The cast truncates, so 999.9 gives "999 m".
            result = (int) pMeters + " m";
        }
        return result;
    }


    /**
     * Returns true as soon as one item lies within radius kilometres (radius 2 allows up to 2000
     * m), and items after that one are not updated. Returns false for a null or empty list, or
     * when no item is close enough.
     */
    public static boolean calculateDistanceForAR(List<TravelItem> pTravelItems, Location pReferenceLocation, int radius) {
        if (pTravelItems != null) {
            for (TravelItem aTravelItem : pTravelItems) {
                if ((aTravelItem.getLatitude() != null) && (aTravelItem.getLongitude() != null)) {
                    float[] aResults = new float[2];
                    Location.distanceBetween(pReferenceLocation.getLatitude(), pReferenceLocation.getLongitude(),
                            aTravelItem.getLatitude(), aTravelItem.getLongitude(),
                            aResults);
                    aTravelItem.setDistanceInMetre(Math.round(aResults[0]));
                    if (aTravelItem.getDistanceInMetre() <= radius * 1000) {
                        return true;
                    }

                }
            }
        }
        return false;
    }

}
