/*
 * Contract for showing or hiding a done button and audio controls.
 */
package com.pellefen.vstemystery.controllers.main_ui;

public interface VisibilityListener {
	void setDoneButtonVisible(boolean isVisible);
	void setAudioControlsVisible(boolean isVisible);
}
