/*
 * Choices of allowed presentation: modal and fullscreen, or fullscreen only.
 */
package com.pellefen.vstemystery.controllers.main_ui;

public enum PresentationPolicy {
	MODAL_AND_FULL,
	FULLSCREEN_ONLY
}
