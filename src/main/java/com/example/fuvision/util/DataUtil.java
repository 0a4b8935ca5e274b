/*
 * Static helpers: formatData parses a "key=value;" reply into a map, and insertEvent stores an
 * alarm event once through TableDeviceEventUtil. MessageNotify posts an alarm notification that
 * opens Activity_main, and getVideoTime reads video durations from the MediaStore. AlarmReceiver
 * calls insertEvent with the raw push message.
 */
package com.example.fuvision.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.entity.EventInfo;
import com.solbetro.betcam.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 数据转换工具
 * 
 */
public class DataUtil {

	/**
	 * Shared formatter with second precision; the event times that insertEvent stores take this
	 * form.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * 将命令响应的数据返回结构组成存放到HashMap中
	 * 
	 * @param result
	 * @return
	 */
	public static HashMap<String,String> formatData(String result) {

		HashMap<String, String> map = new HashMap<String, String>();
		// Null or empty input yields an empty map, never null.
		if (result == null || "".equals(result)) {

		} else {
			String[] values = result.split(";");
			for (String value : values) {
				if (!"".equals(value)) {
					// Only pairs with exactly one '=' are kept: "a=1;b=2;;c" gives {a=1, b=2}.
					// "k=v=w" splits into three parts and "k=" into one, since split drops the
					// trailing empty part, so both are skipped. A repeated key keeps its last
					// value.
					String[] dd = value.split("=");
					if (dd.length == 2) {
						map.put(dd[0], dd[1]);
					}
				}
			}
			return map;
		}
		return map;
	}
	
	public static void insertEvent(Context context,String data){
		String event_time = sdf.format(new Date());
		// The device name is the text before the first ';'; a message with no ';' is used whole.
		String devicename=data.split(";")[0];
		EventInfo mEvent = new EventInfo();
		mEvent.setDevName(devicename);
		mEvent.setEventTime(event_time);
		mEvent.setEventType("1");
		TableDeviceEventUtil dbUtil = new TableDeviceEventUtil(context);
		// The event is inserted only when the query built from it returns no rows.
		ArrayList<EventInfo> event_list = dbUtil.query(mEvent);
		if (event_list.size() == 0) {
			dbUtil.insert(mEvent);
		}
	}
	
	public static void MessageNotify(Context context,String devicename,String eventtime){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) context.getSystemService(ns); 
		Intent intent = new Intent(context, Activity_main.class); 
		PendingIntent pi = PendingIntent.getActivity(context,0, intent, 0); 
		Notification n = new Notification.Builder(context)
		.setContentTitle( context.getResources().getString(R.string.moveevent_alarm)).setContentText(devicename+"   "+eventtime)
		.setSmallIcon(R.drawable.icon)
		.setContentIntent(pi)
		.setAutoCancel(true)
		.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE).build();
		
		// The fixed id 2541 makes each call replace this method's previous notification, unlike
		// AlarmReceiver's time-based ids.
		nm.notify(2541,n);
	}
	
	public static HashMap<String, Long> getVideoTime(Context context){
		HashMap<String, Long> d=new HashMap<String, Long>();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
				null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				
				int id = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				String title = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
				String album = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
				String artist = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
				String displayName = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
				String mimeType = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
				String path = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				// DURATION is in milliseconds and integer division drops the fraction, so 61500
				// becomes 61 seconds. Titles are the keys, so of two videos with one title only
				// the later duration stays.
				long duration = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				long size = cursor.getLong(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
				
				Log.i("VideoInfo", "title:"+title+",album:"+album+
						",artist:"+artist+",displayName:"+displayName+",mimeType:"+mimeType+
						",duration:"+duration);
				
				// 时长换算为秒
				d.put(title, duration/1000);
			}
			cursor.close();
		}
		return d;
	}
}
