package com.wellatix.android.guide.map.offmaps;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

/**
 * Raster tile source that is never downloaded: its tiles are read only from osmdroid's tile
 * cache, /sdcard/osmdroid/tiles/&lt;name&gt;/&lt;z&gt;/&lt;x&gt;/&lt;y&gt;&lt;ending&gt;.tile, where the
 * offline tile package is unpacked.
 */
public class TileSourceOff extends BitmapTileSourceBase {

	public TileSourceOff(final String aName, final ResourceProxy.string aResourceId,
			final int aZoomMinLevel, final int aZoomMaxLevel, final int aTileSizePixels,
			final String aImageFilenameEnding) {
		super(aName, aResourceId, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels,
				aImageFilenameEnding);
	}

}
