/*
 * Shows a list of travel items as tappable map markers with balloons. The constructor turns each
 * TravelItem into an OverlayItem through createItem. createItem uses a per-item drawable when one
 * matches the filename, and adds the distance to the title when it is known. Tapping a balloon
 * opens the detail screen for mPois at the same index, so list order and overlay order must match.
 * zoomToAll centres the map on the box around all items.
 */
package com.wellatix.android.guide.map.offmaps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

public class PoiItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {
	private Context c;
	protected List<TravelItem> mPois;

	public PoiItemizedOverlay(Context context, Drawable defaultMarker,
			MapView mapView, List<TravelItem> pPois, ResourceProxy rproxy) {
		super(context, defaultMarker, mapView,rproxy);
		// c must be assigned before the loop, because createItem reads resources through it.
		c = mapView.getContext();
		this.mPois = pPois;
		for (int i = 0; i < mPois.size(); i++) {
			super.addItem(createItem(i));
		}
		populate();
		
	}

	@Override
	protected synchronized Drawable boundToHotspot(Drawable marker,
			OverlayItem.HotspotPlace hotspot) {
		// Shifts the marker bounds so the hotspot lands on the origin, which is the item's map
		// point. For a 20x30 marker with BOTTOM_CENTER the bounds become (-10,-30,10,0), so the
		// pin tip sits on the location. A null hotspot is treated as BOTTOM_CENTER.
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

		// A category containing "_intro" gives an empty snippet instead of the category text.
		if (aCatStrig != null && aCatStrig.indexOf("_intro") != -1) {
			aCatStrig = "";
		}

		Drawable aMarker = null;
		if (aTravelItem.getFilename() != null) {
			// getIdentifier returns 0 when no drawable has that name, so the "pinn_off_" variant
			// wins and "pinn_" is only the fallback.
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
			// If both lookups return 0, no marker is set and the default marker is used.
			if (aRessource != 0) {
				aMarker = c.getResources().getDrawable(aRessource);
			}
		}

		// Degrees become truncated integer microdegrees, e.g. 48.1371549 gives 48137154.
		GeoPoint aGeoPoint = new GeoPoint((int) (aTravelItem.getLatitude()
				.doubleValue() * 1E6), (int) (aTravelItem.getLongitude()
				.doubleValue() * 1E6));
		OverlayItem aOverlayItem;

		// The title gets a tab and the distance text only when that text exists and the metre
		// value is not zero.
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
		// A null list counts as empty.
		return (mPois != null) ? mPois.size() : 0;
	}

	@Override
	protected boolean onBalloonTap(int index) {
		TravelItem aTravelItem = mPois.get(index);
		Intent aIntent = new Intent(c, TravelDetailActivity.class);
		aIntent.putExtra("tlc.travelitem", aTravelItem);
		aIntent.putExtra("tlc.title", aTravelItem.getCat());

    	try {
			c.startActivity(aIntent);
		}catch(Exception e){

			try {
	    		// If the first start throws, the simple class name is kept with its leading dot
	    		// and prefixed with the app's package. For example, package a.b.c gives
	    		// a.b.c.TravelDetailActivity.
	    		String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));

				aIntent.setClassName(c.getPackageName(), c.getPackageName()+classNameforIntent);
		    	c.startActivity(aIntent);
			}catch(Exception x){
	    		String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				// The last fallback swaps the package's final segment for "ttg", so a.b.c gives
				// a.b.ttg.TravelDetailActivity. If this start also throws, the exception leaves
				// the method.
				aIntent.setClassName(c.getPackageName(), c.getPackageName().substring(0,c.getPackageName().lastIndexOf('.')+1)+"ttg"+classNameforIntent);
				c.startActivity(aIntent);
			}
		}
		
		return true;
	}

	public void zoomToAll(int minZoom) {
		Log.d("MAPVIEW", "zoomToAll with min zoom: " + minZoom);
		int minLatitude = Integer.MAX_VALUE;
		int maxLatitude = Integer.MIN_VALUE;
		int minLongitude = Integer.MAX_VALUE;
		int maxLongitude = Integer.MIN_VALUE;

		for (int i = 0; i < size(); i++) {
			// Each item is rebuilt through createItem only to read its point, repeating the
			// drawable lookup.
			OverlayItem overlayItem = createItem(i);
			GeoPoint geoPointItem = overlayItem.getPoint();
			int lat = geoPointItem.getLatitudeE6();
			int lon = geoPointItem.getLongitudeE6();

			maxLatitude = Math.max(lat, maxLatitude);
			minLatitude = Math.min(lat, minLatitude);
			maxLongitude = Math.max(lon, maxLongitude);
			minLongitude = Math.min(lon, minLongitude);
		}
		// A minZoom of zero or less falls back to level 8; the zoom is never derived from the box
		// size.
		int zoomLevel = minZoom;
		if (minZoom <= 0) {
			zoomLevel = 8;
		}
		mc.setZoom(zoomLevel);

		// Centres on the integer midpoint of the box. With no items the sums are
		// MAX_VALUE+MIN_VALUE = -1, which halves to 0, so the centre is 0,0.
		mc.setCenter(new GeoPoint((maxLatitude + minLatitude) / 2,
				(maxLongitude + minLongitude) / 2));
	}

}
