/*
 * Records one occurrence of an EventType for a game id, with its time, map location and free-text
 * name, detail and note. The constructor copies each argument into its public field unchanged.
 */
package com.pellefen.vstemystery.model;

import com.pellefen.vstemystery.model.map.MapLocation;

import java.util.Date;

public class GameEvent {

	public EventType type;
	public Date timestamp;
	public MapLocation location;
	public String name;
	public String detail;
	public String note;
	public int gameId;
	
	public GameEvent(EventType type, Date timestamp, MapLocation location, String name, String detail, String note, int gameId) {
		this.type = type;
		this.timestamp = timestamp;
		this.location = location;
		this.name  = name;
		this.detail  = detail;
		this.note  = note;
		this.gameId  = gameId;
	}
}
