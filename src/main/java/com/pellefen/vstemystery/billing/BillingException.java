/*
 * Checked exception for billing failures, with an optional message.
 */
package com.pellefen.vstemystery.billing;

public class BillingException extends Exception
{
	public BillingException()
	{
		super();
	}
	
	public BillingException(String message)
	{
		super(message);
	}
}
