package com.pellefen.vstemystery.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;

class BitmapDecodeTask extends AsyncTask<InputStream, Void, Bitmap> {
	
	BitmapCallback callback;
	private int byteCount = 0;
	
	public BitmapDecodeTask(BitmapCallback callback) {
		this.callback = callback;
	}
	
	@Override
	protected Bitmap doInBackground(InputStream... params) {
		// Runs off the UI thread.
		return decodeStream(params);
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		deliverResult(result);
	}
	
	/**
	 * Only the first stream is decoded.
	 */
	protected Bitmap decodeStream(InputStream... params) {
			CountingInputStream cis = new CountingInputStream(params[0]);
			Bitmap result = BitmapFactory.decodeStream(cis);
			// The decoded bitmap's memory, which the cache counts, not the stream's bytes.
			byteCount = result != null ? result.getByteCount() : 0;
			return result;
	}
	
	/**
	 * Runs after decodeStream, so it sees the byte count from this decode. With a null
	 * callback the bitmap is dropped.
	 */
	protected void deliverResult(Bitmap result) {
		if (callback != null) {
			callback.onBitmapLoaded(result, byteCount);
		}
	}

}
