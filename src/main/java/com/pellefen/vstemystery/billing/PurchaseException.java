/*
 * Checked exception for a failed purchase that keeps the BillingResult behind it. Its message is
 * taken from that result, and the constructors that take a code and a message build the result
 * first.
 */
package com.pellefen.vstemystery.billing;

public class PurchaseException extends Exception
{
	BillingResult result;
	
	public PurchaseException(BillingResult r)
	{
		this(r, null);
	}
	
	public PurchaseException(int responseCode, String message)
	{
		this(new BillingResult(responseCode, message));
	}
	
	public PurchaseException(BillingResult r, Exception inner)
	{
		super(r.getMessage(), inner);
		this.result = r;
	}
	
	public PurchaseException(int responseCode, String message, Exception inner)
	{
		this(new BillingResult(responseCode, message), inner);
	}
	
	public BillingResult getResult()
	{
		return result;
	}
}
