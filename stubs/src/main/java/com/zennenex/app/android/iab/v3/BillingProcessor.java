// Plain stand-in for the in-app billing library: it always answers unpaid (no products, no purchases).
package com.zennenex.app.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports onBillingInitialized on the main thread after construction. Listings and transactions
 * are null, owned purchases are never found, and purchase or subscribe end in onBillingError.
 */
public class BillingProcessor {

	public interface IBillingHandler {
		void onProductPurchased(String productId, TransactionDetails details);

		void onPurchaseHistoryRestored();

		void onBillingError(int errorCode, Throwable error);

		void onBillingInitialized();
	}

	// Billing unavailable, the store's code for "no billing on this device".
	private static final int BILLING_UNAVAILABLE = 3;

	private final IBillingHandler mHandler;

	public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
		mHandler = handler;
		// Posted so the caller has stored this processor before the handler runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mHandler != null) {
					mHandler.onBillingInitialized();
				}
			}
		});
	}

	public boolean loadOwnedPurchasesFromGoogle() {
		return false;
	}

	public SkuDetails getPurchaseListingDetails(String productId) {
		return null;
	}

	public SkuDetails getSubscriptionListingDetails(String productId) {
		return null;
	}

	public TransactionDetails getPurchaseTransactionDetails(String productId) {
		return null;
	}

	public TransactionDetails getSubscriptionTransactionDetails(String productId) {
		return null;
	}

	public boolean purchase(Activity activity, String productId) {
		if (mHandler != null) {
			mHandler.onBillingError(BILLING_UNAVAILABLE, null);
		}
		return false;
	}

	public boolean subscribe(Activity activity, String productId) {
		if (mHandler != null) {
			mHandler.onBillingError(BILLING_UNAVAILABLE, null);
		}
		return false;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void release() {
	}
}
