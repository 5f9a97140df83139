// Plain stand-in for Google Mobile Ads: ad events (only onAdLoaded is used).
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
