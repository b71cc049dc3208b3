/*
 * A VR content item that carries target names and a model set, filled from JSON only when vrType
 * is "3dModel". Its toJson adds those two keys to VRObject's output, but only when type is VR,
 * which here only the constructor's 3dModel branch sets.
 */
package com.pellefen.vstemystery.model.vr;

import com.pellefen.vstemystery.model.content.ContentType;
import com.pellefen.vstemystery.support.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VR3dModelObject extends VRObject {
	public ArrayList<String> targets;
	public VR3dModelSet modelSet;
	
	public VR3dModelObject(JSONObject object) {
		super();
		try {
			if (object.getString("vrType").equals("3dModel")) {
				type = ContentType.VR;
				vrType = VRType.VRType3DModel;
				
				JSONArray targetArray = object.getJSONArray("targets");
				targets = new ArrayList<String>(targetArray.length());
				for (int i = 0; i < targetArray.length(); i++) {
					targets.add(targetArray.getString(i));
				}
				
				modelSet = VR3dModelSet.fromJson(object.getJSONObject("modelSet"));
			}
		}
		catch (JSONException e) {
			// A parse error is only logged. If targets fails to parse, both fields stay null; if
			// modelSet fails, targets is already filled.
			Logger.info("Error parsing 3d scene: " + e.getMessage());
		}
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		
		try {
			if (type == ContentType.VR) {
				JSONArray targetArray = new JSONArray();
				for (int i = 0; i < targets.size(); i++) {
					targetArray.put(targets.get(i));
				}
				
				json.put("targets", targetArray);
				json.put("modelSet", modelSet.toJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
}
