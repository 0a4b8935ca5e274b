/*
 * Stores and reads device events (device name, event time, event type) in the deviceevent table of
 * the database opened through DatabaseHelper. The constructor opens the database once, and every
 * method reuses that handle. The filtered query and the delete both match on a device name
 * together with an event time.
 */
package com.example.fuvision.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.fuvision.entity.EventInfo;

import java.util.ArrayList;
import java.util.List;

public class TableDeviceEventUtil {
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context mContext = null;
	String TABLE_NAME="deviceevent";
	public TableDeviceEventUtil(Context c)
	{
		mContext = c;
		mDbHelper = DatabaseHelper.getInstance(mContext);
		mDb = mDbHelper.getReadableDatabase();	
	}
	
	public ArrayList<EventInfo> query()
	{
		int _id=-1;
		ArrayList<EventInfo> lstDr=new ArrayList<EventInfo>();
		// Passing null for the selection and columns fetches every row and column, ordered by the
		// eventtime column with the largest value first.
		Cursor c=mDb.query(TABLE_NAME, null, null, null, null, null, "eventtime desc");
		if(c!=null){
			while(c.moveToNext()){
			    _id=c.getInt(c.getColumnIndex("_id"));
			    String devicename=c.getString(c.getColumnIndex("devicename"));
			    String eventtime=c.getString(c.getColumnIndex("eventtime"));
			    String eventtype=c.getString(c.getColumnIndex("eventtype"));
		
			    EventInfo dr=new EventInfo();
				dr.setDevName(devicename);
				dr.setEventTime(eventtime);
				dr.setEventType(eventtype);
				// Every loaded event starts unselected.
				dr.setSelect(false);
				lstDr.add(dr);
			}
			c.close();
		}
		return lstDr;
	}
	
	public ArrayList<EventInfo> query(EventInfo df)
	{
		int _id=-1;
		ArrayList<EventInfo> lstDr=new ArrayList<EventInfo>();
		// Matches rows whose device name and event time both equal those of df exactly, so several
		// rows inserted with the same pair all come back.
		Cursor c=mDb.query(TABLE_NAME, null, "devicename=? and eventtime=?", new String[]{df.getDevName(),df.getEventTime()}, null, null, "eventtime desc");
		if(c!=null){
			while(c.moveToNext()){
			    _id=c.getInt(c.getColumnIndex("_id"));
			    String devicename=c.getString(c.getColumnIndex("devicename"));
			    String eventtime=c.getString(c.getColumnIndex("eventtime"));
			    String eventtype=c.getString(c.getColumnIndex("eventtype"));
		
			    EventInfo dr=new EventInfo();
				dr.setDevName(devicename);
				dr.setEventTime(eventtime);
				dr.setEventType(eventtype);
				dr.setSelect(false);
				lstDr.add(dr);
			}
			c.close();
		}
		return lstDr;
	}
	
	public void insert_(List<EventInfo> des)
	{
		// Each event is inserted on its own. SQLiteDatabase.insert reports a failed row by
		// returning -1, which this loop does not check, so it carries on with the remaining
		// events.
		for(int i=0;i<des.size();i++){
			EventInfo de=des.get(i);
			ContentValues values=new ContentValues();				
			values.put("devicename", de.getDevName());
			values.put("eventtime", de.getEventTime());
			values.put("eventtype", de.getEventType());
			mDb.insert(TABLE_NAME, null, values);
		}
	}
	
	public void insert(EventInfo de)
	{			
		ContentValues values=new ContentValues();				
		values.put("devicename", de.getDevName());
		values.put("eventtime", de.getEventTime());
		values.put("eventtype", de.getEventType());

		mDb.insert(TABLE_NAME, null, values);
	}
	
	public void delete(String devicename,String eventtime)
	{
		// Removes every row with this name and time pair, not only the first.
		mDb.delete(TABLE_NAME, "devicename=? and eventtime=?", new String[]{devicename,eventtime});
	}
}
