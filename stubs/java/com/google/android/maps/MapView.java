// Stand-in for Google Maps v1 (com.google.android.maps, not served by any registry). The map
// renderer is not rebuilt: this view keeps the map's state (centre, zoom, overlays, projection),
// draws a plain background with the overlays' own drawing on it, dispatches touches and taps to
// the overlays, pans on a drag, and places child views given a map point. Written from the app's
// callers.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Turning built-in zoom controls on here only stores a flag that nothing reads, so no zoom buttons
 * ever appear, unlike the library's MapView, which shows zoom controls when they are enabled; zoom
 * changes come only through the controller's setZoom and zoomToSpan.
 */
public class MapView extends ViewGroup {
    static final int MIN_ZOOM = 1;
    static final int MAX_ZOOM = 21;
    private static final int TILE = 256;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new MercatorProjection();
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = MIN_ZOOM;
    private boolean builtInZoomControls;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
    }

    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    int setZoom(int level) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        requestLayout();
        invalidate();
        return zoom;
    }

    void setMapCenter(GeoPoint point) {
        center = point;
        requestLayout();
        invalidate();
    }

    boolean spanFits(int latSpanE6, int lonSpanE6, int level) {
        double world = worldSize(level);
        double lat = center.getLatitudeE6() / 1e6;
        double h = Math.abs(mercatorY(lat - latSpanE6 / 2e6) - mercatorY(lat + latSpanE6 / 2e6)) * world;
        double w = lonSpanE6 / 360e6 * world;
        return w <= viewWidth() && h <= viewHeight();
    }

    // Before the first layout the view counts as one tile in size.
    private int viewWidth() {
        return getWidth() > 0 ? getWidth() : TILE;
    }

    private int viewHeight() {
        return getHeight() > 0 ? getHeight() : TILE;
    }

    private static double worldSize(int level) {
        return (double) TILE * (1L << level);
    }

    /** Mercator y of a latitude, 0 at the north edge to 1 at the south edge. */
    private static double mercatorY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private class MercatorProjection implements Projection {
        @Override
        public Point toPixels(GeoPoint point, Point out) {
            if (out == null) {
                out = new Point();
            }
            double world = worldSize(zoom);
            double dx = (point.getLongitudeE6() - center.getLongitudeE6()) / 360e6 * world;
            double dy = (mercatorY(point.getLatitudeE6() / 1e6) - mercatorY(center.getLatitudeE6() / 1e6)) * world;
            out.set((int) Math.round(viewWidth() / 2.0 + dx), (int) Math.round(viewHeight() / 2.0 + dy));
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double world = worldSize(zoom);
            double lon = center.getLongitudeE6() / 1e6 + (x - viewWidth() / 2.0) / world * 360;
            double my = mercatorY(center.getLatitudeE6() / 1e6) + (y - viewHeight() / 2.0) / world;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
            return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
        long when = SystemClock.uptimeMillis();
        boolean again = false;
        for (Overlay o : new ArrayList<Overlay>(overlays)) {
            o.draw(canvas, this, true, when);
            again |= o.draw(canvas, this, false, when);
        }
        if (again) {
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        List<Overlay> snapshot = new ArrayList<Overlay>(overlays);
        for (int i = snapshot.size() - 1; i >= 0; i--) {
            if (snapshot.get(i).onTouchEvent(e, this)) {
                return true;
            }
        }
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
                    GeoPoint moved = projection.fromPixels(
                            Math.round(viewWidth() / 2f - (e.getX() - lastX)),
                            Math.round(viewHeight() / 2f - (e.getY() - lastY)));
                    lastX = e.getX();
                    lastY = e.getY();
                    setMapCenter(moved);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    GeoPoint tapped = projection.fromPixels((int) e.getX(), (int) e.getY());
                    for (int i = snapshot.size() - 1; i >= 0; i--) {
                        if (snapshot.get(i).onTap(tapped, this)) {
                            break;
                        }
                    }
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
    }

    /** A child with MapView.LayoutParams sits with its bottom centre on its point; others fill the view. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                Point p = projection.toPixels(((LayoutParams) child.getLayoutParams()).point, null);
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                child.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
            } else {
                child.layout(0, 0, r - l, b - t);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p != null;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Places a child view on the map: its bottom centre on the given point. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final GeoPoint point;

        public LayoutParams(int width, int height, GeoPoint point) {
            super(width, height);
            this.point = point;
        }
    }
}
