/*
 * Handles taps on the play button: it opens the reality at once when location services are
 * enabled, otherwise it shows a prompt to turn them on first.
 */
package com.pellefen.vstemystery.controllers.detail;

import android.app.AlertDialog;
import android.view.View;

import com.pellefen.vstemystery.support.LocationUtils;

class PlayClickListener implements View.OnClickListener {

	final RealityInfoView outer;

	PlayClickListener(RealityInfoView self) {
		outer = self;
	}

	public void onClick(View v) {
		if ( LocationUtils.isLocationEnabled( outer.getContext() ) ) {
			outer.open();
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( outer.getContext() );

			alertDialogBuilder.setMessage("Not all location sources are currently enabled. FreshAiR depends on accurate location detection to work properly.\n\nPlease turn on GPS and wireless networks in location settings.");

			// Settings opens the system location settings and sets the pending-resume flag; Cancel
			// calls open() whatever the location state, so the prompt never blocks play.
			alertDialogBuilder.setPositiveButton("Settings", new SettingsClickListener(this));

			alertDialogBuilder.setNegativeButton("Cancel", new CancelClickListener(this));

			alertDialogBuilder.show();
		}
	}
}
