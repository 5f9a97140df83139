// Plain stand-in for the OneSignal push service: keeps the tags in memory and the opened-notification handler.
package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class OneSignal {

	public interface GetTagsHandler {
		void tagsAvailable(JSONObject tags);
	}

	public interface NotificationOpenedHandler {
		void notificationOpened(String message, JSONObject additionalData, boolean isActive);
	}

	public static class Builder {
		private NotificationOpenedHandler mHandler;

		public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
			mHandler = handler;
			return this;
		}

		public void init() {
			sNotificationOpenedHandler = mHandler;
		}
	}

	private static JSONObject sTags;
	private static NotificationOpenedHandler sNotificationOpenedHandler;

	public static Builder startInit(Context context) {
		return new Builder();
	}

	/** Merges the given tags into the kept ones. */
	public static synchronized void sendTags(JSONObject tags) {
		try {
			if (sTags == null) {
				sTags = new JSONObject();
			}
			Iterator<String> mKeys = tags.keys();
			while (mKeys.hasNext()) {
				String mKey = mKeys.next();
				sTags.put(mKey, tags.get(mKey));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Hands a copy of the kept tags to the handler at once; null before any were sent. */
	public static void getTags(GetTagsHandler handler) {
		JSONObject mCopy = null;
		synchronized (OneSignal.class) {
			if (sTags != null) {
				try {
					mCopy = new JSONObject(sTags.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		handler.tagsAvailable(mCopy);
	}
}
