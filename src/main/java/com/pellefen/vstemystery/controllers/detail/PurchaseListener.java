/*
 * Receives the outcome of the purchase flow that the info view starts. It unlocks the product when
 * the purchase succeeds or when the store reports the item as already owned. Any other failure
 * shows the store's message to the user.
 */
package com.pellefen.vstemystery.controllers.detail;

import com.pellefen.vstemystery.billing.BillingResult;
import com.pellefen.vstemystery.billing.PurchaseFinishedListener;
import com.pellefen.vstemystery.billing.Purchase;
import com.pellefen.vstemystery.billing.PurchaseManager;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.Logger;

class PurchaseListener implements PurchaseFinishedListener {

	final RealityInfoView outer;

	PurchaseListener(RealityInfoView self) {
		this.outer = self;
	}

	@Override
	public void onPurchaseFinished(BillingResult result, Purchase info) {
		if( result.isFailure() ) {
			Logger.logWithPrefix("failed onIAB purchase finished later");
			if( result != null &&
					result.getResponse() == BillingResult.ALREADY_OWNED ) {
				Logger.logWithPrefix("already owned! so unlocking");
				PurchaseManager.getInstance().unlockProduct(info.getSku(), true);
			} else {
				Logger.logWithPrefix("we dont already own or result == null");
				AppUtils.showMessage(outer.getContext(), "Purchase Not Completed", result.getMessage());
			}
		} else {
			Logger.logWithPrefix("success unlocking "+info.getSku());
			// A successful purchase with an empty SKU falls back to the product key the view built
			// for its bound reality.
			if ( info.getSku().length() > 0 ) {
				PurchaseManager.getInstance().unlockProduct( info.getSku(), true );
			} else {
				PurchaseManager.getInstance().unlockProduct( outer.purchaseKey, true );
			}
			// Re-queries inventory after a successful unlock; the already-owned path does not do
			// this.
			PurchaseManager.getInstance().queryInventory();
		}
	}

}
