/*
 * Holds the constants of the Market's version 1 in-app billing protocol: the action that binds the
 * billing service, the broadcast actions and their extras, the request keys and method names, and
 * the response keys. The two enums turn the ints the Market sends into values by position. The
 * order of their constants must therefore match the protocol's numbering. An out-of-range int
 * falls back to a fixed value instead of throwing.
 */
package com.torvatec.android.library;

/**
 * The names and codes of the Market's in-app billing protocol (version 1).
 */
public class Identifier {

	private Identifier() {
	}

	// The Market's answer to a request, as the int it sends
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/**
		 * Maps by ordinal, not by name: 0 gives RESULT_OK and 6 gives RESULT_ERROR. Out-of-range
		 * values such as -1 or 7 also give RESULT_ERROR, so an unknown code reads as a failure.
		 */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}

	// The state of an order, as the int the Market sends
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED;

		/**
		 * An unknown state such as 3 or -1 reads as CANCELED, so updatePurchase does not count it
		 * among the purchased orders.
		 */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = PurchaseState.values();
			if (index < 0 || index >= values.length) {
				return CANCELED;
			}
			return values[index];
		}
	}

	/**
	 * Sent as API_VERSION in every request bundle that makeRequestBundle builds.
	 */
	public static final int BILLING_API_VERSION = 1;

	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";

	// Broadcasts from the Market
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	// Their extras
	public static final String NOTIFICATION_ID = "notification_id";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";

	// Requests to the billing service
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_NONCE = "NONCE";
	public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";

	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";
	public static final String GET_PURCHASE_INFORMATION = "GET_PURCHASE_INFORMATION";
	public static final String CONFIRM_NOTIFICATIONS = "CONFIRM_NOTIFICATIONS";

	// The service's answers
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
}
