/*
 * Runs one media request in the background and hands the resulting stream to a callback on the UI
 * thread. It posts form parameters when built with them, and otherwise reads a file or performs a
 * GET. It then removes itself from MediaHandler's activeLoads and either delivers or closes the
 * stream.
 */
package com.pellefen.vstemystery.cache;

import android.os.AsyncTask;

import com.pellefen.vstemystery.support.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.Hashtable;

class MediaLoadTask extends AsyncTask<URI, Void, InputStream> {
	/**
	 * Weak, so a pending load does not keep the callback alive.
	 */
	private WeakReference<MediaCallback> targetRef;
	private Hashtable<String, String> postParams;
	private boolean useParams;
	
	public MediaLoadTask ( MediaCallback target ) {
		targetRef = new WeakReference<MediaCallback>(target);
		useParams = false;
	}
	
	public MediaLoadTask ( MediaCallback target, Hashtable<String, String> params ) {
		targetRef = new WeakReference<MediaCallback>(target);
		postParams = params;
		useParams = true;
	}
	
	/**
	 * Only the first URI is used.
	 */
	protected InputStream loadStream ( URI... uris ) {
		InputStream stream;
		
		if (useParams) {
			stream = MediaHandler.postForm(uris[0], postParams);
		} else {
			try {
				// URIs with the file scheme are read from disk; every other scheme goes through
				// fetchStream.
				if (uris[0].getScheme().equalsIgnoreCase("file"))
					stream = MediaHandler.openLocalFile(uris[0]);
				else
					stream = MediaHandler.fetchStream(uris[0]);
			} catch (RuntimeException e) {
				stream = MediaHandler.fetchStream(uris[0]);
			}
		}
		
		return stream;
	}
	
	/**
	 * Runs on the UI thread after loadStream; the entry in activeLoads is removed whether or not
	 * the stream is delivered.
	 */
	protected void deliverResult ( InputStream stream ) {
		try {
			MediaCallback cb = targetRef.get();
			MediaHandler.activeLoads.remove(cb);
			// Delivery is skipped when the task was cancelled or the callback has been
			// garbage-collected; the stream is then closed.
			if (!isCancelled() && cb != null)
				cb.onStreamReady(stream);
			else
				closeStream(stream);
		} catch (SecurityException e) {
			Logger.info("SecurityException when downloading media: " + e.getMessage());
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			Logger.info("IllegalArgumentExceiption when downloading media: " + e.getMessage());
			e.printStackTrace();
		}
		
	}

	@Override
	protected InputStream doInBackground(URI... params) {
		return loadStream(params);
	}

	protected void onPostExecute(InputStream result) {
		deliverResult(result);
	}

	@Override
	protected void onCancelled(InputStream result) {
		closeStream(result);
	}

	/**
	 * Closing may read what is left of a response, so it runs off the UI thread.
	 */
	private static void closeStream(final InputStream stream) {
		if (stream != null) {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				public void run() {
					try {
						stream.close();
					} catch (IOException e) {
					}
				}
			});
		}
	}
}
