/*
 * Base VR content that picks a subclass from the JSON vrType and writes that type back as a
 * string.
 */
package com.pellefen.vstemystery.model.vr;

import com.pellefen.vstemystery.model.content.Content;
import com.pellefen.vstemystery.support.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class VRObject extends Content {
	public VRType vrType;
	
	public static VRObject parse(JSONObject json) {
		try {
			if (json.getString("vrType").equals("3dModel")) {
				return new VR3dModelObject(json);
			}
		}
		catch (JSONException e) {
			Logger.info("Error parsing VR object: " + e.getMessage());
		}

		// Reached for any vrType other than "3dModel" and when the key is missing. It gives a
		// plain VRObject whose vrType is unset, so toJson writes "unknown" for it.
		return new VRObject();
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		
		try {
			if (vrType == VRType.VRType3DModel) {
				json.put("vrType", "3dModel");
			}
			else {
				json.put("vrType", "unknown");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
}
