/*
 * Base class the app extends to hear billing results. ResponseHandler calls the package-private
 * post methods, which wrap each result in a Runnable on the given Handler, so the abstract
 * callbacks run on that handler's thread. startBuyPageActivity is the exception: it runs on the
 * caller's thread and starts the Market's PendingIntent from the held activity.
 */
package com.torvatec.android.library.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import com.torvatec.android.library.Identifier.PurchaseState;
import com.torvatec.android.library.Identifier.ResponseCode;

/**
 * Hears the billing answers that ResponseHandler hands on, on the thread of the given handler.
 */
public abstract class PurchaseObserver {

	private static final String LOG_TAG = PurchaseObserver.class.getSimpleName();

	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	/**
	 * Called with true only when CHECK_BILLING_SUPPORTED answered RESULT_OK.
	 */
	public abstract void onBillingSupported(boolean supported);

	/**
	 * quantity is the number of PURCHASED orders of itemId after this order was recorded, so it
	 * can drop to 0 after a refund.
	 */
	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, ResponseCode responseCode);

	// Shows the Market's checkout page
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			// The three zeros add no flags to the fill-in intent. A sender that cannot be started
			// is only logged, so no callback follows.
			mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.e(LOG_TAG, "Cannot show the checkout page: " + e);
		}
	}

	void postBillingSupported(final boolean supported) {
		mHandler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported);
			}
		});
	}

	void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId, final int quantity,
			final long purchaseTime, final String developerPayload) {
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}

	void postRequestPurchaseResponse(final BillingService.RequestPurchase request, final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	void postRestoreTransactionsResponse(final BillingService.RestoreTransactions request, final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}
