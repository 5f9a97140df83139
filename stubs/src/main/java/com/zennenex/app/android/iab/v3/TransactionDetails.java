// Plain stand-in for the in-app billing library: a purchase record (the stand-in never makes one).
package com.zennenex.app.android.iab.v3;

import java.util.Date;

public class TransactionDetails {
	public String productId;
	public String orderId;
	public Date purchaseTime;
	public PurchaseInfo purchaseInfo;
}
