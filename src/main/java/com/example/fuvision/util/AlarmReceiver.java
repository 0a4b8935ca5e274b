/*
 * Turns an "alarm.action.broadcast" intent into a stored event and a system notification.
 * onReceive checks the MessageNotify preference and drops pushes that arrive within two seconds of
 * the last shown one, using the shared Constants.pushTime. It records the message through
 * DataUtil.insertEvent and passes the device name to showNotification, which posts a notification
 * that opens Activity_start.
 */
package com.example.fuvision.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.example.fuvision.activity.Activity_start;
import com.solbetro.betcam.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	private String message;
	private int alarmType;
	private String title;
	private String time;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		System.out.println("............onReceive:"
				+ Utils.getValueFromPrefrence(context, "MessageNotify")
				+ ">>..");
		// Notifications are on when the preference is "YES" or empty, so an unset value counts as
		// enabled; any other value skips all handling.
		if (Utils.getValueFromPrefrence(context, "MessageNotify").equals("YES")
				|| Utils.getValueFromPrefrence(context, "MessageNotify").equals(
						"")) {
			if ("alarm.action.broadcast".equals(intent.getAction())) {
				// Constants.pushTime starts at 0, so the first alarm always passes; an alarm 1500
				// ms after a shown one is dropped, one 2000 ms after it is shown.
				long push_time = System.currentTimeMillis();
				// 两次推送间隔至少2秒
				if(push_time-Constants.pushTime>=2000){
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());
					String str = formatter.format(curDate);
					message = bundle.getString("message");
					alarmType = bundle.getInt("alarmtype");
					if (!"".equals(message))
						DataUtil.insertEvent(context, message);
					// The part before the first ';' becomes the title, the same segment
					// insertEvent stores as the device name; the body is then replaced by a fixed
					// string resource.
					title = message.split(";")[0];
					time = str;
					message = context.getString(R.string.moveevent_alarm);
					showNotification(context, title, message);
					// pushTime only moves when a notification is shown, so dropped pushes do not
					// extend the quiet window.
					Constants.pushTime = push_time;
				}
			} else {
				Log.d(TAG, "Unhandled intent - " + intent.getAction());
			}
		}
	}

	private void showNotification(Context context, String title, String message) {
		int icon = R.drawable.icon;
		String tickerText = title;
		String contentTitle = title;
		String contentText = message;
		long when = System.currentTimeMillis();

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);

		Intent notificationIntent;
		Bundle mBundle = new Bundle();
		notificationIntent = new Intent();
		notificationIntent.setClass(context, Activity_start.class);
		notificationIntent.putExtras(mBundle);
		notificationIntent.setAction(Intent.ACTION_MAIN);

		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		// Below Jelly Bean the old Notification constructor with setLatestEventInfo is used; from
		// Jelly Bean on the Builder and build() are used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			System.out.println("老推送");
			Notification notification = new Notification(icon, tickerText, when);
			notification.setLatestEventInfo(context, contentTitle, contentText,
					contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			// The id is the current time cut to int, so successive alarms get different ids and
			// stack instead of replacing each other.
			mNotificationManager.notify((int) when, notification);
		} else {
			System.out.println("新推送");
			Notification.Builder builder =

			new Notification.Builder(context)

			.setContentTitle(tickerText)

			.setContentText(contentText)

			.setSmallIcon(R.drawable.icon)

			.setContentIntent(contentIntent)

			.setAutoCancel(true)

			.setDefaults(Notification.DEFAULT_SOUND);

			Notification notification = builder.build();

			mNotificationManager.notify((int) when, notification);

		}

	}
}
