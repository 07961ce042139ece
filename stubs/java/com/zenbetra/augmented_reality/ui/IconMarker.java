// Stand-in for the AR library's com.zenbetra.augmented_reality.ui.IconMarker (no registry serves
// the library): a Marker drawn with a bitmap (the plain dot when the bitmap is missing).
package com.zenbetra.augmented_reality.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class IconMarker extends Marker {
    private final Bitmap icon;

    public IconMarker(String name, double latitude, double longitude, double altitude, int color, Bitmap icon) {
        super(name, latitude, longitude, altitude, color);
        this.icon = icon;
    }

    @Override
    protected float drawIcon(Canvas canvas, float x, float y, Paint paint) {
        if (icon == null) {
            return super.drawIcon(canvas, x, y, paint);
        }
        canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), paint);
        return icon.getHeight();
    }
}
