/*
 * Lets the user pick a point on a map and hands it back to the caller as an activity result.
 * onCreate puts a SetLocationDialogOnlineMap fragment into the maplayout container. The confirm,
 * cancel and center handlers find that fragment by id and read or move its marker. Confirm writes
 * the marker's coordinates as string extras "lat" and "lon" into the launching intent. The nested
 * MapOverlay draws a marker bitmap at the shared point p for the older MapView API and moves p on
 * single-finger taps.
 */
package com.wellatix.android.guide.dialogs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.wellatix.android.guide.R;

import java.util.List;

public class SetLocationDialog extends FragmentActivity 
{
    private MapView aMapView;
    /**
     * Point that MapOverlay draws its marker at and replaces on each accepted tap.
     */
    GeoPoint p;
    MapOverlay mapOverlay;
    SupportMapFragment mapFragment;
    GoogleMap mMap;
    List<Overlay> listOfOverlays;

     
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle pIcicle) 
    {
    	super.onCreate(pIcicle);

	// A window feature must be requested before setContentView, so this call has to stay ahead of
	// it.
	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	setTitle(R.string.m_desc_maps);
    
    
    	setContentView(R.layout.setlocation_main);

        // The fragment is added under the maplayout id; every click handler below finds it again
        // by that same id.
        mapFragment = new SetLocationDialogOnlineMap();
        getSupportFragmentManager().beginTransaction().replace(R.id.maplayout, mapFragment).commit();
             
        	init();
    }   
    
             	
    void init()
    {
    	
    }
    
    
    
    public void onConfirmClick(View v) 
    {
	// The result is written into the intent that started this activity, so extras the caller
	// passed in are returned along with the new coordinates.
	Intent intent = getIntent();
	SetLocationDialogOnlineMap f = (SetLocationDialogOnlineMap) getSupportFragmentManager().
	    findFragmentById(R.id.maplayout);

	// Coordinates are sent as strings: a latitude of 48.2 becomes "48.2".
	// SetLocationDialogOnlineMap parses these same keys back when the activity is opened again
	// with them.
	intent.putExtra("lat", "" + f.getLat());
	intent.putExtra("lon", "" + f.getLon());

	setResult(RESULT_OK, intent);
	finish();
    }


    /**
     * Returns no data, so the caller receives RESULT_CANCELED with an empty result.
     */
    public void onCancelClick(View v) 
    {
    	setResult(RESULT_CANCELED);
    	finish();
    }


    /**
     * Centres the map on the chosen point.
     */
    public void onCenterClick(View v) 
    {
    	SetLocationDialogOnlineMap f = (SetLocationDialogOnlineMap) getSupportFragmentManager().findFragmentById(R.id.maplayout);
    	
    	// Moves the camera to the current marker position at zoom level 10.
    	f.map.animateCamera(CameraUpdateFactory.newLatLngZoom(f.marker.getPosition(), 10));
    }


    /**
     * Overlay for the older MapView API: it draws a marker at p and moves p on taps, but ignores
     * taps that belong to a two-finger gesture.
     */
    class MapOverlay extends Overlay 
    {
	/**
	 * Set by onTouchEvent during a two-finger move and cleared on the next ACTION_DOWN; onTap
	 * reads it.
	 */
	private boolean isPinch = false;

		@Override
        public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) 
        {
            super.draw(canvas, mapView, shadow);                   

            Point screenPts = new Point();
			mapView.getProjection().toPixels(p, screenPts);
			
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.marker);            			
			// Draws the bitmap centred horizontally with its bottom edge on the point. A 32x48
			// bitmap at screen point (100, 200) is drawn from (84, 152).
			canvas.drawBitmap(bmp, screenPts.x - bmp.getWidth()/2, screenPts.y - bmp.getHeight(), null);         

            return true;
        }
        
        @Override
        public boolean onTap(GeoPoint mPoint, MapView mapView) 
        {  
        	// Taps that follow a two-finger move are refused here, so a pinch does not also move
        	// the point.
        	if (!isPinch)
        	{
                // No tap is handled until p has been given a first value.
                if (p == null) return false;
                Log.d("SetLocation", "onTap");           	
                
                listOfOverlays = mapView.getOverlays();
                                
            	// GeoPoint stores microdegrees as ints, so 48.2 degrees arrives as 48200000.
            	int lat = mPoint.getLatitudeE6();
                int lng = mPoint.getLongitudeE6();
                
                p = new GeoPoint(lat, lng);
                
                aMapView.invalidate();
                
            	return true;
        	}
        	else
        	{
        		return false;
        	}
        }
        @Override
        public boolean onTouchEvent (MotionEvent e, MapView mapView)
        {	
        	// Check if touch event is OnPinch, if yes disable tapping
        	int fingers = e.getPointerCount();
    		// Each new gesture starts with ACTION_DOWN, which clears the pinch state left by the
    		// previous gesture.
    		if (e.getAction() == MotionEvent.ACTION_DOWN)
    		{
    			isPinch = false;
    		}
        	if (e.getAction() == MotionEvent.ACTION_MOVE && fingers == 2) 
        	{	    
        		isPinch = true;	    	 
        	}
        	
        	// The base class still gets every event, so normal map panning and zooming go on
        	// working.
        	return super.onTouchEvent(e, mapView);
        }
        
    }       
}
