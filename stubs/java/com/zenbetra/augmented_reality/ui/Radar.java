// Stand-in for the AR library's com.zenbetra.augmented_reality.ui.Radar (no registry serves the
// library): a round radar of RADIUS pixels that shows, turned with the camera, each marker within
// the radius of ARData as a dot, and the camera's field of view.
package com.zenbetra.augmented_reality.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zenbetra.augmented_reality.data.ARData;

public class Radar {
    public static float RADIUS = 48;

    /** Draws the radar centred on (cx, cy); fieldOfView is the camera's width in degrees. */
    public void draw(Canvas canvas, float cx, float cy, float fieldOfView) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(120, 0, 0, 0));
        canvas.drawCircle(cx, cy, RADIUS, paint);
        paint.setColor(Color.argb(200, 255, 255, 255));
        paint.setStrokeWidth(2);
        for (float side : new float[] {-fieldOfView / 2, fieldOfView / 2}) {
            double a = Math.toRadians(side);
            canvas.drawLine(cx, cy, cx + (float) (RADIUS * Math.sin(a)), cy - (float) (RADIUS * Math.cos(a)), paint);
        }
        float range = ARData.getRadius() * 1000;
        for (Marker m : ARData.getMarkers()) {
            if (m.getDistance() > range) {
                continue;
            }
            double a = Math.toRadians(m.getBearing() - ARData.getAzimuth());
            float r = RADIUS * m.getDistance() / range;
            paint.setColor(m.color);
            canvas.drawCircle(cx + (float) (r * Math.sin(a)), cy - (float) (r * Math.cos(a)), 3, paint);
        }
    }
}
