/*
 * Groups 3D models under an interaction trigger and converts the group to and from JSON. fromJson
 * reads models only when interactionTrigger exists, and hands each entry to VR3dModel.fromJson.
 * Without that key, or without a models array, models stays null.
 */
package com.pellefen.vstemystery.model.vr;

import com.pellefen.vstemystery.support.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VR3dModelSet {
	public String interactionTrigger;
	public ArrayList<VR3dModel> models;
	
	public VR3dModelSet() {
		interactionTrigger = null;
		models = null;
	}

	public VR3dModel[] getModelsArray() {
		return models.toArray(new VR3dModel[models.size()]);
	}
	
	public static VR3dModelSet fromJson(JSONObject json) {
		VR3dModelSet modelSet = new VR3dModelSet();
		
		try {
			if (json.has("interactionTrigger")) {
				modelSet.interactionTrigger = json.getString("interactionTrigger");
				
				if (json.has("models")) {
					JSONArray models = json.getJSONArray("models");
					modelSet.models = new ArrayList<VR3dModel>(models.length());
					
					for (int i = 0; i < models.length(); i++) {
						modelSet.models.add(VR3dModel.fromJson(models.getJSONObject(i)));
					}
				}
			}
		}
		catch (JSONException e) {
			Logger.info("Error parsing 3d model set: " + e.getMessage());
		}
		
		return modelSet;
	}
	
	/**
	 * Writes the models in list order through VR3dModel.toJson, so fromJson on the result rebuilds
	 * them in the same order.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		try {
			json.put("interactionTrigger", interactionTrigger);
			
			JSONArray modelsArray = new JSONArray();
			for (int i = 0; i < models.size(); i++) {
				modelsArray.put(models.get(i).toJson());
			}
			
			json.put("models", modelsArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
}
