/*
 * Receives the stream produced when an asynchronous media load finishes.
 */
package com.pellefen.vstemystery.cache;

import java.io.InputStream;

public interface MediaCallback {
	public void onStreamReady (InputStream stream);
}
