package com.pellefen.vstemystery.model.map;

import android.location.Location;

/**
 * Stores map location and zoom level choice.
 */
public class MapRect {
	
	/** Center coordinates of the map region */
	public Location center;
	
	/** Zoom level of the map region */
	public int zoomLevel;
	
	/**
	 * zoom is unboxed here, so a null Integer throws NullPointerException.
	 */
	public MapRect(Location location, Integer zoom) {
		
		center = location;
		zoomLevel = zoom;
		
	}
	
	/**
	 * Requires a non-null center.
	 */
	@Override
	public String toString() {
		String result = "MapRect: ";
		result += "[Center: " + center.getLatitude() + ", " + center.getLongitude() + "] ";
		result += "zoomLevel: " + zoomLevel;
		return result;
	}

}
