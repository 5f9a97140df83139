// Plain stand-in for the in-app billing library: a product listing (the stand-in never makes one).
package com.zennenex.app.android.iab.v3;

public class SkuDetails {
	public String productId;
	public String title;
	public String currency;
	public double priceValue;
}
