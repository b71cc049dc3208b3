package com.pellefen.vstemystery.cache;

import java.util.Hashtable;

/**
 * A named notification posted on the EventBus, with its sender and a map of parameters.
 */
public class Event {
	private final String name;
	private final Object sender;
	private final Hashtable userInfo;

	public Event(String name, Object sender, Hashtable userInfo) {
		this.name = name;
		this.sender = sender;
		this.userInfo = userInfo;
	}

	public String getName() {
		return name;
	}

	public Object getSender() {
		return sender;
	}

	public Hashtable getUserInfo() {
		return userInfo;
	}
}
