/*
 * Dialog button handler with an empty body, so a click just lets the working-version error message
 * close.
 */
package com.pellefen.vstemystery.controllers.detail;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

	final WorkingVersionListener outer;

	DismissListener(WorkingVersionListener self) {
		this.outer = self;
	}

	public void onClick(DialogInterface dialog, int which) {
		//do nothing!
	}

}
