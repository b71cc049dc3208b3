/*
 * Collects timestamped analytics events in memory and uploads them in batches to the game server.
 * logEvent queues each event with the current location and game id, and a repeating 60-second
 * timer calls flushMetrics. flushMetrics first obtains a session id, then posts the pending list
 * as JSON and waits for the reply. While a post is in flight, new events go to a second list that
 * is merged back once the reply is handled, so pending events are cleared only by a successful
 * response. All state is static, and the callbacks run through AsyncTask and a Handler.
 */
package com.pellefen.vstemystery.cache;

import android.os.AsyncTask;
import android.os.Handler;

import com.pellefen.vstemystery.controllers.location.LocationTracker;
import com.pellefen.vstemystery.model.EventType;
import com.pellefen.vstemystery.model.GameEvent;
import com.pellefen.vstemystery.model.UserAccount;
import com.pellefen.vstemystery.model.map.MapLocation;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.Logger;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Analytics {
	static ArrayList<GameEvent> pendingEvents = new ArrayList<GameEvent> (); 		//Events waiting to be sent to the server
	static ArrayList<GameEvent> deferredEvents = new ArrayList<GameEvent> ();		//Events held here while pendingEvents is being flushed
	
	/**
	 * Created with no Looper argument, so it posts to the thread that first loads this class.
	 */
	private static Handler flushHandler = new Handler(); 	
	static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Gives only the millisecond part of a time, e.g. 14:03:07.045 becomes 045, sent beside the
	 * seconds-resolution timestamp.
	 */
	static SimpleDateFormat millisFormat = new SimpleDateFormat("SSS");
	
	/**
	 * Flushes, then re-arms itself, so once scheduleFlush is called the flush repeats every 60
	 * seconds until cancelFlush.
	 */
	private static Runnable flushTask = new Runnable() {
		@Override
		public void run () {
			flushMetrics();
			scheduleFlush();
		}
	};
	
	static String sessionId = null;
	static int currentGameId = 0;
	/**
	 * True from the start of a post until its reply is handled; while set, new events are routed
	 * to deferredEvents.
	 */
	static boolean flushing = false;
	static boolean requestingSession = false;
	static Date lastLocationTime = null;
	
	//Log an analytics event, the current timestamp and user location are attached automatically
	public static void logEvent(EventType type, String name, String detail, String note) {
	
		// Location updates are throttled: one at 0 s is kept, one at 3 s is dropped, and one at 6
		// s is kept and restarts the 5-second window.
		if (type == EventType.UPDATE_LOCATION) {
			if (lastLocationTime == null) {
				lastLocationTime = new Date();
			} else {
			
				//skip location updates logged less than 5 seconds after the previous one
				if ((new Date().getTime() - lastLocationTime.getTime()) < 5000)
					return;
				
				lastLocationTime = new Date();
			
			}
		}
		MapLocation location = new MapLocation(LocationTracker.getInstance().currentLocation);
		if (flushing)
			deferredEvents.add(new GameEvent(type, new Date(), location, name, detail, note, currentGameId));
		else
			pendingEvents.add(new GameEvent(type, new Date(), location, name, detail, note, currentGameId));
	}
	
	//Convenience methods to log events without having to supply parameters that may not be relevant
	public static void logEvent(EventType type) {
		logEvent(type, "", "", "");
	}
	public static void logEvent(EventType type, String name) {
		logEvent(type, name, "", "");
	}
	public static void logEvent(EventType type, String name, String detail) {
		logEvent(type, name, detail, "");
	}
	
	/**
	 * Asks only when no session id is held; requestingSession stops flushMetrics from sending a
	 * second request meanwhile.
	 */
	public static void requestSession () {
		if (sessionId == null) {
			requestingSession = true;
			MediaHandler.loadAsync(MediaHandler.toUri("getSessionID.php"), new MediaCallback() {
				@Override
				public void onStreamReady(InputStream stream) {
					handleSessionResponse (stream);
				}
			});
		}
	}
	
	/**
	 * Reads and tokenizes the reply off the UI thread, then stores sessionID on the UI thread. On
	 * success or failure it clears requestingSession and re-arms the timer, so a failed request is
	 * retried on the next tick.
	 */
	public static void handleSessionResponse (final InputStream stream) {
		new AsyncTask<Void, Void, JSONTokener>() {
			@Override
			protected JSONTokener doInBackground(Void... params) {
				return parseStream(params);
			}
			
			@Override
			protected void onPostExecute(JSONTokener result) {
				applySessionId(result);
			}
			
			protected JSONTokener parseStream (Void... params) {
				return new JSONTokener(AppUtils.readStream(stream));
			}
			
			protected void applySessionId(JSONTokener result) {
				super.onPostExecute(result);
				try {
					JSONObject json = (JSONObject) result.nextValue();
					sessionId = json.getString("sessionID");
				} catch (JSONException e) {
					Logger.info("JSONException when getting session id: "+e.getMessage());
					e.printStackTrace();
				} catch (Exception e) {
					Logger.info("Unable to get a session id with exception: "+e.getMessage());
				}
				requestingSession = false;
				scheduleFlush();
			}
		}.execute();
	}
	
	public static void scheduleFlush () {
		// A run already posted is replaced, so only one timer chain runs.
		flushHandler.removeCallbacks(flushTask);
		flushHandler.postDelayed(flushTask, 60000);
	}
	
	/**
	 * Without a session id this only starts a session request and returns; the events wait for a
	 * later tick.
	 */
	public static void flushMetrics () {
		if (sessionId == null) {
			if (requestingSession == false)
				requestSession();
			return;
		}
		if (flushing || pendingEvents.size() == 0) {
			return;
		}
		flushing = true;
		
		JSONArray array = new JSONArray();

		// An event that fails to serialize is logged and left out of the batch, yet a successful
		// reply still clears it with the rest.
		for (GameEvent e : pendingEvents) {
			try {
				JSONObject json = new JSONObject();
				json.put("metricType", e.type);
				json.put("timestamp", timestampFormat.format(e.timestamp));
				json.put("milliseconds", millisFormat.format(e.timestamp));
				json.put("username", UserAccount.getInstance().getUsername());
				JSONObject loc = new JSONObject();
				loc.put("latitude", e.location.getLatitude());
				loc.put("longitude", e.location.getLongitude());
				json.put("location", loc);
				json.put("event", e.name);
				json.put("details", e.detail);
				json.put("results", e.note);
				json.put("gameID", e.gameId);
				array.put(json);
			} catch (JSONException ex) {
				Logger.info("JSONException when flushing metrics: "+ex.getMessage());
				continue;
			} catch (Exception ex) {
				Logger.info("Exception when flushing metrics: "+ex.getMessage());
				continue;
			}
		}
		
		Hashtable<String, String> postParams = new Hashtable<String, String>();
		postParams.put("sessionID", sessionId);
		postParams.put("data", array.toString());
		
		MediaHandler.loadAsyncPost(MediaHandler.toUri("postMetrics.php"), new MediaCallback() {
			@Override
			public void onStreamReady(InputStream stream) {
				handleFlushResponse(stream);
			}
		}, postParams);
	}
	
	/**
	 * On a success reply the whole pending list is cleared; on a failure or parse error it is kept
	 * and resent next time.
	 */
	public static void handleFlushResponse (final InputStream stream) {
		new AsyncTask<Void, Void, JSONTokener>() {
			@Override
			protected JSONTokener doInBackground(Void... params) {
				return parseStream(params);
			}
			
			@Override
			protected void onPostExecute(JSONTokener result) {
				applyFlushResult(result);
			}
			
			protected JSONTokener parseStream (Void... params) {
				return new JSONTokener(AppUtils.readStream(stream));
			}
			
			protected void applyFlushResult(JSONTokener result) {
				super.onPostExecute(result);
				try {
					JSONObject json = (JSONObject) result.nextValue();					
					if (json.getBoolean("success")) {
						pendingEvents.clear();
					} else {
						Logger.info("Failure dumping metrics, server response was not successful.");
					}
				} catch(JSONException e) {
					Logger.info("JSONException when dumping metrics: "+e.getMessage());
				} catch (Exception e) {
					Logger.info("Exception when dumping metrics: "+e.getMessage());
				}
				// Events logged during the post are merged after flushing is reset, so later
				// events go straight to pendingEvents again.
				flushing = false;
				pendingEvents.addAll(deferredEvents);
				deferredEvents.clear();
			}
		}.execute();
	}
	
	/**
	 * Tags events logged from now on; 0, set by clearGameId, marks events outside a game.
	 */
	public static void setGameId (int id) {
		currentGameId = id;
	}
	
	public static void clearGameId () {
		currentGameId = 0;
	}
	
	public static void cancelFlush () {
		flushHandler.removeCallbacks(flushTask);
	}
	
	public static void restartFlushTimer () {
		scheduleFlush();
	}
}
