/*
 * Follows the device location through the GPS and network providers, keeps whichever fix
 * AppUtils.isBetterLocation prefers, and passes it on to one optional listener. It also posts
 * showGPSWarning or hideGPSWarning on the EventBus as the GPS provider is turned off and on.
 * getInstance returns the one shared tracker, and no fixes arrive until start is called with a
 * Context.
 */
package com.pellefen.vstemystery.controllers.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.pellefen.vstemystery.cache.Event;
import com.pellefen.vstemystery.cache.EventBus;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.Logger;

/**
 * Keeps the best location fix from the GPS and network providers, and posts showGPSWarning and
 * hideGPSWarning as the GPS provider is turned off and on. currentLocation is never null.
 */
public class LocationTracker implements LocationListener {
	private static LocationTracker instance = null;
	public Location currentLocation = new Location(LocationManager.GPS_PROVIDER);
	/** Told of currentLocation after each fix; the game screen while a game runs. */
	public LocationListener listener = null;

	public static synchronized LocationTracker getInstance() {
		if (instance == null)
			instance = new LocationTracker();
		return instance;
	}

	public void start(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				// Only providers the device has are asked for updates, every 1000 ms with no
				// minimum distance.
				if (manager.getAllProviders().contains(provider))
					manager.requestLocationUpdates(provider, 1000, 0, this);
			}
			// The warning's first state is posted once here, and after that the provider enable
			// and disable callbacks keep it current.
			EventBus.getInstance().post(new Event(manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "hideGPSWarning" : "showGPSWarning", null, null));
		} catch (SecurityException e) {
			Logger.info("No permission to track the location: " + e.getMessage());
		}
	}

	public void onLocationChanged(Location location) {
		if (AppUtils.isBetterLocation(location, currentLocation))
			currentLocation = location;
		// The listener is given currentLocation, not the new fix, so a fix that loses the
		// comparison passes on the kept one again.
		if (listener != null)
			listener.onLocationChanged(currentLocation);
	}

	public void onProviderDisabled(String provider) {
		if (provider.equals(LocationManager.GPS_PROVIDER))
			EventBus.getInstance().post(new Event("showGPSWarning", null, null));
	}

	public void onProviderEnabled(String provider) {
		if (provider.equals(LocationManager.GPS_PROVIDER))
			EventBus.getInstance().post(new Event("hideGPSWarning", null, null));
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
