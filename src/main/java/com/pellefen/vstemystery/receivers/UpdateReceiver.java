/*
 * Broadcast receiver that refreshes the shared connectivity state on every intent it receives.
 */
package com.pellefen.vstemystery.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellefen.vstemystery.cache.ConnectivityChecker;

public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityChecker.refreshConnectivity();
	}

}
