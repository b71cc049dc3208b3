package com.pellefen.vstemystery.support;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {

	public static boolean isLocationEnabled(Context context)
	{
	    //The user can have location services on or off, they can have wifi OR gps enabled (coarse or fine),
	    //they may have mock locations, etc. We simply want to know if both providers are enabled.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	    boolean gps_enabled = false;
	    boolean network_enabled = false;
	    // A provider whose check throws counts as disabled, so this is true only when both GPS and
	    // network report enabled.
	    try {
	        gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    } catch(Exception ex) {}
	    try {
	        network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	    } catch(Exception ex) {}
	    return gps_enabled && network_enabled;
	}
}
