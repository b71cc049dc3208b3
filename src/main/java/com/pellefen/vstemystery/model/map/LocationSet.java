package com.pellefen.vstemystery.model.map;

import android.location.Location;

import com.pellefen.vstemystery.support.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Places of interest to launch from a particular map.
 */
public class LocationSet {
	
	/** The name of the set */
	public String title;
	
	/** The ID of this set */
	public int id;
	
	/** The ID of game this set belongs to */
	public int gameID;
	
	/** The geography covered by this set */
	public MapRect center;
	
	/** The locations that make up this set */
	public ArrayList<MapLocation> locations;
	
	public LocationSet() {}
	
	/**
	 * Loads a LocationSet from JSON representation.
	 * @param locationSetObject LocationSet in JSON representation
	 * @return Loaded LocationSet object
	 */
	public static LocationSet fromJson(JSONObject locationSetObject) {
		// Parse errors are logged, not thrown, so callers always get a set back, possibly only
		// partly filled.
		LocationSet locationSet = new LocationSet();

		try {

			if (locationSetObject.has("title"))
				locationSet.title = locationSetObject.getString("title");

			if (locationSetObject.has("gameID"))
				locationSet.gameID = locationSetObject.getInt("gameID");
			
			// Missing center fields default to 0.0, and a missing zoom defaults to 0.
			double latitude = (locationSetObject.has("centerLat")) ? locationSetObject.getDouble("centerLat") : 0.0;
			double longitude = (locationSetObject.has("centerLong")) ? locationSetObject.getDouble("centerLong") : 0.0;
			int zoomLevel = (locationSetObject.has("zoomLevel")) ? locationSetObject.getInt("zoomLevel") : 0;
			
			Location center = new Location("");
			center.setLatitude(latitude);
			center.setLongitude(longitude);
			locationSet.center = new MapRect(center, zoomLevel);
			
			if (locationSetObject.has("id"))
				locationSet.id = locationSetObject.getInt("id");
			
			// The list is created before the "locations" array is read, so a missing array leaves
			// it empty rather than null.
			locationSet.locations = new ArrayList<MapLocation>();
			JSONArray locations = locationSetObject.getJSONArray("locations");
			for (int i = 0; i < locations.length(); i++) {
				JSONObject locationObj = locations.getJSONObject(i);
				// Entries without an id keep 0, which findLocation(0) can then match.
				MapLocation location = new MapLocation("");
				if (locationObj.has("id"))
					location.id = locationObj.getInt("id");
				if (locationObj.has("title"))
					location.title = locationObj.getString("title");
				if (locationObj.has("centerLat"))
					location.setLatitude(locationObj.getDouble("centerLat"));
				if (locationObj.has("centerLong"))
					location.setLongitude(locationObj.getDouble("centerLong"));
				locationSet.locations.add(location);
			}

		} catch (JSONException ex) {
			Logger.info("Unable to parse LocationSet from JSON: " + ex.getMessage());
		} catch (Exception ex) {
			Logger.info("Exception parsing LocationSet: " + ex.getMessage());
		}

		return locationSet;
	}
	
	/**
	 * Linear search; with duplicate ids the first entry wins, and an unknown id returns null.
	 */
	public MapLocation findLocation(int id) {
		for (MapLocation m : locations) {
			if (m.id == id)
				return m;
		}
		return null;
	}
	
	/**
	 * Returns a JSON representation of this LocationSet.
	 * @return JSONObject containing the LocationSet saved in this object
	 */
	public JSONObject toJson() {
		
		// Writes the same keys fromJson reads. Requires center and locations to be set, since only
		// JSONException is caught.
		JSONObject json = new JSONObject();
		
		try {
			
			json.put("title", title);
			json.put("gameID", gameID);
			
			json.put("centerLat", center.center.getLatitude());
			json.put("centerLong", center.center.getLongitude());
			json.put("zoomLevel", center.zoomLevel);
			
			json.put("id", id);
			
			JSONArray locationsArray = new JSONArray();
			for (MapLocation loc : locations) {
				JSONObject locationObj = new JSONObject();
				locationObj.put("id", loc.id);
				locationObj.put("title", loc.title);
				locationObj.put("centerLat", loc.getLatitude());
				locationObj.put("centerLong", loc.getLongitude());
				locationsArray.put(locationObj);
			}
			json.put("locations", locationsArray);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
		
	}

}
