/*
 * Lists the kinds of game event, from starting and ending a game to location updates.
 */
package com.pellefen.vstemystery.model;

public enum EventType {

	START_GAME,
	LOAD_GAME,
	END_GAME,
	SAVE_GAME,
	CHOOSE_ROLE,
	TRIGGER_HOTSPOT,
	LOGIN,
	UPDATE_LOCATION,
	DISPLAY_VIEW,
	DISMISS_VIEW,
	ANSWER_ASSESSMENT,
	DISPLAY_CONTENT,
	REACH_MAX_TRIES_ON_ASSESSMENT,
	DISMISS_HOTSPOT;
	
}
