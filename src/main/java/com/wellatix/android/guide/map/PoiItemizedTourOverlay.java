/*
 * Map overlay that draws a list of travel items as markers, without balloons or tap handling.
 * Items are built on demand by createItem from the list entry at the same index, using the same
 * marker and snippet rules as the balloon overlay. zoomToAll moves the map controller taken from
 * the map view so that every point fits on screen.
 */
package com.wellatix.android.guide.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class PoiItemizedTourOverlay extends ItemizedOverlay<OverlayItem>
{
  
  private List<TravelItem> mPois;
  
  final MapController mc;
  private Context c;
  private MapView mapView;
  
  public PoiItemizedTourOverlay(final Drawable defaultMarker,
      final MapView mapView, final List<TravelItem> pPois)
  {
    super(defaultMarker);
    this.mapView = mapView;
    this.c = mapView.getContext();
    this.mPois = pPois;
    // populate calls size and createItem, which need mPois and c set first; mc is only needed
    // later by zoomToAll.
    populate();
    mc = mapView.getController();
  }
  
  @Override
  protected OverlayItem createItem(int i)
  {
    final TravelItem aTravelItem = mPois.get(i);
    final OverlayItem aOverlayItem;
    final Drawable aMarker;
    if (aTravelItem.getFilename() != null)
    {
      Log.d("OverlayItem", "OverlayItem pinn_" + aTravelItem.getFilename());
      // The marker is the drawable named "pinn_" plus the filename in this package, anchored
      // bottom-centre on the point; without such a drawable the default marker is used.
      int aRessource = this.c.getResources().getIdentifier(
              "pinn_" + aTravelItem.getFilename(), "drawable",
              c.getPackageName());
      aMarker = aRessource != 0 ? this.c.getResources().getDrawable(aRessource) : null;
      if (aMarker != null)
      {
        boundCenterBottom(aMarker);
      }
    }
    else
    {
      aMarker = null;
    }
    
    final GeoPoint aGeoPoint = new GeoPoint(
        (int) (aTravelItem.getLatitude() * 1E6),
        (int) (aTravelItem.getLongitude() * 1E6));
    // The distance is added after a tab only when it is formatted and nonzero; a zero distance
    // leaves the category alone.
    if (aTravelItem.getDistanceFormatted() != null
        && aTravelItem.getDistanceInMetre() != 0)
    {
      aOverlayItem = new OverlayItem(aGeoPoint, aTravelItem.getHeadline(),
          aTravelItem.getCat() + "\t" + aTravelItem.getDistanceFormatted());
    }
    else
    {
      aOverlayItem = new OverlayItem(aGeoPoint, aTravelItem.getHeadline(),
          aTravelItem.getCat());
    }
    if (aMarker != null)
    {
      aOverlayItem.setMarker(aMarker);
    }
    return aOverlayItem;
  }
  
  /**
   * Item count reported to the superclass; it is the current length of the list.
   */
  public int size()
  {
    return this.mPois.size();
  }
  
  
  public void zoomToAll()
  {
    Log.d("MAPVIEW", "zoomToAll");
    int minLatitude = Integer.MAX_VALUE;
    int maxLatitude = Integer.MIN_VALUE;
    
    int minLongitude = Integer.MAX_VALUE;
    int maxLongitude = Integer.MIN_VALUE;
    
    final int listSize = size();
    for (int i = 0; i < listSize; i++)
    {
      // Coordinates come back in microdegrees, so the minimum and maximum are integers; each call
      // rebuilds the item and looks up its marker again.
      final GeoPoint geoPointItem = createItem(i).getPoint();
      final int lat = geoPointItem.getLatitudeE6();
      final int lon = geoPointItem.getLongitudeE6();
      
      maxLatitude = Math.max(lat, maxLatitude);
      minLatitude = Math.min(lat, minLatitude);
      
      maxLongitude = Math.max(lon, maxLongitude);
      minLongitude = Math.min(lon, minLongitude);
    }
    this.mc.zoomToSpan(Math.abs(maxLatitude - minLatitude),
        Math.abs(maxLongitude - minLongitude));
    // The centre is the integer midpoint of each range, e.g. longitudes 11500000 and 11600000 give
    // 11550000.
    this.mc.animateTo(new GeoPoint((maxLatitude + minLatitude) / 2,
        (maxLongitude + minLongitude) / 2));
  }
}
