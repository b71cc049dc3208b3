/*
 * Builds a branching graph of game nodes from JSON and writes it back out. The constructor reads
 * one node's keys, then recurses into the nextIfTrue and nextIfFalse objects, so one call on the
 * root JSON builds every reachable node. Nodes with an accessible key post their starting state
 * through the EventBus singleton while being built, a parent before its children. findById,
 * leadsTo, toJson and toIndentedString each walk the same two links recursively.
 */
package com.pellefen.vstemystery.model;

import com.pellefen.vstemystery.cache.Event;
import com.pellefen.vstemystery.cache.EventBus;
import com.pellefen.vstemystery.model.content.Content;
import com.pellefen.vstemystery.model.state.StateTable;
import com.pellefen.vstemystery.support.Logger;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConditionalObject {
	public int roleId;
	public int id;					// conditional object id: "cID"
	public String title;
	public String type;
	public boolean archivable;
	public ArrayList<Integer> contentIds;
	public ArrayList<Content> actions;
	public StateTable stateConditions;
	public StateTable stateActions;
	public ConditionalObject nextIfTrue;
	public ConditionalObject nextIfFalse;
	
	// Constructs the conditional object from the supplied JSONObject.
	// If the object contains child ConditionalObjects in the 'next' fields,
	// those children are constructed as well, thus the entire model graph
	// will be built off of the single root object, supplied as an argument.
	public ConditionalObject(JSONObject object) {
		
		try {
			// The required keys are checked in the order cID, type, title, isArchivable. A missing
			// one throws into the catch below, so every later field keeps its Java default (null
			// tables, lists and links) and the partly filled node is still returned, with only a
			// log line to show it.
			if (!object.has("cID")) {
				throw new JSONException("Error! CID key not found for this conditional object.\n" + object.toString());
			}
			
			this.id = object.getInt("cID");
			
			if (!object.has("type")) {
				throw new JSONException("Error! Type key not found for this conditional object.\n" + object.toString());
			}
				this.type = object.getString("type");
			
			if (!object.has("title")) {
				throw new JSONException("Error! title key not found for this conditional object.\n" + object.toString());
			}
				this.title = object.getString("title");
			
			if (!object.has("isArchivable")) {
				throw new JSONException("Error! isArchivabel key not found for this conditional object.\n" + object.toString());
			} else {
				this.archivable = object.getBoolean("isArchivable");
			}
			
			// roleID is optional and defaults to 0.
			if (object.isNull("roleID")) {
				this.roleId = 0;
			} else {
				this.roleId = object.getInt("roleID");
			}
			
			// isNull is true for both a missing key and a JSON null, and either gives an empty
			// table rather than null, which toJson relies on.
			if (object.isNull("stateConditionList")) {
				this.stateConditions = new StateTable();
			} else {
				this.stateConditions = StateTable.fromJson(object.getJSONArray("stateConditionList"));
			}
			
			if (object.has("contentIDs")) {
				JSONArray array = object.getJSONArray("contentIDs");
				this.contentIds = new ArrayList<Integer>(array.length());
				for (int i = 0; i < array.length(); i++) {
					this.contentIds.add((Integer)array.get(i));
				}
			}
			else {
				this.contentIds = new ArrayList<Integer>();
			}
			
			// Seeds two state-table entries keyed by this node's id: accessible, taken from the
			// JSON, and viewedCount, reset to 0. Both are posted before the children are parsed.
			if (object.has("accessible")) {
				Hashtable<String, Object> params = new Hashtable<String, Object>();
				params.put("objectID", this.id);
				params.put("property", "accessible");
				params.put("value", object.getBoolean("accessible"));
				EventBus.getInstance().post(new Event("setValueInStateTable", null, params));
				
				Hashtable<String, Object> params2 = new Hashtable<String, Object>();
				params2.put("objectID", this.id);
				params2.put("property", "viewedCount");
				params2.put("value", 0);
				EventBus.getInstance().post(new Event("setValueInStateTable", null, params2));
			}
			
			// A child that fails to parse catches and logs its own exception, so this node still
			// receives that child, with some of its fields unset.
			if (object.isNull("nextIfTrue")) {
				this.nextIfTrue = null;
			} else {
				this.nextIfTrue = new ConditionalObject(object.getJSONObject("nextIfTrue"));
			}
			
			if (object.isNull("nextIfFalse")) {
				this.nextIfFalse = null;
			} else {
				this.nextIfFalse = new ConditionalObject(object.getJSONObject("nextIfFalse"));
			}
			
			if (object.isNull("stateActionList")) {
				this.stateActions = new StateTable();
			} else {
				this.stateActions = StateTable.fromJson(object.getJSONArray("stateActionList"));
			}
			
		} catch (JSONException e) {
			Logger.info("JSONException when parsing Conditional Object: " + e.getMessage() + "\nFailed Conditional Object: " + object.toString());
		} catch (Exception e) {
			Logger.info("Exception creating Conditional Object: " + e.getMessage() + "\nFailed Conditional Object: " + object.toString());
		}
	}
	
	// Searches from the current object recursively for 
	// an object with the supplied id.
	public ConditionalObject findById(int id) {
		ConditionalObject cObj = null;
		
		// Pre-order search: this node, then the whole nextIfTrue subtree, then nextIfFalse; the
		// first match wins. With root 1, nextIfTrue 2 and nextIfFalse 3, findById(3) checks 1,
		// gets null from 2's subtree, then finds 3. An id that is absent returns null.
		if (this.id == id) {
			cObj = this;
		} else {
			if (nextIfTrue != null) {
				cObj = nextIfTrue.findById(id);
			}
			
			if (cObj == null && nextIfFalse != null) {
				cObj = nextIfFalse.findById(id);
			}
		}
		
		return cObj;
	}
	
	public boolean isStartOfGame() {
		// The comparison ignores case, so "StartOfGame" and "STARTOFGAME" both match.
		return type.equalsIgnoreCase("startOfGame");
	}
	
	public boolean isEndOfGame() {
		return type.equalsIgnoreCase("endOfGame");
	}
	
	/**
	 * Writes back the keys the constructor reads, except accessible. Putting null into an org.json
	 * object removes the key, so an empty branch is left out, and the constructor's isNull check
	 * reads that as null again. On an exception the stack trace is printed and the object built so
	 * far is returned.
	 */
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("cID", this.id);
			obj.put("type", this.type);
			obj.put("title", this.title);
			obj.put("isArchivable", this.archivable);
			obj.put("roleID", this.roleId);
			obj.put("stateConditionList", this.stateConditions.toJson());
			JSONArray array = new JSONArray();
			for (Integer contentId : this.contentIds) {
				array.put(contentId);
			}
			obj.put("contentIDs", array);
			obj.put("nextIfTrue", this.nextIfTrue == null ? null : this.nextIfTrue.toJson());
			obj.put("nextIfFalse", this.nextIfFalse == null ? null : this.nextIfFalse.toJson());
			obj.put("stateActionList", this.stateActions.toJson());
		} catch (JSONException e) {
            e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return obj;
	}
	
	public String toString() {
		return this.toIndentedString(0);
	}
	
	/**
	 * Only the two branch labels get indentation: n tabs plus one. Each child is rendered with
	 * n+1, so at n=0 the root's labels get one tab and its children's labels get two.
	 */
	public String toIndentedString(int n) {
		String indentation = "";
		for (int i = 0; i < n; ++i) {
			indentation += "\t";
		}
		String str = "Conditional Object: " + this.title + "\n";
		str += "cID: " + this.id + "\n";
		str += "isArchivable: " + this.archivable + "\n";
		str += "roleID: " + this.roleId + "\n";
		
		String trueStr = nextIfTrue == null ? "null" : nextIfTrue.toIndentedString(n+1);
		String falseStr = nextIfFalse == null ? "null" : nextIfFalse.toIndentedString(n+1);
		str += "\n" + indentation + "\tnextIfTrue: " + trueStr + "\n" + indentation + "\tnextIfFalse: " + falseStr;
		
		return str;
	}
	
	/**
	 * Compares links by reference, not by id, checking nextIfFalse before nextIfTrue at each
	 * level. The result is true when cond is reachable through one or more links.
	 */
	public boolean leadsTo(ConditionalObject cond) {
		return this.nextIfFalse == cond || this.nextIfTrue == cond ||
				( this.nextIfFalse != null && this.nextIfFalse.leadsTo(cond) ) ||
				( this.nextIfTrue != null && this.nextIfTrue.leadsTo(cond));
	}
	
}
