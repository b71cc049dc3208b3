/*
 * Reads a playable role from JSON, where each of the keys title, desc, imgID and id is optional.
 * Missing keys leave null or 0. toJson writes the same keys back, and parse errors are only
 * logged.
 */
package com.pellefen.vstemystery.model;

import com.pellefen.vstemystery.model.content.Media;
import com.pellefen.vstemystery.support.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A role that the user might play.
 *
 */
public class Role {
	public int roleId;
	public String title;
	public String description;
	public int imageId;
	public Media media;
	
	public Role(JSONObject json){
		try{
			
			if(json.has("title"))
				this.title = json.getString("title");
			
			if(json.has("desc"))
				this.description = json.getString("desc");
			
			if(json.has("imgID"))
				this.imageId = json.getInt("imgID");
			
			// The keys are read in order inside one try block. An earlier type error, such as a
			// non-numeric imgID, leaves roleId at 0.
			if(json.has("id"))
				this.roleId = json.getInt("id");
			
		}catch(JSONException e){
			Logger.info("JSONException while parsing a Role: + " + e.getMessage() + "\nFailed Role: " + json.toString());
		}catch(Exception ex){
			Logger.info("Exception creating Role: + " + ex.getMessage() + "\nFailed Role: " + json.toString());
		}
	}
	
	public JSONObject toJson(){
		JSONObject data = new JSONObject();
		try{
			// A null title or description makes org.json drop that key from the output.
			data.put("title", this.title);
			data.put("desc", this.description);
			data.put("imgID", this.imageId);
			data.put("id", this.roleId);
		}catch(org.json.JSONException e){
			e.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return data;
	}
	
	public String toString(){
		String data = "Role Info: ";
		
		data += this.title + ": " + this.description;
		data += " With imageID: " + this.imageId + " With idD: " + this.roleId;
		
		return data;
	}
}
