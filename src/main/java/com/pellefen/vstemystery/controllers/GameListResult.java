/*
 * Carries the controller plus references to the parsed game lists that the loader hands back from
 * doInBackground.
 */
package com.pellefen.vstemystery.controllers;

import com.pellefen.vstemystery.model.RecentGameInfo;
import com.pellefen.vstemystery.model.Reality;

import java.util.ArrayList;

class GameListResult {

	final GameListController controller;

	ArrayList<Reality> publishedGames;
	ArrayList<Reality> groupGames;
	ArrayList<Reality> userGames;
	ArrayList<RecentGameInfo> recentGames;
	ArrayList<Reality> adminGames;
	ArrayList<Reality> allGames;

	GameListResult(GameListController controller) {
		super();
		this.controller = controller;
	}

}
