// Plain stand-in for the Facebook sign-in service: hands the login result to the registered callback.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

/**
 * The fragment forwards its activity results here. A login result always ends in the callback's
 * onError, since there is no account in this build.
 */
public class CallbackManager {

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private FacebookCallback<?> mLoginCallback;

	public void registerCallback(int requestCode, FacebookCallback<?> callback) {
		if (requestCode == LoginManager.REQUEST_CODE) {
			mLoginCallback = callback;
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != LoginManager.REQUEST_CODE || mLoginCallback == null) {
			return false;
		}
		mLoginCallback.onError(new FacebookException("No Facebook account in this build"));
		return true;
	}
}
