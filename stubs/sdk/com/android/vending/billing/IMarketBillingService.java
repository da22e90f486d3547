// Stand-in for the Market app's in-app billing binder interface (version 1), with its Stub. Only
// a service in this process can be bound through it.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {

	public Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

	public abstract static class Stub extends Binder implements IMarketBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMarketBillingService asInterface(IBinder binder) {
			// A remote binder gives null here, not a proxy.
			return binder == null ? null : (IMarketBillingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
