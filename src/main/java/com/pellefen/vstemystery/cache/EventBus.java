package com.pellefen.vstemystery.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Delivers events synchronously to the observers registered for their name (and sender).
 * Observers are held weakly, so whoever registers one must keep it alive.
 */
public class EventBus {
	private static EventBus instance = null;
	private final List<CacheEntry> entries = new ArrayList<CacheEntry>();

	public static synchronized EventBus getInstance() {
		if (instance == null)
			instance = new EventBus();
		return instance;
	}

	public synchronized void addObserver(CacheListener listener, String name, Object sender) {
		entries.add(new CacheEntry(listener, name, sender));
	}

	public synchronized void removeObserver(CacheListener listener, String name, Object sender) {
		for (Iterator<CacheEntry> it = entries.iterator(); it.hasNext();) {
			CacheEntry entry = it.next();
			if (!entry.isAlive() || entry.findListener(name, sender) == listener)
				it.remove();
		}
	}

	public void post(Event event) {
		List<CacheEntry> copy;
		synchronized (this) {
			copy = new ArrayList<CacheEntry>(entries);
		}
		for (CacheEntry entry : copy) {
			CacheListener listener = entry.findListener(event.getName(), event.getSender());
			if (listener != null)
				listener.onResult(event);
		}
	}
}
