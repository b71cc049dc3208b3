package com.pellefen.vstemystery.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. It answers unpaid:
 * nothing is owned, and a purchase flow ends without payment. Only a test's own call to
 * markOwned makes it report a product as bought.
 */
public class BillingClient {
	private static BillingClient instance = null;
	private final List<String> owned = new ArrayList<String>();

	public static synchronized BillingClient getInstance() {
		if (instance == null)
			instance = new BillingClient();
		return instance;
	}

	/** For tests only: the store reports this product as bought from now on. */
	public void markOwned(String sku) {
		owned.add(sku);
	}

	public void queryInventory(InventoryListener listener) {
		listener.onInventoryQueried(new BillingResult(BillingResult.OK, "Inventory"), new Inventory(owned));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String payload) {
		if (owned.contains(sku))
			listener.onPurchaseFinished(new BillingResult(BillingResult.OK, "Purchased"), new Purchase(sku));
		else
			listener.onPurchaseFinished(new BillingResult(BillingResult.UNPAID, "Not paid"), null);
	}

	/** No purchase flow of this stand-in waits for an activity result. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
