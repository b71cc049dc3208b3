package com.pellefen.vstemystery.controllers.main_ui;

/**
 * Constants representing how a view is displayed: modal or fullscreen.
 */
public enum PresentationMode {
	MODAL,
	FULLSCREEN
}
