// Plain stand-in for the Facebook sign-in service: every login fails, as there is no account here.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

	public static final int REQUEST_CODE = 64206;

	private static LoginManager sInstance;

	public static synchronized LoginManager getInstance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		}
		return sInstance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE, callback);
	}

	/**
	 * No sign-in screen is shown: the fragment gets a failed login result on the main thread, which
	 * it forwards to its CallbackManager, which calls the registered callback's onError.
	 */
	public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, null);
			}
		});
	}
}
