/*
 * Reads an inventory item from JSON, where each of the keys title, desc, imgID and id is optional.
 * Missing keys leave null or 0. toJson writes the same keys back, and parse errors are only
 * logged.
 */
package com.pellefen.vstemystery.model;

import com.pellefen.vstemystery.model.content.Media;
import com.pellefen.vstemystery.support.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item that the user might carry.
 *
 */
public class Item {
	public int itemId;
	public String title;
	public String description;
	public int imageId;
	public Media media;
	
	public Item(JSONObject json){
		try{
			
			// All keys share one try block, so a wrongly typed value stops the rest. For example,
			// a non-numeric imgID leaves itemId at 0.
			if(json.has("title"))
				this.title = json.getString("title");
			
			if(json.has("desc"))
				this.description = json.getString("desc");
			
			if(json.has("imgID"))
				this.imageId = json.getInt("imgID");
			
			if(json.has("id"))
				this.itemId = json.getInt("id");
			
		}catch(JSONException e){
			Logger.info("JSONException while parsing Item: " + e.getMessage() + "\nFailed Item: " + json.toString());
		}catch(Exception ex){
			Logger.info("Exception creating Item: " + ex.getMessage() + "\nFailed Item: " + json.toString());
		}
	}
	
	public JSONObject toJson(){
		JSONObject data = new JSONObject();
		try{
			// With org.json, putting a null title or description removes that key instead of
			// storing null.
			data.put("title", this.title);
			data.put("desc", this.description);
			data.put("imgID", this.imageId);
			data.put("id", this.itemId);
		}catch(org.json.JSONException e){
			e.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return data;
	}
	
	public String toString(){
		String data = "Item Info: ";
		
		data += this.title + ": " + this.description;
		data += " With imageID: " + this.imageId + " With itemID: " + this.itemId;
		
		return data;
	}
}
