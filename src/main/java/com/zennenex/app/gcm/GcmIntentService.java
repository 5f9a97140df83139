/*
 * Handles incoming push intents on the IntentService worker thread: when an intent is a GCM
 * receive message, it reads a title and a JSON string from the extras, pulls site, type and alert
 * out of that JSON, and hands them to notifyBroadcast. notifyBroadcast uses type and
 * SettingManager.getOnline to choose between building an activity intent, which is then posted as
 * a notification through NewMessageNotification, and sending a broadcast at once. Each handled
 * intent, GCM or not, ends with CustomizeOneSignalReceiver.completeWakefulIntent so the wakeful
 * start that delivered it is completed.
 */
package com.zennenex.app.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.zennenex.app.CustomizeOneSignalReceiver;
import com.zennenex.app.R;
import com.zennenex.app.ShowUrlActivity;
import com.zennenex.app.SplashActivity;
import com.zennenex.app.constants.IVoleMusicConstants;
import com.zennenex.app.setting.SettingManager;
import com.ypyproductions.utils.DBLog;
import com.ypyproductions.utils.StringUtils;

import org.json.JSONObject;

public class GcmIntentService extends IntentService implements IVoleMusicConstants
{
	private static final String	TAG						= GcmIntentService.class.getSimpleName();

	/**
	 * Action an intent must carry for isGcmMessage to accept it.
	 */
	private static final String	GCM_RECEIVE				= "com.google.android.c2dm.intent.RECEIVE";

	/**
	 * Besides a missing message_type, the only message_type value isGcmMessage accepts.
	 */
	private static final String	GCM_TYPE				= "gcm";

	public GcmIntentService()
	{
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		if (isGcmMessage(intent)) {
			try {
				String site = null;
				String type = null;
				String title = extras.getString("title");
				String message = null;
				// The JSON payload arrives under the extras key alert; inside that JSON, alert
				// again holds the body text.
				String customJson = extras.getString("alert");
				DBLog.d(TAG, "========>title=" + title);
				DBLog.d(TAG, "========>message=" + customJson);
				// An empty or missing payload posts nothing, even when a title was sent.
				if (!StringUtils.isEmptyString(customJson)) {
					JSONObject mJsMessage = new JSONObject(customJson);
					// opt returns null for an absent key, so each field stays null unless present;
					// getString then returns the value as text.
					if (mJsMessage.opt("site") != null) {
						site = mJsMessage.getString("site");
					}
					if (mJsMessage.opt("type") != null) {
						type = mJsMessage.getString("type");
					}
					if (mJsMessage.opt("alert") != null) {
						message = mJsMessage.getString("alert");
					}
					DBLog.d(TAG, "==================>site=" + site + "===>type=" + type + "==>title=" + title + "==>message=" + message);
					notifyBroadcast(this, title, message, site, type);
				}
			} catch (Exception e) {
				// Malformed JSON throws JSONException, which is only printed, so the message is
				// dropped but the completion call below still runs.
				e.printStackTrace();
			}
		}
		// Sits outside the GCM check so it runs for every intent this service receives.
		CustomizeOneSignalReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Example: action RECEIVE with message_type null or "gcm" gives true; any other message_type,
	 * or any other action, gives false.
	 */
	private static boolean isGcmMessage(Intent intent)
	{
		if (GCM_RECEIVE.equals(intent.getAction())) {
			String messageType = intent.getStringExtra("message_type");
			return messageType == null || GCM_TYPE.equals(messageType);
		}
		return false;
	}

	/**
	 * Nothing happens when type is empty; a type other than inapp or update leaves mIntent null,
	 * so no notification is posted.
	 */
	public void notifyBroadcast(Context context, String title, String message, String site, String type)
	{
		Intent mIntent = null;
		if (!StringUtils.isEmptyString(type)) {
			if (type.equalsIgnoreCase("inapp")) {
				// When getOnline is false, the notification opens SplashActivity with the type
				// attached; when true, no notification is built and a broadcast goes out
				// immediately.
				if (!SettingManager.getOnline(context)) {
					mIntent = new Intent(context, SplashActivity.class);
					mIntent.putExtra("KEY_TYPES", type);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} else {
					Intent mPremiumIntent = new Intent();
					// The action is the package name plus a fixed suffix, so a receiver must
					// register the same composed string to get it.
					mPremiumIntent.setAction(context.getPackageName() + ".action.ACTION_SHOW_DIALOG_PREMIUM");
					context.sendBroadcast(mPremiumIntent);
				}
			} else if (type.equalsIgnoreCase("update")) {
				if (SettingManager.getOnline(context)) {
					// Only sites starting with http are used here; any other site leaves mIntent
					// null and nothing is shown.
					if (!StringUtils.isEmptyString(site) && site.startsWith("http")) {
						if (site.contains("play.google.com")) {
							mIntent = new Intent(Intent.ACTION_VIEW);
							mIntent.setData(Uri.parse(site));
						} else {
							mIntent = new Intent(context, ShowUrlActivity.class);
							mIntent.putExtra("KEY_SHOW_URL", site);
							mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
					}
				} else {
					// A http link that is not a Play link opens ShowUrlActivity right away and is
					// also posted as a notification with the same intent.
					if (!StringUtils.isEmptyString(site) && site.startsWith("http") && !site.contains("play.google.com")) {
						mIntent = new Intent(context, ShowUrlActivity.class);
						mIntent.putExtra("KEY_SHOW_URL", site);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(mIntent);
					} else if (!StringUtils.isEmptyString(site)) {
						mIntent = new Intent(Intent.ACTION_VIEW);
						mIntent.setData(Uri.parse(site));
					}
				}
			}
			if (mIntent != null) {
				// Request code 0 with FLAG_UPDATE_CURRENT makes a later notification for an equal
				// intent replace the extras of the existing PendingIntent; auto-cancel removes the
				// notification once tapped.
				android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setDefaults(Notification.DEFAULT_ALL).setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(message).setPriority(Notification.PRIORITY_DEFAULT).setTicker(message).setContentIntent(PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT)).setAutoCancel(true);
				// Goes through the fixed tag and id in NewMessageNotification, so each new
				// notification replaces the one shown before.
				NewMessageNotification.notify(context, builder.build());
			}
		}
	}
}
