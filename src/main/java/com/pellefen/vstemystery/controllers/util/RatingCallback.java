/*
 * Called when the user picks a final button in the rating dialogs.
 */
package com.pellefen.vstemystery.controllers.util;

public interface RatingCallback {

	void onFinished();

}
