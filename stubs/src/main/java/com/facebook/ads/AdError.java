// Plain stand-in for the Facebook ad network: a load error (the stand-in never fails).
package com.facebook.ads;

public class AdError {
}
