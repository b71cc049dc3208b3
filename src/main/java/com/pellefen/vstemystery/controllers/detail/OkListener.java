/*
 * Empty dialog handler for the invalid-reality message; a click only closes the dialog and starts
 * nothing.
 */
package com.pellefen.vstemystery.controllers.detail;

import android.content.DialogInterface;

class OkListener implements DialogInterface.OnClickListener {

	final RealityInfoView outer;

	OkListener(RealityInfoView self) {
		this.outer = self;
	}

	public void onClick(DialogInterface dialog, int which) {
		//do nothing!
	}

}
