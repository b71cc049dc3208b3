package com.pellefen.vstemystery.support;

import android.graphics.Bitmap;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Process-wide bitmap store capped at maxSize bytes, evicting by oldest access.
 */
public class BitmapCache {
	private static BitmapCache instance = null;
	
	public int size = 0;					// cache's size in bytes
	public int maxSize = 10 * 1024 * 1024;		// maximum cache size in bytes (10MB by default)
	
	public Hashtable<String, CacheEntry> entries = new Hashtable<String, CacheEntry>();
	
	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		
		return instance;
	}
	
	private BitmapCache() {
		
	}
	
	/**
	 * size is the caller's byte count for b; least recently accessed entries are evicted until it
	 * fits under maxSize or none are left. An entry already under key is replaced, not recycled,
	 * since a view may still show it.
	 */
	public void put (Bitmap b, int size, String key) {
		CacheEntry entry = new CacheEntry (size, b);
		
		CacheEntry old = entries.remove (key);
		if (old != null)
			this.size -= old.size;
		
		// check if necessary to remove objects to make room
		while (this.size + size > maxSize && !entries.isEmpty()) {
			Logger.info("*** SAM Removing objs from cache...");
			remove(findOldestKey());
		}
		
		entries.put (key, entry);
		
		this.size += size;
	}
	
	/**
	 * Null when there are no entries.
	 */
	private String findOldestKey() {
		Date oldest = null;
		String oldestKey = null;
		
		CacheEntry ce = null;
				
		Enumeration<String> keyEnum = entries.keys();
		
		while (keyEnum.hasMoreElements()) {
			String key = keyEnum.nextElement();
			
			ce = entries.get(key);
			
			if (oldest == null || ce.lastAccess.before(oldest)) {
				oldest = ce.lastAccess;
				oldestKey = key;
			}
		}
		
		return oldestKey;
	}
	
	/**
	 * Recycles the bitmap, so callers must not keep drawing one obtained from get after its key is
	 * removed.
	 */
	public void remove (String key) {
		CacheEntry entry = entries.get (key);
				
		size -= entry.size;
		entries.remove (key);
		
		if (entry.bitmap != null)
		    entry.bitmap.recycle();
	}
	
	public Bitmap get (String key) {
		Bitmap b = null;
		
		if (entries == null || key == null) {
			b = null;
		} else {
			
			CacheEntry entry = entries.get (key);
			
			if (entry == null) {
				b = null;
			} else {
				entry.touch();
				
				b = entry.bitmap;
			}
		}
		
		return b;
	}
	
	/**
	 * Counts as an access: refreshes lastAccess, delaying eviction.
	 */
	public boolean contains (String key) {
		boolean isContained = false;
		
		CacheEntry entry = entries.get (key);
		
		if (entry == null) {
			isContained = false;
		} else {
			entry.touch();
			isContained = true;
		}
		
		return isContained;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
}
