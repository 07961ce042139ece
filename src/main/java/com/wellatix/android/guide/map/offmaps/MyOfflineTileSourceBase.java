package com.wellatix.android.guide.map.offmaps;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.InputStream;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

/**
 * Tile source to show a local map.
 */
public class MyOfflineTileSourceBase extends TileSourceOff
{
  /**
   * Arguments pass unchanged to TileSourceOff. This subclass only adds debug logging around tile
   * naming and decoding.
   */
  public MyOfflineTileSourceBase(final String aName,
      final ResourceProxy.string aResourceId, final int aZoomMinLevel,
      final int aZoomMaxLevel, final int aTileSizePixels,
      final String aImageFilenameEnding)
  {
    super(aName, aResourceId, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels,
        aImageFilenameEnding);
    
  }
  
  
  /**
   * Return a filename string suitable to uniquely store images.
   */
  @Override
  public String getTileRelativeFilenameString(final MapTile aTile) {
    Log.d("MyOfflineTileSourceBase", "MyOfflineTileSourceBase MapTile " + aTile);
    // Logged once per tile request, which can be frequent while panning. The filename itself comes
    // from the superclass.
    return super.getTileRelativeFilenameString(aTile);
}
  
  
  /**
   * Returns a Drawable object from an asset name.
   * 
   * @param path
   *            file path
   * @return drawable
   */
  @Override
  public Drawable getDrawable(final String path)
  {
    Log.d("MyOfflineTileSourceBase", "MyOfflineTileSourceBase " + path);
    return super.getDrawable(path);
  }
  
  /**
   * Returns a Drawable object from an InputStream.
   * 
   * @param inputStream
   *            example a FileInputStream object
   * @return a Drawable object
   * @throws LowMemoryException
   */
  @Override
  public Drawable getDrawable(final InputStream inputStream)
      throws BitmapTileSourceBase.LowMemoryException
  {
    Log.d("MyOfflineTileSourceBase", "MyOfflineTileSourceBase stream");
    // Only the arrival of a stream is logged, not its content. LowMemoryException from the
    // superclass passes through unchanged.
    return super.getDrawable(inputStream);
  }
  
}
