// Stand-in for the Market app's in-app billing service (protocol version 1), that the start and the
// tests bind for its intent action. It answers that billing is supported, that every purchase is
// left unpaid (the user leaves the checkout) and that there is no purchase to restore. Only a
// test's own call to reportPurchase makes it tell the app of a purchase.
package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingService extends IMarketBillingService.Stub {

	private static final String MARKET_PACKAGE = "com.android.vending";
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final HashMap<String, String> mUnconfirmedProducts = new HashMap<String, String>();
	private long mLastRequestId = 0;

	private MarketBillingService(Context context) {
		mContext = context;
	}

	/**
	 * Gives the device the Market app, with this service bound for the billing action.
	 */
	public static MarketBillingService install(Application application) {
		PackageInfo market = new PackageInfo();
		market.packageName = MARKET_PACKAGE;
		shadowOf(application.getPackageManager()).installPackage(market);

		MarketBillingService service = new MarketBillingService(application);
		Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage(MARKET_PACKAGE);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(MARKET_PACKAGE, MarketBillingService.class.getName()), service);
		return service;
	}

	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			return response;
		}

		long requestId = ++mLastRequestId;
		response.putLong("REQUEST_ID", requestId);
		int result = RESULT_OK;
		if ("REQUEST_PURCHASE".equals(method)) {
			// The checkout page, that the user leaves without paying
			Intent checkout = new Intent("com.android.vending.billing.CHECKOUT").setPackage(MARKET_PACKAGE);
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(mContext, 0, checkout, 0));
			result = RESULT_USER_CANCELED;
		} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
			sendPurchaseStateChanged(request.getLong("NONCE"), request.getStringArray("NOTIFY_IDS"));
		} else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
			for (String notificationId : request.getStringArray("NOTIFY_IDS")) {
				mUnconfirmedProducts.remove(notificationId);
			}
		}
		broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
				.putExtra("request_id", requestId).putExtra("response_code", result));
		return response;
	}

	/**
	 * A test's own call: the Market tells the app that productId was bought.
	 */
	public void reportPurchase(String productId) {
		String notificationId = "notification-" + (++mLastRequestId);
		mUnconfirmedProducts.put(notificationId, productId);
		broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notificationId));
	}

	private void sendPurchaseStateChanged(long nonce, String[] notifyIds) {
		try {
			JSONArray orders = new JSONArray();
			for (String notificationId : notifyIds) {
				if (mUnconfirmedProducts.containsKey(notificationId)) {
					orders.put(new JSONObject().put("notificationId", notificationId)
							.put("orderId", "order-" + notificationId).put("packageName", mContext.getPackageName())
							.put("productId", mUnconfirmedProducts.get(notificationId))
							.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0));
				}
			}
			String signedData = new JSONObject().put("nonce", nonce).put("orders", orders).toString();
			// The signature is left empty, where the Market app signs this data with the
			// developer's key.
			broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
					.putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", ""));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void broadcast(final Intent intent) {
		intent.setPackage(mContext.getPackageName());
		mHandler.post(new Runnable() {
			public void run() {
				mContext.sendBroadcast(intent);
			}
		});
	}
}
