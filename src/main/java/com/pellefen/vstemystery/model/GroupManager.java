/*
 * Keeps a single, process-wide record of the player's group name, stored under the "group" key of
 * the "FreshAiR_Prefs" shared preferences. getInstance creates it on first use, and the
 * constructor restores a saved name and logs an analytics event. joinGroup checks the new name,
 * saves it and reports the result through GroupCallback.
 */
package com.pellefen.vstemystery.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.flurry.android.FlurryAgent;
import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.support.AppUtils;

import java.util.HashMap;

public class GroupManager {
	private static GroupManager instance = null;

	private String groupName;
	private boolean inGroup;

	private GroupManager() {
		groupName = "<none set>";
		inGroup = false;
		SharedPreferences prefs = FreshAiR.getInstance()
				.getSharedPreferences("FreshAiR_Prefs",
						Context.MODE_PRIVATE);

		// Check for saved preference
		String inGroupPref = prefs.getString("group", null);
		if (inGroupPref != null) {
			groupName = inGroupPref;
			inGroup = true;

			// Track existing group membership
			HashMap<String, String> flurryParams = new HashMap<String, String>();
			flurryParams.put("Action", "Already in Group");
			flurryParams.put("Group", groupName);
			FlurryAgent.logEvent("GroupAccountStatusChanged", flurryParams);
		}
	}

	public static synchronized GroupManager getInstance() {
		if (instance == null) {
			instance = new GroupManager();
		}
		return instance;
	}

	private void saveGroupName() {
		SharedPreferences prefs = FreshAiR.getInstance()
				.getSharedPreferences("FreshAiR_Prefs",
						Context.MODE_PRIVATE);
		Editor prefsEditor = prefs.edit();
		// Save the group name
		prefsEditor.putString("group", groupName);
		// commit writes to storage before returning, and its boolean result is ignored.
		prefsEditor.commit();
	}

	public void joinGroup(String gameGroup, GroupCallback callback) {
		// A null name throws from toString, while blank text is rejected through onError.
		if (AppUtils.hasText(gameGroup.toString())) {
			// The match ignores case, so "Team A" after "team a" reports already in group and
			// keeps the old casing.
			if (groupName.equalsIgnoreCase(gameGroup)) {
				callback.onAlreadyInGroup();
			} else {
				groupName = gameGroup;
				inGroup = true;

				// Track new in group
				HashMap<String, String> flurryParams = new HashMap<String, String>();
				flurryParams.put("Action", "Joined Group");
				flurryParams.put("Group", groupName);
				FlurryAgent.logEvent("GroupAccountStatusChanged", flurryParams);

				saveGroupName();
				callback.onJoined();
			}
		} else {
			callback.onError("Enter a valid Group name.");
		}
	}

	public String getGroupName() {
		return groupName;
	}

	public boolean isInGroup() {
		return inGroup;
	}

}
