// Plain stand-in for the Facebook sign-in service: nobody is ever signed in.
package com.facebook;

public class AccessToken {
	public static AccessToken getCurrentAccessToken() {
		return null;
	}
}
