/*
 * Shows a map centred on a fixed coordinate with a single marker, and lets the user move that
 * marker by tapping. The shared field p holds the marker position: init sets it, the overlay's
 * draw reads it on every pass, and onTap replaces it. onTouchEvent records whether the current
 * gesture became a two-finger move, and onTap reads that flag to ignore taps that end a pinch.
 * init needs aMapView, so it must run after setContentView and findViewById.
 */
package com.wellatix.android.guide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

public class SetLocationActivity extends MapActivity {

	private MapView aMapView;
	MapOverlay mapOverlay;
	List<Overlay> listOfOverlays;

	/**
	 * Marker position in integer microdegrees, read by every draw pass and replaced on each
	 * accepted tap.
	 */
	GeoPoint p;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Enable progress bar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.m_desc_maps);
		// requestWindowFeature above has to be called before this line, and the layout must be set
		// before findViewById can find the map view.
		setContentView(R.layout.map_main);
		aMapView = (MapView) findViewById(R.id.mapview);

		init();
	}

	void init() {
		// zooming
		MapController mc = aMapView.getController();

		String[] coordinates = { "46.540606", "22.454542" };
		double lat, lng;
		lat = Double.parseDouble(coordinates[0]);
		lng = Double.parseDouble(coordinates[1]);

		// Degrees are scaled to integer microdegrees, e.g. 12.345678 becomes 12345678; the cast
		// truncates toward zero.
		p = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		mc.animateTo(p);
		mc.setZoom(10);

		// Overlay marker
		mapOverlay = new MapOverlay();
		listOfOverlays = aMapView.getOverlays();
		// Any overlays already on the map are dropped, so the marker overlay is the only one.
		listOfOverlays.clear();
		listOfOverlays.add(mapOverlay);
		aMapView.invalidate();
	}

	/*
	 * Sets an icon on the map.
	 */
	class MapOverlay extends Overlay {
		/**
		 * True once the current gesture has had a two-finger move; reset on the next ACTION_DOWN.
		 */
		private boolean isPinch = false;

		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			super.draw(canvas, mapView, shadow);

			// ---translate the GeoPoint to screen pixels---
			Point screenPts = new Point();
			mapView.getProjection().toPixels(p, screenPts);

			// ---add the marker---
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
			// The bitmap's left edge sits at the point's x and its top 48 pixels above the point's
			// y; it is decoded again on every draw.
			canvas.drawBitmap(bmp, screenPts.x, screenPts.y - 48, null);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint mPoint, MapView mapView) {
			// Returning false when the tap is ignored leaves the event to the map and other
			// overlays.
			if (!isPinch && p != null) {
				listOfOverlays = mapView.getOverlays();
				int lat = mPoint.getLatitudeE6();
				int lng = mPoint.getLongitudeE6();
				p = new GeoPoint(lat, lng);
				aMapView.invalidate();
				return true;
			}
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent e, MapView mapView) {
			int fingers = e.getPointerCount();

			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				isPinch = false;
			}
			if (e.getAction() == MotionEvent.ACTION_MOVE && fingers == 2) {
				isPinch = true;
			}
			return super.onTouchEvent(e, mapView);
		}

	}
}
