package com.pellefen.vstemystery.controllers.main_ui;

import android.graphics.PointF;

/**
 * A small container class for holding properties representing a google map.
 */
public class MapSettings {
	PointF center;
	float heading;
	int zoom;
	final CompassView owner;
	
	/**
	 * center.x becomes the latitude and center.y the longitude when converted.
	 */
	public MapSettings(CompassView pOwner) {
		owner = pOwner;
		center = new PointF(-100, 0);
		heading = 0;
		zoom = 8;
	}
}
