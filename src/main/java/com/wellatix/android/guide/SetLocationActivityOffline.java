/*
 * Lets the user choose a point on an osmdroid map, using offline tiles when available, and returns
 * it to the calling activity. The start point comes from fixed defaults, replaced by the first geo
 * item of a content file, and then by "lat"/"lon" string extras. isOffmap reads the zoom limits,
 * then the tile source is either a stored tile set or a Mapsforge map file. Tapping moves the
 * marker p. Confirm returns p as decimal strings and cancel returns no data. The location overlay
 * is enabled in init and onResume and disabled in onPause and onDestroy.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.map.offmaps.MapsforgeOSMTileSource;
import com.wellatix.android.guide.map.offmaps.TileSourceOff;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;

public class SetLocationActivityOffline extends OpenStreetMapActivity {
	private MapView aMapView;
	/**
	 * Set only when the stored tile set is used; nulled in onDestroy.
	 */
	BitmapTileSourceBase aOffmapSource;
	MapOverlay mapOverlay;
	List<Overlay> listOfOverlays;
	private MyLocationOverlay mMyLocation;

	/**
	 * Marker position in microdegrees, shared by the overlay, showPoiLocation and onConfirmClick.
	 */
	GeoPoint p;
	private double[] bounds = { 1.694, 104.241, 1.032, 103.429 };
	/**
	 * minZoom and maxZoom are defaults that isOffmap may overwrite, so it runs before they are
	 * passed to TileSourceOff.
	 */
	private int maxZoom = 16;
	private int minZoom = 10;

	String[] coordinates = { "51.8166", "8.6500" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Enable progress bar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.m_desc_maps);

		setContentView(R.layout.setlocation_main_off);

		LinearLayout rl = (LinearLayout) findViewById(R.id.map_layout);

		TmMapView mapView = new TmMapView(this, this.getClass().getName());
		// The same view is stored in the inherited mOsmv field as well as in aMapView.
		mOsmv = aMapView = mapView;
		aMapView.setBuiltInZoomControls(true);
		aMapView.getController().setZoom(10);

		// For pinch to zoom
		aMapView.setMultiTouchControls(true);

		double lat, lng;
		lat = Double.parseDouble(coordinates[0]);
		lng = Double.parseDouble(coordinates[1]);

		try {
			String fileName = "lage.tlc";

			// Any exception here, such as a missing file or an empty list, is caught and the
			// previous lat and lng stay.
			TravelContent aTravelContent = TravelContentRepository.readContent(getApplicationContext(), fileName);
			List<TravelItem> aList = aTravelContent.getGeoTravelItems();
			lat = aList.get(0).getLatitude();
			lng = aList.get(0).getLongitude();

		} catch (Exception e) {
			e.printStackTrace();
		}

		final Bundle aBundle = getIntent().getExtras();
		if (aBundle != null) {
			// Both extras must be present and longer than one character; otherwise the values from
			// the content file or the defaults are kept.
			if (aBundle.get("lon") != null && ((String) aBundle.get("lon")).length() > 1) {
				if (aBundle.get("lat") != null && ((String) aBundle.get("lat")).length() > 1) {
					lat = Double.parseDouble((String) aBundle.get("lat"));
					lng = Double.parseDouble((String) aBundle.get("lon"));
				}
			}
		}
		// For example, latitude 12.345678 becomes 12345678 microdegrees.
		p = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));

		if (isOffmap()) {
			String filename1 = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "/offmaps_tiles.tlc";
			// The tile set is looked up under the app's private files directory, in a folder named
			// by the content code.
			if (new File(this.getFilesDir(), filename1).exists()) {
				aOffmapSource = new TileSourceOff("Mapnik", ResourceProxy.string.mapnik, minZoom, maxZoom, 256, ".png");
				mapView.setTileSource(aOffmapSource);
				mapView.setCustomZoomLevels(minZoom, maxZoom);
			} else {
				// The fallback map file is on external storage, named from the map_dir string and
				// the content code.
				File mapFile = new File(Environment.getExternalStorageDirectory() + "/" + this.getString(R.string.map_dir) + "/" + "android_map_" + TravelContentRepository.getCode(this) + ".map");
				Log.d("PoiMapActivityOffline", "Offline: mapFile " + mapFile.getAbsolutePath() + ", " + mapFile.exists());
				String offmap_textsize = TTG_App.loadProp(this, TTG_App.PROP_OFFMAP_TEXTSIZE);
				MapsforgeOSMTileSource tileSource = new MapsforgeOSMTileSource("Wellatix-Mapsforge", offmap_textsize);
				tileSource.setMapFile(mapFile.getAbsolutePath());
				mapView.setTileSource(tileSource);
			}
		}
		// init runs after the tile source is chosen and before the view is added to the layout.
		init();

		rl.addView(mapView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * onDestroy - Destroys the view to free up memory.
	 */
	@Override
	protected void onDestroy() {
		Log.d("PoiMapActivityOffline", "Offmap activity onDestroy");
		// The tile cache is cleared and the provider detached before the view reference is
		// dropped.
		aMapView.getTileProvider().clearTileCache();
		Log.d("PoiMapActivityOffline", "Offmap activity onDestroy - clearTileCache");
		aMapView.getTileProvider().detach();
		aMapView.getOverlays().clear();

		if (aOffmapSource != null) {
			aOffmapSource = null;
		}

		aMapView = null;
		System.gc();

		if (mMyLocation != null) {
			mMyLocation.disableCompass();
			mMyLocation.disableMyLocation();
			mMyLocation.disableFollowLocation();
		} else {
			Log.d("TDG", "mMyLocation is null");
		}
		super.onDestroy();
	}

	void init() {
		// The location overlay is enabled at once, before it is added to the map.
		mMyLocation = new MyLocationOverlay(this, aMapView);
		mMyLocation.enableMyLocation();
		mMyLocation.enableCompass();

		// Overlay marker
		mapOverlay = new MapOverlay(this);

		setProgressBarIndeterminateVisibility(true);
		// The worker thread only posts a runnable back to the UI thread, so the overlay setup and
		// centring run after onCreate returns, and the progress spinner stays visible until then.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listOfOverlays = aMapView.getOverlays();
						// The existing overlays are cleared, leaving exactly the marker and the
						// location overlay.
						listOfOverlays.clear();
						listOfOverlays.add(mapOverlay);
						listOfOverlays.add(mMyLocation);

						// Center the map on the selected position
						showPoiLocation();

						// Stop progress bar animation
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
	}

	@Override
	protected void onPause() {
		// Location and compass updates stop while the activity is paused; onResume turns them back
		// on but does not restore following.
		if (mMyLocation != null) {
			mMyLocation.disableMyLocation();
			mMyLocation.disableCompass();
			mMyLocation.disableFollowLocation();
		} else {
			Log.d("TOC", "mMyLocation is null");
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMyLocation != null) {
			mMyLocation.enableMyLocation();
			mMyLocation.enableCompass();
		}
	}

	public void onConfirmClick(View v) {
		Intent intent = getIntent();

		// Microdegrees are converted back to decimal strings, e.g. 12345678 gives "12.345678". The
		// launching intent is reused as the result.
		intent.putExtra("lat", "" + (p.getLatitudeE6() / 1E6));
		intent.putExtra("lon", "" + (p.getLongitudeE6() / 1E6));

		setResult(RESULT_OK, intent);
		finish();
	}

	public void onCancelClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onCenterClick(View v) {
		showPoiLocation();
	}

	/**
	 * Recentres on p and resets the zoom to 10; it is used after loading and by the centre button.
	 */
	synchronized void showPoiLocation() {
		MapController mc = aMapView.getController();
		mc.animateTo(p);
		mc.setZoom(10);
	}

	/*
	 * Sets an icon on the map.
	 */
	class MapOverlay extends Overlay {
		/**
		 * True once the current gesture has had a two-finger move, so the tap that ends a pinch
		 * does not move the marker.
		 */
		private boolean isPinch = false;

		public MapOverlay(Context ctx) {
			super(ctx);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
			Log.d("tag", "SetLocation  Tap");
			// The tapped pixel is converted to a map coordinate through the activity's map view
			// projection.
			IGeoPoint mPoint = aMapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
			if (!isPinch && p != null) {
				listOfOverlays = mapView.getOverlays();
				int lat = mPoint.getLatitudeE6();
				int lng = mPoint.getLongitudeE6();
				p = new GeoPoint(lat, lng);
				aMapView.invalidate();
				return true;
			}
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent e, MapView mapView) {
			Log.d("tag", "SetLocation  onTouchEvent");
			int fingers = e.getPointerCount();

			// Each new gesture starts as a non-pinch.
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				isPinch = false;
			}
			if (e.getAction() == MotionEvent.ACTION_MOVE && fingers == 2) {
				isPinch = true;
			}
			return super.onTouchEvent(e, mapView);
		}

		@Override
		protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// ---translate the GeoPoint to screen pixels---
			Point screenPts = new Point();
			mapView.getProjection().toPixels(p, screenPts);

			// ---add the marker---
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.marker_blue);
			// The bitmap is centred horizontally with its bottom edge on the point, e.g. a 32×48
			// bitmap at (100, 200) is drawn from (84, 152).
			canvas.drawBitmap(bmp, screenPts.x - (bmp.getWidth() / 2), screenPts.y - bmp.getHeight(), null);
		}

	}

	private boolean isOffmap() {
		boolean result = false;
		try {
			TravelItem aPackageItem = null;
			String fileName = "isOffmap";

			/* read the tlc file from Device */
			TravelContent mTravelContent = TravelContentRepository.readContent(this, fileName);

			// A null or empty content file gives false, which means online tiles.
			if (mTravelContent != null && mTravelContent.getTravelItems() != null && mTravelContent.getTravelItems().size() != 0) {
				aPackageItem = mTravelContent.getTravelItems().get(0);

				// Item 0 is the default; a non-null-typed item 1 replaces it, and a non-null-typed
				// item 2 replaces that.
				if (mTravelContent.getTravelItems().size() > 1) {
					if (mTravelContent.getTravelItems().get(1).getType() != null) {
						aPackageItem = mTravelContent.getTravelItems().get(1);
					}
				}

				if (mTravelContent.getTravelItems().size() > 2) {
					if (mTravelContent.getTravelItems().get(2).getType() != null) {
						aPackageItem = mTravelContent.getTravelItems().get(2);
					}
				}

				if (aPackageItem != null) {
					// The contact data has the form "min#max", e.g. "10#16" gives minZoom 10 and
					// maxZoom 16; if the max part fails to parse, minZoom is already changed.
					String[] aZommLevels = aPackageItem.getContactData().split("#");
					minZoom = Integer.parseInt(aZommLevels[0]);
					maxZoom = Integer.parseInt(aZommLevels[1]);

					Log.d("PoiMapActivityOffline", "Offmap ZoomLevels: " + minZoom + "-" + maxZoom);
				} else {
					Toast.makeText(SetLocationActivityOffline.this, R.string.error_occurred, Toast.LENGTH_LONG).show();
				}
				// This is reached only when nothing above threw; any exception leaves result
				// false.
				result = true;

			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
