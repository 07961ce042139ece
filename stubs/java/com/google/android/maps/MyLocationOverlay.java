// Stand-in for Google Maps v1 (com.google.android.maps, not served by any registry): an overlay
// that follows the device's location through LocationManager, keeps the last fix, runs the
// first-fix tasks on the main thread and draws the fix as a dot. The compass is only a flag.
// Written from the app's callers.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {
    private final Context context;
    private final MapView mapView;
    private final List<Runnable> firstFixTasks = new ArrayList<Runnable>();
    private GeoPoint fix;
    private boolean compass;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
    }

    /** Listens to the GPS and network providers; false when neither could be used. */
    public boolean enableMyLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean any = false;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                lm.requestLocationUpdates(provider, 1000, 0, this);
                any = true;
                Location last = lm.getLastKnownLocation(provider);
                if (last != null && fix == null) {
                    onLocationChanged(last);
                }
            } catch (RuntimeException e) {
                // provider missing or permission refused: this provider is left out
            }
        }
        return any;
    }

    public void disableMyLocation() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    public boolean enableCompass() {
        compass = true;
        return compass;
    }

    public void disableCompass() {
        compass = false;
    }

    /** The last fix, or null before the first one. */
    public GeoPoint getMyLocation() {
        return fix;
    }

    /** Runs the task on the main thread at the first fix (now, if there is one already). */
    public boolean runOnFirstFix(Runnable task) {
        if (fix != null) {
            mapView.post(task);
            return true;
        }
        firstFixTasks.add(task);
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        fix = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
        for (Runnable task : firstFixTasks) {
            mapView.post(task);
        }
        firstFixTasks.clear();
        mapView.postInvalidate();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || fix == null) {
            return;
        }
        Point p = mapView.getProjection().toPixels(fix, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(p.x, p.y, 10, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(p.x, p.y, 7, paint);
    }
}
