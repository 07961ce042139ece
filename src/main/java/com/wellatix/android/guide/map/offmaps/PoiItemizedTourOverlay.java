/*
 * Shows travel items as tour markers, with no balloons or tap handling. Items are not added up
 * front: populate() lets osmdroid's ItemizedOverlay build them from size() and createItem, where
 * index i maps to mPois.get(i). zoomToAll centres the map through the controller taken from the
 * MapView.
 */
package com.wellatix.android.guide.map.offmaps;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class PoiItemizedTourOverlay extends ItemizedOverlay<OverlayItem> {
	private Context c;
	protected List<TravelItem> mPois;
	final MapController mc;

	public PoiItemizedTourOverlay(Context context, Drawable defaultMarker,
			MapView mapView, List<TravelItem> pPois, ResourceProxy rproxy) {
		super(defaultMarker,rproxy);

		// mc, c and mPois must be set before populate(), because building items reads both the
		// list and the resources.
		mc = mapView.getController();
		c = mapView.getContext();
		this.mPois = pPois;
		populate();
		
	}

	@Override
	protected synchronized Drawable boundToHotspot(Drawable marker,
			OverlayItem.HotspotPlace hotspot) {
		// Shifts the bounds so the hotspot sits at the item's point. For example, CENTER on a
		// 20x30 marker yields (-10,-15,10,15), and a null hotspot means BOTTOM_CENTER.
		Rect mRect = new Rect();
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		mRect.set(-0, -0, width + 0, height + 0);
		if (hotspot == null) {
			hotspot = OverlayItem.HotspotPlace.BOTTOM_CENTER;
		}
		switch (hotspot) {
		case CENTER:
			mRect.offset(-width / 2, -height / 2);
			break;
		case BOTTOM_CENTER:
			mRect.offset(-width / 2, -height);
			break;
		case TOP_CENTER:
			mRect.offset(-width / 2, 0);
			break;
		case RIGHT_CENTER:
			mRect.offset(-width, -height / 2);
			break;
		case LEFT_CENTER:
			mRect.offset(0, -height / 2);
			break;
		case UPPER_RIGHT_CORNER:
			mRect.offset(-width, 0);
			break;
		case LOWER_RIGHT_CORNER:
			mRect.offset(-width, -height);
			break;
		case UPPER_LEFT_CORNER:
			// hotspot already defined to be at this corner
			mRect.offset(0, 0);
			break;
		case LOWER_LEFT_CORNER:
			mRect.offset(0, -height);
			break;
		}
		marker.setBounds(mRect);
		return marker;
	}

	@Override
	protected OverlayItem createItem(int i) {
		TravelItem aTravelItem = mPois.get(i);

		String aCatStrig = aTravelItem.getCat();

		if (aCatStrig != null && aCatStrig.indexOf("_intro") != -1) {
			aCatStrig = "";
		}

		Drawable aMarker = null;
		if (aTravelItem.getFilename() != null) {
			// Tries "pinn_off_" plus the filename first, then "pinn_" when that yields 0. With no
			// match the default marker stays.
			int aRessource = c.getResources().getIdentifier(
					"pinn_off_" + aTravelItem.getFilename(), "drawable",
					c.getPackageName());
			if (aRessource == -1 || aRessource == 0) {
				aRessource = c.getResources().getIdentifier(
						"pinn_" + aTravelItem.getFilename(), "drawable",
						c.getPackageName());
			}
			Log.d("OverlayItem", "OverlayItem " + "pinn_"
					+ aTravelItem.getFilename());
			if (aRessource != 0) {
				aMarker = c.getResources().getDrawable(aRessource);
			}
		}

		// Degrees are scaled to microdegrees and truncated to int.
		GeoPoint aGeoPoint = new GeoPoint((int) (aTravelItem.getLatitude()
				.doubleValue() * 1E6), (int) (aTravelItem.getLongitude()
				.doubleValue() * 1E6));
		OverlayItem aOverlayItem;

		// The headline gets a tab and the distance text only when that text exists and the metre
		// value is nonzero.
		if (aTravelItem.getDistanceFormatted() != null
				&& aTravelItem.getDistanceInMetre() != 0) {
			aOverlayItem = new OverlayItem(aTravelItem.getHeadline()
					+ "\t"
					+ aTravelItem.getDistanceFormatted(),
					aCatStrig, aGeoPoint);
			if (aMarker != null) {
				aOverlayItem.setMarker(aMarker);
			}
		} else {
			aOverlayItem = new OverlayItem(aTravelItem.getHeadline(), aCatStrig,
					aGeoPoint);
			if (aMarker != null) {
				aOverlayItem.setMarker(aMarker);
			}
		}

		return aOverlayItem;
	}

	@Override
	public int size() {
		return (mPois != null) ? mPois.size() : 0;
	}

	public void zoomToAll(int minZoom) {
		Log.d("MAPVIEW", "zoomToAll with min zoom: " + minZoom);
		int minLatitude = Integer.MAX_VALUE;
		int maxLatitude = Integer.MIN_VALUE;
		int minLongitude = Integer.MAX_VALUE;
		int maxLongitude = Integer.MIN_VALUE;

		for (int i = 0; i < size(); i++) {
			// Builds a bounding box over every item point, rebuilding each item via createItem
			// just to read it.
			OverlayItem overlayItem = createItem(i);
			GeoPoint geoPointItem = overlayItem.getPoint();
			int lat = geoPointItem.getLatitudeE6();
			int lon = geoPointItem.getLongitudeE6();

			maxLatitude = Math.max(lat, maxLatitude);
			minLatitude = Math.min(lat, minLatitude);
			maxLongitude = Math.max(lon, maxLongitude);
			minLongitude = Math.min(lon, minLongitude);
		}
		// A non-positive minZoom means zoom level 8.
		int zoomLevel = minZoom;
		if (minZoom <= 0) {
			zoomLevel = 8;
		}
		mc.setZoom(zoomLevel);

		// An empty list leaves MAX_VALUE and MIN_VALUE, whose sum -1 halves to 0, so the map
		// centres on 0,0.
		mc.setCenter(new GeoPoint((maxLatitude + minLatitude) / 2,
				(maxLongitude + minLongitude) / 2));
	}

	@Override
	public boolean onSnapToItem(int arg0, int arg1, Point arg2, IMapView arg3) {
		// Returning false means this overlay never snaps to an item.
		return false;
	}

}
