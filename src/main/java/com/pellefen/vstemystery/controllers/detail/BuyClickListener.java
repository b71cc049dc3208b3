/*
 * Forwards taps on the buy button to the info view's purchase flow.
 */
package com.pellefen.vstemystery.controllers.detail;

import android.view.View;

class BuyClickListener implements View.OnClickListener {

	final RealityInfoView outer;

	BuyClickListener(RealityInfoView self) {
		outer = self;
	}

	public void onClick(View v) {
		outer.purchase();
	}

}
