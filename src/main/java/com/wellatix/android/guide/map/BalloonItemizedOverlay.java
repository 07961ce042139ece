package com.wellatix.android.guide.map;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Itemized overlay that shows a BalloonOverlayView with the item's title and snippet above a
 * tapped marker and centres the map on it. A tap on the balloon calls onBalloonTap; a tap beside
 * every marker hides the balloon.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends
    ItemizedOverlay<Item>
{
  
  private final MapView mapView;
  
  private BalloonOverlayView balloonView;
  
  private int viewOffset;
  
  final MapController mc;
  
  public BalloonItemizedOverlay(final Drawable defaultMarker,
      final MapView mapView)
  {
    super(defaultMarker);
    this.mapView = mapView;
    this.mc = mapView.getController();
  }
  
  /**
   * Bottom padding of the balloon in pixels, usually the marker's height, so that the balloon
   * sits above the marker.
   */
  public void setBalloonBottomOffset(final int pixels)
  {
    this.viewOffset = pixels;
  }
  
  /**
   * The balloon of the item at index was tapped; true when that is handled.
   */
  protected boolean onBalloonTap(final int index)
  {
    return false;
  }
  
  @Override
  protected boolean onTap(final int index)
  {
    final Item item = getItem(index);
    final GeoPoint point = item.getPoint();
    if (this.balloonView == null)
    {
      this.balloonView = new BalloonOverlayView(this.mapView.getContext(),
          this.viewOffset);
    }
    else
    {
      this.mapView.removeView(this.balloonView);
    }
    this.balloonView.setData(item);
    this.balloonView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
      {
        onBalloonTap(index);
      }
    });
    this.balloonView.setVisibility(View.VISIBLE);
    this.mapView.addView(this.balloonView, new MapView.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, point));
    this.mc.animateTo(point);
    return true;
  }
  
  @Override
  public boolean onTap(final GeoPoint point, final MapView mapView)
  {
    final boolean hit = super.onTap(point, mapView);
    if (!hit && this.balloonView != null)
    {
      this.balloonView.setVisibility(View.GONE);
    }
    return hit;
  }
}
