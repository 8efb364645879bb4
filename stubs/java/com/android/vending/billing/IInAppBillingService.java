/*
 * Stand-in for Google Play's in-app billing interface (IInAppBillingService.aidl, API 3), written as
 * plain Java with only the calls the billing helper makes, and a Stub that works as a local binder
 * (the service answers in the app's own process; no proxy for another process).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	/** 0 when billing of this API version and item type is supported. */
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** RESPONSE_CODE, and BUY_INTENT: the PendingIntent of the purchase screen. */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	/**
	 * RESPONSE_CODE, and the purchases owned: INAPP_PURCHASE_DATA_LIST (JSON texts),
	 * INAPP_DATA_SIGNATURE_LIST, and INAPP_CONTINUATION_TOKEN while more follow.
	 */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder binder) {
			// A binder with no local interface gives null here, unlike the generated AIDL Stub,
			// which wraps it in a proxy to the remote service.
			return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
