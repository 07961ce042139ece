/*
 * Draws a route as a polyline and lets the user mark a start and an end vertex on it to measure
 * the distance between them along the route. A touch stored by setMessungPointTouch is resolved on
 * the next draw, where the drawn vertex nearest the touch becomes the start or end depending on
 * status. After drawing, calculatePath sums the segment lengths between the two chosen indexes.
 * The parent activity is then told to refresh and can read the result from getRouteDistance.
 */
package com.wellatix.android.guide.map.offmaps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.wellatix.android.guide.MessungActivityOffline;

import java.util.ArrayList;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class RoutePathMessungOverlay extends Overlay {
	/**
	 * Values for setMessungStatus; 0 means no point is being set.
	 */
	public static int  STATUS_SET_START = 1;
	public static int  STATUS_SET_END = 2;

	MessungActivityOffline parentActivity;
	
	/**
	 * Holds (latitudeE6, longitudeE6) pairs that draw later overwrites in place with projected
	 * coordinates.
	 */
	private ArrayList<Point> mPoints;
	private ArrayList<GeoPoint> mGeoPoints;

	/**
	 * Counts the leading mPoints already projected, so each point is converted only once until
	 * clearPath resets it.
	 */
	private int mPointsPrecomputed;
	protected Paint mPaint = new Paint();
	protected Bitmap mMarkerStart;
	protected Bitmap mMarkerEnd;

	private final Path mPath = new Path();
	private final Point mTempPoint1 = new Point();
	private final Point mTempPoint2 = new Point();

	private final Rect mLineBounds = new Rect();
	GeoPoint pStart,pEnd,pTouch;
	/**
	 * These are route indexes of the chosen start and end vertices, and stay -1 while unset.
	 */
	int startIndex =-1;
	int endIndex =-1;
	/**
	 * -1 means no candidate yet; the nearest point found during drawing replaces it.
	 */
	float currentDistance = -1;
	boolean newPoint = false;
	int status = 0;
	int messungTmpLength = 0;
	boolean recalculate = false;
	 
	// ===========================================================
	// Constructors
	// ===========================================================

	public RoutePathMessungOverlay(final int color,
			final ResourceProxy pResourceProxy) {
		super(pResourceProxy);
		this.mPaint.setColor(color);
		mPaint.setStrokeWidth(4);
		mPaint.setStyle(Paint.Style.STROKE);

		this.clearPath();
	}
    
	public RoutePathMessungOverlay(int color, MessungActivityOffline ctx) {
		this(color, new DefaultResourceProxyImpl(ctx));
		parentActivity = ctx;
	}


	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public void setMarkerStart(Bitmap marker) {
		mMarkerStart = marker;
	}

	public void setMarkerEnd(Bitmap marker) {
		mMarkerEnd = marker;
	}

	public void setMessungPointTouch(GeoPoint point) {
		pTouch = point;
		// A touch only starts a nearest-vertex search while a start or end is being set.
		if(status !=0) {
			newPoint = true;
		}
	}
	
    public void resetMessung() {
		pStart = null ;
		pEnd=null;
		status = 0;
		startIndex = -1;
		endIndex = -1;
		messungTmpLength = 0;
		newPoint = false;

	}

	public void setMessungStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
	
	public void setColor(final int color) {
		mPaint.setColor(color);
	}

	public void setAlpha(final int a) {
		mPaint.setAlpha(a);
	}

	public Paint getPaint() {
		return mPaint;
	}

	public void setPaint(final Paint pPaint) {
		if (pPaint == null) {
			throw new IllegalArgumentException("pPaint argument cannot be null");
		}

		this.mPaint = pPaint;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void clearPath() {
		this.mPoints = new ArrayList<Point>();
		this.mGeoPoints = new ArrayList<GeoPoint>();
		mPointsPrecomputed = 0;
	}

	/**
	 * Only this overload also fills mGeoPoints, which draw and calculatePath read by the same
	 * index as mPoints.
	 */
	public void addPoint(final GeoPoint pt) {
		addPoint(pt.getLatitudeE6(), pt.getLongitudeE6());
		mGeoPoints.add(pt);
	}

	public void addPoint(final int latitudeE6, final int longitudeE6) {
		mPoints.add(new Point(latitudeE6, longitudeE6));
	}

	public int getNumberOfPoints() {
		return mPoints.size();
	}

	@Override
	protected void draw(final Canvas canvas, final MapView mapView,
			final boolean shadow) {
		if (shadow) {
			return;
		}

		if (mPoints.size() < 2) {
			// nothing to paint
			return;
		}

		final MapView.Projection pj = mapView.getProjection();

		final int size = this.mPoints.size();

		Point screenPoint0 = null;

		//precompute new points to the intermediate projection.
		while (mPointsPrecomputed < size) {
			final Point pt = this.mPoints.get(mPointsPrecomputed);
			pj.toMapPixelsProjected(pt.x, pt.y, pt);
			mPointsPrecomputed++;
		}

		Point projectedPoint0;

		// clipping rectangle in the intermediate projection,
		// to avoid performing projection.
		final Rect clipBounds = pj.fromPixelsToProjected(pj.getScreenRect());

		mPath.rewind();
		projectedPoint0 = this.mPoints.get(size - 1);
		mLineBounds.set(projectedPoint0.x, projectedPoint0.y, projectedPoint0.x,
				projectedPoint0.y);

		// Walks backwards from the last point. Only projectedPoint1 is tested against the touch,
		// so the last vertex is never a start or end candidate.
		for (int i = size - 2; i >= 0; i--) {
			// compute next points :
			final Point projectedPoint1 = this.mPoints.get(i);
			GeoPoint geoPoint1 = this.mGeoPoints.get(i);

			mLineBounds.union(projectedPoint1.x, projectedPoint1.y);

			// mLineBounds covers every point since the last drawn one. If that box misses the
			// screen, the segment is skipped and screenPoint0 is cleared, so the next visible
			// segment starts with moveTo.
			if (!Rect.intersects(clipBounds, mLineBounds)) {
				// skip this line, move to next point:
				projectedPoint0 = projectedPoint1;
				screenPoint0 = null;

				continue;
			}

			// the starting point may be not calculated, because previous
			// segment was out of clip
			// bounds
			if (screenPoint0 == null) {
				screenPoint0 = pj.toMapPixelsTranslated(projectedPoint0, mTempPoint1);
				mPath.moveTo(screenPoint0.x, screenPoint0.y);
			}

			final Point screenPoint1 = pj.toMapPixelsTranslated(projectedPoint1, mTempPoint2);

			// skip this point, too close to previous point
			if (Math.abs(screenPoint1.x - screenPoint0.x)
					+ Math.abs(screenPoint1.y - screenPoint0.y) <= 1) {
				continue;
			}
			mPath.lineTo(screenPoint1.x, screenPoint1.y);
			
			 if(newPoint && status==STATUS_SET_START) {
				calculateStartDistance(pTouch,	geoPoint1,i);
			 } else if(newPoint && status==STATUS_SET_END) {
				calculateEndDistance(pTouch, geoPoint1,i);
			 }


			// The coordinates are copied because mTempPoint2 is overwritten on the next pass,
			// while screenPoint0 may be mTempPoint1.
			screenPoint0.x = screenPoint1.x;
			screenPoint0.y = screenPoint1.y;
			projectedPoint0 = projectedPoint1;
			mLineBounds.set(projectedPoint0.x, projectedPoint0.y,
					projectedPoint0.x, projectedPoint0.y);
		}
		canvas.drawPath(mPath, mPaint);		
		
    	//ok.. wir haben die Punkte ermittelt, zeichnen wir erstmal die start-Marker
     	if(pStart != null && mMarkerStart != null) {
    		Point screenPts = new Point();
    		mapView.getProjection().toPixels(pStart, screenPts);
    		// Places the bitmap so its bottom centre is on the point.
    		canvas.drawBitmap(mMarkerStart, screenPts.x-mMarkerStart.getWidth()/2, screenPts.y-mMarkerStart.getHeight(), null);
    		// Resetting currentDistance lets the next touch begin a fresh nearest search.
    		currentDistance = -1;
    	}
     	//.. und zeichnen die end-Marker
     	if(pEnd != null && mMarkerEnd != null) {
    		Point screenPts = new Point();
    		mapView.getProjection().toPixels(pEnd, screenPts);
    		canvas.drawBitmap(mMarkerEnd, screenPts.x-mMarkerEnd.getWidth()/2, screenPts.y-mMarkerEnd.getHeight(), null);
    		currentDistance=-1;
    	}
     	
     	 // Without a parent activity, newPoint stays set and the length is never recalculated.
     	 if(parentActivity != null && newPoint) {
     		 newPoint = false;
     		calculatePath();
     		 parentActivity.updateStatus();
    	 }
     	

	}


	private  synchronized void calculatePath() {

		Log.d("Messung", "calculateDistance calculatePath()");
		//Nur wenn start- und end-Punkt gesetzt sind, wird die Strecke berechnet
		if(startIndex != -1 && endIndex != -1) {
			Log.d("Messung", "calculateDistance calculatePath() "+startIndex +"-"+ endIndex);
			final int size = this.mPoints.size();
			GeoPoint geoPoint0 = null;
			messungTmpLength = 0;
			// Each step adds the distance from vertex i+1 to vertex i when i lies between the
			// lower index (inclusive) and the upper index (exclusive). For start 2 and end 5 that
			// sums 5-4, 4-3 and 3-2, so either order of start and end gives the same length.
			for (int i = size - 2; i >= 0; i--) {
				// compute next points :
				GeoPoint geoPoint1 = this.mGeoPoints.get(i);
				
				// A touch arriving during the sum aborts it and leaves the length at 0.
				if(newPoint) {
					messungTmpLength = 0;
					return; //..dann noch schnell raus hier..
				}
				if((startIndex < endIndex  && i >=startIndex && i < endIndex ) ||
						(startIndex > endIndex  && i >=endIndex && i < startIndex )			
						)
					if(geoPoint0 !=null) {
						messungTmpLength += calculateDistance(geoPoint0,	geoPoint1);
					}
					
				// This runs on every step, because the unbraced if only governs the inner check,
				// so geoPoint0 is always the previous vertex.
				geoPoint0 = geoPoint1;
			}
		}
		
		Log.d("Messung", "calculateDistance calculatePath() messungTmpLength "+messungTmpLength);
		
	}

	

	
	public boolean isRecalculate() {
		return recalculate;
	}

	public void setRecalculate(boolean recalculate) {
		this.recalculate = recalculate;
	}

	private int calculateDistance(GeoPoint pA, GeoPoint pB) {
		return pA.distanceTo(pB);
	}



	private double calculateEndDistance(GeoPoint pTouch, GeoPoint routePoint, int index) {
		// Keeps the vertex with the smallest rounded distance to the touch, and a negative
		// currentDistance accepts the first candidate. On ties the earlier visited vertex, which
		// has the higher index, wins.
		double aDistance = pTouch.distanceTo(routePoint);
		
		if(currentDistance < 0) {
			currentDistance = Math.round(aDistance);
			pEnd = routePoint;
			endIndex=index;
		} else {
			if(Math.round(aDistance)<currentDistance) {
				currentDistance = Math.round(aDistance);
				pEnd = routePoint;
				endIndex=index;
			}
		}

		return Math.round(aDistance);
	}

	private double calculateStartDistance(GeoPoint pTouch, GeoPoint  routePoint, int index) {
		// The same nearest search as for the end, but it writes pStart and startIndex.
		double aDistance = pTouch.distanceTo(routePoint);
		
		if(currentDistance < 0) {
			currentDistance = Math.round(aDistance);
			pStart = routePoint;
			startIndex=index;
		} else {
			if(Math.round(aDistance)<currentDistance) {
				currentDistance = Math.round(aDistance);
				pStart = routePoint;
				startIndex=index;
			}
		}

		return Math.round(aDistance);
	}

	public GeoPoint getpStart() {
		return pStart;
	}

	public void setpStart(GeoPoint pStart) {
		this.pStart = pStart;
	}

	public GeoPoint getpEnd() {
		return pEnd;
	}

	public void setpEnd(GeoPoint pEnd) {
		this.pEnd = pEnd;
	}

	/**
	 * Returns the last sum of distanceTo values from calculatePath, or 0 after resetMessung or
	 * before both points are set.
	 */
	public int getRouteDistance() {
		Log.d("Messung", "calculateDistance messungTmpLength: "+messungTmpLength);
		return messungTmpLength;
		
		
	}
}
