/*
 * Shows a map centred on a location taken from the launching intent or a built-in fallback, and
 * lets the user tap start and end points onto a route overlay so that the distance between them is
 * shown. onCreate sets up the MapView and switches to the offline tile source when isOffmap finds
 * matching content. It then calls init, which installs the tap overlay, a my-location overlay and,
 * through initRoute, the route overlay, all on the UI thread. onStepClick moves the route
 * overlay's status from none to start to end and back. updateStatus reads that status and the
 * points to show the button and the formatted distance. onConfirmClick hands the last tapped point
 * back to the caller as lat/lon strings.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.map.offmaps.RoutePathMessungOverlay;
import com.wellatix.android.guide.map.offmaps.TileSourceOff;
import com.wellatix.android.guide.tlc.RoutePathRepository;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;

public class MessungActivityOffline extends OpenStreetMapActivity {
    private MapView aMapView;
    BitmapTileSourceBase aOffmapSource;
    List<Overlay> listOfOverlays;
    RoutePathMessungOverlay aPathOverlay;
    MapOverlay mapOverlay;
    private MyLocationOverlay mMyLocationOverlay;

    /**
     * Location of POI
     */
    GeoPoint p;

    /**
     * Lock taken inside initRoute on top of the activity monitor that the synchronized method
     * already holds.
     */
    private Object Monitor = new Object();
    private double bounds[] = new double[]{1.694, 104.241, 1.032, 103.429};
    /**
     * Default zoom range for the offline tile source. isOffmap overwrites both values from content
     * before TileSourceOff is built in onCreate.
     */
    private int maxZoom = 16;
    private int minZoom = 10;
    /**
     * Fallback centre as decimal-degree strings. It is used when the intent carries no usable
     * lat/lon extras.
     */
    String[] coordinates = {"51.8166", "8.6500"};


    @Override
    /** Called when the activity is first created. */
    public void onCreate(Bundle pIcicle) {
        super.onCreate(pIcicle);
        // Must be requested before setContentView; it enables the spinner that init shows while
        // the overlays are built.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTitle(R.string.m_desc_maps);
        setContentView(R.layout.messung_main_off);

        /** ***** MapView ****** */

        MapView aMapView = (MapView) findViewById(R.id.mapview);
        // Stored in the field because init, onDestroy, showPoiLocation and the tap overlay all
        // reach the map through it.
        this.mOsmv = this.aMapView = aMapView;
        aMapView.setBuiltInZoomControls(true);
        aMapView.getController().setZoom(10);
        aMapView.setMultiTouchControls(true);

        /** ***** POI Location ****** */
        double lat = Double.parseDouble(coordinates[0]);
        double lng = Double.parseDouble(coordinates[1]);
        Bundle aBundle = getIntent().getExtras();
        // Both extras must be non-null strings longer than one character, otherwise the fallback
        // stays. A non-String extra fails the cast, and a non-numeric string makes parseDouble
        // throw.
        if (aBundle != null && aBundle.get("lon") != null && ((String) aBundle.get("lon")).length() > 1 && aBundle.get("lat") != null && ((String) aBundle.get("lat")).length() > 1) {
            lat = Double.parseDouble((String) aBundle.get("lat"));
            lng = Double.parseDouble((String) aBundle.get("lon"));
        }
        // Degrees are scaled to microdegrees and truncated, e.g. 51.8166 becomes 51816600 and 8.65
        // becomes 8650000.
        p = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));


        /** ***** OFFLINE OSM Map ****** */

        if (isOffmap()) {
            Log.d("PoiMapActivityOffline", "Offmap isOffline");

            // Built only after isOffmap has set minZoom and maxZoom; tiles are 256 px with a .png
            // suffix.
            aOffmapSource = new TileSourceOff("Mapnik", ResourceProxy.string.mapnik, minZoom, maxZoom, 256, ".png");
            aMapView.setTileSource(aOffmapSource);
        }
        // Runs whether or not the offline source was set, so the map keeps its default tile source
        // when isOffmap returns false.
        init();
    }


    /**
     * Each route entry is a "lat,lng" string in decimal degrees, converted to microdegrees like
     * the POI point, e.g. "51.8,8.6" becomes (51800000, 8600000); fields after the second are
     * ignored. onStepClick, updateStatus and onDestroy read aPathOverlay, which is only assigned
     * here.
     */
    synchronized void initRoute() {
        synchronized (Monitor) {
            MapView aMapView = (MapView) findViewById(R.id.mapview);

            //OVERLAY
            String[] aPaths = RoutePathRepository.getFullRoute(getResources());
            // A new overlay is created on each call, coloured from the path_color resource.
            aPathOverlay = new RoutePathMessungOverlay(getResources().getColor(R.color.path_color), this);
            for (int i = 0; i < aPaths.length; i++) {
                // LOAD PATH from PathContent File
                String[] aPathArray = aPaths[i].split(",");
                GeoPoint aGeoPoint = new GeoPoint((int) (new Double(aPathArray[0]) * 1e6), (int) (new Double(aPathArray[1]) * 1e6));
                aPathOverlay.addPoint(aGeoPoint);
            }

            aPathOverlay.setMarkerStart(BitmapFactory.decodeResource(getResources(), R.drawable.marker_blue));
            aPathOverlay.setMarkerEnd(BitmapFactory.decodeResource(getResources(), R.drawable.marker_red));
            // Goes last, after the tap and location overlays, because init clears and refills the
            // list just before calling this.
            aMapView.getOverlays().add(aPathOverlay);
        }
    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Called by the framework when the activity is about to be destroyed
     */
    @Override
    protected void onDestroy() {
        Log.d("PoiMapActivityOffline", "Offmap activity onDestroy");
        mMyLocationOverlay.disableMyLocation();
        mMyLocationOverlay.disableCompass();

        // The tile cache is cleared and the provider detached while the map reference is still
        // held.
        aMapView.getTileProvider().clearTileCache();
        Log.d("PoiMapActivityOffline", "Offmap activity onDestroy - clearTileCache");
        aMapView.getTileProvider().detach();
        aMapView.getOverlays().clear();
        if (aOffmapSource != null)
            aOffmapSource = null;

        //ROUTE
        aPathOverlay.clearPath();
        aPathOverlay = null;

        aMapView = null;
        System.gc();
        super.onDestroy();
    }

    void init() {
        // Tracks location and compass. It is added to the overlay list inside the UI-thread block
        // below.
        MyLocationOverlay aMyLocationOverlay = mMyLocationOverlay = new MyLocationOverlay(this, aMapView);
        aMyLocationOverlay.enableMyLocation();
        aMyLocationOverlay.enableCompass();
        mapOverlay = new MapOverlay(this);

        // Shows the spinner requested in onCreate; it is hidden again at the end of the UI-thread
        // block.
        setProgressBarIndeterminateVisibility(true);

        // The worker thread only posts the work back, so the overlay changes, initRoute and
        // showPoiLocation all run on the main thread after onCreate returns.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        listOfOverlays = aMapView.getOverlays();
                        // Clearing first drops any overlays the map already had, so the final
                        // order is tap overlay, location overlay, route overlay.
                        listOfOverlays.clear();
                        listOfOverlays.add(mapOverlay);
                        listOfOverlays.add(aMyLocationOverlay);

                        initRoute();
                        showPoiLocation();
                        setProgressBarIndeterminateVisibility(false);
                    }
                });
            }
        }, "Loading and calculate");
        thread.start();
    }

    public void onConfirmClick(View v) {
        // Prepare intent that will return the
        // chosen position to the activity that called it
        Intent aIntent = getIntent();
        // Microdegrees go back to decimal-degree strings, e.g. 51816600 becomes "51.8166". They
        // are returned on the same intent that started this activity.
        aIntent.putExtra("lat", "" + (p.getLatitudeE6() / 1000000.0));
        aIntent.putExtra("lon", "" + (p.getLongitudeE6() / 1000000.0));
        setResult(RESULT_OK, aIntent);
        finish();
    }

    public void onStepClick(View v){
        Button aButton = (Button) findViewById(R.id.messung_button);
        TextView aTextView = (TextView) findViewById(R.id.messung_status);
        // Each press advances the status: 0 becomes start-setting, and start-setting becomes
        // end-setting. End-setting returns to start-setting after resetMessung clears the points.
        // Any other value changes nothing. The button is hidden every time, and updateStatus shows
        // it again once the point for the current stage exists.
        int currentStatus = aPathOverlay.getStatus();

        if (currentStatus== 0){
            aButton.setVisibility(View.INVISIBLE);
            aTextView.setText(R.string.messung_start_description);
            aPathOverlay.setMessungStatus(RoutePathMessungOverlay.STATUS_SET_START);
        }
        else if (currentStatus==RoutePathMessungOverlay.STATUS_SET_START){
            aTextView.setText(R.string.messung_end_description);
            aPathOverlay.setMessungStatus(RoutePathMessungOverlay.STATUS_SET_END);
            aButton.setVisibility(View.INVISIBLE);
        }
        else if (currentStatus==RoutePathMessungOverlay.STATUS_SET_END){
            aPathOverlay.resetMessung();
            aButton.setVisibility(View.INVISIBLE);
            aTextView.setText(R.string.messung_start_description);
            aPathOverlay.setMessungStatus(RoutePathMessungOverlay.STATUS_SET_START);
        }
    }

    public void updateStatus(){
        Button aButton = (Button) findViewById(R.id.messung_button);
        TextView aTextView = (TextView) findViewById(R.id.messung_status);
        int currentStatus = aPathOverlay.getStatus();

        // The button returns only when the point for the current stage has been set, labelled next
        // after a start and new after an end.
        if (currentStatus== RoutePathMessungOverlay.STATUS_SET_START && aPathOverlay.getpStart() != null){
            Log.d("Messung", "Status Messung STATUS_SET_START");
            aButton.setText(R.string.messung_next);
            aButton.setVisibility(View.VISIBLE);
        }
        else if (currentStatus==RoutePathMessungOverlay.STATUS_SET_END && aPathOverlay.getpEnd() != null){
            aButton.setText(R.string.messung_new);
            aButton.setVisibility(View.VISIBLE);
            String resultText = getString(R.string.messung_calculate);

            // A distance of zero keeps the messung_calculate text instead of a result.
            if (aPathOverlay.getRouteDistance() != 0) {
                String aDistenceString = "";
                int aDistance = aPathOverlay.getRouteDistance();
                float aDistanceFloat ;
                // Over 1000 m the value is shown in kilometres to one decimal. For example, 2345
                // gives 2.345, times 10 is 23.45, which rounds to 23 and is divided by 10 to give
                // "2.3 km". Exactly 1000 stays "1000 m".
                if (aDistance > 1000) {
                    aDistanceFloat = Math.round(((float)aDistance / 1000)*10)/(float)10;
                    aDistenceString = aDistanceFloat + " km";
                } else {
                    aDistenceString = aDistance + " m";
                }
                resultText= getString(R.string.messung_result) + " " + aDistenceString;
            }

            aTextView.setText(resultText);
        }
    }

    public void onCenterClick(View v) {
        showPoiLocation();
    }

    synchronized void showPoiLocation() {
        // Used after init and by the centre button; it resets the zoom to 10 each time.
        MapController mc = aMapView.getController();
        mc.animateTo(p);
        mc.setZoom(10);
    }

    /**
     * Offline mode is on when the "isOffmap" content has at least one item. The zoom item is item
     * 2 if its type is non-null, else item 1 if its type is non-null, else item 0. Its contact
     * data is "min#max", e.g. "12#17" sets minZoom 12 and maxZoom 17. Any exception, such as a
     * malformed zoom string, returns false and the default tile source is kept.
     */
    private boolean isOffmap() {
        boolean isOffline = false;

        try {
            TravelContent mTravelContent = TravelContentRepository.readContent(this, "isOffmap");
            if (mTravelContent != null && mTravelContent.getTravelItems() != null && mTravelContent.getTravelItems().size() != 0) {
                //Zoomlevels always @ position 0-2
                TravelItem aPackageItem = mTravelContent.getTravelItems().get(0);
                if (mTravelContent.getTravelItems().size() > 1 && mTravelContent.getTravelItems().get(1).getType() != null) {
                    aPackageItem = mTravelContent.getTravelItems().get(1);
                }
                if (mTravelContent.getTravelItems().size() > 2 && mTravelContent.getTravelItems().get(2).getType() != null) {
                    aPackageItem = mTravelContent.getTravelItems().get(2);
                }

                // A null item only shows an error toast, and the content still counts as offline.
                if (aPackageItem != null) {
                    String aZommLevels[] = aPackageItem.getContactData().split("#");
                    minZoom = Integer.parseInt(aZommLevels[0]);
                    maxZoom = Integer.parseInt(aZommLevels[1]);
                    Log.d("PoiMapActivityOffline", "Offmap ZoomLevels: " + minZoom + "-" + maxZoom);
                } else {
                    Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
                }

                isOffline = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return isOffline;
    }


    /**
     * Overlay that turns single taps into measurement points.
     */
    class MapOverlay extends Overlay{
        /**
         * Set by a two-finger move and cleared on every new touch-down, so a tap confirmed during
         * a pinch gesture is not used as a point.
         */
        private boolean isPinch = false;
        public MapOverlay(Context ctx){ super(ctx);}

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e, final MapView mapView)  {
            Log.d("tag", "SetLocation  Tap");
            // Screen pixels are turned into map coordinates using the map's current projection.
            IGeoPoint mPoint = aMapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
            //Converting IGeoPoint to GeoPoint
            if(isPinch==false &&  p!=null){
                listOfOverlays = mapView.getOverlays();
                int lat = mPoint.getLatitudeE6();
                int lng = mPoint.getLongitudeE6();
                p = new GeoPoint(lat,lng);

                aPathOverlay.setMessungPointTouch(p);

                aMapView.invalidate();
                return true;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent (MotionEvent e, MapView mapView){
            Log.d("tag", "SetLocation  onTouchEvent");
            // The superclass result is always returned, so tracking the pinch never blocks the
            // map's own gestures.
            int fingers = e.getPointerCount();
            if(e.getAction() == MotionEvent.ACTION_DOWN){
                isPinch=false;
            }
            if (e.getAction() == MotionEvent.ACTION_MOVE && fingers ==2){
                isPinch=true;
            }
            return super.onTouchEvent(e, mapView);
        }

        @Override
        protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
            Point screenPts = new Point();
            mapView.getProjection().toPixels(p, screenPts);
        }
    }

}
