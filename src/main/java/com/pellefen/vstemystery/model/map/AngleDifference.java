package com.pellefen.vstemystery.model.map;

public class AngleDifference {
	public boolean toLeft;
	public double angle;
	
	/**
	 * A new instance starts to the right with angle 0.0.
	 */
	public AngleDifference() {
		angle = 0.0d;
		toLeft = false;
	}

}
