/*
 * Receives the billing client's answer to an inventory query.
 */
package com.pellefen.vstemystery.billing;

public interface InventoryListener {
	public void onInventoryQueried(BillingResult result, Inventory inventory);
}
