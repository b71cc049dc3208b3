/*
 * Fetches media and server data as input streams, either from local files or over HTTP GET and
 * form POST, and builds the URIs used to reach them. loadAsync and loadAsyncPost wrap each request
 * in a MediaLoadTask keyed by its callback in activeLoads, so a new request for the same callback
 * cancels the old one. Server asset URIs are built from a prefix plus a group and folder path, set
 * beforehand by setServerPrefix and setAssetContext. When preloading is enabled in the app
 * preferences, an existing copy in the external cache directory is used instead. Failed fetches
 * yield a stream holding an error message rather than an exception.
 */
package com.pellefen.vstemystery.cache;

import android.content.Context;
import android.net.Uri;

import com.pellefen.vstemystery.AppSettings;
import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.support.Logger;
import com.pellefen.vstemystery.model.UserAccount;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MediaHandler {
	private static String serverPrefix = null;
	/** The game server; the system property vstemystery.server points it elsewhere, e.g. at a local test server. */
	private static String defaultUrl = System.getProperty("vstemystery.server", "https://editor.example/");
	
	/**
	 * -1 until setAssetContext runs; it also names the cache subfolder for preloaded assets.
	 */
	private static int cacheGroupId = -1;
	private static String gameFolder = null;
	private static String assetPath = null;
	
	/**
	 * Keyed by callback, so each callback has at most one load tracked here.
	 */
	static Hashtable<Object, MediaLoadTask> activeLoads = new Hashtable<Object, MediaLoadTask>();
	/**
	 * Used only by loadAsync; loadAsyncPost runs on AsyncTask's default executor instead.
	 */
	private static final ExecutorService loaderExecutor = Executors.newFixedThreadPool(70);
	
	// -------------- Do the actual network request or local file fetch --------------
	public static InputStream openLocalFile ( URI uri ) {
		// A missing file does not fail: the caller gets a stream whose content is a not-found
		// message.
		InputStream stream;
		try {
			File source = new File(uri.getPath());
			stream = new FileInputStream(source);
		} catch (FileNotFoundException e) {
			stream = new ByteArrayInputStream("Could not find the file you were looking for!".getBytes());
		}
		
		return stream;
	}

	/**
	 * Plain HTTP GET with a new client per call. On a missing entity or any exception, the
	 * returned stream holds the logged error text, so callers see it as ordinary content.
	 */
	public static InputStream fetchStream ( URI uri ) {
		InputStream stream;
		
		if (uri.getScheme().equalsIgnoreCase("file"))
			return openLocalFile(uri);

		String msgString;
		
		try {
			// build request
			HttpGet request = new HttpGet(uri);
			// get response
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			// get entity
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				return entity.getContent();
			}else {
				msgString = "MediaHandler: No response from server?";
				stream = new ByteArrayInputStream(msgString.getBytes());
				Logger.info(msgString);
			}
		} catch (Exception e) {
			msgString = "MediaHandler: Exception when fetching data: " + e.getMessage();
			stream = new ByteArrayInputStream(msgString.getBytes());
			Logger.info(msgString);
		}
		
		return stream;
	}
	
	/**
	 * Sends every params entry as a URL-encoded form field. The three caught I/O exceptions become
	 * an error-text stream, while runtime exceptions propagate.
	 */
	public static InputStream postForm (URI uri, Hashtable<String, String> params) {
		InputStream stream;

		String msgString;
		
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(uri);
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>(params.size());
			Enumeration<String> keys = params.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				BasicNameValuePair pair = new BasicNameValuePair(key, params.get(key));
				pairs.add(pair);
			}
			post.setEntity(new UrlEncodedFormEntity(pairs));
			
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				return entity.getContent();
			} else {
				msgString = "MediaHandler: No response from server?";
				stream = new ByteArrayInputStream(msgString.getBytes());
				Logger.info(msgString);
			}
		} catch (UnsupportedEncodingException e) {
			msgString = "MediaHandler: Exception when posting data (UnsupportedEncodingException): "+e.getMessage();
			stream = new ByteArrayInputStream(msgString.getBytes());
			Logger.info(msgString);
		} catch (ClientProtocolException e) {
			msgString = "MediaHandler: Exception when posting data (ClientProtocolException): "+e.getMessage();
			stream = new ByteArrayInputStream(msgString.getBytes());
			Logger.info(msgString);
		} catch (IOException e) {
			msgString = "MediaHandler: Exception when posting data (IOException): "+e.getMessage();
			stream = new ByteArrayInputStream(msgString.getBytes());
			Logger.info(msgString);
		}
		
		return stream;
	}
	
	// -------------- Main uses, asynchronously load media from any url --------------
	
	/**
	 * Loads a media stream asynchronously
	 * @param uri Where to fetch the data, a full URI
	 * @param target An object with an onStreamReady method that will be called upon completion of the task
	 */
	public static void loadAsync ( URI uri, MediaCallback target ) {
		// A null URI is ignored without calling the target.
		if (uri == null)
			return;
		// A newer request for the same callback cancels the earlier task, whose stream is then
		// closed instead of delivered.
		if (activeLoads.get(target) != null)
			activeLoads.get(target).cancel(true);
		MediaLoadTask loadTask = new MediaLoadTask(target);
		activeLoads.put(target, loadTask); 
		try {
			// An IllegalStateException from the start is only printed; the task stays in
			// activeLoads.
			loadTask.executeOnExecutor(loaderExecutor, uri);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	public static void loadAsyncPost (URI uri, MediaCallback target, Hashtable<String, String> params) {
		if (activeLoads.get(target) != null)
			activeLoads.get(target).cancel(true);
		MediaLoadTask loadTask = new MediaLoadTask(target, params);
		activeLoads.put(target, loadTask);
		loadTask.execute(uri);
	}
	
	public static void cancelLoad ( Object target ) {
		if (target != null && activeLoads.get(target) != null)
			activeLoads.get(target).cancel(true);
	}
	
	// -------------- Media resolvers --------------
	
	public static void setServerPrefix (String address) {
		serverPrefix = address;
	}
	
	/**
	 * For group 12 and folder mystery this gives /12/mystery/.
	 */
	private static String buildAssetPath (int groupId, String folder) {
		return "/" + groupId + "/" + folder + "/";
	}
	public static void setAssetContext (int groupId, String gameFolder) {
		cacheGroupId = groupId;
		MediaHandler.gameFolder = gameFolder;
		assetPath = buildAssetPath(cacheGroupId, MediaHandler.gameFolder);
	}
	
	/**
	 * Any string beginning with http counts, https included; getSessionID.php does not, so toUri
	 * prefixes defaultUrl to it.
	 */
	private static boolean isAbsoluteUrl (String url) {
		return url.startsWith("http");
	}
	
	public static URI toUri (String url) {
		return isAbsoluteUrl(url) ? URI.create(url) : URI.create(defaultUrl+url);
	}
	
	/**
	 * If preloading is enabled, returns the cached copy of the media when one exists,
	 * otherwise the given URL
	 */
	public static URI resolveMediaUri(String mediaUrl, boolean preload) {
		// Stays null and is returned when the URL cannot be parsed.
		URI mediaUri = null;
		File cacheFile = null;
		if (preload) {
			boolean readPreload = FreshAiR.getInstance().getSharedPreferences("FreshAiR_Prefs", Context.MODE_PRIVATE).getBoolean("preload_assets", false);
			if (readPreload && !mediaUrl.equals("empty")) {
				try {
					URI uri = new URI(mediaUrl);
					// Only the last path segment is kept: a URL ending in /images/map.png is
					// looked up as map.png in the group's cache folder.
					File file = new File(uri.toString());
					cacheFile = new File(FreshAiR.getCurrent().getExternalCacheDir(), cacheGroupId+"/"+file.getName());
				} catch (URISyntaxException e) {
					Logger.info("Error parsing URL for Media object: " + e.getMessage() + "\n" + mediaUrl);
					return mediaUri;
				}
			}
			// The URL empty skips the cache lookup and is used as given; cacheFile is built under
			// the same test, so it is not null when exists is called.
			mediaUri = readPreload && !mediaUrl.equals("empty") && cacheFile.exists() ? URI.create(Uri.fromFile(cacheFile).toString()) : URI.create(mediaUrl);
		} else {
			mediaUri = URI.create(mediaUrl);
		}
		return mediaUri;
	}
	
	public static URI resolveServerUri(String url, boolean preload) {
		URI uri = null;
		// For a prefix P, group 12, folder m and url a.png this is P/12/m/a.png, while the cached
		// copy is looked up as 12/a.png under the external cache directory.
		String uriString = serverPrefix + assetPath + url;
		if (preload) {
			boolean readPreload = FreshAiR.getInstance().getSharedPreferences("FreshAiR_Prefs", Context.MODE_PRIVATE).getBoolean("preload_assets", false);
			File cacheFile = null;
			if (readPreload)
				cacheFile = new File(FreshAiR.getCurrent().getExternalCacheDir(), cacheGroupId+"/"+url);
			uri = readPreload && cacheFile.exists() ? URI.create(Uri.fromFile(cacheFile).toString()) : URI.create(uriString);
		} else {
			uri = URI.create(uriString);
		}
		return uri;
	}
	
	public static URI resolveDefaultUri(String fileName) {
		// Always the server URI; the cache is not consulted.
		return resolveServerUri(fileName, false);
	}
	
	public static URI buildGameUri ( String filename, int groupId, String folder ) {
		// Uses the given group and folder rather than those set by setAssetContext.
		return URI.create(serverPrefix + buildAssetPath(groupId, folder) + filename);
	}
	
	/**
	 * Builds load/game.php on the default server with an empty game flag and the game id, adding
	 * version for any orientation except w. A build code of 0 adds the logged-in user name, or no
	 * user when logged out; any other code sends user Apple. For example, game 7, orientation t
	 * and code 3085 give game=&gameID=7&version=t&user=Apple.
	 */
	public static URI buildGameLoadUri (int gameID, String screenOrientation) {
		Uri.Builder builder = Uri.parse(defaultUrl+"load/game.php").buildUpon();
		
		builder.appendQueryParameter("game", "");
		builder.appendQueryParameter("gameID", String.valueOf(gameID));
		if (!"w".equals(screenOrientation)) {
			builder.appendQueryParameter("version", screenOrientation);
		}
		if (AppSettings.buildCode == 0) {
			if (UserAccount.getInstance().isLoggedIn())
				builder.appendQueryParameter("user", UserAccount.getInstance().getUsername());
		} else {
			builder.appendQueryParameter("user", "Apple");
		}
		
		return URI.create(builder.build().toString());
	}
	
}
