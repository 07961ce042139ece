/*
 * Shows a map card inside a recycler list, using either the activity's live map fragment or a
 * saved image of the map when the device is offline and such an image exists. Point data comes
 * from a card-list content file whose "cards_map_block" item names further content files.
 * loadAllWithLocation reads those files, and initPOIs turns their located items into map markers.
 * Once the map is ready, onMapReady places the markers and fits the camera to them. When Play
 * Services and a network are both up, it also saves a snapshot two seconds later to the same file
 * that initMap looks for.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CardViewMapHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback ,GoogleMap.SnapshotReadyCallback{

    /**
     * Shows the saved snapshot when the live map is hidden.
     */
    ImageView mMapImage;
    SupportMapFragment mMapFrag;
    /**
     * Holds one list per resource named by the map block, each with the located items of that
     * resource.
     */
    List<TravelItem>[] aPois;
    /**
     * Holds the "cards_map_block" item, which loadAllWithLocation sets and showNextScreen uses as
     * the screen to open; it stays null until content has loaded.
     */
    private TravelItem mPoiContent;
    Context mContext;
    /**
     * Set only in onMapReady; adding markers, moving the camera and taking a snapshot all need it
     * to be set first.
     */
    GoogleMap mMap;
    /**
     * Collects every marker initPOIs adds; zoomToAll fits the camera to these positions.
     */
    ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Caps how many items of each resource file are examined, located or not; a file of 8 items
     * with a location only in items 6 to 8 yields no point.
     */
    int maxEntries = 5;

    public CardViewMapHolder(View itemView, Context pContext ) {
        super(itemView);
        mContext = pContext;
        mMapImage = (ImageView)itemView.findViewById(R.id.card_view_map_image);
        initMap(pContext);
        ImageView mapZoomBtn = (ImageView) itemView.findViewById(R.id.btn_card_view_map_zoom);
        mapZoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("LIB", "CARD MAP onClick");
                Log.w("Wellatix", "Map snapshot starten");
                showNextScreen();
            }
        });

    }

    private void snapShot (){
        mMap.snapshot(this);
    }

    private void initMap(Context pContext) {


        // Requires the context to be a FragmentActivity whose layout holds the map fragment; the
        // cast fails otherwise.
        mMapFrag = (SupportMapFragment) ((FragmentActivity)pContext).getSupportFragmentManager().findFragmentById(R.id.card_view_map   );

        String currentContentCode = TTG_App.loadProp(mContext,TTG_App.PROP_CONTENTCODE);
        // The path is relative to the app files directory and keyed by the current content code,
        // so each content set keeps its own snapshot; onSnapshotReady writes the same path.
        String pFileSnapshot = currentContentCode+"/MapCardSnapshot.jpeg";
        File snapshotFile = new File(mContext.getFilesDir(), pFileSnapshot);
        // Offline with a stored snapshot: show the saved image instead of the live map
        if(snapshotFile.exists()&&!isOnline()){

            mMapFrag.getView().setVisibility(View.GONE);

            Bitmap bm = BitmapFactory.decodeFile(snapshotFile.getAbsolutePath());
            mMapImage.setVisibility(View.VISIBLE);
            mMapImage.setImageBitmap(bm);
            // Called only so that mPoiContent is set for the zoom button; the returned points are
            // dropped because no map is shown.
            loadAllWithLocation(mContext);
        }else {
            // Markers, camera and snapshot all follow in onMapReady.
            mMapFrag.getMapAsync(this);



        }

    }

    /**
     * Returns null when loading fails early or the map block has no contents; an exception part
     * way through returns the array with its later slots still null. Every exception is logged
     * rather than thrown.
     */
    private synchronized List<TravelItem>[] loadAllWithLocation(Context pContext) {
        List<TravelItem>[] aLocationAwareItems = null;
        try {

            TravelContent tlc = TravelContentRepository.readContent(pContext,"cards_list_v2.tlc");
            // Falls back to the default list when the versioned file is missing or has no items.
            if (tlc == null || (tlc.getTravelItems() == null) ) {
                tlc = TravelContentRepository.readContent(pContext, "cards_list_default.tlc");
            }
            // If the list has no item with this code, the next line throws and the catch turns
            // that into a null result.
            mPoiContent = tlc.getTravelItemFromCode("cards_map_block");
            if (mPoiContent.getContents() != null) {
                String[] aPoiResources = mPoiContent.getContents();
                aLocationAwareItems = new List[aPoiResources.length];
                for (int i = 0; i < aPoiResources.length; i++) {
                    String aResourceName = aPoiResources[i];
                    // Each slot gets a list even when its file fails to load, so callers see an
                    // empty list rather than null for that resource.
                    aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());
                    TravelContent aTravelContent = TravelContentRepository.readContent(pContext,
                            aResourceName.toLowerCase() + ".tlc", null);
                    if ((aTravelContent != null) && (aTravelContent.getTravelItems() != null)) {
                        List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());
                        for (TravelItem aTravelItem : aTravelItems.subList(0,Math.min(maxEntries, aTravelItems.size())) ) {

                            if (aTravelItem.hasLocation()) {
                                // Tags each kept item with an icon name built from its resource,
                                // which initPOIs resolves to a drawable; all items in one slot
                                // share that name.
                                aTravelItem.setIcon ("pinn_"+aResourceName) ;
                                aLocationAwareItems[i].add(aTravelItem);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(this.getClass().getName(), "failed to load around resources", ex);
        }
        return aLocationAwareItems;
    }

    private void initPOIs(Context pContext) {
        // Needs mMap, so it runs only from onMapReady.
        aPois = loadAllWithLocation(pContext);
        if (aPois != null) {
            Log.d("CARD", "CARD MAP pois length " + aPois.length);

            for (int i = 0; i < aPois.length; i++) {
                int aIdentifier = 0 ;
                if(aPois[i] != null &&  aPois[i].size()>0 && aPois[i]!= null && aPois[i].get(0).getIcon() != null){
                     aIdentifier = pContext.getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon(),
                            "drawable", pContext.getPackageName());
                }
                if (aIdentifier ==0){
                    aIdentifier = R.drawable.marker ;
                }
                if (aIdentifier != 0) {
                    Drawable aMarker = pContext.getApplicationContext().getResources().getDrawable(aIdentifier);
                    aMarker.setDither(true);
                    aMarker.setAlpha(200);
                }
                // Places at most three markers per resource, drawn from the up to five items
                // examined per file.
                int maxcount = Math.min(3, aPois[i].size() );
                for (int j=0; j < maxcount ; j++) {
                    int resID = pContext.getResources().getIdentifier(aPois[i].get(j).getIcon(), "drawable",
                            pContext.getPackageName());
                    // Falls back to the first item's icon with the language suffix removed, so
                    // "pinn_x_de" on a German-language device becomes "pinn_x"; since all items in
                    // a slot share one icon name, this is also the j-th item's name.
                    if (resID == 0) {
                        String locale = Locale.getDefault().getLanguage();
                        resID = pContext.getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon().
                                        replace("_"+locale,""),
                                "drawable", pContext.getPackageName());
                    }
                    // Uses the generic marker drawable as the last resort.
                    if(resID == 0){
                        resID = pContext.getResources().getIdentifier("marker", "drawable",
                                pContext.getPackageName());
                    }
                    if (resID != 0) {
                        Log.d("CARD", "CARD MAP res ID" + resID);
                        BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(resID);
                        markers.add (mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(aPois[i].get(j).getLatitude(), aPois[i].get(j).getLongitude()))
                                .title(aPois[i].get(j).getHeadline())
                                .icon(bd)));

                    }
                }
            }
        }
    }

    /**
     * LatLngBounds.Builder.build throws when no point was included, so callers must make sure
     * markers is not empty; padding 0 lets the outermost markers touch the map edge.
     */
    public void zoomToAll () {
        Log.d("CARD", "CARD MAP zoom to all " + markers.size());
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
        LatLngBounds bounds = builder.build();
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 0);
        mMap.moveCamera(cu );
    }

    /**
     * Opens the target screen of mPoiContent, retrying with rewritten class names when the first
     * start fails.
     */
    private void showNextScreen()  {
	    try{
        // Anything thrown outside the inner attempts, such as by a null mPoiContent before content
        // loads, is caught by the outer handler and nothing opens.
        Intent aIntent = DisplayController.handle(mContext, mPoiContent);
        aIntent.putExtra("tlc.title", mPoiContent.getHeadline());
        try {
            mContext.startActivity(aIntent);
        } catch (Exception ex) {
            try {

                // Keeps the simple class name with its leading dot and moves it into this app's
                // package, so "a.b.MapView" with package "p.guide" becomes "p.guide.MapView".
                String classNameforIntent = aIntent.getComponent().getClassName().substring( aIntent.getComponent().getClassName().lastIndexOf(".") );
                aIntent.setClassName(mContext.getPackageName(), mContext.getPackageName() + classNameforIntent);
                mContext.startActivity(aIntent);

            } catch (Exception e) {
                try {
                    String classNameforIntent = aIntent.getComponent().getClassName().substring( aIntent.getComponent().getClassName().lastIndexOf(".") );
                    // The second retry swaps the package's last segment for "ttg", so package
                    // "p.guide" gives "p.ttg.MapView".
                    aIntent.setClassName(mContext.getPackageName(),  mContext.getPackageName().substring(0,mContext.getPackageName().lastIndexOf('.')+1) + "ttg" + classNameforIntent);
                    mContext.startActivity(aIntent);



                } catch (Exception ex2) {
                    Log.e(this.getClass().getName(), "failed", ex2);
                }
            }
        }
	    } catch (Exception e) {
        }
    }

    /**
     * Runs once the live map exists; markers must be added before zoomToAll reads them, which sets
     * the order of the steps below.
     */
    @Override
    public void onMapReady(GoogleMap pMap) {
        mMap=pMap;
         mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
             @Override
             public void onMapClick(LatLng pLatLng) {
             }
         });
        initPOIs(mContext);
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes marker taps, so the map shows no info window and does
                // not recentre on the marker.
                return true;
            }
        });
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition pCameraPosition) {
                Log.w("Wellatix", "onCameraChange ausgel\ufffdst");
            }
        });
        // With no marker there are no bounds, and the camera stays where it is.
        if (!markers.isEmpty()) zoomToAll();
        boolean check = checkServices ();
        Log.w("Wellatix", "check result: "+check );
        // The snapshot is taken two seconds later so the camera move and tiles have time to
        // render; it happens only when Play Services and a network are both available. The timer
        // runs on its own thread, so the snapshot is requested on the UI thread, as the map needs.
        if(check) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   ((FragmentActivity) mContext).runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           snapShot();
                                       }
                                   });

                               }
                           }
                    , 2000);
        }

    }

    /**
     * Returns true only when Play Services reports success and the active network is connected; a
     * missing network returns false silently, while a Play Services problem also shows a toast.
     */
    private boolean checkServices (){
        int isAvailable = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(mContext);
        boolean ret = false;
        if (isAvailable == ConnectionResult.SUCCESS) {
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                ret = true;
            }

        } else if (GooglePlayServicesUtil.isUserRecoverableError(isAvailable)) {
            Toast.makeText(mContext, "NO GOOGLE PLAY", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(mContext, "Cannot connnect to mapping Service", Toast.LENGTH_SHORT).show();
        }
        return ret;
    }

    /**
     * Overwrites the snapshot file that initMap shows when offline; if the content-code directory
     * does not exist, opening the stream throws and the error is only printed.
     */
    @Override
    public void onSnapshotReady(Bitmap snapshot) {
        Log.w("Wellatix", "Map snapshot onSnapshotReady");
        Bitmap bitmap = snapshot;
        String currentContentCode = TTG_App.loadProp(mContext,TTG_App.PROP_CONTENTCODE);
        String pFileSnapshot = currentContentCode+"/MapCardSnapshot.jpeg";
        File snapshotFile = new File(mContext.getFilesDir(), pFileSnapshot);
        Log.w("Wellatix", "check snapshotFile: "+snapshotFile.getTotalSpace());
        try {
            FileOutputStream out = new FileOutputStream(snapshotFile);
            // PNG is lossless, so the quality value 90 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    /**
     * Returns false when there is no connectivity service or no active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null && cm.getActiveNetworkInfo() != null)
        return cm.getActiveNetworkInfo().isConnected();
        else return false ;
    }
}
