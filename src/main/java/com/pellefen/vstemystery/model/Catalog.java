/*
 * Loads one game's JSON description and turns it into linked in-memory objects. load fetches the
 * text for a Reality and hands it to parseJson, which fills the state table, locations,
 * conditional objects, content, media, roles, items and answer history in a fixed order. It then
 * swaps stored ids for object references through linkConditional, linkContent, linkRoles and
 * linkItems, which search the lists with findContentById and findMedia. toJson writes the keys
 * parseJson reads, updateDistances moves the whole map layout onto a new center, and the find
 * methods search the lists that parseJson built.
 */
package com.pellefen.vstemystery.model;

import android.location.Location;

import com.pellefen.vstemystery.cache.EventBus;
import com.pellefen.vstemystery.cache.MediaHandler;
import com.pellefen.vstemystery.model.content.Content;
import com.pellefen.vstemystery.model.content.ContentType;
import com.pellefen.vstemystery.model.content.ImageContent;
import com.pellefen.vstemystery.model.content.Media;
import com.pellefen.vstemystery.model.content.TextAndImageContent;
import com.pellefen.vstemystery.model.content.VideoContent;
import com.pellefen.vstemystery.model.map.LocationSet;
import com.pellefen.vstemystery.model.map.MapLocation;
import com.pellefen.vstemystery.model.state.StateTable;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.Logger;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Catalog {

	/**
	 * Used when a body has neither "version" nor "error". Because it is larger than V20130417,
	 * such a body is not parsed, yet parseJson still returns true.
	 */
	public static final int UNKNOWN = Integer.MAX_VALUE;
	/**
	 * The newest format parseJson understands; any higher version leaves every list untouched
	 * while parseJson still reports success.
	 */
	public static final int V20130417 = 20130417;
	/**
	 * Set by parseJson from "version", or to V20130417 for an unversioned error body, or to
	 * UNKNOWN when neither key is present.
	 */
	public int version;
	// The current base Reality
	public Reality reality;
	// The current state of data in the game
	public StateTable stateTable;
	// GPS map locations
	public LocationSet locationSet;
	// All Possible Objects the user may interact with
	public ArrayList<ConditionalObject> conditionalObjects;
	// Time of day triggers
	public ArrayList<Trigger> triggers;
	// All possible content available in this level
	public ArrayList<Content> contents;
	/**
	 * The lookup source for findMedia, so it must be filled before any link method runs.
	 */
	public ArrayList<Media> media;
	// List of Roles in the game
	public ArrayList<Role> roles;
	// List of Items in the game
	public ArrayList<Item> items;
	// List of content that was already seen by the user
	public ArrayList<AnswerEvent> contentHistory;

	/**
	 * Because reality is set before parsing, parseJson never builds a Reality from "gameInfo" on
	 * this path. When fetchStream returns null nothing is parsed, and the lists keep whatever they
	 * held before, which is null on a fresh Catalog.
	 */
	public void load(Reality reality) {
		this.reality = reality;
		URI uri = MediaHandler.buildGameLoadUri(reality.id,
				reality.version);
		InputStream is = MediaHandler.fetchStream(uri);
		if (is != null) {
			String data = AppUtils.readStream(is);
			// The success flag is ignored, so a failed parse leaves whatever fields were assigned
			// before the failure.
			parseJson(data);
		}
	}

	/**
	 * Returns true when the text starts with '{' and no exception escapes, which includes error
	 * bodies and too-new versions where nothing is filled. Returns false for null, blank or
	 * non-object text and for any exception; fields assigned before the exception stay assigned.
	 */
	public boolean parseJson(String data) {
		boolean success = false;

		// Ignore empty responses
		if ((data != null) && (data.trim().length() > 0)) {
			// Is this a JSON response?
			if (data.trim().charAt(0) == '{') {
				JSONTokener tokener = new JSONTokener(data);
				try {
					JSONObject mainObject = (JSONObject) tokener.nextValue();
					if (mainObject.has("version")) {
						this.version = mainObject.getInt("version");
					} else if (mainObject.has("error")) {
						// Unversioned error responses are treated as this
						// version
						this.version = Catalog.V20130417;
					} else {
						// If in doubt assume we understand and just ignore
						// unknowns
						this.version = Catalog.UNKNOWN;
					}
					// An error body loads nothing, yet success is still set to true below.
					if (mainObject.has("error")) {
						// error in parsing DB
					} else if (version > Catalog.V20130417) {
						// Newer format than this parser understands
					} else {
						// With no Reality given and no "gameInfo" key, reality stays null, the
						// reality.id access below throws, and the generic catch makes parseJson
						// return false.
						if (reality == null) {
							if (mainObject.has("gameInfo")) {
								JSONObject realityInfo = mainObject
										.getJSONObject("gameInfo");
								// Every key here is read with a throwing getter, so one missing
								// field aborts the whole parse.
								reality = new Reality(realityInfo.getInt("gameID"),
										realityInfo.getString("gameVersion"),
										realityInfo.getString("title"),
										realityInfo.getString("desc"),
										realityInfo.getString("author"),
										realityInfo.getString("location"),
										realityInfo.getString("modDate"),
										realityInfo.getString("iconType"),
										realityInfo.getBoolean("dynamic"),
										realityInfo.getBoolean("isValid"), (float)realityInfo
												.getDouble("price"));
							}
						}
						// Move to the per game media store location
						MediaHandler.setAssetContext(reality.id,
								"w");

						// get the state table
						if (mainObject.has("stateTable")) {
							stateTable = StateTable.fromJson(mainObject
									.getJSONArray("stateTable"));
						} else {
							stateTable = new StateTable();
						}
						// Must run after stateTable is assigned, because it registers the current
						// table with the event bus.
						registerStateTable();

						// get the locations
						if (mainObject.has("locationSet")) {
							// and gets the markers and types
							locationSet = LocationSet.fromJson(mainObject
									.getJSONObject("locationSet"));
						} else {
							// Thrown after the state table has already been registered on the
							// event bus, so that registration remains even though parsing fails.
							throw new JSONException(
									"LocationSet array key not found, but is required.");
						}

						// Get the conditional objects
						conditionalObjects = new ArrayList<ConditionalObject>();
						// A timeOfDay object is added to both lists as the same instance, so
						// changing it through triggers also changes it in conditionalObjects.
						triggers = new ArrayList<Trigger>();
						if (mainObject.has("conditionalObjects")) {
							JSONArray conditionalObjs = mainObject
									.getJSONArray("conditionalObjects");
							for (int i = 0; i < conditionalObjs.length(); ++i) {
								JSONObject conditionalObject = conditionalObjs
										.getJSONObject(i);
								if (conditionalObject.has("type")) {
									String objectType = conditionalObject
											.getString("type");
									// compareTo == 0 is an exact, case-sensitive match, so
									// "Hotspot" counts as unknown and aborts the parse.
									if (objectType.compareTo("hotspot") == 0) {
										conditionalObjects
												.add(new HotspotObject(
														conditionalObject));
									} else if (objectType.compareTo("startOfGame") == 0
											|| objectType
													.compareTo("endOfGame") == 0
											|| objectType.compareTo("child") == 0) {
										conditionalObjects
												.add(new ConditionalObject(
														conditionalObject));
									} else if (objectType.compareTo("timeOfDay") == 0) {
										Trigger newTrigger = new Trigger(
												conditionalObject);
										conditionalObjects.add(newTrigger);
										triggers.add(newTrigger);
									} else {
										throw new JSONException(
												"'Type' key found, but is not a recognized type, for this conditional object.");
									}
								} else {
									throw new JSONException(
											"'Type' key not found, but required, for this conditional object.");
								}
							}
						}
						// Link hotspots to locations
						for (int i = 0; i < conditionalObjects.size(); ++i) {
							ConditionalObject conditional = conditionalObjects
									.get(i);
							// Only objects whose class is exactly HotspotObject get their location
							// resolved.
							if (conditional.getClass() == HotspotObject.class) {
								HotspotObject hotspot = (HotspotObject) conditional;
								hotspot.location = locationSet
										.findLocation(hotspot.locationId);
							}
						}

						// get the content
						contents = new ArrayList<Content>();
						// Unlike roles and items, content and media are required; a missing key
						// aborts the parse.
						if (mainObject.has("contentSet")) {
							JSONArray contentSet = mainObject
									.getJSONArray("contentSet");

							for (int i = 0; i < contentSet.length(); ++i) {
								JSONObject content = contentSet.getJSONObject(i);
								Content toAdd = Content.fromJson(content);
								contents.add(toAdd);
							}
						} else {
							throw new JSONException(
									"'content' array key not found, but required, for this conditional object.");
						}

						// Get all Media so we can handle links during
						// Conditional Objects and Content
						media = new ArrayList<Media>();
						if (mainObject.has("media")) {
							JSONArray mediaSet = mainObject
									.getJSONArray("media");

							for (int i = 0; i < mediaSet.length(); ++i) {
								JSONObject mediaItem = mediaSet.getJSONObject(i);
								Media toAdd = Media.fromJson(mediaItem);
								media.add(toAdd);
							}
						} else {
							throw new JSONException(
									"'media' array key not found, but required, for this conditional object.");
						}

						// Update links for conditionalObjects
						for (ConditionalObject conditional : conditionalObjects) {
							// This runs only after both contents and media are complete, because
							// linkConditional resolves through findContentById and linkContent
							// through findMedia.
							linkConditional(conditional);
						}
						// Link all content
						for (Content content : contents) {
							linkContent(content);
						}

						// get the roles
						roles = new ArrayList<Role>();
						if (mainObject.has("roles")) {
							JSONArray roleSet = mainObject.getJSONArray("roles");

							for (int i = 0; i < roleSet.length(); ++i) {
								JSONObject roleItem = roleSet.getJSONObject(i);
								Role toAdd = new Role(roleItem);
								roles.add(toAdd);
							}
						}
						// Runs even without a "roles" key; on an empty list it does nothing.
						linkRoles();

						// get the items
						items = new ArrayList<Item>();
						if (mainObject.has("items")) {
							JSONArray itemSet = mainObject.getJSONArray("items");

							for (int i = 0; i < itemSet.length(); ++i) {
								JSONObject itemItem = itemSet.getJSONObject(i);
								Item toAdd = new Item(itemItem);
								items.add(toAdd);
							}
						}
						linkItems();

						// get the content history (if it exists)
						contentHistory = new ArrayList<AnswerEvent>();
						// History entries are rebuilt from their saved JSON, not taken from
						// contents, so each is a separate Content object that gets its own media
						// through linkContent.
						if (mainObject.has("contentInHistory")) {
							JSONArray contentSet = mainObject
									.getJSONArray("contentInHistory");

							for (int i = 0; i < contentSet.length(); ++i) {
								JSONObject contentSetItem = contentSet
										.getJSONObject(i);

								// Each history entry needs both "content" and "title"; either one
								// missing aborts the parse.
								JSONObject contentItem = contentSetItem
										.getJSONObject("content");
								Content content = Content.fromJson(contentItem);
								// link into local list
								linkContent(content);
								AnswerEvent answer = new AnswerEvent(content,
										contentSetItem.getString("title"));
								contentHistory.add(answer);
							}
						}
					}
					// Signal completion
					success = true;
				} catch (JSONException e) {
					// JSON errors log the whole body, while other exceptions only print a stack
					// trace; in both cases parseJson returns false.
					Logger.info("Error while parsing game: " + e.getMessage()
							+ "\nFailed Game: " + data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return success;
	}

	/**
	 * A role whose imageId matches no media gets a null media. linkItems behaves the same way.
	 */
	public void linkRoles() {
		for (Role role : roles) {
			role.media = findMedia(role.imageId);
		}
	}

	public void linkItems() {
		for (Item item : items) {
			item.media = findMedia(item.imageId);
		}
	}

	/**
	 * Replaces actions with one entry per contentId in the same order, and an id with no matching
	 * content adds a null entry. It then recurses into nextIfTrue and nextIfFalse, so whole chains
	 * are linked from their top-level objects.
	 */
	public void linkConditional(ConditionalObject conditional) {
		conditional.actions = new ArrayList<Content>(
				conditional.contentIds.size());
		for (Integer id : conditional.contentIds) {
			conditional.actions.add(findContentById(id));
		}
		if (conditional.nextIfTrue != null)
			linkConditional(conditional.nextIfTrue);
		if (conditional.nextIfFalse != null)
			linkConditional(conditional.nextIfFalse);
	}

	public void linkContent(Content content) {
		// An audioId of -1 means no audio; instead of a lookup, a placeholder audio Media with id
		// -1 and "empty" label and url is built.
		if (content.audioId != -1) {
			content.media = findMedia(content.audioId);
		} else {
			JSONObject item = new JSONObject();
			try {
				item.put("id", -1);
				item.put("label", "empty");
				item.put("type", "audio");
				item.put("url", "empty");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			content.media = Media.fromJson(item);
		}
		// The listed types need only their audio. Image, text-with-image and video types also get
		// their own media looked up, and the casts depend on the type value matching the subclass.
		// Any other type is left as it is.
		if (content.type == ContentType.TEXT
				|| content.type == ContentType.FILL_IN_THE_BLANK
				|| content.type == ContentType.MULTIPLE_CHOICE
				|| content.type == ContentType.PHONE_CALL
				|| content.type == ContentType.NUMERIC_QUESTION
				|| content.type == ContentType.VR) {
			// nothing
		} else if (content.type == ContentType.IMAGE) {
			ImageContent imageContent = (ImageContent) content;
			imageContent.imageMedia = findMedia(imageContent.imageId);
		} else if (content.type == ContentType.TEXT_WITH_IMAGE) {
			TextAndImageContent textAndImage = (TextAndImageContent) content;
			textAndImage.imageMedia = findMedia(textAndImage.imageId);
		} else if (content.type == ContentType.VIDEO) {
			VideoContent videoContent = (VideoContent) content;
			videoContent.videoMedia = findMedia(videoContent.videoId);
		}
	}

	/**
	 * Registers the current stateTable for two event names, so it must run after stateTable is
	 * assigned, as parseJson does.
	 */
	public void registerStateTable() {
		// Hook up StateTable to receive events
		EventBus.getInstance().addObserver(stateTable, "setValueInStateTable", null);
		EventBus.getInstance().addObserver(stateTable, "removeAllObservers", null);
	}

	/**
	 * For each location it works out bearing and distance from the old center, then projects the
	 * same bearing and distance from the new location, which moves the layout as a whole. For
	 * example, a point 1 km due north of the old center ends up 1 km due north of the new one.
	 */
	public void updateDistances(Location location) {
		Location mapCenter = locationSet.center.center;

		// Move every location so it keeps its great circle bearing and
		// distance from the old center, measured from the new one
		for (int i = 0; i < locationSet.locations.size(); ++i) {
			MapLocation mapLoc = locationSet.locations.get(i);

			double lat1, lng1; // center
			double lat2, lng2; // location
			double bearingTmp, distTmp; // from center

			lat1 = AppUtils.degreesToRadiansDouble(mapCenter.getLatitude());
			lng1 = AppUtils.degreesToRadiansDouble(mapCenter.getLongitude());
			lat2 = AppUtils.degreesToRadiansDouble(mapLoc.getLatitude());
			lng2 = AppUtils.degreesToRadiansDouble(mapLoc.getLongitude());

			bearingTmp = AppUtils.degreesToRadiansDouble(mapLoc.getLongitude()
					- mapCenter.getLongitude());

			// The atan2 arguments are in (north, east) order, the reverse of the usual bearing
			// formula, so the angle is counted from east; the next line subtracts it from 90
			// degrees to count it clockwise from north.
			bearingTmp = Math.atan2(Math
					.cos(lat1) * Math.sin(lat2)
					- Math.sin(lat1) * Math.cos(lat2) * Math.cos(bearingTmp),
					Math.sin(bearingTmp) * Math.cos(lat2));
			bearingTmp = AppUtils.degreesToRadians(90) - bearingTmp;

			/******************************************/
			// get distance using great circle formula
			distTmp = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1)
					* Math.cos(lat2) * Math.cos(lng2 - lng1));
			// Multiplying the central angle by 6378 km gives kilometres, and the projection below
			// divides by the same 6378 to get the angle back, so both places must use the same
			// constant.
			distTmp = distTmp * 6378; // put distance from radians to km
			/******************************************/

			// Project bearing and distance from the new center
			double lat1Rad, lng1Rad; // new center

			lat1Rad = AppUtils.degreesToRadiansDouble(location.getLatitude());
			lng1Rad = AppUtils.degreesToRadiansDouble(location.getLongitude());

			// Standard destination-point formula: new latitude from start latitude, angular
			// distance and bearing.
			lat2 = Math.asin(Math.sin(lat1Rad) * Math.cos(distTmp / 6378)
					+ Math.cos(lat1Rad) * Math.sin(distTmp / 6378)
					* Math.cos(bearingTmp));

			// Adding 3π, taking the remainder by 2π and subtracting π brings the longitude into
			// the range -π to π. For example, a raw 3.5 rad gives (3.5 + 9.425) % 6.283 − 3.142 ≈
			// −2.78 rad. The float cast drops precision before the result is widened back to
			// double.
			lng2 = (float) ((Math.atan2(
							Math.sin(bearingTmp) * Math.sin(distTmp / 6378)
									* Math.cos(lat1Rad),
							Math.cos(distTmp / 6378) - Math.sin(lat1Rad)
									* Math.sin(lat2))
							+ lng1Rad + (3 * Math.PI)) % (2 * Math.PI) - Math.PI);

			lat2 = AppUtils.radiansToDegrees(lat2);
			lng2 = AppUtils.radiansToDegrees(lng2);

			mapLoc.setLatitude(lat2);
			mapLoc.setLongitude(lng2);
		}

		// remember what we synced to
		locationSet.center.center = location;
	}

	/**
	 * A linear scan with no early exit, so among duplicate ids the last match wins; returns null
	 * when none match. findMedia works the same way.
	 */
	public Content findContentById(int id) {
		Content found = null;
		for (Content item : contents) {
			if (item.contentId == id) {
				found = item;
			}
		}
		return found;
	}

	public Media findMedia(int id) {
		Media found = null;
		for (Media item : media) {
			if (item.mediaId == id) {
				found = item;
			}
		}
		return found;
	}

	/**
	 * Searches each top-level object through findById and stops at the first non-null result, so
	 * it depends on findById searching below the top level.
	 */
	public ConditionalObject findConditionalObject(int id) {
		ConditionalObject found = null;
		for (ConditionalObject conditional : conditionalObjects) {
			found = conditional.findById(id);
			if (found != null) {
				break;
			}
		}
		return found;
	}

	/**
	 * Any exception, for example a null field before a successful parse, is printed, and the
	 * object is returned with only the keys written so far.
	 */
	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("version", version);
			object.put("gameInfo", reality.toJson());
			// gameID and title are written at the top level as well as inside "gameInfo";
			// parseJson reads only "gameInfo".
			object.put("gameID", reality.id);
			object.put("title", reality.title);
			object.put("stateTable", stateTable.toJson());
			object.put("locationSet", locationSet.toJson());
			// Those items that are in play will have their state saved in local
			// memory
			JSONArray array = new JSONArray();
			for (ConditionalObject conditional : conditionalObjects) {
				array.put(conditional.toJson());
			}
			object.put("conditionalObjects", array);
			// Add content set
			array = new JSONArray();
			for (Content anItem : contents) {
				array.put(anItem.toJson());
			}
			object.put("contentSet", array);
			// Add media
			array = new JSONArray();
			for (Media m : media) {
				array.put(m.toJson());
			}
			object.put("media", array);
			// Add roles
			array = new JSONArray();
			for (Role role : roles) {
				array.put(role.toJson());
			}
			object.put("roles", array);
			// Add items
			array = new JSONArray();
			for (Item item : items) {
				array.put(item.toJson());
			}
			object.put("items", array);
			// Copy previous state
			array = new JSONArray();
			for (AnswerEvent anItem : contentHistory) {
				array.put(anItem.toJson());
			}
			object.put("contentInHistory", array);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public String toString() {
		String result = "Game Object:\n---------------------------\n";
		result += reality.toString();

		for (int i = 0; i < conditionalObjects.size(); ++i) {
			result += "\n" + conditionalObjects.get(i).toString();
		}
		for (int i = 0; i < roles.size(); ++i) {
			result += "\n" + roles.get(i).toString();
		}
		for (int i = 0; i < items.size(); ++i) {
			result += "\n" + items.get(i).toString();
		}
		return result;
	}

	/**
	 * Returns mark itself when it is a top-level object, the first top-level object whose
	 * leadsTo(mark) is true otherwise, and null when neither applies.
	 */
	public ConditionalObject findPredecessor(ConditionalObject mark) {
		ConditionalObject predecessor = null;
		for (ConditionalObject conditional : conditionalObjects) {
			if (conditional == mark) {
				predecessor = mark;
				break;
			} else if (conditional.leadsTo(mark)) {
				predecessor = conditional;
				break;
			}
		}
		return predecessor;
	}
}
