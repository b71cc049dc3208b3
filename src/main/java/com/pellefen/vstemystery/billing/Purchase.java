package com.pellefen.vstemystery.billing;

/**
 * A product the store reports as bought.
 */
public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
