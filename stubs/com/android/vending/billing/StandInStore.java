/*
 * Stand-in for the store's billing service: billing is not rebuilt here. It answers unpaid: it
 * owns nothing, and a purchase does not go through (billing unavailable). Only a test's own call
 * to markOwned makes it report an item as owned.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class StandInStore extends IInAppBillingService.Stub {
	private final ArrayList<String> owned = new ArrayList<String>();

	public void markOwned(String sku) {
		owned.add(sku);
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle bundle = new Bundle();
		// Never adds a BUY_INTENT, unlike Play billing, which gives one with code 0 for an unowned
		// item.
		bundle.putInt("RESPONSE_CODE", owned.contains(sku) ? 7 : 3);
		return bundle;
	}
}
