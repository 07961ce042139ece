/*
 * Activity holding an osmdroid map view, a location overlay, a resource proxy and preferences for
 * its subclasses. onCreate builds only the resource proxy, and nothing here assigns mOsmv, so it
 * must be set before any trackball event arrives.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;

public class OpenStreetMapActivity extends Activity {

    protected MapView mOsmv;
    protected MyLocationOverlay mLocationOverlay;
    protected ResourceProxy mResourceProxy;
    protected SharedPreferences mPrefs;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
    	System.gc();
        super.onResume();
    }
	
	@Override
	public boolean onTrackballEvent(MotionEvent event)     
	{
	        // Trackball events go straight to the map view and its result is returned; touch
	        // events use the default Activity handling.
	        return this.mOsmv.onTrackballEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)     
	{
		return super.onTouchEvent(event);

	}

}
