/*
 * Shows travel items that have a location as marker overlays on a Google map, together with a
 * my-location overlay and compass. onCreate reads a TravelItem and a filter flag from the intent
 * extras, and init then sets the layout, configures the map and queues marker loading onto the UI
 * thread. loadAllWithLocation builds one list per resource named in the item's contents and fills
 * the shared filter state (sorts, selectionMapping, _selections) that initPois reads to decide
 * which lists to draw. The filter dialog edits _selections, and its OK button calls initRefresh,
 * which rebuilds the overlays from that state. Location updates are turned on in onResume and off
 * in onPause and onDestroy.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.map.PoiItemizedOverlay;
import com.wellatix.android.guide.map.RouteFullPathOverlay;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.RoutePathRepository;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Implements the view and both dialog click interfaces, so the filter button, dialog items and the
 * dialog's OK button all call back into this activity.
 */
public class PoiMapActivity extends MapActivity implements View.OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener
{
    /**
     * True when the item's first type is "single"; the filter then keeps exactly one entry
     * checked, and only the first entry starts checked.
     */
    private boolean singleSelect = false;
    /**
     * Lock held by initPois, initRoute and initPoisRefresh while they add overlays, on top of the
     * activity's own monitor taken by their synchronized modifier.
     */
    private Object Monitor = new Object();
    /**
     * Item from the intent extras; its contents name the resource lists to load, and when those do
     * not resolve, the item itself is the only marker.
     */
    private TravelItem mPoiContent;
    private List<TravelItem> mPoiContentList;
    /**
     * Last overlay built with at least one item; showPoiLocation centres or zooms on it, so with
     * several lists the last non-empty one sets the view.
     */
    private PoiItemizedOverlay mPoiLocation;
    private MapView aMapView;
    private MyLocationOverlay mMyLocation;
    private static final int MENU_MYLOCATION = 1;
    private static final int MENU_POILOCATION = 2;
    /**
     * Set only when showFilter is true; changeFilterIcon uses it.
     */
    private MenuItem filter_menuItem;
    /**
     * Entry k holds the index into the loaded list array of the k-th resource whose content had an
     * intro item; it is filled in the same loop as sorts.
     */
    private Vector<Integer> selectionMapping;
    /**
     * Filter labels, each taken from an intro item's first type or, failing that, its headline.
     */
    private Vector<String> sorts;
    /**
     * Checked state for each filter entry; a loaded list i is drawn when i has no mapping entry or
     * the entry it maps to is true.
     */
    boolean _selections[];
    private int singleChoiceChoosed;
    View footerView;
    /**
     * Read from the "show_filter" extra; when true, the filter action is shown in the action bar.
     */
    private boolean showFilter = false;

    @Override
    protected void onCreate(Bundle pIcicle)
    {
      super.onCreate(pIcicle);

      Bundle aBundle = getIntent().getExtras();

      // The extras must hold the "tlc.travelitem" entry, because the code below dereferences
      // mPoiContent without a null check.
      this.mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");
      this.showFilter = aBundle.getBoolean("show_filter");

      // Android only accepts window features before content is set, so this must come before
      // setContentView in init.
      requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
      setTitle(R.string.m_desc_maps);

      // Both the types array and its first element are checked for null before the comparison with
      // "single".
      if (mPoiContent.getTypes() !=  null && mPoiContent.getTypes().length > 0 && mPoiContent.getTypes()[0] != null && mPoiContent.getTypes()[0].equals("single"))
         singleSelect = true;

      // getActionBar returns null when the window has no action bar, so the up button is only
      // configured when one exists.
      if (getActionBar() != null)
      {
          getActionBar().setHomeButtonEnabled(true);
          getActionBar().setDisplayHomeAsUpEnabled(true);
      }
      // Runs last so that singleSelect is already known, since loadAllWithLocation reads it when
      // it sets up _selections.
      init();
    }

    /**
     * MapActivity requires this override; false means no route information is displayed.
     */
    protected boolean isRouteDisplayed()
    {
      return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.actionbar, menu);
      // The filter item stays hidden unless showFilter is set; its reference is kept so
      // changeFilterIcon can swap its icon later.
      if (this.showFilter)
      {
          filter_menuItem = menu.findItem(R.id.menu_filter);
          filter_menuItem.setVisible(true);
      }

      return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

      switch (item.getItemId()) {
        case MENU_MYLOCATION:
          showMyLocation();
          return true;
        case MENU_POILOCATION:
          showPoiLocation();
          return true;
        default:
            // The up button goes back to the start activity from MenuHelper, with that class
            // re-rooted in this app's package.
            if (item.getItemId() == android.R.id.home)
            {
                Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
                //this is for package correction
                String classNameforIntent = aIntent.getComponent().getClassName();

                // Keeps the class name from its last dot, e.g. "a.b.StartActivity" gives
                // ".StartActivity", so with package "x.y" the target becomes "x.y.StartActivity".
                classNameforIntent = aIntent.getComponent().getClassName().substring((aIntent.getComponent().getClassName().lastIndexOf(".")));

                aIntent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
                // CLEAR_TOP removes activities above the target when it is already in the back
                // stack.
                aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                try {
                    this.startActivity(aIntent);
                }
                catch (Exception e) {
                    try
                    {
                        // If the rewritten class cannot be started, this retries with the class
                        // exactly as MenuHelper returned it.
                        aIntent = new Intent(this,MenuHelper.getStartActivity(this));
                        aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        this.startActivity(aIntent);
                    }
                    catch(Exception ex)
                    {


                        // The last fallback repeats the package rewrite on the new intent; an
                        // exception thrown here is not caught.
                        classNameforIntent = aIntent.getComponent().getClassName();

                        classNameforIntent = aIntent.getComponent().getClassName().substring((aIntent.getComponent().getClassName().lastIndexOf(".")));
                        Log.e("Package", "classNameFor Intent: " + classNameforIntent);
                        aIntent.setClassName(getPackageName(), getPackageName()+ classNameforIntent);

                        aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        this.startActivity(aIntent);
                    }
                }
            }
            else if (item.getItemId() == R.id.menu_filter)
            {
                showFilterDialog();
            }
          break;
      }
      // The superclass result is returned even after the home or filter item has been handled.
      return super.onOptionsItemSelected(item);
    }

    void init()
    {

      // The layout must be set before initMap, which looks up the map view by id.
      setContentView(R.layout.map_main);

      initMap();

      setProgressBarIndeterminateVisibility(true);

      // The worker thread only posts back to the UI thread, so initPois and showPoiLocation run on
      // the main thread after onCreate returns, and the spinner stays visible until then.
      Thread thread = new Thread(new Runnable() {
        public void run() {

          runOnUiThread(new Runnable() {
            public void run() {

              initPois();
              showPoiLocation();

              setProgressBarIndeterminateVisibility(false);
            }
          });
        }
      }, "Loading and calculate");

      thread.start();

    }

    void initRefresh()
    {

        // Clearing removes every old POI overlay; the my-location overlay is added back at once so
        // it stays on the map.
        aMapView.getOverlays().clear();
        aMapView.getOverlays().add(mMyLocation);
        // Relies on filter_menuItem having been set in onCreateOptionsMenu, which happens only
        // when showFilter is true.
        changeFilterIcon(this, footerView);
      setProgressBarIndeterminateVisibility(true);

      Thread thread = new Thread(new Runnable() {
        public void run() {

          runOnUiThread(new Runnable() {
            public void run() {

              // Uses the filter state left by the dialog, because the refresh loader does not
              // rebuild it.
              initPoisRefresh();

              // The view is only re-centred when the current overlay reference has items.
              if(mPoiLocation != null && mPoiLocation.size() > 0)
              showPoiLocation();

              setProgressBarIndeterminateVisibility(false);
            }
          });
        }
      }, "Loading and calculate");

      thread.start();

    }



    /**
     * Picks the footer layout: the filter footer when the first content name resolves to a
     * resource and there are more than two contents; otherwise the plain text footer.
     */
    void initFooter()
    {
        View aView;
        ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
        if (mPoiContent.getContents() != null)
        {
            int aResId = SearchItems.getResourceIdentifier(getResources(), mPoiContent.getContents()[0], getPackageName());
            Log.d("dsf", "fsda" + mPoiContent.getContents().length );
            if (aResId != 0 )
            {if(mPoiContent.getContents().length > 2)
            {
                aViewStub.setLayoutResource(R.layout.footer_map_filter);
                aView = aViewStub.inflate();
                initFilter(this, aView);
            }
                else
            {
                aViewStub.setLayoutResource(R.layout.footer_text);
                aView = aViewStub.inflate();
            }
            }
            else
            {
                aViewStub.setLayoutResource(R.layout.footer_text);
                aView = aViewStub.inflate();
            }
        }
        else
        {
            aViewStub.setLayoutResource(R.layout.footer_text);
            aView = aViewStub.inflate();
        }
        // Whichever footer was inflated, its text shows the activity title.
        TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
        aTextView.setText(getTitle());
        FooterHelper.adaptHome(this, aView);

        footerView = aView;
    }

    void initMap()
    {
      MapView mapView = (MapView) findViewById(R.id.mapview);
      mapView.setBuiltInZoomControls(true);
      // Starts at zoom level 14; showPoiLocation may change the view after the markers load.
      mapView.getController().setZoom(14);

      MyLocationOverlay aMyLocationOverlay = new MyLocationOverlay(this, mapView);
      // Added first, so the POI overlays added later are drawn above it.
      mapView.getOverlays().add(aMyLocationOverlay);

      aMyLocationOverlay.enableMyLocation();

      aMyLocationOverlay.enableCompass();

      aMapView = mapView;
      mMyLocation = aMyLocationOverlay;

        // The offline-map button is hidden when the string resource map_type_offline is "no".
        if(getString(R.string.map_type_offline).equals("no"))
        {
        ImageView view = (ImageView) findViewById(R.id.btn_offline_map);

        view.setVisibility(View.GONE);
        }
    }

    synchronized void initPois()
    {
      synchronized (Monitor)
      {
        MapView aMapView = (MapView) (Object) findViewById(R.id.mapview);

        Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
        aDefaultMarker.setDither(true);
        aDefaultMarker.setAlpha(200);

        // Returns one list per content resource, or a single list holding mPoiContent or nothing.
        List<TravelItem>[] aPois = loadAllWithLocation(getResources());

        for (int i = 0; i < aPois.length; i++)
        {   
            // A list is drawn when there is only one list with one item, when no mapping exists,
            // when its index has no mapping entry, or when its mapped entry is checked. Example:
            // with three resources where only 0 and 2 had intro items, selectionMapping is [0, 2],
            // so _selections [true, false] draws lists 0 and 1 and skips list 2.
            if (aPois.length == 1 && aPois[0].size() == 1 || selectionMapping == null || (selectionMapping.indexOf(new Integer(i)) == -1) || _selections[selectionMapping.indexOf(new Integer(i))]) {

        int aIdentifier;
                

        // The drawable is tried in this order: the first item's icon name, that name with "_" plus
        // the language removed, "pinn_" plus the source file, the same without the language
        // suffix, and finally "marker". Example: with language "de", a missing "pinn_museum_de" is
        // retried as "pinn_museum".
        if(aPois[i].size() > 0 && aPois[i].get(0).getIcon() != null) {
          aIdentifier = this.getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon(), "drawable",
              getPackageName());
            if (aIdentifier == 0)
            {
                String locale = java.util.Locale.getDefault().getLanguage();
                aIdentifier = this.getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon().replace("_" + locale, ""), "drawable", getPackageName());
            }

            if (aIdentifier == 0 && aPois[i] != null && aPois[i].get(0) != null && aPois[i].get(0).getSourceFile() != null)
                aIdentifier = this.getApplicationContext().getResources().getIdentifier("pinn_" + aPois[i].get(0).getSourceFile(), "drawable", getPackageName());

            if (aIdentifier == 0 && aPois[i].get(0).getSourceFile() != null)
            {
                String locale = java.util.Locale.getDefault().getLanguage();
                aIdentifier = this.getApplicationContext().getResources().getIdentifier("pinn_" + aPois[i].get(0).getSourceFile().replace("_" + locale, ""), "drawable", getPackageName());
            }
        }
        else

        {
          // Empty lists, or lists whose first item has no icon, go straight to the generic marker
          // lookup.
          aIdentifier = 0;
        }

        if (aIdentifier == 0)
          aIdentifier = this.getApplicationContext().getResources().getIdentifier("marker", "drawable",
              getPackageName());

        PoiItemizedOverlay aPoiOverlay;

        if (aIdentifier != 0)
        {
          Drawable aMarker = this.getApplicationContext().getResources().getDrawable(aIdentifier);
          aMarker.setDither(true);
          aMarker.setAlpha(200);
          aPoiOverlay = new PoiItemizedOverlay(aMarker, aMapView, aPois[i]);
        }
        else
        {

          // Reached only when no drawable named "marker" resolves by name, and then uses the
          // preloaded R.drawable.marker.
          aPoiOverlay = new PoiItemizedOverlay(aDefaultMarker, aMapView, aPois[i]);
        }

        // The balloon offset for every overlay comes from the default marker, not from the marker
        // this overlay uses.
        aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getIntrinsicHeight());

        // Only non-empty overlays replace mPoiLocation, but empty ones are still added to the map
        // below.
        if (aPoiOverlay != null && aPoiOverlay.size() > 0)
        {
          mPoiLocation = aPoiOverlay;
        }

        aMapView.getOverlays().add(aPoiOverlay);
            }
      }
      }
    }
    
    synchronized void initRoute()
    {
      synchronized (Monitor)
      {
        MapView aMapView = (MapView) (Object) findViewById(R.id.mapview);

        // Each path entry is a "latitude,longitude" string.
        String[] aPaths = RoutePathRepository.getFullRoute(getResources());

        List<GeoPoint> aGeoPints = new ArrayList<GeoPoint>(10);

        for (int i = 0; i < aPaths.length; i++)
        {
          String[] aPathArray = aPaths[i].split(",");
          // GeoPoint takes microdegrees, so the values are scaled by 1e6 and truncated, e.g.
          // "48.5,11.25" becomes (48500000, 11250000).
          GeoPoint aGeoPoint = new GeoPoint((int) (new Double(aPathArray[0]) * 1e6),
              (int) (new Double(aPathArray[1]) * 1e6));
          aGeoPints.add(aGeoPoint);
        }

        RouteFullPathOverlay aPathOverlay = new RouteFullPathOverlay(aGeoPints);

        aMapView.getOverlays().add(aPathOverlay);
      }
    }
    
    /**
     * Same drawing as initPois, but its loader leaves sorts, selectionMapping and _selections
     * untouched, so the dialog's choices survive. It assumes selectionMapping was already built by
     * loadAllWithLocation.
     */
    synchronized void initPoisRefresh()
    {
        
      synchronized (Monitor)
      {
        MapView aMapView = (MapView) (Object) findViewById(R.id.mapview);

        Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
        aDefaultMarker.setDither(true);
        aDefaultMarker.setAlpha(200);

        List<TravelItem>[] aPois = loadAllWithLocationRefresh(getResources());

        for (int i = 0; i < aPois.length; i++)
        {
            Log.d("hier", selectionMapping.toString());
            // Unlike initPois, there is no shortcut for a single one-item list here; only the
            // mapping and the checked state decide.
            if ((selectionMapping.indexOf(new Integer(i)) == -1) || _selections[selectionMapping.indexOf(new Integer(i))]) {

        int aIdentifier;
        // Uses the same order of icon fallbacks as initPois.
        if(aPois[i].size() > 0) {
          aIdentifier = this.getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon(), "drawable",
              getPackageName());
        if (aIdentifier == 0)
        {
            String locale = java.util.Locale.getDefault().getLanguage();
            aIdentifier = this.getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon().replace("_" + locale, ""), "drawable", getPackageName());
        }

        if (aIdentifier == 0 && aPois[i] != null && aPois[i].get(0) != null && aPois[i].get(0).getSourceFile() != null)
            aIdentifier = this.getApplicationContext().getResources().getIdentifier("pinn_" + aPois[i].get(0).getSourceFile(), "drawable", getPackageName());

        if (aIdentifier == 0 && aPois[i].get(0).getSourceFile() != null)
        {
            String locale = java.util.Locale.getDefault().getLanguage();
            aIdentifier = this.getApplicationContext().getResources().getIdentifier("pinn_" + aPois[i].get(0).getSourceFile().replace("_" + locale, ""), "drawable", getPackageName());
        }
        }
        else

        {
          aIdentifier = 0;
        }

        if (aIdentifier == 0)
          aIdentifier = this.getApplicationContext().getResources().getIdentifier("marker", "drawable",
              getPackageName());

        PoiItemizedOverlay aPoiOverlay;

        if (aIdentifier != 0)
        {
          Drawable aMarker = this.getApplicationContext().getResources().getDrawable(aIdentifier);
          aMarker.setDither(true);
          aMarker.setAlpha(200);
          aPoiOverlay = new PoiItemizedOverlay(aMarker, aMapView, aPois[i]);
        }
        else
        {

          aPoiOverlay = new PoiItemizedOverlay(aDefaultMarker, aMapView, aPois[i]);
        }

        aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getIntrinsicHeight());

        if (aPoiOverlay != null && aPoiOverlay.size() > 0)
        {
          mPoiLocation = aPoiOverlay;
        }

        aMapView.getOverlays().add(aPoiOverlay);
            }
      }
      }
    }

    void showMyLocation()
    {
      // getMyLocation stays null until the overlay has a fix, and the user is then shown a short
      // error toast.
      GeoPoint aMyLocation = mMyLocation.getMyLocation();
      if (aMyLocation != null)
      {
        showPoint(aMyLocation);
      }
      else
      {
        Toast.makeText(this, getString(R.string.error_location_occurred), Toast.LENGTH_SHORT).show();
      }
    }
    
    /**
     * Several items zoom to fit them all, exactly one item is animated to, and a missing or empty
     * overlay leaves the view as it is.
     */
    synchronized void showPoiLocation()
    {
      if (mPoiLocation != null && mPoiLocation.size() != 0)
      {
        if (mPoiLocation.size() > 1)
        {
          zoomToAll();
        }
        else
        {
          OverlayItem aFirstPoi = mPoiLocation.getItem(0);
          if (aFirstPoi != null)
          {
            GeoPoint aPoiLocation = aFirstPoi.getPoint();
            if (aPoiLocation != null)
            {
              showPoint(aPoiLocation);
            }
          }
        }
      }
    }

    void showPoint(GeoPoint pGeoPoint)
    {
      MapView aMapView = (MapView) (Object) findViewById(R.id.mapview);
      // animateTo pans the view to the point and keeps the current zoom.
      aMapView.getController().animateTo(pGeoPoint);
    }

    void zoomToAll()
    {
      mPoiLocation.zoomToAll();
    }
    
    /**
     * 
     * this method loads several lists of resources.
     */
    private synchronized List<TravelItem>[] loadAllWithLocation(Resources pResources)
    {
      // Each element is one resource's located items; an index here is the i that initPois tests
      // against selectionMapping.
      List<TravelItem>[] aLocationAwareItems;
      try
      {
        if (this.mPoiContent.getContents() != null)
        {
      // assume in case of poi list this points to an resource-list file
      int aResId = SearchItems.getResourceIdentifier(this.getResources(),
      mPoiContent.getContents()[0], this.getPackageName());

      // The contents are treated as a list of resources only when the first name resolves;
      // otherwise the code drops through to the single-item case below.
      if (aResId != 0)
      {

      String[] aPoiResources = mPoiContent.getContents();
      // The array has one slot per content name, even for names that do not resolve and stay
      // empty, so indices match the contents array.
      aLocationAwareItems = (List<TravelItem>[]) new List[aPoiResources.length];
      // Recreated on every call, so any earlier filter state is discarded and rebuilt.
      sorts = new Vector<String>();
      selectionMapping = new Vector<Integer>();

      for (int i = 0; i < aPoiResources.length; i++)
      {
        String aResourceName = aPoiResources[i];
        aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());

        int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, this.getPackageName());

        if (aResourceId != 0)
        {
          // Content is read from a file named after the resource in lower case with ".tlc"
          // appended.
          TravelContent aTravelContent = TravelContentRepository.readContent(getApplicationContext(),aResourceName.toLowerCase() + ".tlc", null);

          List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());
          TravelItem introItem = aTravelContent.getIntroItem();
          if (introItem != null)
          {
            // An intro item adds a filter label and a mapping entry for this index; a resource
            // without one is never filtered out.
            if (introItem.getTypes() != null && introItem.getTypes().length >0 )
                sorts.add(introItem.getTypes()[0]);
            else
            {
                if (introItem.getHeadline() != null)
                    sorts.add(introItem.getHeadline());
            }

            selectionMapping.add(new Integer(i));
          }
          for (TravelItem aTravelItem : aTravelItems)
          {
            if (aTravelItem.hasLocation())
            {
              // Every located item's icon is overwritten with "pinn_" plus the resource name, so
              // markers from one resource share a drawable, and initPois reads that name from the
              // first item.
              aTravelItem.setIcon("pinn_" + aResourceName);
              aLocationAwareItems[i].add(aTravelItem);
            }

          }
        }
      }
      // All entries start checked, or only the first in single-select mode, e.g. three labels give
      // [true, true, true] or [true, false, false].
      this._selections = new boolean[sorts.size()];
      for (int y = 0; y < this._selections.length; y++)
      {
        if(!singleSelect)
          this._selections[y] = true;
        else
        {
          if(y == 0)
            this._selections[y] = true;
          else
              this._selections[y] = false;
        }
      }

              return aLocationAwareItems;
            }

        }

        // Fallback case: one list, holding mPoiContent only if it has a location.
        aLocationAwareItems = (List<TravelItem>[]) new List[] { new ArrayList<TravelItem>() };

        if (this.mPoiContent.hasLocation())
        {
          // The item's icon gets a "pinn_" prefix, e.g. "church" becomes "pinn_church", to match
          // the marker naming used above.
          this.mPoiContent.setIcon("pinn_"+ this.mPoiContent.getIcon());
          aLocationAwareItems[0].add(this.mPoiContent);
        }
      }
      catch (Exception ex)
      {
        // Any failure gives a single empty list, so the map shows no POIs instead of the activity
        // failing.
        Log.e(this.getClass().getName(), "failed to load around resources", ex);
        aLocationAwareItems = (List<TravelItem>[]) new List[] { new ArrayList<TravelItem>() };
      }

      return aLocationAwareItems;
    }
    /**
     * Loads the same per-resource lists as loadAllWithLocation but leaves the filter state alone,
     * and it does not first check that the first content name resolves.
     */
    private synchronized List<TravelItem>[] loadAllWithLocationRefresh(Resources pResources)
    {
      List<TravelItem>[] aLocationAwareItems;
      try
      {
        if (this.mPoiContent.getContents() != null)
        {

      String[] aPoiResources = mPoiContent.getContents();
      aLocationAwareItems = (List<TravelItem>[]) new List[aPoiResources.length];

      for (int i = 0; i < aPoiResources.length; i++)
      {
        String aResourceName = aPoiResources[i];
        aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());

        int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, this.getPackageName());

        if (aResourceId != 0)
        {

          TravelContent aTravelContent = TravelContentRepository.readContent(getApplicationContext(),aResourceName.toLowerCase() + ".tlc", null);
          List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());

          for (TravelItem aTravelItem : aTravelItems)
          {
            if (aTravelItem.hasLocation())
            {
              aTravelItem.setIcon("pinn_" + aResourceName);
              aLocationAwareItems[i].add(aTravelItem);
            }

          }
        }
      }


              return aLocationAwareItems;

        }

        aLocationAwareItems = (List<TravelItem>[]) new List[] { new ArrayList<TravelItem>() };

        if (this.mPoiContent.hasLocation())
        {
          this.mPoiContent.setIcon("pinn_"+ this.mPoiContent.getIcon());
          aLocationAwareItems[0].add(this.mPoiContent);
        }
      }
      catch (Exception ex)
      {
        Log.e(this.getClass().getName(), "failed to load around resources", ex);
        aLocationAwareItems = (List<TravelItem>[]) new List[] { new ArrayList<TravelItem>() };
      }

      return aLocationAwareItems;
    }

    boolean isMyLocationAvailable()
    {
      // True only once the my-location overlay exists and has a fix.
      return mMyLocation != null && mMyLocation.getMyLocation() != null;
    }

    /**
     * Click handler for the footer filter button; it builds the same dialog as showFilterDialog.
     */
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(this.getString(R.string.filter));

        String[] filterNames = sorts.toArray(new String[0]);

        // In single-select mode the first checked entry is preselected, or entry 0 when none is
        // checked.
        if (singleSelect)
        {
            int checkedIndex = 0;
            for (int i = 0; i < this._selections.length; i++) {
                if (this._selections[i])
                {
                    checkedIndex = i;
                    break;
                }
            }

            builder.setSingleChoiceItems(filterNames, checkedIndex, this);
        }
        else
            builder.setMultiChoiceItems(filterNames, _selections, this);
        // OK arrives at onClick(dialog, which) with which equal to -1, the positive button
        // constant.
        builder.setPositiveButton("OK", this);

        // Create the AlertDialog...
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void initFilter(Activity pActivity, View pView)
    {
        // The filter button is made visible and gets this activity as its click listener.
        View aFilterButton = pView.findViewById(R.id.button_filter);
        aFilterButton.setVisibility(View.VISIBLE);

        ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);

        int aIdentifier;
        // The starting icon follows the selection mode: filter_on for single-select, filter_off
        // otherwise.
        if (singleSelect)
        {
          aIdentifier = this.getApplicationContext().getResources().getIdentifier( "filter_on", "drawable", getPackageName());
        }
        else
        {
            aIdentifier = this.getApplicationContext().getResources().getIdentifier("filter_off", "drawable", getPackageName());
        }

        Log.d("Identifier", " " + aIdentifier);
        aButton.setImageDrawable(this.getApplicationContext().getResources().getDrawable(aIdentifier));
        aButton.setOnClickListener(this);
        aFilterButton.setOnClickListener(this);

    }

    /**
     * Shows filter_on when at least one entry is unchecked and filter_off when all are checked,
     * e.g. [true, false] gives filter_on.
     */
    private void changeFilterIcon(Activity pActivity, View pView)
    {
        boolean filter = false;

        for (int i = 0; i < this._selections.length; i++)
        {
            if (!this._selections[i])
                filter = true;
        }
        if (filter)
        {
            int aIdentifier;
            aIdentifier = this.getApplicationContext().getResources().getIdentifier( "filter_on", "drawable", getPackageName());
            Log.d("Identifier", " " + aIdentifier);
            filter_menuItem.setIcon(this.getApplicationContext().getResources().getDrawable(aIdentifier));
        }
        else
        {
            int aIdentifier;
            aIdentifier = this.getApplicationContext().getResources().getIdentifier("filter_off", "drawable", getPackageName());
            Log.d("Identifier", " " + aIdentifier);
            filter_menuItem.setIcon(this.getApplicationContext().getResources().getDrawable(aIdentifier));
        }

    }

    /**
     * Left empty because the dialog already updates _selections for multi-choice items.
     */
    public void onClick(DialogInterface dialog, int which, boolean isChecked)
    {

    }

    /**
     * which is -1 for the OK button and a list position for a single-choice tap.
     */
    public void onClick(DialogInterface dialog, int which) {
        Log.d("which", " " + which);
        if(which != DialogInterface.BUTTON_POSITIVE)
        {
            // A tap clears every entry and checks only the tapped one, e.g. tapping 2 of three
            // gives [false, false, true]; the map changes only after OK.
            this.singleChoiceChoosed = which;
            for(int i = 0; i < this._selections.length; i++)
            {
                this._selections[i] = false;
            }
            this._selections[this.singleChoiceChoosed] = true;
        }
        else
        {
            // OK rebuilds the overlays from the current _selections.
            initRefresh();
        }
    }

    public void onOfflineClick(View v)
    {
        // Opens the offline map settings screen.
        Intent aIntent = new Intent(this,OfflineSettingsActivity.class);

        startActivity(aIntent);
    }

    public void onCenterClick(View v)
    {
        showPoiLocation();
    }

    public void onLocationCenterClick(View v)
    {
        showMyLocation();
    }

    @Override
    protected void onResume() {
        // Location updates are turned back on when the activity returns to the foreground.
        if (mMyLocation != null)
        {
            mMyLocation.enableMyLocation();
            mMyLocation.enableCompass();
        }
        else
            Log.d("TOC", "GPSBUG " + mMyLocation);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Location updates are stopped while the activity is not in the foreground.
        if (mMyLocation != null)
        {
            mMyLocation.disableMyLocation();
            mMyLocation.disableCompass();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mMyLocation != null)
            mMyLocation.disableMyLocation();
        // The my-location overlay is also removed as a listener from the location service before
        // the activity is destroyed.
        LocationManager locationManager = (LocationManager)
        this.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null)
            locationManager.removeUpdates(mMyLocation);
        super.onDestroy();
    }

    /**
     * Opened from the filter menu item; it shows the labels in sorts, as single or multiple choice
     * depending on singleSelect.
     */
    public void showFilterDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(this.getString(R.string.filter));

        String[] filterNames = sorts.toArray(new String[0]);

        if (singleSelect)
        {
            int checkedIndex = 0;
            for (int i = 0; i < this._selections.length; i++) {
                if (this._selections[i])
                {
                    checkedIndex = i;
                    break;
                }
            }

            builder.setSingleChoiceItems(filterNames, checkedIndex, this);
        }
        else
            builder.setMultiChoiceItems(filterNames, _selections, this);
        builder.setPositiveButton("OK", this);

        // Create the AlertDialog...
        AlertDialog alert = builder.create();
        alert.show();
    }


}
