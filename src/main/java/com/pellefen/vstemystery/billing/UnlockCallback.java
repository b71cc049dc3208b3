/*
 * Receives the sku of each product PurchaseManager unlocks.
 */
package com.pellefen.vstemystery.billing;

public interface UnlockCallback
{
	public void onProductUnlocked(String sku);
}
