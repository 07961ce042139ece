// Stand-in for the AR library's com.zenbetra.augmented_reality.activity.AugmentedReality (no
// registry serves the library). The camera is a device and is not rebuilt: its preview is a plain
// background. The activity follows the device's location (LocationManager) and compass direction
// (accelerometer and magnetic field), draws each marker of ARData within the chosen radius where
// its bearing and distance put it in the camera's view, the radar and a zoom bar that sets the
// radius, and hands a touched marker to markerTouched. Written from its callers.
package com.zenbetra.augmented_reality.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbetra.augmented_reality.data.ARData;
import com.zenbetra.augmented_reality.ui.Marker;
import com.zenbetra.augmented_reality.ui.Radar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AugmentedReality extends Activity implements LocationListener, SensorEventListener {
    private static final String TAG = "AugmentedReality";
    /** The camera's horizontal field of view, in degrees. */
    private static final float FIELD_OF_VIEW = 60;
    private static final float MAX_RADIUS_KM = 200;

    public static boolean showRadar = true;
    public static boolean showZoomBar = true;
    protected static LinearLayout zoomLayout;

    private AugmentedView augmentedView;
    private SeekBar zoomBar;
    private TextView zoomText;
    private final Radar radar = new Radar();
    private float[] gravity;
    private float[] geomagnetic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        augmentedView = new AugmentedView(this);
        root.addView(augmentedView);

        zoomLayout = new LinearLayout(this);
        zoomLayout.setOrientation(LinearLayout.HORIZONTAL);
        zoomLayout.setBackgroundColor(Color.argb(120, 0, 0, 0));
        zoomText = new TextView(this);
        zoomText.setTextColor(Color.WHITE);
        zoomLayout.addView(zoomText);
        zoomBar = new SeekBar(this);
        zoomBar.setMax(100);
        zoomBar.setProgress(Math.round(ARData.getRadius() / MAX_RADIUS_KM * 100));
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateDataOnZoom();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        zoomLayout.addView(zoomBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        zoomLayout.setVisibility(showZoomBar ? View.VISIBLE : View.GONE);
        root.addView(zoomLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        updateDataOnZoom();
    }

    @Override
    public void onStart() {
        super.onStart();
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                lm.requestLocationUpdates(provider, 1000, 1, this);
                Location last = lm.getLastKnownLocation(provider);
                if (last != null) {
                    ARData.setCurrentLocation(last);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "no location from " + provider + ": " + e);
            }
        }
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
            Sensor sensor = sm.getDefaultSensor(type);
            if (sensor != null) {
                sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    @Override
    protected void onStop() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        super.onStop();
    }

    @Override
    public void onLocationChanged(Location location) {
        ARData.setCurrentLocation(location);
        augmentedView.postInvalidate();
    }

    /** The camera's direction, from gravity and the magnetic field, for the phone held upright. */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
        float[] r = new float[9];
        if (gravity == null || geomagnetic == null || !SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) {
            return;
        }
        float[] camera = new float[9];
        SensorManager.remapCoordinateSystem(r, SensorManager.AXIS_X, SensorManager.AXIS_Z, camera);
        float[] orientation = new float[3];
        SensorManager.getOrientation(camera, orientation);
        ARData.setAzimuth((float) ((Math.toDegrees(orientation[0]) + 360) % 360));
        augmentedView.postInvalidate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** A marker was touched. */
    protected void markerTouched(Marker marker) {
        Log.d(TAG, "marker touched: " + marker.getName());
    }

    /** The zoom bar moved: takes its radius (1 to 200 km) into ARData. */
    protected void updateDataOnZoom() {
        float km = Math.max(1, zoomBar.getProgress() * MAX_RADIUS_KM / 100);
        ARData.setRadius(km);
        zoomText.setText(Math.round(km) + " km");
        augmentedView.postInvalidate();
    }

    private class AugmentedView extends View {
        AugmentedView(Context context) {
            super(context);
        }

        /** The markers in view, farthest first, so that nearer ones are drawn over them. */
        private List<Marker> visibleMarkers() {
            List<Marker> list = new ArrayList<Marker>();
            float range = ARData.getRadius() * 1000;
            for (Marker m : ARData.getMarkers()) {
                float angle = ((m.getBearing() - ARData.getAzimuth()) % 360 + 540) % 360 - 180;
                if (m.getDistance() <= range && Math.abs(angle) <= FIELD_OF_VIEW / 2) {
                    list.add(m);
                } else {
                    m.hide();
                }
            }
            Collections.sort(list, new Comparator<Marker>() {
                @Override
                public int compare(Marker a, Marker b) {
                    return Float.compare(b.getDistance(), a.getDistance());
                }
            });
            return list;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(0x30, 0x30, 0x38));
            float range = ARData.getRadius() * 1000;
            for (Marker m : visibleMarkers()) {
                float angle = ((m.getBearing() - ARData.getAzimuth()) % 360 + 540) % 360 - 180;
                float x = getWidth() / 2f + angle / (FIELD_OF_VIEW / 2) * getWidth() / 2f;
                // Nearer markers stand lower on the screen.
                float y = getHeight() * (0.75f - 0.5f * m.getDistance() / range);
                m.draw(canvas, x, y);
            }
            if (showRadar) {
                radar.draw(canvas, Radar.RADIUS + 10, Radar.RADIUS + 10, FIELD_OF_VIEW);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                List<Marker> drawn = visibleMarkers();
                for (int i = drawn.size() - 1; i >= 0; i--) {
                    if (drawn.get(i).isTouched(event.getX(), event.getY())) {
                        markerTouched(drawn.get(i));
                        return true;
                    }
                }
            }
            return true;
        }
    }
}
