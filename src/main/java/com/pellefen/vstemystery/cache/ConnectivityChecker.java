/*
 * Checks the mobile, Wi-Fi and WiMAX networks, stores whether any of them is connected, and posts
 * an event that shows or hides the Wi-Fi warning.
 */
package com.pellefen.vstemystery.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pellefen.vstemystery.FreshAiR;

public class ConnectivityChecker {
	
	public static boolean connected = false;
	
	public static void refreshConnectivity () {
		ConnectivityManager manager =
				(ConnectivityManager) FreshAiR.getCurrent().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo wimax = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		// A missing NetworkInfo counts as disconnected, so connected is false only when none of
		// the three reports a connection.
		if ((mobile==null || !mobile.isConnected()) && (wifi==null || !wifi.isConnected()) && (wimax==null || !wimax.isConnected())) {
			//No Internet connection
			connected = false;
		} else {
			connected = true;
		}
		updateWiFiWarning();
	}
	
	public static void updateWiFiWarning ( ) {
		// Repeats the last stored state; it does not recheck the networks.
		if (connected) {
			EventBus.getInstance().post(new Event("hideWiFiWarning",null,null));
		} else {
			EventBus.getInstance().post(new Event("showWiFiWarning",null,null));
		}
	}
	
}
