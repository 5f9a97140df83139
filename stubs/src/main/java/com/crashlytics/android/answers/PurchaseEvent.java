// Plain stand-in for Crashlytics Answers: a purchase event (its fields, for the log).
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores each field under a fixed key; toString prints "PurchaseEvent" then the fields in
 * first-set order.
 */
public class PurchaseEvent {

	private final Map<String, Object> mAttributes = new LinkedHashMap<>();

	public PurchaseEvent putCurrency(Currency currency) {
		mAttributes.put("currency", currency);
		return this;
	}

	public PurchaseEvent putItemId(String itemId) {
		mAttributes.put("itemId", itemId);
		return this;
	}

	public PurchaseEvent putSuccess(boolean success) {
		mAttributes.put("success", success);
		return this;
	}

	public PurchaseEvent putItemName(String itemName) {
		mAttributes.put("itemName", itemName);
		return this;
	}

	public PurchaseEvent putItemPrice(BigDecimal itemPrice) {
		mAttributes.put("itemPrice", itemPrice);
		return this;
	}

	public PurchaseEvent putItemType(String itemType) {
		mAttributes.put("itemType", itemType);
		return this;
	}

	@Override
	public String toString() {
		return "PurchaseEvent" + mAttributes;
	}
}
