/*
 * Stand-in for the in-app purchasing SDK's item data answer (see PurchasingManager.java).
 */
package com.amazon.inapp.purchasing;

import java.util.Map;

public class ItemDataResponse {
	private final String requestId;
	private final Map<String, Item> itemData;

	ItemDataResponse(String requestId, Map<String, Item> itemData) {
		this.requestId = requestId;
		this.itemData = itemData;
	}

	public Map<String, Item> getItemData() {
		return itemData;
	}

	@Override
	public String toString() {
		return "ItemDataResponse(" + requestId + ", " + itemData.keySet() + ")";
	}
}
