/*
 * Receives the billing client's answer when a purchase flow ends.
 */
package com.pellefen.vstemystery.billing;

public interface PurchaseFinishedListener {
	public void onPurchaseFinished(BillingResult result, Purchase info);
}
