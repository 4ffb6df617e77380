/*
 * Stand-in for the in-app purchasing SDK's item (see PurchasingManager.java): a SKU's price.
 */
package com.amazon.inapp.purchasing;

public class Item {
	private final String price;

	Item(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
