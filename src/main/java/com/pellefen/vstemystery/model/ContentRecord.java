package com.pellefen.vstemystery.model;

import com.pellefen.vstemystery.controllers.carousel.CardSize;

import java.net.URI;

/**
 * Plain data holder; every field stays zero or null until assigned.
 */
public class ContentRecord {

	public int index;
	public URI uri;
	public CardSize category;
	public int priority;
	public int version;
	
	public double latitude;
	public double longitude;
	public double altitude;
}
