package com.pellefen.vstemystery.model.map;

import android.location.Location;

/**
 * Locations to be displayed on a particular map.
 * 
 * Extends android.location.Location with an ID and title.
 */
public class MapLocation extends Location {
	
	/** The ID of this location */
	public int id;
	
	/** The title of the location */
	public String title;

	public MapLocation(String provider) {
		super(provider);
	}

	/**
	 * Copies only provider, latitude and longitude; id stays 0, title stays null and other
	 * Location fields are not copied.
	 */
	public MapLocation(Location location) {
		super(location.getProvider());
		setLongitude(location.getLongitude());
		setLatitude(location.getLatitude());
	}

}
