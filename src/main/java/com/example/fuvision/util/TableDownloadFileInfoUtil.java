package com.example.fuvision.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载文件表: 设备上的文件名, 时间, 大小, 本地文件名
 */
public class TableDownloadFileInfoUtil {
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context mContext = null;
	String TABLE_NAME="downloadfile";
	public TableDownloadFileInfoUtil(Context c)
	{
		mContext = c;
		mDbHelper = DatabaseHelper.getInstance(mContext);
		mDb = mDbHelper.getReadableDatabase();
	}

	/**
	 * Names of all downloaded files; an empty list when none.
	 */
	public List<String> query()
	{
		List<String> names=new ArrayList<String>();
		Cursor c=mDb.query(TABLE_NAME, new String[]{"filename"}, null, null, null, null, null);
		if(c!=null){
			while(c.moveToNext()){
				names.add(c.getString(c.getColumnIndex("filename")));
			}
			c.close();
		}
		return names;
	}

	/**
	 * Local file name stored for this device file name, or null when it was not downloaded.
	 */
	public String queryLocalName(String name)
	{
		String localname=null;
		Cursor c=mDb.query(TABLE_NAME, new String[]{"localname"}, "filename=?", new String[]{name}, null, null, null);
		if(c!=null){
			if(c.moveToFirst()){
				localname=c.getString(c.getColumnIndex("localname"));
			}
			c.close();
		}
		return localname;
	}

	public void insert(String name,String timeStr,String size,String localname)
	{
		ContentValues values=new ContentValues();
		values.put("filename", name);
		values.put("filetime", timeStr);
		values.put("filesize", size);
		values.put("localname", localname);
		mDb.insert(TABLE_NAME, null, values);
	}
}
