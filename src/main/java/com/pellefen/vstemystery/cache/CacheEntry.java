/*
 * Holds one registration of a CacheListener, optionally filtered by a key and a value. The
 * listener and the value are held through weak references, so the entry does not keep them alive.
 * The entry stops being alive once its listener is collected. findListener returns the listener
 * only while it exists and the filter matches.
 */
package com.pellefen.vstemystery.cache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class CacheEntry
{
	Reference<CacheListener> listenerRef = null;
	private String key = null;
	private Reference<Object> valueRef = null;
	
	CacheEntry(CacheListener listener, String key, Object value) 
	{
		setListener(listener);
		setKey(key);
		setValue(value);
	}
	
	private CacheListener getListener()
	{
		return (listenerRef != null ? listenerRef.get() : null);
	}
	
	private void setListener(CacheListener listener)
	{
		if (listener != null)
			this.listenerRef = new WeakReference<CacheListener>(listener);
	}
	
	private String getKey() 
	{
		return key;
	}
	private void setKey(String key) 
	{
		this.key = key;
	}
	private Object getValue() 
	{
		return (valueRef != null ? valueRef.get() : null);
	}
	private void setValue(Object value) 
	{
		if (value != null)
			this.valueRef = new WeakReference<Object>(value);
	}
	
	final boolean isAlive()
	{
		return (getListener() != null);
	}
	
	final CacheListener findListener(String inKey, Object inValue)
	{
		CacheListener listener = getListener();
		if (listener != null)
		{
			String entryKey = getKey();
			// For example, an entry with key "a" and no value matches ("a", anything). Once a
			// weakly held value is collected, getValue returns null and only the key is compared.
			Object entryValue = getValue();
			
			// an entry without key and value matches anything; otherwise only the parts it holds are compared
			if (
					(entryKey == null && entryValue == null) || 
					((entryKey != null && entryValue != null) ?
							(entryKey.equals(inKey) && entryValue.equals(inValue)) :
							(entryKey != null ? entryKey.equals(inKey) : (entryValue != null && entryValue.equals(inValue))))
				)
				return listener;
		}
		
		return null;
	}
}
