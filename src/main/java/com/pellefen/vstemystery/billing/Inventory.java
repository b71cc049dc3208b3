package com.pellefen.vstemystery.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * The products the store reports as owned.
 */
public class Inventory {
	private final List<String> productIds;

	public Inventory(List<String> productIds) {
		this.productIds = new ArrayList<String>(productIds);
	}

	public List<String> getProductIds() {
		return productIds;
	}
}
