/*
 * Stand-in for the app store's in-app purchasing SDK (com.amazon.inapp.purchasing), a billing
 * service that is not had here. Each request returns a new request id and is answered afterwards,
 * on the main thread, to the registered observer: a user id for this machine, item data for the
 * asked SKUs that catalog.properties beside this file lists, and every purchase answered unpaid
 * (FAILED); only a test's own code sets another outcome.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class PurchasingManager {
	private static BasePurchasingObserver observer;
	private static PurchaseResponse.PurchaseRequestStatus purchaseStatus =
			PurchaseResponse.PurchaseRequestStatus.FAILED;
	/** SKUs whose purchase succeeded, reported again by purchase updates. */
	private static final Set<String> purchased = new LinkedHashSet<String>();
	private static int lastRequestId = 0;

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		answer(new Runnable() {
			public void run() {
				observer.onSdkAvailable(true);
			}
		});
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		Properties catalog = catalog();
		final Map<String, Item> items = new HashMap<String, Item>();
		for (String sku : skus) {
			String price = catalog.getProperty(sku);
			if (price != null)
				items.put(sku, new Item(price));
		}
		final String requestId = nextRequestId();
		answer(new Runnable() {
			public void run() {
				observer.onItemDataResponse(new ItemDataResponse(requestId, items));
			}
		});
		return requestId;
	}

	public static String initiateGetUserIdRequest() {
		final String requestId = nextRequestId();
		answer(new Runnable() {
			public void run() {
				observer.onGetUserIdResponse(new GetUserIdResponse(requestId,
						GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, System.getProperty("user.name")));
			}
		});
		return requestId;
	}

	public static String initiatePurchaseRequest(String sku) {
		final PurchaseResponse.PurchaseRequestStatus status = catalog().containsKey(sku)
				? purchaseStatus : PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
		final Receipt receipt = status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL ? new Receipt(sku) : null;
		if (receipt != null)
			purchased.add(sku);
		final String requestId = nextRequestId();
		answer(new Runnable() {
			public void run() {
				observer.onPurchaseResponse(new PurchaseResponse(requestId, status, receipt));
			}
		});
		return requestId;
	}

	public static String initiatePurchaseUpdatesRequest(final Offset offset) {
		final Set<Receipt> receipts = new LinkedHashSet<Receipt>();
		for (String sku : purchased)
			receipts.add(new Receipt(sku));
		final String requestId = nextRequestId();
		answer(new Runnable() {
			public void run() {
				observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
						PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts, offset));
			}
		});
		return requestId;
	}

	private static synchronized String nextRequestId() {
		return String.valueOf(++lastRequestId);
	}

	private static void answer(Runnable response) {
		new Handler(Looper.getMainLooper()).post(response);
	}

	private static Properties catalog() {
		Properties catalog = new Properties();
		try (InputStream in = PurchasingManager.class.getResourceAsStream("catalog.properties")) {
			catalog.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("catalog.properties", e);
		}
		return catalog;
	}
}
