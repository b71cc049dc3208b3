package com.pellefen.vstemystery.controllers.main_ui;

import android.graphics.PointF;

/**
 * One compass spoke: its screen position, its rotation and the index of its bitmap.
 */
public class Spoke {
	PointF position;
	float heading;
	int bitmapIndex;
	final CompassView owner;
	
	/**
	 * Starts off screen with the plain tick bitmap, until layoutSpokes places it.
	 */
	public Spoke(CompassView pOwner) {
		owner = pOwner;
		position = new PointF(-100, 0);
		heading = 0;
		bitmapIndex = 8;
	}
}
