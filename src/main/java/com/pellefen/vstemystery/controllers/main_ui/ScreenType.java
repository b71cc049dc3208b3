/*
 * Screen kinds; MenuButton checks its parent's type against MENU to choose styling.
 */
package com.pellefen.vstemystery.controllers.main_ui;

public enum ScreenType {
	
	MENU,
	MESSAGE,
	FORM,
	WEBVIEW
}
