/*
 * Builds a geolocated hotspot from JSON on top of ConditionalObject's parsing, and can write it
 * back to JSON or to an indented text dump. Its visible, visited and visitedCount values are not
 * kept on the object: the constructor posts them as setValueInStateTable events keyed by this.id.
 * Both radii default to 7 unless the JSON overrides them. Parse errors are logged rather than
 * thrown, so a partly filled hotspot can still be returned.
 */
package com.pellefen.vstemystery.model;

import com.pellefen.vstemystery.cache.Event;
import com.pellefen.vstemystery.cache.EventBus;
import com.pellefen.vstemystery.model.map.MapLocation;
import com.pellefen.vstemystery.support.Logger;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A hotspot that is geolocated and has a triggerable effect when clicked or when proximity is entered.
 *
 */
public class HotspotObject extends ConditionalObject{
	
	/**
	 * toIndentedString dereferences this, so it must be assigned before a hotspot is printed.
	 */
	public MapLocation location;
	public double proximityRadius;
	public double clickRadius;
	public int locationId;
	public boolean visited;
	
	@SuppressWarnings("unchecked")
	public HotspotObject(JSONObject json){
		// The parent parses first, and the state-table posts below key on this.id.
		super(json);
		
		// Defaults are set before the try, so they survive any parse failure.
		this.proximityRadius = 7;
		this.clickRadius = 7;
		this.visited = false;
		
		try{
			
			// A missing locationID throws into the catch below. That skips the state-table posts
			// and radius overrides, leaving locationId at 0 and both radii at 7.
			if(json.has("locationID"))
				this.locationId = json.getInt("locationID");
			else
				throw new JSONException("Error! Required 'locationID' key is not found for this hotspot.");
			
			// Hotspot objects have a 'visible' property, but it's stored in the Event State Table instead of in the
			// model directly. So, as it is populated, go ahead and add that to the state transition table.
			if(json.has("visible")){
				// Raw Hashtables are used here, which is why the constructor suppresses unchecked
				// warnings.
				Hashtable event_params = new Hashtable();
				event_params.put("objectID", this.id);
				event_params.put("property", "visible");
				event_params.put("value", json.getBoolean("visible"));
				EventBus.getInstance().post(new Event("setValueInStateTable",null,event_params));
				
				
				// The visited and visitedCount entries are only posted when a visible key exists.
				// Each post gets a fresh table.
				event_params = new Hashtable();
				event_params.put("objectID", this.id);
				event_params.put("property", "visited");
				event_params.put("value", false);
				EventBus.getInstance().post(new Event("setValueInStateTable",null,event_params));
				
				event_params = new Hashtable();
				event_params.put("objectID", this.id);
				event_params.put("property", "visitedCount");
				event_params.put("value", 0);
				EventBus.getInstance().post(new Event("setValueInStateTable",null,event_params));
			}
			
			
			// If a key is absent, its radius keeps the default of 7.
			if(json.has("proximityTriggerableRadius"))
				this.proximityRadius = json.getDouble("proximityTriggerableRadius");
			
			if(json.has("clickTriggerableRadius"))
				this.clickRadius = json.getDouble("clickTriggerableRadius");
			
		}catch(org.json.JSONException e){
			Logger.info("JSONException while trying to parse Hotspot: " + e.getMessage() + "\nFailed Hotspot: " + json.toString());
		}catch(Exception ex){
			Logger.info("Exception creating Hotspot: " + ex.getMessage() + "\nFailed Hotspot: " + json.toString());
		}
	}
	
	public JSONObject toJson(){
		// This writes the same keys the constructor reads, so locationID and both radii
		// round-trip. The state-table values are not included.
		JSONObject json = super.toJson();
		try {
			json.put("locationID", this.locationId);
			json.put("proximityTriggerableRadius", this.proximityRadius);
			json.put("clickTriggerableRadius", this.clickRadius);
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public String toString(){
		return toIndentedString(0);
	}

	/**
	 * The prefix is indent_amount tabs, for example 2 gives two tabs. Field lines add one more
	 * tab, and nested next objects are printed at indent_amount+1.
	 */
	public String toIndentedString(int indent_amount){
		String indent = "";
		for(int i = 0; i < indent_amount; i++){
			indent += "\t";
		}
		
		String out = "HotspotObject: " + this.title + " (" + this.id + "), " + this.archivable + ", " + this.roleId;
		out += "\n" + indent + "\tLocation: " + this.location.getLatitude() + ", " + this.location.getLongitude();
		out += "\n" + indent + "\tTitle: " + this.title;
		out += "\n" + indent + "\tLocationID: " + this.locationId;
		
		out += "\n" + indent + "\tnextIfTrue: ";
		out += (this.nextIfTrue == null?"null":this.nextIfTrue.toIndentedString(indent_amount+1));
		out += "\n" + indent + "\tnextIfFalse: ";
		out += (this.nextIfFalse == null?"null":this.nextIfFalse.toIndentedString(indent_amount+1));
		
		return out;
	}
}
