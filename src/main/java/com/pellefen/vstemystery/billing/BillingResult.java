package com.pellefen.vstemystery.billing;

/**
 * The store's answer to a billing request: a response code and a message.
 */
public class BillingResult {
	public static final int OK = 0;
	public static final int UNPAID = 1;
	public static final int ALREADY_OWNED = 7;

	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isFailure() {
		return response != OK;
	}
}
