package com.pellefen.vstemystery.model;

// Receives the outcome of a login attempt.
public interface LoginListener
{
	/**
	 * Called after the account has stored the validated username.
	 */
	public void onSuccess();
	/**
	 * The message is meant for display, either the server's error text or a connection message.
	 */
	public void onError(String message);
}
