/*
 * Calls bind again with the view's current reality and resume flag, refreshing its buttons.
 */
package com.pellefen.vstemystery.controllers.detail;

class RebindRunnable implements Runnable {

	final RealityInfoView outer;

	RebindRunnable(RealityInfoView self) {
		this.outer = self;
	}

	public void run() {
		outer.bind( outer.reality, outer.resumed );
	}

}
