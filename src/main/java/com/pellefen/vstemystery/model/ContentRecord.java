/*
 * Holds one content card's game id, URI, card size, colours and coordinates with a distance value;
 * it has no logic.
 */
package com.pellefen.vstemystery.model;

import com.pellefen.vstemystery.controllers.carousel.CardSize;

import java.net.URI;

public class ContentRecord {

	public int gameId;
	public URI uri;
	public CardSize size;
	public int titleBannerColor;
	public int titleColor;
	
	public double latitude;
	public double longitude;
	public double distance;
}
