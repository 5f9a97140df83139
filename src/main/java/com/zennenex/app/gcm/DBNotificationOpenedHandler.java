/*
 * Receives OneSignal notification-opened callbacks and only writes the opened message and its
 * additional JSON data to the debug log, taking no other action.
 */
package com.zennenex.app.gcm;

import android.content.Context;

import com.onesignal.OneSignal;
import com.zennenex.app.constants.IVoleMusicConstants;
import com.ypyproductions.utils.DBLog;

import org.json.JSONObject;

public class DBNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler, IVoleMusicConstants {
	public static final String TAG = DBNotificationOpenedHandler.class.getSimpleName();

	private final Context mContext;

	public DBNotificationOpenedHandler(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
		// Logs the whole additionalData object; string concatenation renders it as its JSON text,
		// or as null when absent.
		DBLog.d(TAG, "==================>title=" + additionalData);
		DBLog.d(TAG, "==================>message=" + message);
	}
}
