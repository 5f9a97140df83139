// Plain stand-in for the Facebook ad network: any ad.
package com.facebook.ads;

public interface Ad {
}
