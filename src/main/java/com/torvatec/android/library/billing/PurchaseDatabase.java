/*
 * Keeps purchases in a SQLite database with two tables: one history row per order, keyed by order
 * id, and per product the count of its orders in the PURCHASED state. updatePurchase writes the
 * order, recounts from the history and stores that count. A cancellation or refund that replaces
 * an earlier purchase row therefore lowers the quantity. The constructor opens the database for
 * writing, and the caller closes it when done, as ResponseHandler.purchaseResponse does.
 */
package com.torvatec.android.library.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvatec.android.library.Identifier.PurchaseState;

/**
 * The history of the Market's orders, and the quantity owned of each product.
 */
public class PurchaseDatabase {

	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;

	private static final String PURCHASE_HISTORY_TABLE = "history";
	private static final String PURCHASED_ITEMS_TABLE = "purchased";

	private static final String HISTORY_ORDER_ID_COL = "_id";
	private static final String HISTORY_STATE_COL = "state";
	private static final String HISTORY_PRODUCT_ID_COL = "productId";
	private static final String HISTORY_PURCHASE_TIME_COL = "purchaseTime";
	private static final String HISTORY_DEVELOPER_PAYLOAD_COL = "developerPayload";

	private static final String PURCHASED_PRODUCT_ID_COL = "_id";
	private static final String PURCHASED_QUANTITY_COL = "quantity";

	private SQLiteDatabase mDb;
	private DatabaseHelper mDatabaseHelper;

	public PurchaseDatabase(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		mDb = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		mDatabaseHelper.close();
	}

	/**
	 * Records an order and returns how many of its product are owned: the purchased orders.
	 */
	public synchronized int updatePurchase(String orderId, String productId, PurchaseState purchaseState,
			long purchaseTime, String developerPayload) {
		ContentValues values = new ContentValues();
		// An order without an id gets a key built from product and time: "sword" at 1000 becomes
		// "sword-1000". Repeating the same order then replaces its row instead of adding one.
		values.put(HISTORY_ORDER_ID_COL, orderId != null ? orderId : productId + "-" + purchaseTime);
		values.put(HISTORY_PRODUCT_ID_COL, productId);
		values.put(HISTORY_STATE_COL, purchaseState.ordinal());
		values.put(HISTORY_PURCHASE_TIME_COL, purchaseTime);
		values.put(HISTORY_DEVELOPER_PAYLOAD_COL, developerPayload);
		// replace overwrites the row with the same order id, so a later CANCELED or REFUNDED
		// notice for that order takes it out of the count below.
		mDb.replace(PURCHASE_HISTORY_TABLE, null, values);

		// The quantity is counted afresh from the history. For example, two PURCHASED rows and one
		// REFUNDED row for a product give 2.
		Cursor cursor = mDb.query(PURCHASE_HISTORY_TABLE, new String[] { HISTORY_ORDER_ID_COL },
				HISTORY_PRODUCT_ID_COL + "=? AND " + HISTORY_STATE_COL + "=?",
				new String[] { productId, String.valueOf(PurchaseState.PURCHASED.ordinal()) }, null, null, null);
		int quantity = cursor.getCount();
		cursor.close();

		values = new ContentValues();
		values.put(PURCHASED_PRODUCT_ID_COL, productId);
		values.put(PURCHASED_QUANTITY_COL, quantity);
		// The purchased table holds one row per product, overwritten on each update.
		mDb.replace(PURCHASED_ITEMS_TABLE, null, values);
		return quantity;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + PURCHASE_HISTORY_TABLE + " (" + HISTORY_ORDER_ID_COL + " TEXT PRIMARY KEY, "
					+ HISTORY_STATE_COL + " INTEGER, " + HISTORY_PRODUCT_ID_COL + " TEXT, "
					+ HISTORY_DEVELOPER_PAYLOAD_COL + " TEXT, " + HISTORY_PURCHASE_TIME_COL + " INTEGER)");
			db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE + " (" + PURCHASED_PRODUCT_ID_COL + " TEXT PRIMARY KEY, "
					+ PURCHASED_QUANTITY_COL + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
