/*
 * Bridges a media-load callback into the login flow. When the server's response stream is ready,
 * it passes the stream and the login listener to the owning account.
 */
package com.pellefen.vstemystery.model;

import com.pellefen.vstemystery.cache.MediaCallback;

import java.io.InputStream;

class LoginCallbackAdapter implements MediaCallback
{
	final UserAccount owner;
	private final LoginListener callback;
	
	LoginCallbackAdapter(UserAccount owner,LoginListener callback)
	{
		this.owner = owner;
		this.callback = callback;
	}
	
	@Override
	public void onStreamReady(InputStream stream) 
	{
		this.owner.handleLoginStream(stream, this.callback);
	}
}
