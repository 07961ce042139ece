package com.wellatix.android.guide.map.offmaps;

import android.content.Context;

/**
 * Map view whose zoom limits can be replaced with fixed values.
 */
public class TmMapView extends TmMapViewMapsforge {
	int maxZoomLevel;
	int minZoomLevel;
	boolean useCustonZoomLevels=false;

	public TmMapView(Context context, String backgroundMap) {
		super(context,backgroundMap);
	}

	
	@Override
	public int getMinZoomLevel() {
		// The map's own limit applies until setCustomZoomLevels has been called.
		return (useCustonZoomLevels) ? minZoomLevel:super.getMinZoomLevel();
	}

	@Override
	public int getMaxZoomLevel() {
		return (useCustonZoomLevels) ? maxZoomLevel:super.getMaxZoomLevel();
	}



	/**
	 * Nur wenn dies gesetzt ist, wird anstelle des
	 * von der Map gelieferten MinZoomLevel und MaxZoomLevel der gesetzte 
	 * Wert übernommen.
	 * @param minZoomLevel
	 * @param maxZoomLevel
	 */
	public void setCustomZoomLevels(int minZoomLevel, int maxZoomLevel) {
		this.maxZoomLevel = maxZoomLevel;
		this.minZoomLevel = minZoomLevel;
		// There is no way to turn this off again; later calls only change the values.
		useCustonZoomLevels = true;
	}
	


}
