/*
 * Stand-in for the in-app purchasing SDK's purchase updates answer (see PurchasingManager.java):
 * all receipts in one page.
 */
package com.amazon.inapp.purchasing;

import java.util.Set;

public class PurchaseUpdatesResponse {
	public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

	private final PurchaseUpdatesRequestStatus status;
	private final Set<Receipt> receipts;
	private final Offset offset;

	PurchaseUpdatesResponse(PurchaseUpdatesRequestStatus status, Set<Receipt> receipts, Offset offset) {
		this.status = status;
		this.receipts = receipts;
		this.offset = offset;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
		return status;
	}

	public Set<Receipt> getReceipts() {
		return receipts;
	}

	public boolean isMore() {
		return false;
	}

	public Offset getOffset() {
		return offset;
	}
}
