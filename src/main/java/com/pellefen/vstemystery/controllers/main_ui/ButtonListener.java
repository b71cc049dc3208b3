/*
 * Contract for code that reacts when a button is tapped.
 */
package com.pellefen.vstemystery.controllers.main_ui;

public interface ButtonListener {
	void onButtonTapped();
}
