/*
 * Holds one mesh entry of a 3D model and converts it to and from JSON. fromJson requires index,
 * trigger and action, and reads the other keys only when they are present; toJson writes the
 * optional keys back only when they differ from the constructor's unset markers.
 */
package com.pellefen.vstemystery.model.vr;

import org.json.JSONException;
import org.json.JSONObject;

public class VR3dMesh {
	public int index;
	public String trigger;
	public String action;
	public float touchRadiusMultiplier;
	public VR3dModelSet modelSet;
	public int animationID;
	
	/**
	 * -1 and null mark a field as unset, and toJson relies on these markers to decide which
	 * optional keys to write.
	 */
	public VR3dMesh() {
		index = -1;
		trigger = null;
		action = null;
		touchRadiusMultiplier = -1;
		modelSet = null;
		animationID = -1;
	}
	
	public static VR3dMesh fromJson(JSONObject json) {
		VR3dMesh mesh = new VR3dMesh();
		try {
			mesh.index = json.getInt("index");
			mesh.trigger = json.getString("trigger");
			mesh.action = json.getString("action");
			
			if (json.has("touchRadiusMultiplier")) {
				mesh.touchRadiusMultiplier = (float) json.getDouble("touchRadiusMultiplier");
			}
			
			if (json.has("modelSet")) {
				mesh.modelSet = VR3dModelSet.fromJson(json.getJSONObject("modelSet"));
			}
			
			if (json.has("animationID")) {
				mesh.animationID = json.getInt("animationID");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Unlike the other parsers here, a malformed mesh is rethrown unchecked, so it is not
			// caught by VR3dModel.fromJson's JSONException handler.
			throw new RuntimeException(e);
		}
		return mesh;
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("index", index);
			json.put("trigger", trigger);
			json.put("action", action);
			
			if (touchRadiusMultiplier != -1) {
				json.put("touchRadiusMultiplier", touchRadiusMultiplier);
			}
			if (modelSet != null) {
				json.put("modelSet", modelSet.toJson());
			}
			if (animationID != -1) {
				json.put("animationID", animationID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
