/*
 * Opens the system location-source settings from the location prompt, using the info view's
 * context reached through the play listener, then sets the app-wide resumePending flag.
 */
package com.pellefen.vstemystery.controllers.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.pellefen.vstemystery.FreshAiR;

class SettingsClickListener implements DialogInterface.OnClickListener {

	final PlayClickListener outer;

	SettingsClickListener(PlayClickListener playClickListener) {
		this.outer = playClickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
		outer.outer.getContext().startActivity(myIntent);
		FreshAiR.getInstance().resumePending = true;
	}
}
