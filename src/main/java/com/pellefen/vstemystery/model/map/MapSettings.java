package com.pellefen.vstemystery.model.map;

public class MapSettings {
	public boolean enabled;
	public double opacity;
	
	/**
	 * A new instance starts disabled with opacity 0.0.
	 */
	public MapSettings() {
		opacity = 0.0d;
		enabled = false;
	}

}
