/*
 * Pairs a bitmap with its byte count and the time it was last used; touch resets that time to now.
 */
package com.pellefen.vstemystery.support;

import android.graphics.Bitmap;

import java.util.Date;

public class CacheEntry { 
	 
	public int size; 
	public Date lastAccess;
	public Bitmap bitmap;
	
	public CacheEntry (int byteCount, Bitmap image) {
		size = byteCount;
		lastAccess = new Date();
		bitmap = image;
	}
	
	public void touch() {
		lastAccess = new Date();
	}
}
