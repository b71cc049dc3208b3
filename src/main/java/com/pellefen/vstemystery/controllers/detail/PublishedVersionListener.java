/*
 * Handles the Published choice in the two-versions dialog by starting the bound reality unchanged
 * as a new game.
 */
package com.pellefen.vstemystery.controllers.detail;

import android.content.DialogInterface;

class PublishedVersionListener implements DialogInterface.OnClickListener {

	final RealityInfoView outer;

	PublishedVersionListener(RealityInfoView self) {
		this.outer = self;
	}

	public void onClick(DialogInterface dialog, int which) {
		outer.startNewReality( outer.reality );
	}

}
