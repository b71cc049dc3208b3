/*
 * Callback run once a game list has been parsed without failure.
 */
package com.pellefen.vstemystery.controllers;

public interface GameListListener {
	public void onGameListLoaded();
}
