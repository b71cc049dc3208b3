// Stand-in for the Flurry analytics SDK's FlurryAgent: logs events locally with android.util.Log;
// no analytics service is contacted.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private static String userId = null;

	private FlurryAgent() {
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		logEvent(eventId, parameters, false);
	}

	/**
	 * A timed event is only marked as such in the log line; no timer is kept.
	 */
	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		StringBuilder line = new StringBuilder();
		line.append(timed ? "timed event " : "event ").append(eventId);
		if (userId != null)
			line.append(" user=").append(userId);
		if (parameters != null)
			line.append(' ').append(parameters);
		Log.i(TAG, line.toString());
	}

	public static void setUserId(String id) {
		userId = id;
		Log.i(TAG, "user id set to " + id);
	}
}
