/*
 * Map overlay that turns a list of travel items into markers with tappable balloons. Each item is
 * built on demand by createItem from the list entry with the same index, and size reports the list
 * length, so the list must be set before populate runs in the constructor. A balloon tap hands the
 * item to DisplayController to get an intent and starts that activity, retrying other class names
 * when the start fails. zoomToAll fits the map to the bounding box of all points.
 */
package com.wellatix.android.guide.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class PoiItemizedOverlay extends BalloonItemizedOverlay<OverlayItem>
{
  
  private List<TravelItem> mPois;
  
  private Context c;
  
  public PoiItemizedOverlay(final Drawable defaultMarker,
      final MapView mapView, final List<TravelItem> pPois)
  {
    super(boundCenterBottom(defaultMarker), mapView);
    this.c = mapView.getContext();
    this.mPois = pPois;
    // populate calls size and createItem, which read mPois and c, so both assignments must come
    // first.
    populate();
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
      // The marker is the drawable named "pinn_" plus the filename in this package, e.g. "museum"
      // gives "pinn_museum"; without such a drawable the default marker is used.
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
    
    // Degrees become integer microdegrees, truncated toward zero: latitude 48.1234567 gives
    // 48123456.
    final GeoPoint aGeoPoint = new GeoPoint(
        (int) (aTravelItem.getLatitude() * 1E6),
        (int) (aTravelItem.getLongitude() * 1E6));
    // The snippet carries the distance only when it is formatted and nonzero, e.g. category
    // "Museum" and distance "1.2 km" give "Museum\t1.2 km"; otherwise it is the category alone.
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
  
  public int size()
  {
    return this.mPois.size();
  }
  
  @Override
  protected boolean onBalloonTap(final int index)
  {
    final TravelItem aTravelItem = mPois.get(index);
    Intent aIntent = null;
    try
    {
      // If no intent can be built, the tap is still reported as handled, so nothing opens.
      aIntent = DisplayController.handle(c, aTravelItem);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return true;
    }
    aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
    
    try
    {
      c.startActivity(aIntent);
    }
    catch (Exception ex)
    {
      // retry with the activity class resolved in this package, then in the sibling "ttg" package
      String classNameforIntent;
      try
      {
        // The substring keeps the leading dot, so class a.b.Detail gives ".Detail", which is
        // appended to this package name.
        classNameforIntent = aIntent.getComponent().getClassName()
            .substring(aIntent.getComponent().getClassName().lastIndexOf("."));
        aIntent.setClassName(this.c.getPackageName(), this.c.getPackageName()
            + classNameforIntent);
        c.startActivity(aIntent);
      }
      catch (Exception ex2)
      {
        classNameforIntent = aIntent.getComponent().getClassName()
            .substring(aIntent.getComponent().getClassName().lastIndexOf("."));
        // The second retry drops the last segment of this package name and adds "ttg": package
        // x.y.app gives x.y.ttg.Detail; a failure here escapes the method.
        aIntent.setClassName(this.c.getPackageName(), this.c.getPackageName()
            .substring(
                0,
                this.c.getPackageName().lastIndexOf('.') + 1)
            + "ttg"
            + classNameforIntent);
        c.startActivity(aIntent);
      }
    }
    return true;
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
      // Each item is rebuilt through createItem, including its marker lookup, just to read its
      // point.
      final GeoPoint geoPointItem = createItem(i).getPoint();
      final int lat = geoPointItem.getLatitudeE6();
      final int lon = geoPointItem.getLongitudeE6();
      
      maxLatitude = Math.max(lat, maxLatitude);
      minLatitude = Math.min(lat, minLatitude);
      
      maxLongitude = Math.max(lon, maxLongitude);
      minLongitude = Math.min(lon, minLongitude);
    }
    // Two points at latitudes 48100000 and 48300000 give a span of 200000 and a centre of
    // 48200000; longitude works the same way.
    this.mc.zoomToSpan(Math.abs(maxLatitude - minLatitude),
        Math.abs(maxLongitude - minLongitude));
    this.mc.animateTo(new GeoPoint((maxLatitude + minLatitude) / 2,
        (maxLongitude + minLongitude) / 2));
  }
}
