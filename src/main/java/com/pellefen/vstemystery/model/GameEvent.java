package com.pellefen.vstemystery.model;

import com.pellefen.vstemystery.model.map.MapLocation;

import java.util.Date;

/**
 * Record of one player action; timestamp and location are stored as the same objects the caller
 * passes.
 */
public class GameEvent {

	public EventType type;
	public Date timestamp;
	public MapLocation data;
	public String name;
	public String detail;
	public String note;
	public int count;
	
	public GameEvent(EventType type, Date timestamp, MapLocation data, String name, String detail, String note, int count) {
		this.type = type;
		this.timestamp = timestamp;
		this.data = data;
		this.name  = name;
		this.detail  = detail;
		this.note  = note;
		this.count  = count;
	}
}
