// Plain stand-in for the Facebook ad network: banner size.
package com.facebook.ads;

public enum AdSize {
	BANNER_HEIGHT_50
}
