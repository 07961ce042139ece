/*
 * Map fragment used by SetLocationDialog. It opens centred on a starting point and shows a single
 * marker there, then moves that marker wherever the user taps the map. The starting point is a
 * built-in default, replaced by the first geo item of lage.tlc when that can be read, and then by
 * "lat"/"lon" intent extras when both are present. getLat and getLon read the marker, so they work
 * only after initMap has run, which needs a non-null map.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class SetLocationDialogOnlineMap extends SupportMapFragment
{

     /**
      * Map from getMap; stays null if the map was not ready in onViewCreated, and then no marker
      * is created.
      */
     GoogleMap map;
     
     /**
      * View built by the base SupportMapFragment; it is wrapped in a RelativeLayout before being
      * returned.
      */
     View mapView;

	 /**
	  * The single marker the user moves; SetLocationDialog reads its position to confirm and to
	  * recentre.
	  */
	 Marker marker;

	 @Override
	    public void onCreate(Bundle arg0)
	    {
	        super.onCreate(arg0); 
	        
	       
	    }

	 
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle)
	    {
	       
	        SupportMapFragment.newInstance();
	        // The base class builds the real map view, which is then placed full size inside a new
	        // RelativeLayout that is returned as the fragment's view.
	        mapView = super.onCreateView(inflater, viewGroup, bundle);
	       
	        RelativeLayout view = new RelativeLayout(getActivity());
	        view.addView(mapView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	        return view;     
	        
	        
	    }
	 
	 @Override
	    public void onViewCreated(final View view, Bundle savedInstanceState)
	    {
	        super.onViewCreated(view, savedInstanceState);
	        
	       // map may be null here, so init, which dereferences it, runs only when it is set.
	       map = super.getMap();
	       
	        if(map == null)
	        {
	            Log.d("mf_TravelMenuOnlinemap", "map = null");
	        }
	        else
	        {
	            Log.d("mf_TravelMenuOnlinemap", "map != null");
	            init();
	        }
	    }

	  
	  private void init()
	    { 
	        initMap();
	    }
	
	 /**
	  * Picks the starting point in three steps, each overriding the last: the built-in default,
	  * then the first geo item of lage.tlc, then the intent extras. With extras lat "48.2" and lon
	  * "16.4" the camera and the marker start at 48.2, 16.4.
	  */
	 private void initMap()
	    {	       	 
		 // Turning on the my-location layer requires the app to hold location permission.
		 map.setMyLocationEnabled(true);
		 
		 final UiSettings uisettings = map.getUiSettings();
     	 uisettings.setCompassEnabled(true);
     	 uisettings.setZoomControlsEnabled(false);
     	 
     	 
     	 	/* default in case no tlc */
     	 	String [] coordinates = {"46.540606", "22.454542"};
     	 	double lat = Double.parseDouble(coordinates[0]);
		    double lng = Double.parseDouble(coordinates[1]);
		    
		    /* maybe location in tlc */
		    try {
				// Any failure here, such as an unreadable file or an empty item list where get(0)
				// throws, is caught and leaves the default coordinates in place.
				TravelContent lageTlc = TravelContentRepository.readContent(getActivity().getApplicationContext(), "lage.tlc");
				List<TravelItem> items = lageTlc.getGeoTravelItems();
				lat = items.get(0).getLatitude();
				lng = items.get(0).getLongitude();
			} catch (Exception e) {
				e.printStackTrace();
			}
		    
		    /* if already set, update */
		    
		    Bundle aBundle = getActivity().getIntent().getExtras();   		
		    if (aBundle != null)
		    {
		    	// Each extra must be a String longer than one character; a one-character value
		    	// such as "5" is ignored. Both must pass before either one replaces the current
		    	// coordinates.
		    	if (aBundle.get("lon") != null && ((String) aBundle.get("lon")).length() > 1)
		    	{
		    		if (aBundle.get("lat") != null && ((String) aBundle.get("lat")).length() > 1)
		    		{
		    			// A string that is not a number makes parseDouble throw
		    			// NumberFormatException here, and no catch surrounds these calls.
		    			lat = Double.parseDouble((String) aBundle.get("lat"));
		    			lng = Double.parseDouble((String) aBundle.get("lon"));
		    		}
		    	}
			}
		    
	        // Zoom level 12 is used for the first view; the center button in SetLocationDialog
	        // uses 10.
	        CameraUpdate camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 12.0f);
	        map.animateCamera(camUpdate);         


			// create marker
			BitmapDescriptor bd = BitmapDescriptorFactory.defaultMarker();
			
			// The marker starts at the same point as the camera, so confirming without a tap
			// returns the starting point.
			MarkerOptions mo = new MarkerOptions().position(new LatLng(lat, lng)).icon(bd);
			marker = map.addMarker(mo);
			
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng arg0) {
					// A tap only moves the marker; the camera stays where it is.
					marker.setPosition(arg0);
					
				}
			});
	    }


	 
	 /**
	  * Reads the marker's current latitude; marker is null until initMap has run.
	  */
	 public double getLat()
	 {
		 return marker.getPosition().latitude;
	 }
	 
	 public double getLon()
	 {
		 return marker.getPosition().longitude;
	 }
}
