// Stand-in for the AR library's com.zenbetra.augmented_reality.ui.Marker (no registry serves the
// library; the TravelItem it carries is the app's addition): a named place with its distance and
// bearing from the user, drawn as a coloured dot with its name, that knows where it was last drawn
// so that a touch can find it. Written from its callers.
package com.zenbetra.augmented_reality.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;

import com.wellatix.android.guide.tlc.TravelItem;

public class Marker {
    private final String name;
    private final Location location = new Location("Marker");
    protected final int color;
    private TravelItem mTravelItem;
    private float distance;
    private float bearing;
    private final RectF drawnAt = new RectF();

    public Marker(String name, double latitude, double longitude, double altitude, int color) {
        this.name = name;
        this.color = color;
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
    }

    public TravelItem getmTravelItem() {
        return mTravelItem;
    }

    public void setmTravelItem(TravelItem travelItem) {
        mTravelItem = travelItem;
    }

    public String getName() {
        return name;
    }

    /** Metres from the user. */
    public float getDistance() {
        return distance;
    }

    /** Compass bearing from the user, 0 to 360 degrees. */
    public float getBearing() {
        return bearing;
    }

    public void calcRelativePosition(Location user) {
        distance = user.distanceTo(location);
        bearing = (user.bearingTo(location) + 360) % 360;
    }

    /** Draws the marker with its icon's bottom centre at (x, y) and its name below. */
    public void draw(Canvas canvas, float x, float y) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float top = y - drawIcon(canvas, x, y, paint);
        paint.setTextSize(28);
        paint.setTextAlign(Paint.Align.CENTER);
        float half = Math.max(paint.measureText(name) / 2 + 6, 24);
        paint.setColor(Color.argb(160, 0, 0, 0));
        canvas.drawRect(x - half, y + 2, x + half, y + 38, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(name, x, y + 30, paint);
        drawnAt.set(x - half, top, x + half, y + 38);
    }

    /** Draws the icon standing on (x, y) and returns its height. */
    protected float drawIcon(Canvas canvas, float x, float y, Paint paint) {
        paint.setColor(color);
        canvas.drawCircle(x, y - 16, 16, paint);
        return 32;
    }

    public void hide() {
        drawnAt.setEmpty();
    }

    public boolean isTouched(float x, float y) {
        return drawnAt.contains(x, y);
    }
}
