/*
 * Posts and removes one app notification slot: both notify overloads end in a single
 * NotificationManager call keyed by the tag NewMessage with id 0, or by the tag's hash code as id
 * before Eclair. Because that key never changes, each post replaces the previous notification and
 * cancel removes whichever is showing.
 */
package com.zennenex.app.gcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zennenex.app.R;

public class NewMessageNotification
{
	private static final String	NOTIFICATION_TAG	= "NewMessage";

	/**
	 * Builds a notification titled with the app name, using message as both text and ticker,
	 * number as its count and mIntent as the tap action, then posts it through the overload below.
	 */
	public static void notify(final Context context, final String message, Intent mIntent, int number)
	{
		final Resources res = context.getResources();
		final String ticker = message;
		final String title = res.getString(R.string.app_name);
		final String text = message;
		final int icon = R.drawable.ic_launcher;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setDefaults(Notification.DEFAULT_ALL).setSmallIcon(icon).setContentTitle(title).setContentText(text).setPriority(Notification.PRIORITY_DEFAULT).setTicker(ticker).setNumber(number).setContentIntent(PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT)).setAutoCancel(true);
		notify(context, builder.build());
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static void notify(final Context context, final Notification notification)
	{
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tagged notify exists from API level 5 onward; older devices use the tag's hash code as a
		// plain id instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			nm.notify(NOTIFICATION_TAG, 0, notification);
		} else {
			nm.notify(NOTIFICATION_TAG.hashCode(), notification);
		}
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static void cancel(final Context context)
	{
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Must use the same tag and id pair as notify, otherwise the shown notification is not
		// removed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			nm.cancel(NOTIFICATION_TAG, 0);
		} else {
			nm.cancel(NOTIFICATION_TAG.hashCode());
		}
	}
}
