/*
 * Singleton that requests the game list from the server and holds the parsed lists for the rest of
 * the app. A load call builds a query from the user name, the group and an optional location, then
 * hands it to MediaHandler. The returned stream goes to a GameListLoader task, which fills this
 * object's lists in place and then calls the listener. The loading flag stops requests from
 * overlapping. Getters return the controller's own lists, which change on the next load.
 */
package com.pellefen.vstemystery.controllers;

import android.location.Location;

import com.pellefen.vstemystery.cache.MediaCallback;
import com.pellefen.vstemystery.cache.MediaHandler;
import com.pellefen.vstemystery.model.ContentRecord;
import com.pellefen.vstemystery.model.GroupManager;
import com.pellefen.vstemystery.model.RecentGameInfo;
import com.pellefen.vstemystery.model.Reality;
import com.pellefen.vstemystery.model.UserAccount;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.Logger;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class GameListController {

	private static GameListController instance = null;
	/**
	 * Called by the loader after a successful parse with no null check, so it must be set before
	 * any load finishes.
	 */
	GameListListener listener;
	public void setListener(GameListListener listener) {
		this.listener = listener;
	}

	/**
	 * @return Returns instance of GameListController singleton
	 */
	public static synchronized GameListController getInstance() {
		if (instance == null) {
			instance = new GameListController();
		}
		return instance;
	}

	int version;
	boolean legacyFormat = true;

	/**
	 * Set when a request starts and cleared only by the loader's onPostExecute; while it is true,
	 * every load call returns without sending anything.
	 */
	boolean loading = false;
	boolean loaded = false;
	ArrayList<ContentRecord> featuredGames = new ArrayList<ContentRecord>();
	ArrayList<ContentRecord> featuredNearGames = new ArrayList<ContentRecord>();
	ArrayList<Reality> publishedGames = new ArrayList<Reality>();
	ArrayList<Reality> groupGames = new ArrayList<Reality>();
	ArrayList<Reality> userGames = new ArrayList<Reality>();
	ArrayList<RecentGameInfo> recentGames = new ArrayList<RecentGameInfo>();
	ArrayList<Reality> adminGames = new ArrayList<Reality>();
	ArrayList<Reality> allGames = new ArrayList<Reality>();

	private ArrayList<Reality> purchasedGames = new ArrayList<Reality>();

	private GameListController() {
		loading = false;
		loaded = false;
	}

	public boolean loadDefaultGames() {
		return loadGamesFor(null, "Apple");
	}

	public boolean loadGames() {
		return loadGamesNear(null);
	}

	public boolean loadGamesNear(Location loc) {
		UserAccount user = UserAccount.getInstance();
		return loadGamesFor(loc, user.getUsername());
	}

	/**
	 * Returns the loaded flag as it stands. After a new request starts, that flag has just been
	 * reset to false, so callers learn of completion through the listener rather than the return
	 * value.
	 */
	public boolean loadGamesFor(Location loc, String userName) {
		if (!isLoading()) {
			loading = true;
			loaded = false;

			// Load game list
			String gamelistQueryString = "gamelist.php?version=app";
			// If encoding throws, the query keeps only the parts appended so far and the request
			// is still sent; e.g. user "a b" in group "g" gives
			// "gamelist.php?version=app&user=a+b&group=g".
			try {
				if (AppUtils.hasText(userName)) {
					gamelistQueryString += ("&user=" + URLEncoder.encode(
							userName, "utf-8"));
				}
				if (GroupManager.getInstance().isInGroup()) {
					gamelistQueryString += "&group="
							+ URLEncoder.encode(GroupManager.getInstance().getGroupName(), "utf-8");
				}
			} catch (UnsupportedEncodingException e) {
				// phone should support 'utf-8'
				Logger.info("***\n"
						+ "*** UnsupportedEncodingException in Gamelist Controller, get game list : "
						+ e.getMessage() + " ***" + "\n***");
				e.printStackTrace();
			} catch (Exception e) {
				Logger.info("***\n"
						+ "*** Exception in Gamelist Controller, get game list : "
						+ e.getMessage() + " ***" + "\n***");
				e.printStackTrace();
			}
			String queryString = gamelistQueryString;
			// Attempt to load games near a location
			if (loc != null) {
				// e.g. a location at 51.5, -0.1 appends "&lat=51.5&long=-0.1&radius=50".
				final int GPS_DEFAULT_RADIUS = 50;
				queryString += "&lat="
						+ loc.getLatitude() + "&long=" + loc.getLongitude() + "&radius="
						+ GPS_DEFAULT_RADIUS;
			}
			MediaHandler.loadAsync(MediaHandler.toUri(queryString), new MediaCallback() {
				@Override
				public void onStreamReady(InputStream data) {
					loaded = true;
					parseGameList(data);
				}
	        });
		}
		return loaded;
	}

	private void parseGameList(InputStream data) {
		new GameListLoader(this).execute(data);
	}

	public Reality findGame(int id) {
		Reality result = null;
		for(Reality r : allGames) {
			if(r.id == id) {
				result = r;
				break;
			}
		}
		return result;
	}

	public void addPurchasedGameById(int id) {
		addPurchasedGame(findGame(id));
	}

	/**
	 * Null and entries already present by equals are ignored, so the same purchase is stored once.
	 */
	public void addPurchasedGame(Reality r) {
		if(r != null && !purchasedGames.contains(r)) {
			purchasedGames.add(r);
		}
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isLegacyFormat() {
		return legacyFormat;
	}

	public ArrayList<ContentRecord> getFeaturedGames() {
		return featuredGames;
	}

	public ArrayList<ContentRecord> getFeaturedNearGames() {
		return featuredNearGames;
	}

	public ArrayList<Reality> getAllGames() {
		return allGames;
	}

	public ArrayList<Reality> getGroupGames() {
		return groupGames;
	}

	public ArrayList<Reality> getUserGames() {
		return userGames;
	}

	/**
	 * Builds a new list, with user games first and then purchased ones; a game in both lists
	 * appears twice.
	 */
	public ArrayList<Reality> getUserAndPurchasedGames() {
		ArrayList<Reality> games = new ArrayList<Reality>(userGames);
		games.addAll(purchasedGames);
		return games;
	}

	public ArrayList<RecentGameInfo> getRecentGames() {
		return recentGames;
	}

	/**
	 * Called by the loader before each parse. It also empties purchasedGames, so purchases added
	 * by id are lost unless the new list repeats them.
	 */
	final void clearLists() {
		featuredGames.clear();
		featuredNearGames.clear();
		publishedGames.clear();
		groupGames.clear();
		userGames.clear();
		recentGames.clear();
		adminGames.clear();
		allGames.clear();
		purchasedGames.clear();
	}
}
