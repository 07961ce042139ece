package com.wellatix.android.guide.map.offmaps;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Itemized overlay that shows a BalloonOverlayView with the item's title and snippet above a
 * tapped marker and centres the map on it. A tap on the balloon calls onBalloonTap; a tap beside
 * every marker hides the balloon. Items come from addItem unless a subclass overrides createItem
 * and size.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private final Context mContext;
	private final MapView mapView;
	private final List<Item> mItems = new ArrayList<Item>();
	private BalloonOverlayView balloonView;
	private int viewOffset;
	final MapController mc;

	public BalloonItemizedOverlay(Context context, Drawable defaultMarker, MapView mapView,
			ResourceProxy resourceProxy) {
		super(defaultMarker, resourceProxy);
		this.mContext = context;
		this.mapView = mapView;
		this.mc = mapView.getController();
	}

	/**
	 * Adds an item; populate() must be called afterwards.
	 */
	public void addItem(Item item) {
		mItems.add(item);
	}

	@Override
	protected Item createItem(int i) {
		return mItems.get(i);
	}

	@Override
	public int size() {
		return mItems.size();
	}

	/**
	 * Bottom padding of the balloon in pixels, usually the marker's height, so that the balloon
	 * sits above the marker.
	 */
	public void setBalloonBottomOffset(int pixels) {
		viewOffset = pixels;
	}

	/**
	 * The balloon of the item at index was tapped; true when that is handled.
	 */
	protected boolean onBalloonTap(int index) {
		return false;
	}

	@Override
	protected boolean onTap(final int index) {
		Item item = getItem(index);
		GeoPoint point = item.getPoint();
		if (balloonView == null) {
			balloonView = new BalloonOverlayView(mContext, viewOffset);
		} else {
			mapView.removeView(balloonView);
		}
		balloonView.setData(item);
		balloonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBalloonTap(index);
			}
		});
		balloonView.setVisibility(View.VISIBLE);
		mapView.addView(balloonView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER, 0, 0));
		mc.animateTo(point);
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
		boolean hit = super.onSingleTapConfirmed(event, mapView);
		if (!hit) {
			hideBalloon();
		}
		return hit;
	}

	public void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onSnapToItem(int x, int y, Point snapPoint, IMapView mapView) {
		// Markers are not snapped to, as in PoiItemizedTourOverlay.
		return false;
	}

}
