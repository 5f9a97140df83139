// Plain stand-in for Google Mobile Ads: banner size.
package com.google.android.gms.ads;

public enum AdSize {
	BANNER
}
