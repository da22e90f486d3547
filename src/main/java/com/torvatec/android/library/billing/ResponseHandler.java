/*
 * Static link between BillingService and the app. One PurchaseObserver at a time is registered,
 * and each result goes to it, or is dropped when none is registered. Every read or write of the
 * observer happens under the class lock, so register and unregister cannot interleave with a
 * delivery. Purchase results are written to PurchaseDatabase before they are delivered.
 */
package com.torvatec.android.library.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torvatec.android.library.Identifier.PurchaseState;
import com.torvatec.android.library.Identifier.ResponseCode;

/**
 * Hands the billing answers on to the one registered PurchaseObserver.
 */
public class ResponseHandler {

	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		// A new registration replaces any earlier observer.
		sPurchaseObserver = observer;
	}

	/**
	 * Clears only when the given observer is still the current one, so a late unregister from an
	 * old observer does not remove the one that replaced it.
	 */
	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	public static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported);
		}
	}

	public static synchronized void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
		}
	}

	/**
	 * Records the order, then reports the quantity now owned of its product.
	 */
	public static void purchaseResponse(Context context, PurchaseState purchaseState, String productId,
			String orderId, long purchaseTime, String developerPayload) {
		// The database work runs outside the class lock; only the observer lookup is synchronized,
		// so a slow write does not hold up other deliveries.
		PurchaseDatabase db = new PurchaseDatabase(context);
		int quantity = db.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);
		db.close();

		synchronized (ResponseHandler.class) {
			if (sPurchaseObserver != null) {
				sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
			}
		}
	}

	public static synchronized void responseCodeReceived(BillingService.RequestPurchase request, ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	public static synchronized void responseCodeReceived(BillingService.RestoreTransactions request, ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
		}
	}
}
