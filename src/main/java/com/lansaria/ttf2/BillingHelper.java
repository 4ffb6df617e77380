/*
 * Connects the game's native code to the in-app purchasing SDK through one shared observer. create
 * builds the instance on the game activity and registers it. It then sends asynchronous requests
 * for item data (prices) and the user id. A successful user-id response requests purchase updates
 * from the beginning, which reports every owned receipt as purchased. Purchase responses are
 * mapped from SKU to its index in skuList and passed to NativeBridge.native_google_buy_result
 * together with the last number given to doBuy. Prices arrive separately into skuPrices, and
 * getPrices returns them as bytes for the native side.
 */
package com.lansaria.ttf2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingHelper extends BasePurchasingObserver {

	private static BillingHelper Instance = null;
	private static final String TAG = "TTFB";

	static final int RC_REQUEST = 10001; // Request code for purchase

	/**
	 * A SKU's position in skuList is the index the native side uses, as the trailing numbers show.
	 */
	private static final String SKU_1 = "purchase21";			// 0
	private static final String SKU_2 = "purchase22";			// 1
	private static final String SKU_3 = "purchase23";			// 2
	private static final String SKU_4 = "purchase24";			// 3
	private static final String SKU_5 = "purchase25";			// 4
	private static final String SKU_6 = "purchase26";			// 5
	private static final String SKU_7 = "purchase27";			// 6

	/**
	 * Empty until init runs, so before create getSku returns null, getIndex returns -1 and
	 * getPrices returns null.
	 */
	private static List<String> skuList = new ArrayList<String>();

	private static final Object myMonitorObject = new Object();

	private boolean billingSetUp;

	/**
	 * Set on each doBuyInternal call and sent with every later purchase report, including receipts
	 * replayed by restore.
	 */
	private int number;

	private Activity activity;

	/**
	 * Filled asynchronously by onItemDataResponse and keyed by SKU; getPrices returns null for a
	 * SKU whose price has not arrived.
	 */
	private static Map<String, String> skuPrices = new HashMap<String, String>();

	private static final Object lockObject = new Object();

	/**
	 * Used to find the SKU for purchase responses that come without a receipt.
	 */
	final Map<String, String> m_RequestIdToProductIdMap = new HashMap<String, String>();

	private BillingHelper(Context con) {
		super(con);
	}

	public static void create() {

		// The lock makes concurrent create calls build and register only one instance.
		synchronized (lockObject) {
			if (Instance == null) {
				Instance = new BillingHelper(TapTheFrog2Activity.getActivity());
				Instance.init(TapTheFrog2Activity.getActivity());
			}
		}
	}

	private void init(final Activity activity) {

		if (TapTheFrog2Activity.TRACE)
			Log.i(TAG, "BillingHelper init");

		Instance = this;
		this.activity = activity;

		// Cleared first so running init again after dispose does not add the SKUs twice and shift
		// the indexes.
		skuList.clear();
		skuList.add(SKU_1);
		skuList.add(SKU_2);
		skuList.add(SKU_3);
		skuList.add(SKU_4);
		skuList.add(SKU_5);
		skuList.add(SKU_6);
		skuList.add(SKU_7);

		Set<String> skus = new HashSet<String>();
		for (String item : skuList)
			skus.add(item);

		// перед началом работы
		PurchasingManager.registerObserver(this);
		// Answers arrive later in onItemDataResponse and onGetUserIdResponse; the calls below
		// return without waiting.
		PurchasingManager.initiateItemDataRequest(skus);
		PurchasingManager.initiateGetUserIdRequest();

		billingSetUp = true;
	}

	private static void showProgress() {
	}

	/**
	 * Only drops the reference, and the next create builds and registers a new observer.
	 */
	public static void dispose() {

		if (Instance != null) {
			Instance = null;
		}
	}

	/**
	 * Out-of-range indexes give null; for example, with seven SKUs, index 7 or -1 returns null.
	 */
	public static String getSku(int index)
	{
		String sku = null;
		do {
			if (index >= 0 && index < skuList.size()) {
				sku = skuList.get(index); 
				break;
			}			
		} while (false);
		
		return sku;
	}

	public static int getIndex(String sku) {
		return skuList.indexOf(sku);
	}

	public static void doBuy(final int index, final int number) {
		Log.i(TAG, "GoogleBillingHelper doBuy: " + index);
		showProgress();

		// Runs on the UI thread, creates the helper on demand, and logs any failure without
		// passing it to the caller.
		TapTheFrog2Activity.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				BillingHelper.create();
				try {
					Instance.doBuyInternal(index, number);
				} catch (Exception ex) {
					Log.e("TTF", "Failed doBuyInternal", ex);
				}
			}
		});
	}

	public void doBuyInternal(int index, int number_) {
		Log.i("TTFB", "GoogleBillingHelper doBuyInternal: " + index);

		number = number_;

		// The do/while(false) lets each break skip the rest of the request.
		do {
			String sku = getSku(index);
			if (sku == null) {
				Log.e(TAG, "failed find sku for index: " + index);
				break;
			}

			if (!billingSetUp) {
				Log.e(TAG, "!billingSetuped");
				break;
			}
			
			
			Log.i(TAG, "productIdl: " + sku);

			// The request id is stored so onPurchaseResponse can still find the SKU when no
			// receipt comes back.
			String requestId = PurchasingManager.initiatePurchaseRequest(sku);
			m_RequestIdToProductIdMap.put(requestId, sku);
			
		} while (false);
	}

	/**
	 * Starts the same chain as setup: user id, then purchase updates from the beginning, which
	 * report owned items again.
	 */
	public static void restore() {
		PurchasingManager.initiateGetUserIdRequest();
	}

	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

		// Always false; purchases complete through the observer callbacks, not activity results.
		return false;
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		Log.i(TAG, "onPurchaseResponse: " + response.getPurchaseRequestStatus());

        // Any status other than SUCCESSFUL or ALREADY_ENTITLED counts as CANCELED, which
        // onPurchaseStateChange ignores.
        PurchaseState purchaseState = PurchaseState.CANCELED;
        if (response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL ||
       		 		response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED) 
        {
           purchaseState = PurchaseState.PURCHASED;
        }
        
        // The receipt's SKU is used first and the request-id map second; if both give null,
        // nothing is reported.
        String productId;
        if (response.getReceipt() != null)
        	productId = response.getReceipt().getSku();
        else 
           productId = m_RequestIdToProductIdMap.get(response.getRequestId());
        Log.i(TAG, "onPurchaseResponse productId=" + productId); 
        // Pass the purchase information to the Purchase Observer
        if (productId != null)
        	onPurchaseStateChange(purchaseState, productId);
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL == response.getPurchaseUpdatesRequestStatus()) {
           // Each receipt in a successful page is reported as purchased.
           for (final Receipt receipt : response.getReceipts()) {
              // Pass the purchase information to the Purchase Observer
              onPurchaseStateChange(PurchaseState.PURCHASED, receipt.getSku());
           }
        }

        // Results come in pages, and the returned offset requests the next one until isMore is
        // false.
        if (response.isMore()) {
           PurchasingManager.initiatePurchaseUpdatesRequest(response.getOffset());
        }
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
        this.isSandboxMode = isSandboxMode;

        if (this.isSandboxMode) {
           Log.i("amazon_appstore", "[store] sandbox mode");
        }
	}

    protected boolean isSandboxMode;
    
	private void onPurchaseStateChange(PurchaseState purchaseState, String identifier) {
		Log.i(TAG, "---onPurchaseStateChange: " + purchaseState);

		if (purchaseState == PurchaseState.PURCHASED) {
			// getIndex returns -1 for a SKU that is not in skuList, and that -1 is passed to the
			// native side unchanged.
			NativeBridge.native_google_buy_result(getIndex(identifier), number);
		}
	}

	

	@Override
	public void onGetUserIdResponse(GetUserIdResponse response) {
		super.onGetUserIdResponse(response);
		Log.i(TAG, "onGetUserIdResponse: " + response);

		if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {

			Log.i(TAG, "initiatePurchaseUpdatesRequest");

		   // Offset.BEGINNING asks for the whole purchase history rather than only new changes.
		   PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
		}
	}

	@Override
	public void onItemDataResponse(ItemDataResponse response) {
		if (TapTheFrog2Activity.TRACE)
			Log.i(TAG, "--onItemDataResponse: " + response);

		super.onItemDataResponse(response);
        for (final Map.Entry<String, Item> entry : response.getItemData().entrySet()) {
        	// Stores the store's formatted price string, replacing any earlier one for the same
        	// SKU.
        	skuPrices.put(entry.getKey(), entry.getValue().getPrice());
            	
            	if (TapTheFrog2Activity.TRACE)
           	   Log.i(TAG, "-- :" + entry.getKey() + ", "  + entry.getValue().getPrice());
            
            }
	}

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;
		/**
		 * Maps an ordinal to its constant; for example 0 gives PURCHASED, while 5 or -1 gives
		 * CANCELED.
		 */
		public static PurchaseState valueOf(int order) {
			PurchaseState[] values = PurchaseState.values();
			return order >= 0 && order < values.length ? values[order] : CANCELED;
		}
	}

	public static byte[] getPrices(int index) {
		byte[] res = null;
		do {
			if (index >= 0 && index < skuList.size()) {
				String price = skuPrices.get(skuList.get(index));
				if (price == null) {
					if (TapTheFrog2Activity.TRACE)
					Log.e(TAG, "failed find price");
					break;
				}

				Log.i(TAG, "getPrice: " + index + ", " + price);
				
				// For example, "0,99 €" becomes "0,99 Euro" before encoding, so no euro sign
				// reaches the byte array.
				price = price.replace("\u20ac", "Euro");

				try {
					res = price.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
				}

				// Used only if UTF-8 encoding throws; each char is cut to its low 8 bits.
				if (res == null) {
					res = new byte[price.length()];
					for (int i = 0; i < price.length(); i++)
						res[i] = (byte) (price.charAt(i));
				}

				break;
			} else {
				if (TapTheFrog2Activity.TRACE)
				Log.e(TAG, "getPrices " + index + " invalid");
			}

		} while (false);

		return res;
	}
	
	
	/**
	 * The dialog is built on the UI thread from any caller thread, and its single OK button only
	 * dismisses it.
	 */
	public static void showMessage(final String msg) {

		final Activity activity = TapTheFrog2Activity.getActivity();
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {

					AlertDialog dlg = new AlertDialog.Builder(activity).create();

					dlg.setMessage(msg);
					dlg.setButton(DialogInterface.BUTTON_POSITIVE, "OK", 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					dlg.show();

				} catch (Exception ex) {
					Log.e("TTF", "Failed showMessage", ex);
				}
			}
		});
	}


}
