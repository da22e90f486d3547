/*
 * Runs the Market billing requests. Each request object either sends itself at once through the
 * bound service, or starts the binding and waits in a queue that onServiceConnected drains.
 * Requests whose answer comes later are kept by request id until a RESPONSE_CODE broadcast reaches
 * the receiver registered at bind time. Purchase-state broadcasts are parsed and handed to
 * ResponseHandler order by order, then confirmed with a CONFIRM_NOTIFICATIONS request. setContext
 * must be called before any request, since binding, receiver registration and the package name all
 * use that context.
 */
package com.torvatec.android.library.billing;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.torvatec.android.library.Constant;
import com.torvatec.android.library.Identifier;
import com.torvatec.android.library.Identifier.PurchaseState;
import com.torvatec.android.library.Identifier.ResponseCode;
import com.android.vending.billing.IMarketBillingService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the Market's billing service: binds it, sends each request, and takes the Market's
 * broadcasts while bound. Requests made before the service is connected wait for it.
 */
public class BillingService implements ServiceConnection {

	private static final String LOG_TAG = BillingService.class.getSimpleName();

	/**
	 * One shared generator supplies the nonces of RESTORE_TRANSACTIONS and
	 * GET_PURCHASE_INFORMATION requests.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private Context mContext;
	private IMarketBillingService mService;
	/**
	 * True from a successful bindService until unbind; it keeps the receiver from being
	 * registered, and the service from being bound, a second time.
	 */
	private boolean mBound = false;

	/**
	 * Requests started before the service connected, sent in arrival order by onServiceConnected.
	 */
	private LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	// Requests whose answer comes later in a RESPONSE_CODE broadcast, by request id
	private HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Identifier.ACTION_RESPONSE_CODE.equals(action)) {
				// Removing instead of reading means each request id gets at most one answer. A
				// missing extra gives -1, which matches no stored id, since send stores only ids
				// of 0 or more.
				BillingRequest request = mSentRequests.remove(intent.getLongExtra(Identifier.INAPP_REQUEST_ID, -1));
				if (request != null) {
					// A missing code extra defaults to RESULT_ERROR's ordinal, so the request
					// hears a failure.
					request.responseCodeReceived(ResponseCode.valueOf(intent.getIntExtra(Identifier.INAPP_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal())));
				}
			} else if (Identifier.ACTION_NOTIFY.equals(action)) {
				// An IN_APP_NOTIFY carries only a notification id, so a GET_PURCHASE_INFORMATION
				// request for that single id is sent to fetch its details.
				new Notifications(Identifier.GET_PURCHASE_INFORMATION, new String[] { intent.getStringExtra(Identifier.NOTIFICATION_ID) }).runRequest();
			} else if (Identifier.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
				purchaseStateChanged(intent.getStringExtra(Identifier.INAPP_SIGNED_DATA));
			}
		}
	};

	abstract class BillingRequest {

		/**
		 * False when the billing service cannot be bound.
		 */
		public boolean runRequest() {
			// With a live service the request goes out now. Otherwise it is queued, but only after
			// binding has started, so a failed bind leaves nothing in the queue.
			if (mService != null) {
				send();
				return true;
			}
			if (bindToMarketBillingService()) {
				mPendingRequests.add(this);
				return true;
			}
			return false;
		}

		void send() {
			try {
				long requestId = run();
				// Only non-negative ids are stored. CheckBillingSupported, and any answer without
				// REQUEST_ID, return -1 and are not waited for.
				if (requestId >= 0) {
					mSentRequests.put(requestId, this);
				}
			} catch (RemoteException e) {
				Log.e(LOG_TAG, "Billing request failed: " + e);
				// With mService cleared, the next runRequest calls bindToMarketBillingService.
				// mBound is still true there, so it returns true without binding again, and the
				// request waits in the queue for onServiceConnected.
				mService = null;
			}
		}

		// Sends the request; returns the id of the answer still to come, or -1
		protected abstract long run() throws RemoteException;

		/**
		 * Does nothing by default; RequestPurchase and RestoreTransactions override it to pass the
		 * code on to ResponseHandler.
		 */
		protected void responseCodeReceived(ResponseCode responseCode) {
		}

		/**
		 * Every request carries the method, the API version and this app's package name;
		 * subclasses add their own keys to the returned bundle.
		 */
		protected Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Identifier.BILLING_REQUEST_METHOD, method);
			request.putInt(Identifier.BILLING_REQUEST_API_VERSION, Identifier.BILLING_API_VERSION);
			request.putString(Identifier.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			return request;
		}

		protected Bundle sendRequest(Bundle request) throws RemoteException {
			Bundle response = mService.sendBillingRequest(request);
			// The logged code goes through ResponseCode.valueOf, so an unknown int shows as
			// RESULT_ERROR.
			Log.i(LOG_TAG, request.getString(Identifier.BILLING_REQUEST_METHOD) + " answered "
					+ ResponseCode.valueOf(response.getInt(Identifier.BILLING_RESPONSE_RESPONSE_CODE)));
			return response;
		}
	}

	class CheckBillingSupported extends BillingRequest {
		@Override
		protected long run() throws RemoteException {
			Bundle response = sendRequest(makeRequestBundle(Identifier.CHECK_BILLING_SUPPORTED));
			// The answer comes in the synchronous reply, and only RESULT_OK counts as supported.
			ResponseHandler.checkBillingSupportedResponse(
					response.getInt(Identifier.BILLING_RESPONSE_RESPONSE_CODE) == ResponseCode.RESULT_OK.ordinal());
			return -1;
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;

		public RequestPurchase(String productId) {
			mProductId = productId;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle(Identifier.REQUEST_PURCHASE);
			request.putString(Identifier.BILLING_REQUEST_ITEM_ID, mProductId);
			Bundle response = sendRequest(request);
			// The Market's checkout page, that the user answers
			PendingIntent pendingIntent = response.getParcelable(Identifier.BILLING_RESPONSE_PURCHASE_INTENT);
			if (pendingIntent != null) {
				// The checkout page starts with an empty fill-in intent. The request id returned
				// below is what lets a later RESPONSE_CODE broadcast reach this request.
				ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
			}
			return response.getLong(Identifier.BILLING_RESPONSE_REQUEST_ID, -1);
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle(Identifier.RESTORE_TRANSACTIONS);
			// Each restore request carries a fresh random nonce.
			request.putLong(Identifier.BILLING_REQUEST_NONCE, RANDOM.nextLong());
			return sendRequest(request).getLong(Identifier.BILLING_RESPONSE_REQUEST_ID, -1);
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	// GET_PURCHASE_INFORMATION or CONFIRM_NOTIFICATIONS, for the Market's notifications
	class Notifications extends BillingRequest {
		private final String mMethod;
		private final String[] mNotifyIds;

		Notifications(String method, String[] notifyIds) {
			mMethod = method;
			mNotifyIds = notifyIds;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle(mMethod);
			// Only GET_PURCHASE_INFORMATION carries a nonce; CONFIRM_NOTIFICATIONS sends just the
			// ids.
			if (mMethod.equals(Identifier.GET_PURCHASE_INFORMATION)) {
				request.putLong(Identifier.BILLING_REQUEST_NONCE, RANDOM.nextLong());
			}
			request.putStringArray(Identifier.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			return sendRequest(request).getLong(Identifier.BILLING_RESPONSE_REQUEST_ID, -1);
		}
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId) {
		return new RequestPurchase(productId).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	/**
	 * Records and reports each order of the Market's signed data, then confirms them.
	 */
	private void purchaseStateChanged(String signedData) {
		ArrayList<String> notifyIds = new ArrayList<String>();
		try {
			JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
			// A missing "orders" array gives null and the loop runs zero times, so nothing is
			// recorded or confirmed.
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				// An order without purchaseState, productId or purchaseTime throws JSONException,
				// which ends the loop. Orders already reported stay recorded, but none of them are
				// confirmed, because the catch returns first.
				ResponseHandler.purchaseResponse(mContext, PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), order.optString("orderId", null), order.getLong("purchaseTime"),
						order.optString("developerPayload", null));
				// Only orders that carry a notificationId are confirmed.
				if (order.has("notificationId")) {
					notifyIds.add(order.getString("notificationId"));
				}
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Bad purchase data: " + e);
			return;
		}
		// An empty list sends no CONFIRM_NOTIFICATIONS request.
		if (!notifyIds.isEmpty()) {
			new Notifications(Identifier.CONFIRM_NOTIFICATIONS, notifyIds.toArray(new String[notifyIds.size()])).runRequest();
		}
	}

	private boolean bindToMarketBillingService() {
		if (mBound) {
			return true;
		}
		// The receiver lives as long as the binding: it is registered here, and unregistered when
		// bindService fails or in unbind.
		IntentFilter filter = new IntentFilter(Identifier.ACTION_RESPONSE_CODE);
		filter.addAction(Identifier.ACTION_NOTIFY);
		filter.addAction(Identifier.ACTION_PURCHASE_STATE_CHANGED);
		mContext.registerReceiver(mReceiver, filter);
		Intent intent = new Intent(Identifier.MARKET_BILLING_SERVICE_ACTION).setPackage(Constant.MARKET_ANDROID_PACKAGE_NAME);
		mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
		if (!mBound) {
			mContext.unregisterReceiver(mReceiver);
		}
		return mBound;
	}

	public void unbind() {
		if (mBound) {
			mContext.unregisterReceiver(mReceiver);
			mContext.unbindService(this);
			mBound = false;
		}
		// The service is cleared even when not bound, so the next request starts a fresh binding.
		mService = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		// The null check stops the drain when a send fails with RemoteException, since that clears
		// mService; the remaining requests stay queued.
		while (mService != null && !mPendingRequests.isEmpty()) {
			mPendingRequests.remove().send();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}
}
