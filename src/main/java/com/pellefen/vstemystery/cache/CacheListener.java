/*
 * Callback that receives the Event of a cache result.
 */
package com.pellefen.vstemystery.cache;

public interface CacheListener
{
	public void onResult(Event event);
}
