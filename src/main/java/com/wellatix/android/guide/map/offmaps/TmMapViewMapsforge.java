package com.wellatix.android.guide.map.offmaps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.views.MapView;

/**
 * osmdroid MapView whose tile provider also draws the tiles of a MapsforgeOSMTileSource; every
 * other tile source (TileSourceOff, the default online source) is served by osmdroid's basic
 * provider as usual.
 */
public class TmMapViewMapsforge extends MapView {

	public TmMapViewMapsforge(Context context, String backgroundMap) {
		super(context, 256, new DefaultResourceProxyImpl(context), new MapsforgeTileProvider(context));
		Log.d("TmMapViewMapsforge", "map view for " + backgroundMap);
	}

	/**
	 * osmdroid's basic provider (file cache, archives, download) with the Mapsforge module asked
	 * first.
	 */
	private static class MapsforgeTileProvider extends MapTileProviderBasic {
		MapsforgeTileProvider(Context context) {
			super(context);
			mTileProviderList.add(0, new MapsforgeTileModule());
		}
	}

	/**
	 * Draws the tiles of the current tile source while it is a MapsforgeOSMTileSource; for any
	 * other source it covers no zoom level, so it is skipped.
	 */
	private static class MapsforgeTileModule extends MapTileModuleProviderBase {
		private volatile MapsforgeOSMTileSource mTileSource;

		MapsforgeTileModule() {
			super(NUMBER_OF_TILE_FILESYSTEM_THREADS, TILE_FILESYSTEM_MAXIMUM_QUEUE_SIZE);
		}

		@Override
		protected String getName() {
			return "Mapsforge tile provider";
		}

		@Override
		protected String getThreadGroupName() {
			return "mapsforge";
		}

		@Override
		protected Runnable getTileLoader() {
			return new TileLoader() {
				@Override
				protected Drawable loadTile(MapTileRequestState aState) {
					MapsforgeOSMTileSource source = mTileSource;
					return (source == null) ? null : source.renderTile(aState.getMapTile());
				}
			};
		}

		@Override
		public boolean getUsesDataConnection() {
			return false;
		}

		@Override
		public int getMinimumZoomLevel() {
			MapsforgeOSMTileSource source = mTileSource;
			return (source == null) ? MAXIMUM_ZOOMLEVEL : source.getMinimumZoomLevel();
		}

		@Override
		public int getMaximumZoomLevel() {
			MapsforgeOSMTileSource source = mTileSource;
			return (source == null) ? MINIMUM_ZOOMLEVEL : source.getMaximumZoomLevel();
		}

		@Override
		public void setTileSource(ITileSource aTileSource) {
			mTileSource = (aTileSource instanceof MapsforgeOSMTileSource)
					? (MapsforgeOSMTileSource) aTileSource : null;
		}
	}

}
