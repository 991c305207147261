/*
 * Binds the store's in-app billing service, API version 3, and once onServiceConnected has stored
 * the service, lets the caller list owned in-app items and request a purchase. bindBillingService
 * must come first, and the caller should wait for the listener's onConnect. unbindBillingService
 * releases the binding and forgets the service. The store answers with Bundles that carry a
 * RESPONSE_CODE, where 0 means success.
 */
package com.weltera.addwordstopictures.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service: binds it, checks owned items and starts a
 * purchase.
 */
public class BillingHelper {
	private static final String TAG = "BillingHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	public static final int RESULT_OK = 0;

	public interface OnServiceConnectListner {
		void onConnect(IInAppBillingService service);

		void onDisconnect();
	}

	public interface OnCheckPurchasedItemsListner {
		void onComplete(boolean owned, int purchaseCount);

		void onError();
	}

	private final Activity activity;
	private IInAppBillingService service;
	private ServiceConnection connection;

	public BillingHelper(Activity anActivity) {
		activity = anActivity;
	}

	public void bindBillingService(final OnServiceConnectListner listener) {
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// Wraps the binder in the AIDL proxy used for every later call.
				service = IInAppBillingService.Stub.asInterface(binder);
				listener.onConnect(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Called when the service's process goes away; the binding remains, so the system
				// may reconnect and call onServiceConnected again.
				service = null;
				listener.onDisconnect();
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Limiting the intent to the store's package keeps it from binding to any other app.
		intent.setPackage("com.android.vending");
		// A failed bind leaves connection null, so unbindBillingService won't unbind a binding
		// that was never made.
		if (!activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
		}
	}

	public void unbindBillingService() {
		if (connection != null) {
			activity.unbindService(connection);
			connection = null;
		}
		// Cleared even when no binding was made.
		service = null;
	}

	/**
	 * Reports whether the item is owned and how many items are, or an error when the store
	 * can't tell.
	 */
	public void checkPurchasedItems(String sku, OnCheckPurchasedItemsListner listener) {
		try {
			// A null continuation token asks for the first page of owned items.
			Bundle owned = service.getPurchases(API_VERSION, activity.getPackageName(), ITEM_TYPE_INAPP, null);
			ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			// Both a success code and a list are needed; any other code, a missing list or a
			// RemoteException ends in onError. For example, items ["pack"] and sku "pack" give
			// onComplete(true, 1).
			if (owned.getInt("RESPONSE_CODE") == RESULT_OK && items != null) {
				listener.onComplete(items.contains(sku), items.size());
				return;
			}
		} catch (RemoteException e) {
			Log.e(TAG, "getPurchases failed", e);
		}
		listener.onError();
	}

	/**
	 * Starts the store's purchase screen when the store offers one, and returns the store's
	 * response code (7: already owned), or -1 when the store can't be reached.
	 */
	public int tryStartPurchaseIntent(Activity anActivity, String sku, int requestCode) {
		if (service == null) {
			return -1;
		}
		try {
			// The empty string is the developer payload.
			Bundle buy = service.getBuyIntent(API_VERSION, anActivity.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buy.getInt("RESPONSE_CODE");
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// Only a success code that comes with an intent starts the purchase screen, and its
			// result arrives in the activity's onActivityResult under requestCode. Any other code
			// is returned for the caller to act on.
			if (response == RESULT_OK && pendingIntent != null) {
				anActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
						new Intent(), 0, 0, 0);
			}
			return response;
		} catch (RemoteException | IntentSender.SendIntentException e) {
			Log.e(TAG, "Purchase failed", e);
			return -1;
		}
	}
}
