/*
 * Draws a route on a map overlay as one path through its points, projecting each point to screen
 * pixels on every draw so the line follows panning and zooming. It can also draw filled dots at
 * the first and last point.
 */
package com.wellatix.android.guide.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

/**
 * Draws a route as one line through its points in list order, 4 px wide like the offline
 * RoutePathOverlay; optionally with a dot on the start and the end point.
 */
public class RouteFullPathOverlay extends Overlay
{
  
  /**
   * Kept by reference, so changes made to the list appear on the next draw.
   */
  private final List<GeoPoint> mPoints;
  
  private final boolean mDrawStartEnd;
  
  /**
   * One paint serves both the stroked line and the filled dots, so its style is set before each
   * use.
   */
  private final Paint mPaint = new Paint();
  
  public RouteFullPathOverlay(final List<GeoPoint> pPoints)
  {
    // Defaults to red with no start and end dots.
    this(pPoints, Color.RED, false);
  }
  
  public RouteFullPathOverlay(final List<GeoPoint> pPoints, final int pColor,
      final boolean pDrawStartEnd)
  {
    this.mPoints = pPoints;
    this.mDrawStartEnd = pDrawStartEnd;
    this.mPaint.setColor(pColor);
    this.mPaint.setAntiAlias(true);
    this.mPaint.setStrokeWidth(4);
    this.mPaint.setStrokeJoin(Paint.Join.ROUND);
    this.mPaint.setStrokeCap(Paint.Cap.ROUND);
  }
  
  @Override
  public void draw(final Canvas canvas, final MapView mapView,
      final boolean shadow)
  {
    // The shadow pass draws nothing, and an empty list returns here before get(0) could fail.
    if (shadow || this.mPoints.isEmpty())
    {
      return;
    }
    final Path path = new Path();
    final Point p = new Point();
    for (int i = 0; i < this.mPoints.size(); i++)
    {
      mapView.getProjection().toPixels(this.mPoints.get(i), p);
      if (i == 0)
      {
        path.moveTo(p.x, p.y);
      }
      else
      {
        path.lineTo(p.x, p.y);
      }
    }
    // Set back to STROKE because the previous draw may have left the paint on FILL.
    this.mPaint.setStyle(Paint.Style.STROKE);
    canvas.drawPath(path, this.mPaint);
    if (this.mDrawStartEnd)
    {
      this.mPaint.setStyle(Paint.Style.FILL);
      mapView.getProjection().toPixels(this.mPoints.get(0), p);
      // Dots have a radius of 6 px and use the same colour as the line.
      canvas.drawCircle(p.x, p.y, 6, this.mPaint);
      mapView.getProjection().toPixels(
          this.mPoints.get(this.mPoints.size() - 1), p);
      canvas.drawCircle(p.x, p.y, 6, this.mPaint);
    }
  }
}
