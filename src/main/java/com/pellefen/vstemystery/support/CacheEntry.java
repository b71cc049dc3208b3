package com.pellefen.vstemystery.support;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * lastAccess starts at creation; touch() refreshes it, setting eviction order in BitmapCache.
 */
public class CacheEntry { 
	 
	public int size; 
	public Date lastAccess;
	public Bitmap bitmap;
	
	public CacheEntry (int s, Bitmap chunk) {
		size = s;
		lastAccess = new Date();
		bitmap = chunk;
	}
	
	public void touch() {
		lastAccess = new Date();
	}
}
