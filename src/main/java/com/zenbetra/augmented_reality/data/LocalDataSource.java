/*
 * Turns a list of travel items into icon markers for the augmented reality view. The constructor
 * stores the resources, items and context and decodes a default pin bitmap. getMarkers rebuilds
 * the cached marker list on each call, giving each item the pin drawable named after it and a
 * shortened headline.
 */
package com.zenbetra.augmented_reality.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.zenbetra.augmented_reality.ui.IconMarker;
import com.zenbetra.augmented_reality.ui.Marker;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Data source for local POI data.
 * 
 */
public class LocalDataSource extends DataSource {

	/**
	 * Static, so each new instance replaces the bitmap for all of them.
	 */
	private static Bitmap icon = null;
	/**
	 * Cleared at the start of each call to getMarkers before the items are added.
	 */
	private List<Marker> cachedMarkers = new ArrayList<Marker>();
	private List< TravelItem> mAllItems; 
	Resources mRes;
	Context mContext;

    public LocalDataSource(Resources res, List<TravelItem> pAllItems, Context pContext) {    	
		super();

		if (res == null)
            throw new NullPointerException();

        mAllItems = pAllItems;
		mRes = res;
        mContext = pContext;

        createIcon(res);
    }

    protected void createIcon(Resources res) {
        if (res == null)
            throw new NullPointerException();       

        icon = BitmapFactory.decodeResource(res, R.drawable.pinn_default);   	
    }

    @Override
    public List<Marker> getMarkers() {
    	Marker marker;
    	cachedMarkers.clear();
    	
    	Iterator<TravelItem> i = mAllItems.iterator();
        while (i.hasNext()) {
            TravelItem aTravelItem = i.next();      
           
            // getIdentifier returns 0 when no drawable of that name exists in the package.
            String aIcon = "pinn_" + aTravelItem.getFromForPinn();
            
            int aIdentifier = mRes.getIdentifier (aIcon, "drawable", mContext.getPackageName());
            
            Bitmap iconBitmap = BitmapFactory.decodeResource(mRes, aIdentifier);
                String h = aTravelItem.getHeadline();
                // Headlines over 15 characters are cut to 10: a 20-character headline keeps its
                // first 10, while a 14-character one stays whole.
                if (h != null && h.length() > 15) {
                	h = h.substring(0,10);
                }
                Log.d("TOC","AR add IconMarker "+h+", "+aTravelItem.getLatitude()+","+aTravelItem.getLongitude());
                // Items with a null or empty headline are logged and get no marker.
                if (h == null || h.length() <= 0) {
                	Log.d("TOC","AR cant add IconMarker "+h+", "+aTravelItem.getLatitude()+","+aTravelItem.getLongitude());
                } else {
                	marker = new IconMarker(h,new Double(aTravelItem.getLatitude()),new Double(aTravelItem.getLongitude()),0,Color.YELLOW,iconBitmap);                
	            	marker.setmTravelItem(aTravelItem);
	                cachedMarkers.add(marker);
                }
        }
        // The same list object is returned on every call and cleared by the next one, so a caller
        // keeping it sees its contents change.
        return cachedMarkers;
    }
 }
