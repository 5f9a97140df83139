// Plain stand-in for the in-app billing library: the store's purchase data (the stand-in never makes one).
package com.zennenex.app.android.iab.v3;

import org.json.JSONObject;

import java.util.Date;

public class PurchaseInfo {

	public enum PurchaseState {
		PurchasedSuccessfully, Canceled, Refunded, SubscriptionExpired
	}

	public static class ResponseData {
		public Date purchaseTime;
		public PurchaseState purchaseState;
	}

	/** The store's purchase JSON ("purchaseTime" in ms, "purchaseState" 0..3). */
	public final String responseData;

	public PurchaseInfo(String responseData) {
		this.responseData = responseData;
	}

	/** Parsed responseData; a missing or broken field leaves purchaseState null (not purchased). */
	public ResponseData parseResponseData() {
		ResponseData mData = new ResponseData();
		try {
			JSONObject mJson = new JSONObject(responseData);
			mData.purchaseTime = new Date(mJson.getLong("purchaseTime"));
			mData.purchaseState = PurchaseState.values()[mJson.getInt("purchaseState")];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mData;
	}
}
