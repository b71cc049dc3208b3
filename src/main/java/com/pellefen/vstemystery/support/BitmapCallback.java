/*
 * Receives a decoded bitmap, which may be null, together with its byte count.
 */
package com.pellefen.vstemystery.support;

import android.graphics.Bitmap;

public interface BitmapCallback {

	public void onBitmapLoaded(Bitmap result, int byteCount);
	
}
