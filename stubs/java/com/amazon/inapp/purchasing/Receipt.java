/*
 * Stand-in for the in-app purchasing SDK's receipt (see PurchasingManager.java): the SKU paid for.
 */
package com.amazon.inapp.purchasing;

public class Receipt {
	private final String sku;

	Receipt(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
