/*
 * Handles the Working choice in the two-versions dialog. A valid reality is rebuilt as a new
 * object, marked as version w and started. An invalid one only gets an error message.
 */
package com.pellefen.vstemystery.controllers.detail;

import android.content.DialogInterface;

import com.pellefen.vstemystery.model.Reality;
import com.pellefen.vstemystery.support.AppUtils;

class WorkingVersionListener implements DialogInterface.OnClickListener {

	final RealityInfoView outer;

	WorkingVersionListener(RealityInfoView self) {
		this.outer = self;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (this.outer.reality.isValid) {
			// A new Reality built from the bound one takes the w version, so the view's own
			// reality keeps its published version.
			Reality gameWorking = new Reality( outer.reality );
			gameWorking.version = "w";

			outer.startNewReality( gameWorking );

		} else {
			AppUtils.showMessage( this.outer.getContext(), "Reality Saved With Errors", "It appears this Reality has been saved with errors in the FreshAiR Editor and isn't valid. Please visit editor.arplatform.example to fix the errors and then try loading again.", new DismissListener(this) );
		}
	}

}
