/*
 * Handles the location dialog's Cancel choice by opening the reality anyway, reaching the info
 * view through the play listener.
 */
package com.pellefen.vstemystery.controllers.detail;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final PlayClickListener outer;

	CancelClickListener(PlayClickListener playClickListener) {
		this.outer = playClickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		outer.outer.open();
	}
}
