/*
 * Holds an Android Location in a mutable wrapper object.
 */
package com.pellefen.vstemystery.model;

import android.location.Location;

public class LocationHolder {
	public Location location;
	
	public LocationHolder(Location l){
		this.location = l;
	}
}
