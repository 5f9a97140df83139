// Plain stand-in for the Facebook share service: base of shared content.
package com.facebook.share.model;

public abstract class ShareContent {
}
