/*
 * Describes one 3D model file with its meshes, scale and rotation, parsed from and written back to
 * JSON. fromJson reads nothing unless filename is present and builds each mesh through
 * VR3dMesh.fromJson. On a JSON error it logs and returns the model filled up to the failing key. A
 * private flag records whether displayAt came from JSON, and toJson writes that key only in that
 * case.
 */
package com.pellefen.vstemystery.model.vr;

import com.pellefen.vstemystery.support.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VR3dModel {
	/**
	 * Set only by fromJson, so a displayAt assigned directly on a new model is not written by
	 * toJson.
	 */
	private boolean hasDisplayAt = false;
	public String filename;
	public ArrayList<VR3dMesh> meshes;
	public float scaleMultiplier;
	public float rotateX, rotateY, rotateZ;
	public float displayAt;
	
	public VR3dModel() {
		filename = null;
		meshes = null;
		scaleMultiplier = 1;
		rotateX = 0;
		rotateY = 0;
		rotateZ = 0;
		displayAt = -1;
	}
	
	public VR3dMesh[] getMeshesArray() {
		return meshes.toArray(new VR3dMesh[meshes.size()]);
	}
	
	public static VR3dModel fromJson(JSONObject json) {
		VR3dModel model = new VR3dModel();
		
		try {
			if (json.has("filename")) {
				model.filename = json.getString("filename");

				if (json.has("meshes")) {
					JSONArray meshes = json.getJSONArray("meshes");
					model.meshes = new ArrayList<VR3dMesh>(meshes.length());
					for (int i = 0; i < meshes.length(); i++) {
						model.meshes.add(VR3dMesh.fromJson(meshes.getJSONObject(i)));
					}
				}
				else {
					model.meshes = new ArrayList<VR3dMesh>();
				}
				
				// These four keys are required. If rotateY is missing, rotateX keeps its parsed
				// value, while rotateY and rotateZ stay 0 and displayAt stays -1.
				model.scaleMultiplier = (float) json.getDouble("scaleMultiplier");
				model.rotateX = (float) json.getDouble("rotateX");
				model.rotateY = (float) json.getDouble("rotateY");
				model.rotateZ = (float) json.getDouble("rotateZ");
				
				if (json.has("displayAt")) {
					model.displayAt = (float) json.getDouble("displayAt");
					model.hasDisplayAt = true;
				}
			}
		}
		catch (JSONException e) {
			Logger.info("Error Parsing 3d Model: " + e.getMessage());
		}

		return model;
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		try {
			json.put("filename", filename);
			
			JSONArray meshesArray = new JSONArray();
			for (int i = 0; i < meshes.size(); i++) {
				meshesArray.put(meshes.get(i).toJson());
			}
			
			json.put("meshes", meshesArray);
			json.put("scaleMultiplier", scaleMultiplier);
			json.put("rotateX", rotateX);
			json.put("rotateY", rotateY);
			json.put("rotateZ", rotateZ);
			if (hasDisplayAt) {
				json.put("displayAt", displayAt);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return json;
	}
}
