// Stand-in for Google Maps v1 (com.google.android.maps, not served by any registry): an overlay of
// marked items. It draws each item's marker (or the default one) at its point, finds the item
// under a tap, focuses it (telling the focus listener) and hands it to onTap(int). Written from the
// app's callers.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    public interface OnFocusChangeListener {
        void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
    }

    private final Drawable defaultMarker;
    private List<Item> items = new ArrayList<Item>();
    private int lastFocusedIndex = -1;
    private OnFocusChangeListener focusListener;

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Builds the items once through size() and createItem(int). */
    protected final void populate() {
        List<Item> built = new ArrayList<Item>();
        for (int i = 0; i < size(); i++) {
            built.add(createItem(i));
        }
        items = built;
        lastFocusedIndex = -1;
    }

    public final Item getItem(int position) {
        return items.get(position);
    }

    /** Sets the drawable's bounds so that its bottom centre lies on the point drawn at. */
    protected static Drawable boundCenterBottom(Drawable d) {
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        d.setBounds(-w / 2, -h, w - w / 2, 0);
        return d;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusListener = listener;
    }

    public int getLastFocusedIndex() {
        return lastFocusedIndex;
    }

    /** The item at index was tapped; true when that is handled. */
    protected boolean onTap(int index) {
        return true;
    }

    private Drawable markerOf(Item item) {
        Drawable d = item.marker != null ? item.marker : defaultMarker;
        if (d != null && d.getBounds().isEmpty()) {
            boundCenterBottom(d);
        }
        return d;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        Point p = new Point();
        for (Item item : items) {
            Drawable d = markerOf(item);
            if (d == null) {
                continue;
            }
            mapView.getProjection().toPixels(item.getPoint(), p);
            canvas.save();
            canvas.translate(p.x, p.y);
            d.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        Point tap = mapView.getProjection().toPixels(point, null);
        Point p = new Point();
        for (int i = items.size() - 1; i >= 0; i--) {
            Drawable d = markerOf(items.get(i));
            if (d == null) {
                continue;
            }
            mapView.getProjection().toPixels(items.get(i).getPoint(), p);
            Rect r = new Rect(d.getBounds());
            r.offset(p.x, p.y);
            if (r.contains(tap.x, tap.y)) {
                lastFocusedIndex = i;
                if (focusListener != null) {
                    focusListener.onFocusChanged(this, items.get(i));
                }
                return onTap(i);
            }
        }
        return false;
    }
}
