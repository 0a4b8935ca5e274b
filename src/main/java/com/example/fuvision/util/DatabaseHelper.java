package com.example.fuvision.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库: 设备表 deviceinfo, 事件表 deviceevent, 已下载文件表 downloadfile
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "fuvision.db";
	private static final int DB_VERSION = 1;
	private static DatabaseHelper instance;
	private Context appContext;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		appContext = context;
	}

	/**
	 * One helper per application; a new application (for example a new test run in the same
	 * process) gets its own helper.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.appContext != app) {
			instance = new DatabaseHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table deviceinfo (alias text, devid text, passwordstr text, encryptionpwd text, username text)");
		db.execSQL("create table deviceevent (_id integer primary key autoincrement, devicename text, eventtime text, eventtype text)");
		db.execSQL("create table downloadfile (_id integer primary key autoincrement, filename text, filetime text, filesize text, localname text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
