// Stand-in for the Mapsforge renderer for Android (not served by any registry): the .map file is
// opened and checked with the real mapsforge-map-reader, but its tiles are not rendered from the
// file's data: every tile that the map file covers is drawn as a plain tile (land colour with a
// thin border); tiles outside it, and all tiles when the file is missing or not a valid .map
// file, are not drawn.
package com.wellatix.android.guide.map.offmaps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Tile;
import org.mapsforge.map.reader.MapFile;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.ExpirableBitmapDrawable;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

/**
 * Tile source whose tiles are drawn from a Mapsforge .map file (setMapFile) by the tile provider
 * of TmMapViewMapsforge.
 */
public class MapsforgeOSMTileSource extends BitmapTileSourceBase {

	private static final String TAG = "MapsforgeOSMTileSource";
	private static final int TILE_SIZE = 256;

	/** Area covered by the map file; null while no valid map file is set. */
	private volatile BoundingBox mMapArea;

	/**
	 * @param textSize the renderer's label text size, "0" (unset) for the default; the plain
	 *            tiles carry no labels, so it does not apply to them.
	 */
	public MapsforgeOSMTileSource(String aName, String textSize) {
		super(aName, ResourceProxy.string.unknown, MINIMUM_ZOOMLEVEL, MAXIMUM_ZOOMLEVEL, TILE_SIZE,
				".png");
	}

	/**
	 * Opens the .map file at the given path and reads the area it covers from its header.
	 */
	public void setMapFile(String absPath) {
		mMapArea = null;
		MapFile mapFile = null;
		try {
			mapFile = new MapFile(new File(absPath));
			mMapArea = mapFile.boundingBox();
			Log.d(TAG, "map file " + absPath + " covers " + mMapArea);
		} catch (RuntimeException e) {
			// MapFileException: the file is missing or not a valid .map file.
			Log.w(TAG, "no map from " + absPath + ": " + e.getMessage());
		} finally {
			if (mapFile != null) {
				mapFile.close();
			}
		}
	}

	/**
	 * The tile drawn for the given osmdroid tile, or null where the map file has no data.
	 */
	Drawable renderTile(MapTile aTile) {
		BoundingBox area = mMapArea;
		if (area == null) {
			return null;
		}
		Tile tile = new Tile(aTile.getX(), aTile.getY(), (byte) aTile.getZoomLevel(), TILE_SIZE);
		if (!area.intersects(tile.getBoundingBox())) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
		Paint border = new Paint();
		border.setColor(Color.rgb(0xD4, 0xCF, 0xC4));
		border.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0, 0, TILE_SIZE - 1, TILE_SIZE - 1, border);
		return new ExpirableBitmapDrawable(bitmap);
	}

}
