package com.pellefen.vstemystery.model;

import com.pellefen.vstemystery.cache.Event;
import com.pellefen.vstemystery.cache.EventBus;
import com.pellefen.vstemystery.support.Logger;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A trigger is able to allow an action to occur. Ex: user finds a cell phone with evidence on it - the evidence
 * is added to his inventory, and a record changes to the database to be used later.
 *
 */
public class Trigger extends ConditionalObject{
	
	public String triggeredTime;
	
	@SuppressWarnings("unchecked")
	public Trigger(JSONObject json){
		super(json);
		try{
			
			// A missing triggeredTime throws into the catch, so the state-table seeding below is
			// skipped. The object is still constructed.
			if(json.has("triggeredTime"))
				this.triggeredTime = json.getString("triggeredTime");
			else
				throw new JSONException("Error! Required 'triggeredTime' key is not found for this Trigger.");
						
			// Unlike HotspotObject, every parsed Trigger resets visited to false and visitedCount
			// to 0. This happens on each construction with the same id, and this.id is already set
			// by super(json).
			Hashtable event_params = new Hashtable();
			event_params.put("objectID", this.id);
			event_params.put("property", "visited");
			event_params.put("value", false);
			EventBus.getInstance().post(new Event("setValueInStateTable",null,event_params));
			
			event_params = new Hashtable();
			event_params.put("objectID", this.id);
			event_params.put("property", "visitedCount");
			event_params.put("value", 0);
			EventBus.getInstance().post(new Event("setValueInStateTable",null,event_params));
			
		}catch(org.json.JSONException e){
			Logger.info("JSONException while trying to parse Trigger: " + e.getMessage() + "\nFailed Trigger: " + json.toString());
		}catch(Exception ex){
			Logger.info("Exception creating Trigger: " + ex.getMessage() + "\nFailed Trigger: " + json.toString());
		}
	}
	
	/**
	 * Only triggeredTime is added. Visited state lives in the state table and is not serialized.
	 */
	public JSONObject toJson(){
		JSONObject json = super.toJson();
		try{
			json.put("triggeredTime", this.triggeredTime);
		}catch(org.json.JSONException e){
			e.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return json;
	}

}
