// Stand-in for Google Maps v2 (com.google.android.gms.maps.model, part of Play services, which no
// registry serves): a marker image, a drawable resource or the default marker (a red dot).
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The image (used by the stand-in's map); a resource that cannot be read gives the default dot. */
    public Bitmap toBitmap(Resources res) {
        Bitmap b = null;
        if (resourceId != 0) {
            try {
                b = BitmapFactory.decodeResource(res, resourceId);
            } catch (Resources.NotFoundException e) {
                b = null;
            }
        }
        if (b == null) {
            b = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            new Canvas(b).drawCircle(12, 12, 11, paint);
        }
        return b;
    }
}
