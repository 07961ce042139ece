// Stand-in for Google Maps v2 (com.google.android.gms.maps, part of Play services, which no
// registry serves). The map renderer is not rebuilt: this map keeps its markers, camera (target
// and zoom, fitted to bounds on a spherical Mercator of 256-pixel tiles), UI settings and
// listeners, and its view draws a plain background with the markers' images, pans on a drag, opens
// a marker's info window (from the InfoWindowAdapter, else the title) and calls the marker-click,
// info-window-click, map-click and camera-change listeners. Written from the app's callers.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps all map state in plain fields and draws it in MapSurface, a live view whose touch handling
 * changes the same fields; the camera-change listener is reached only through moveCamera, so a
 * drag reports once, when it ends. Only one-finger drags and taps are handled: there is no pinch
 * or double-tap zoom and there are no map tiles, unlike the SDK's map.
 */
public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final int TILE = 256;
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    private static final int BACKGROUND = Color.rgb(0xE8, 0xE4, 0xD8);

    private final List<Marker> markers = new ArrayList<Marker>();
    private final Map<Marker, BitmapDescriptor> icons = new HashMap<Marker, BitmapDescriptor>();
    private final Map<Marker, Bitmap> bitmaps = new HashMap<Marker, Bitmap>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private boolean myLocationEnabled;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private Marker infoMarker;
    private View infoWindow;
    private MapSurface surface;

    GoogleMap() {
    }

    View createView(Context context) {
        infoWindow = null;
        surface = new MapSurface(context);
        if (infoMarker != null) {
            showInfoWindow(infoMarker);
        }
        return surface;
    }

    /**
     * Only kept: no location is shown, whereas the SDK draws the device's position on the map.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options, this::showInfoWindow, this::redraw);
        markers.add(m);
        icons.put(m, options.getIcon());
        redraw();
        return m;
    }

    public void clear() {
        hideInfoWindow();
        markers.clear();
        icons.clear();
        bitmaps.clear();
        redraw();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            double my = (mercatorY(update.bounds.southwest.latitude) + mercatorY(update.bounds.northeast.latitude)) / 2;
            target = new LatLng(latitudeOf(my),
                    (update.bounds.southwest.longitude + update.bounds.northeast.longitude) / 2);
            // Unlike the SDK, which throws when asked to fit bounds before the map has been laid
            // out, this fits them to a one-tile view then.
            double w = Math.max(1, width() - 2 * update.padding);
            double h = Math.max(1, height() - 2 * update.padding);
            double spanX = (update.bounds.northeast.longitude - update.bounds.southwest.longitude) / 360 * TILE;
            double spanY = (mercatorY(update.bounds.southwest.latitude) - mercatorY(update.bounds.northeast.latitude)) * TILE;
            double z = Math.min(spanX > 0 ? log2(w / spanX) : MAX_ZOOM, spanY > 0 ? log2(h / spanY) : MAX_ZOOM);
            zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
        } else {
            if (update.target != null) {
                target = update.target;
            }
            if (update.zoom != null) {
                zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
            }
        }
        redraw();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(new CameraPosition(target, zoom));
        }
    }

    /** Moves the camera at once: the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // The duration is ignored and onFinish comes at once, within this call; onCancel is never
        // called, while the SDK finishes only after the animation.
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Draws the map view into a bitmap and hands it to the callback on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only the background, the markers' images and any info window appear, whereas the
                // SDK's snapshot holds the rendered map.
                Bitmap b = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                canvas.drawColor(BACKGROUND);
                if (surface != null) {
                    surface.draw(canvas);
                }
                callback.onSnapshotReady(b);
            }
        });
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    private void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        infoMarker = marker;
        if (surface == null) {
            return;
        }
        View v = null;
        if (infoWindowAdapter != null) {
            v = infoWindowAdapter.getInfoWindow(marker);
            if (v == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    FrameLayout frame = new FrameLayout(surface.getContext());
                    frame.setBackgroundColor(Color.WHITE);
                    frame.setPadding(8, 8, 8, 8);
                    frame.addView(contents);
                    v = frame;
                }
            }
        }
        if (v == null && marker.getTitle() != null) {
            TextView title = new TextView(surface.getContext());
            title.setText(marker.getTitle());
            title.setTextColor(Color.BLACK);
            title.setBackgroundColor(Color.WHITE);
            title.setPadding(12, 8, 12, 8);
            v = title;
        }
        if (v == null) {
            return;
        }
        // The SDK draws an info window as a still image, so only the whole window takes taps; here
        // it is a live view, so clickable views inside it may take taps themselves.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindow = v;
        surface.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private void hideInfoWindow() {
        if (infoWindow != null && surface != null) {
            surface.removeView(infoWindow);
        }
        infoWindow = null;
        infoMarker = null;
    }

    private void redraw() {
        if (surface != null) {
            surface.requestLayout();
            surface.postInvalidate();
        }
    }

    // Before the first layout the view counts as one tile in size.
    private int width() {
        return surface != null && surface.getWidth() > 0 ? surface.getWidth() : TILE;
    }

    private int height() {
        return surface != null && surface.getHeight() > 0 ? surface.getHeight() : TILE;
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    /** Mercator y of a latitude, 0 at the north edge to 1 at the south edge. */
    private static double mercatorY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    private float[] toPixels(LatLng p) {
        double world = TILE * Math.pow(2, zoom);
        return new float[] {
            (float) (width() / 2.0 + (p.longitude - target.longitude) / 360 * world),
            (float) (height() / 2.0 + (mercatorY(p.latitude) - mercatorY(target.latitude)) * world)};
    }

    private LatLng fromPixels(float x, float y) {
        double world = TILE * Math.pow(2, zoom);
        return new LatLng(latitudeOf(mercatorY(target.latitude) + (y - height() / 2.0) / world),
                target.longitude + (x - width() / 2.0) / world * 360);
    }

    private Bitmap bitmapOf(Marker m) {
        Bitmap b = bitmaps.get(m);
        if (b == null) {
            b = icons.get(m).toBitmap(surface.getResources());
            bitmaps.put(m, b);
        }
        return b;
    }

    private class MapSurface extends FrameLayout {
        private float downX, downY, lastX, lastY;
        private boolean dragging;

        MapSurface(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(BACKGROUND);
            for (Marker m : new ArrayList<Marker>(markers)) {
                Bitmap b = bitmapOf(m);
                float[] p = toPixels(m.getPosition());
                canvas.drawBitmap(b, p[0] - b.getWidth() / 2f, p[1] - b.getHeight(), null);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (infoWindow != null && infoMarker != null) {
                float[] p = toPixels(infoMarker.getPosition());
                int w = infoWindow.getMeasuredWidth();
                int h = infoWindow.getMeasuredHeight();
                int top = (int) p[1] - bitmapOf(infoMarker).getHeight() - h;
                infoWindow.layout((int) p[0] - w / 2, top, (int) p[0] - w / 2 + w, top + h);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = e.getX();
                    downY = lastY = e.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    dragging |= Math.abs(e.getX() - downX) > slop || Math.abs(e.getY() - downY) > slop;
                    if (dragging) {
                        target = fromPixels(width() / 2f - (e.getX() - lastX), height() / 2f - (e.getY() - lastY));
                        lastX = e.getX();
                        lastY = e.getY();
                        redraw();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        moveCamera(CameraUpdateFactory.newLatLng(target));
                    } else {
                        tap(e.getX(), e.getY());
                    }
                    return true;
                default:
                    return true;
            }
        }

        private void tap(float x, float y) {
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker m = markers.get(i);
                Bitmap b = bitmapOf(m);
                float[] p = toPixels(m.getPosition());
                if (Math.abs(x - p[0]) <= b.getWidth() / 2f && y <= p[1] && y >= p[1] - b.getHeight()) {
                    if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) {
                        moveCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
                        showInfoWindow(m);
                    }
                    return;
                }
            }
            hideInfoWindow();
            if (mapClickListener != null) {
                mapClickListener.onMapClick(fromPixels(x, y));
            }
        }
    }
}
