/*
 * Callbacks through which group joining reports its outcome.
 */
package com.pellefen.vstemystery.model;

public interface GroupCallback{
	public void onJoined();
	public void onAlreadyInGroup();
	public void onError(String errorMsg);
}
