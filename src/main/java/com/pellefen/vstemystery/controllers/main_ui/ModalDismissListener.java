/*
 * Callback that ModalView.dismiss invokes after the content it was registered with is closed.
 */
package com.pellefen.vstemystery.controllers.main_ui;

public interface ModalDismissListener {
	void onDismissed();
}
