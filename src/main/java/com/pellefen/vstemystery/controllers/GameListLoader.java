/*
 * Parses the game-list JSON stream on a worker thread and writes the results straight into the
 * controller's lists. Only lists whose version is at or below 20120625 are read. Each known
 * section is parsed entry by entry, and a bad entry is logged and skipped without stopping the
 * rest. Afterwards allGames is rebuilt and sorted, and on success the controller's listener is
 * told. onPostExecute then clears the controller's loading flag and either marks it loaded or, on
 * failure, starts a fresh load.
 */
package com.pellefen.vstemystery.controllers;

import android.os.AsyncTask;

import com.pellefen.vstemystery.controllers.carousel.CardSize;
import com.pellefen.vstemystery.cache.MediaHandler;
import com.pellefen.vstemystery.model.ContentRecord;
import com.pellefen.vstemystery.model.RecentGameInfo;
import com.pellefen.vstemystery.model.Reality;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.Logger;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class GameListLoader extends AsyncTask<InputStream, Void, GameListResult> {

	final GameListController controller;
	/**
	 * Per-task flag set by any top-level parse failure or unsupported version, and read again on
	 * the UI thread in onPostExecute.
	 */
	private boolean failed = false;

	GameListLoader(GameListController controller) {
		super();
		this.controller = controller;
	}

	@Override
	protected GameListResult doInBackground(InputStream... resp) {
		// Runs on AsyncTask's background thread; only the first stream passed in is read.
		return parse(resp);
	}

	@SuppressWarnings("unchecked")
	protected GameListResult parse(InputStream... resp) {
		// Every list is emptied first so entries from an earlier load never mix with this one; if
		// parsing fails partway, sections read before the failure stay in the lists.
		controller.clearLists();
		controller.loaded = false;
		// The whole stream is read into one string before tokenizing.
		JSONTokener jt = new JSONTokener(AppUtils.readStream(resp[0]));
		GameListResult result = new GameListResult(controller);
		JSONObject jsonObject;
		try {
			// A top-level value that is not an object throws ClassCastException, caught below as a
			// general failure.
			jsonObject = (JSONObject) jt.nextValue();

			if (jsonObject.has("version")) {
				controller.version = jsonObject.getInt("version");
				// e.g. version 20120625 keeps legacyFormat true and is parsed; 20120626 sets it
				// false, the task fails, and onPostExecute requests the list again.
				if (controller.version > 20120625) {
					controller.legacyFormat = false;
				} else {
					controller.legacyFormat = true;
				}

				if (controller.legacyFormat) {

					if (jsonObject.has("cdn")) {
						// set MediaHandler server prefix based on JSON
						MediaHandler.setServerPrefix(jsonObject.getString("cdn"));
					}

					if (jsonObject.has("featured")) {

						JSONObject featured;
						JSONArray arrayObject = jsonObject.getJSONArray("featured");
						for (int i = 0; i < arrayObject.length(); i++) {
							featured = arrayObject.getJSONObject(i);
							// Each entry has its own try, so a missing key drops only that entry;
							// gameID, panelSize, both colors and image are all required.
							try {
								ContentRecord feature = new ContentRecord();
								feature.gameId = featured.getInt("gameID");

								String sz = featured.getString("panelSize");
								// Matching ignores case, and any unrecognised size such as "huge"
								// falls back to SMALL.
								if(sz.equalsIgnoreCase("small")) {
									feature.size = CardSize.SMALL;
								} else if(sz.equalsIgnoreCase("medium")) {
									feature.size = CardSize.MEDIUM;
								} else if(sz.equalsIgnoreCase("two_third")) {
									feature.size = CardSize.TWO_THIRD;
								} else if(sz.equalsIgnoreCase("large")) {
									feature.size = CardSize.LARGE;
								} else {
									feature.size = CardSize.SMALL;
								}

								feature.titleBannerColor = featured.getInt("titleBannerColor");
								feature.titleColor = featured.getInt("titleColor");
								feature.uri = URI.create(featured.getString("image"));
								controller.featuredGames.add(feature);
							} catch (JSONException e) {
								Logger.info("*** JSONException ('"
										+ e.getMessage() + "') **************\n"
										+ " > Location: Gamelist Controller, got game list : while parsing featuredList\n"
										+ " > Result: Handled Gracefully\n"
										+ " > feature: " + featured.toString()
										+ "\n*** End JSONException *****************************\n\n");
							} catch (Exception e) {
								Logger.info("*** Exception ('"
										+ e.getMessage() + "') **************\n"
										+ " > Location: Gamelist Controller, got game list : while parsing featuredList\n"
										+ " > Result: Handled Gracefully\n"
										+ " > feature: " + featured.toString()
										+ "\n*** End Exception *****************************\n\n");
							}
						}
					}

					if (jsonObject.has("featured_near")) {
						JSONObject featured_near;
						JSONArray arrayObject = jsonObject.getJSONArray("featured_near");
						for (int i = 0; i < arrayObject.length(); i++) {
							featured_near = arrayObject.getJSONObject(i);
							try {
								ContentRecord near = new ContentRecord();
								// One exception is shared by every missing-key check below;
								// whichever key is absent, the entry is logged with this message
								// and skipped.
								Exception e = new Exception("Featured near me has null data!");
								if(featured_near.has("gameID")) near.gameId = featured_near.getInt("gameID");
								else throw e;
								// Near entries always get LARGE; no size is read from the JSON.
								near.size = CardSize.LARGE;
								if(featured_near.has("titleBannerColor")) near.titleBannerColor = featured_near.getInt("titleBannerColor");
								else throw e;
								if(featured_near.has("titleColor")) near.titleColor = featured_near.getInt("titleColor");
								else throw e;
								if(featured_near.has("image")) near.uri = URI.create(featured_near.getString("image"));
								else throw e;
								if(featured_near.has("lat")) near.latitude = featured_near.getDouble("lat");
								else throw e;
								if(featured_near.has("long")) near.longitude = featured_near.getDouble("long");
								else throw e;
								if(featured_near.has("distance")) near.distance = featured_near.getDouble("distance");
								else throw e;
								controller.featuredNearGames.add(near);
							} catch (JSONException e) {
								Logger.info("*** JSONException ('"
										+ e.getMessage() + "') **************\n"
										+ " > Location: Gamelist Controller, got game list : while parsing featuredNearList\n"
										+ " > Result: Handled Gracefully\n"
										+ " > feature: " + featured_near.toString()
										+ "\n*** End JSONException *****************************\n\n");
							} catch (Exception e) {
								Logger.info("*** Exception ('"
										+ e.getMessage() + "') **************\n"
										+ " > Location: Gamelist Controller, got game list : while parsing featuredNearList\n"
										+ " > Result: Handled Gracefully\n"
										+ " > feature: " + featured_near.toString()
										+ "\n*** End Exception *****************************\n\n");
							}
						}
					}

					if (jsonObject.has("admin")) {
						JSONObject gameFile;
						JSONArray arrayObject = jsonObject.getJSONArray("admin");
						for (int i = 0; i < arrayObject.length(); i++) {
							gameFile = arrayObject.getJSONObject(i);
							try {
								// gameID is read as a string and parsed with Integer.parseInt, so
								// a non-numeric value throws NumberFormatException, caught by the
								// general handler. Price is optional and defaults to 0, and every
								// other key is required. The published, purchased, user and group
								// sections below follow the same rules.
								controller.adminGames.add(new Reality(Integer.parseInt(gameFile
										.getString("gameID")), gameFile.getString("gameVersion"),
										gameFile.getString("title"), gameFile.getString("desc"),
										gameFile.getString("author"), gameFile
												.getString("location"), gameFile
												.getString("modDate"), gameFile
												.getString("iconType"), gameFile
												.getBoolean("dynamic"), gameFile
												.getBoolean("isValid"), (float)gameFile.optDouble("price", 0))
										);
							} catch (JSONException e) {
								Logger.info("*** JSONException ('"
										+ e.getMessage() + "') **************\n"
										+ " > Location: Gamelist Controller, got game list : while parsing adminList\n"
										+ " > Result: Handled Gracefully\n"
										+ " > Gamefile: " + gameFile.toString()
										+ "\n*** End JSONException *****************************\n\n");
							} catch (Exception e) {
								Logger.info("*** Exception ('"
										+ e.getMessage() + "') **************\n"
										+ " > Location: Gamelist Controller, got game list : while parsing adminList\n"
										+ " > Result: Handled Gracefully\n"
										+ " > Gamefile: " + gameFile.toString()
										+ "\n*** End Exception *****************************\n\n");
							}
						}
					}

					if (jsonObject.has("experiences")) {
						JSONObject gameFile;
						JSONArray arrayObject = jsonObject.getJSONArray("experiences");
						for (int i = 0; i < arrayObject.length(); i++) {
							gameFile = arrayObject.getJSONObject(i);
							try {
								controller.publishedGames.add(new Reality(Integer.parseInt(gameFile
										.getString("gameID")), gameFile.getString("gameVersion"),
										gameFile.getString("title"), gameFile.getString("desc"),
										gameFile.getString("author"), gameFile
												.getString("location"), gameFile
												.getString("modDate"), gameFile
												.getString("iconType"), gameFile
												.getBoolean("dynamic"), gameFile
												.getBoolean("isValid"), (float)gameFile.optDouble("price", 0))
										);
							} catch (JSONException e) {
								Logger.info("*** JSONException ('"
										+ e.getMessage() + "') **************\n"
										+ " > Location: Gamelist Controller, got game list : while parsing allPublishedList\n"
										+ " > Result: Handled Gracefully\n"
										+ " > Gamefile: " + gameFile.toString()
										+ "\n*** End JSONException *****************************\n\n");
							} catch (Exception e) {
								Logger.info("*** Exception ('"
										+ e.getMessage() + "') **************\n"
										+ " > Location: Gamelist Controller, got game list : while parsing allPublishedList\n"
										+ " > Result: Handled Gracefully\n"
										+ " > Gamefile: " + gameFile.toString()
										+ "\n*** End Exception *****************************\n\n");
							}
						}
					}

					if (jsonObject.has("purchasedRealities")) {
						JSONObject gameFile;
						JSONArray arrayObject = jsonObject.getJSONArray("purchasedRealities");
						for (int i = 0; i < arrayObject.length(); i++) {
							gameFile = arrayObject.getJSONObject(i);
							try {
								Reality r = new Reality(Integer.parseInt(gameFile
										.getString("gameID")), gameFile.getString("gameVersion"),
										gameFile.getString("title"), gameFile.getString("desc"),
										gameFile.getString("author"), gameFile
												.getString("location"), gameFile
												.getString("modDate"), gameFile
												.getString("iconType"), gameFile
												.getBoolean("dynamic"), gameFile
												.getBoolean("isValid"), (float)gameFile.optDouble("price", 0)
										);
								// Goes through addPurchasedGame, so a duplicate in the array is
								// kept once; purchased games are never added to allGames.
								controller.addPurchasedGame(r);
							} catch (JSONException e) {
								Logger.info("*** JSONException ('"
										+ e.getMessage() + "') **************\n"
										+ " > Location: Gamelist Controller, got game list : while parsing userList\n"
										+ " > Result: Handled Gracefully\n"
										+ " > Gamefile: " + gameFile.toString()
										+ "\n*** End JSONException *****************************\n\n");
							} catch (Exception e) {
								Logger.info("*** Exception ('"
										+ e.getMessage() + "') **************\n"
										+ " > Location: Gamelist Controller, got game list : while parsing userList\n"
										+ " > Result: Handled Gracefully\n"
										+ " > Gamefile: " + gameFile.toString()
										+ "\n*** End Exception *****************************\n\n");
							}
						}
					}

					if (jsonObject.has("user")) {
						JSONObject gameFile;
						JSONArray arrayObject = jsonObject.getJSONArray("user");
						for (int i = 0; i < arrayObject.length(); i++) {
							gameFile = arrayObject.getJSONObject(i);
							try {
								Reality r = new Reality(Integer.parseInt(gameFile
										.getString("gameID")), gameFile.getString("gameVersion"),
										gameFile.getString("title"), gameFile.getString("desc"),
										gameFile.getString("author"), gameFile
												.getString("location"), gameFile
												.getString("modDate"), gameFile
												.getString("iconType"), gameFile
												.getBoolean("dynamic"), gameFile
												.getBoolean("isValid"), (float)gameFile.optDouble("price", 0)
										);
								controller.userGames.add(r);
							} catch (JSONException e) {
								Logger.info("*** JSONException ('"
										+ e.getMessage() + "') **************\n"
										+ " > Location: Gamelist Controller, got game list : while parsing userList\n"
										+ " > Result: Handled Gracefully\n"
										+ " > Gamefile: " + gameFile.toString()
										+ "\n*** End JSONException *****************************\n\n");
							} catch (Exception e) {
								Logger.info("*** Exception ('"
										+ e.getMessage() + "') **************\n"
										+ " > Location: Gamelist Controller, got game list : while parsing userList\n"
										+ " > Result: Handled Gracefully\n"
										+ " > Gamefile: " + gameFile.toString()
										+ "\n*** End Exception *****************************\n\n");
							}
						}
					}

					if (jsonObject.has("recent")) {
						JSONObject gameFile;
						JSONArray arrayObject = jsonObject.getJSONArray("recent");
						for (int i = 0; i < arrayObject.length(); i++) {
							gameFile = arrayObject.getJSONObject(i);
							try {
								// Unlike the other sections, price is read with getDouble, so a
								// recent entry without a price is skipped; playDate is also
								// required.
								controller.recentGames.add(new RecentGameInfo(Integer.parseInt(gameFile
										.getString("gameID")), gameFile.getString("gameVersion"),
										gameFile.getString("playDate"),
										gameFile.getString("title"), gameFile.getString("desc"),
										gameFile.getString("author"), gameFile
												.getString("location"), gameFile
												.getString("modDate"), gameFile
												.getString("iconType"), gameFile
												.getBoolean("dynamic"), gameFile
												.getBoolean("isValid"), (float)gameFile.getDouble("price")));

							} catch (JSONException e) {
								Logger.info("*** JSONException ('"
										+ e.getMessage() + "') **************\n"
										+ " > Location: Gamelist Controller, got game list : while parsing recentList\n"
										+ " > Result: Handled Gracefully\n"
										+ " > Gamefile: " + gameFile.toString()
										+ "\n*** End JSONException *****************************\n\n");
							} catch (Exception e) {
								Logger.info("*** Exception ('"
										+ e.getMessage() + "') **************\n"
										+ " > Location: Gamelist Controller, got game list : while parsing recentList\n"
										+ " > Result: Handled Gracefully\n"
										+ " > Gamefile: " + gameFile.toString()
										+ "\n*** End Exception *****************************\n\n");
							}
						}
					}

					if (jsonObject.has("group")) {
						JSONObject gameFile;
						JSONArray arrayObject = jsonObject.getJSONArray("group");
						for (int i = 0; i < arrayObject.length(); i++) {
							gameFile = arrayObject.getJSONObject(i);
							try {
								controller.groupGames.add(new Reality(Integer.parseInt(gameFile
										.getString("gameID")), gameFile.getString("gameVersion"),
										gameFile.getString("title"), gameFile.getString("desc"),
										gameFile.getString("author"), gameFile
												.getString("location"), gameFile
												.getString("modDate"), gameFile
												.getString("iconType"), gameFile
												.getBoolean("dynamic"), gameFile
												.getBoolean("isValid"), (float)gameFile.optDouble("price", 0)));
							} catch (JSONException e) {
								Logger.info("*** JSONException ('"
										+ e.getMessage() + "') **************\n"
										+ " > Location: Gamelist Controller, got game list : while parsing groupList\n"
										+ " > Result: Handled Gracefully\n"
										+ " > Gamefile: " + gameFile.toString()
										+ "\n*** End JSONException *****************************\n\n");
							} catch (Exception e) {
								Logger.info("*** Exception ('"
										+ e.getMessage() + "') **************\n"
										+ " > Location: Gamelist Controller, got game list : while parsing groupList\n"
										+ " > Result: Handled Gracefully\n"
										+ " > Gamefile: " + gameFile.toString()
										+ "\n*** End Exception *****************************\n\n");
							}
						}
					}

					// When an admin array is present, allGames holds only admin games, without
					// deduplication; otherwise published, user and group games are merged.
					if (jsonObject.has("admin")) {
						controller.allGames.addAll(controller.adminGames);
					} else {
						controller.allGames.addAll(controller.publishedGames);
						controller.allGames.addAll(controller.userGames);
						controller.allGames.addAll(controller.groupGames);
						// HashSet drops duplicate entries from the list
						controller.allGames = new ArrayList<Reality>(new HashSet<Reality>(controller.allGames));
					}
					// Sorting is needed because the HashSet discards order; it uses Reality's
					// natural ordering.
					Collections.sort(controller.allGames);

				} else { // versions after 20120625 are not parsed here
					failed = true;
				}
			} else { // no version key in the list
				failed = true;
			}

		} catch (JSONException e) {
			Logger.info("Unable to parse game list with JSONException: "
					+ e.getMessage());
			failed = true;
		} catch (Exception e) {
			Logger.info("Unable to parse game list with Exception: "
					+ e.getMessage());
			failed = true;
		}
		// Filled even after a failure, so the result may hold empty or partly filled lists; these
		// are the controller's own lists, not copies.
		result.publishedGames = controller.publishedGames;
		result.userGames = controller.userGames;
		result.recentGames = controller.recentGames;
		result.groupGames = controller.groupGames;
		result.adminGames = controller.adminGames;
		result.allGames = controller.allGames;
		if(!failed) {
			// Called from the worker thread before onPostExecute runs, so loading is still true
			// and loaded is false here; a listener that touches views must post that work to the
			// main thread.
			controller.listener.onGameListLoaded();
		}
		return result;
	}

	@Override
	protected void onPostExecute(GameListResult result) {
		// Runs on the UI thread; loading is cleared first so the retry below is not blocked by the
		// guard in loadGamesFor.
		controller.loading = false;
		if(!failed) {
			controller.loaded = true;
		} else {
			// The retry uses the current account's user name and no location, whatever user or
			// location the failed request used.
			controller.loadGames();
		}
	}
}
