/*
 * Keeps the saved devices in the deviceinfo table: alias, device id, plain password, encryption
 * password and owning user name. Lookups by device id scan every row in Java and stop at the first
 * whose devid equals the argument, so when several rows share an id only the first one read is
 * seen. Updates and deletes instead go through SQL where clauses and change all matching rows.
 */
package com.example.fuvision.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.fuvision.entity.DevInfo;

import java.util.ArrayList;

public class TableDeviceInfoUtil {
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context mContext = null;
	String TABLE_NAME="deviceinfo";
	public TableDeviceInfoUtil(Context c)
	{
		mContext = c;
		mDbHelper = DatabaseHelper.getInstance(mContext);
		mDb = mDbHelper.getReadableDatabase();	
	}
	
	public ArrayList<DevInfo> query()
	{
		ArrayList<DevInfo> lstDr=new ArrayList<DevInfo>();
		// Rows come back in SQLite's unspecified order. Only alias, devid and passwordstr are
		// copied, so encryptionpwd and username stay unset on the returned entities.
		Cursor c=mDb.query(TABLE_NAME, null, null, null, null, null, null);
		if(c!=null){
			while(c.moveToNext()){
			    String alias = c.getString(c.getColumnIndex("alias"));
			    String devid = c.getString(c.getColumnIndex("devid"));
			    String passwordstr = c.getString(c.getColumnIndex("passwordstr"));
			    
				DevInfo de=new DevInfo();
				de.setAlias(alias);
				de.setDevid(devid);
				de.setPasswordstr(passwordstr);
				lstDr.add(de);
			}
			c.close();
		}
		return lstDr;
	}
	
	/**
	 * 查询设备是否已存在 
	 */
	public boolean isExist(String devid)
	 {
		ArrayList<DevInfo> lstDr=new ArrayList<DevInfo>();
		Cursor c=mDb.query(TABLE_NAME, null, null, null, null, null, null);
		if(c!=null){
			while(c.moveToNext()){
				String de = c.getString(c.getColumnIndex("devid"));
				// Calling devid.equals rather than de.equals lets a null column value compare as
				// false. A null argument, however, throws as soon as any row exists.
				if(devid.equals(de)){
					c.close();
					return true;
				}
			}
			c.close();
		}
		
		return false;
	 }
	
	public void insert(DevInfo de,String userName)
	{			
		ContentValues values=new ContentValues();				
		values.put("alias", de.getAlias());
		values.put("devid", de.getDevid());
		values.put("passwordstr", de.getPasswordstr());
		values.put("username", userName);
		mDb.insert(TABLE_NAME, null, values);
	}
	
	public int delete(String key,String devid)
	{
		// key is the column name placed in the where clause and devid is its value. Returns how
		// many rows were removed, which is zero when none matched.
		return mDb.delete(TABLE_NAME, key+"=?", new String[]{devid});
	}
	
	public void updatePwd(DevInfo vo)
	{
		ContentValues values=new ContentValues();
		// Only non-empty fields are written, so a blank password in vo leaves the stored one
		// unchanged.
		if(vo.getEncryptionpwd() != null && !"".equals(vo.getEncryptionpwd())){
			values.put("encryptionpwd", vo.getEncryptionpwd());
		}
		if(vo.getPasswordstr() != null && !"".equals(vo.getPasswordstr())){
			values.put("passwordstr", vo.getPasswordstr());
		}
	    String[] args={vo.getDevid()};
	    int i=mDb.update(TABLE_NAME, values, "devid=?",args);
	    // Logs the number of rows updated; zero means no row had this devid.
	    Log.i("DBUTIL", "RESULT:"+i);
	}
	
	public void updateAlias(DevInfo vo)
	{
		ContentValues values=new ContentValues();
		if(vo.getAlias() != null && !"".equals(vo.getAlias())){
			values.put("alias", vo.getAlias());
		}
		// With no alias there is nothing to write; Android rejects an update with no values.
		if(values.size() == 0){
			return;
		}
	    String[] args={vo.getDevid()};
	    int i=mDb.update(TABLE_NAME, values, "devid=?",args);
	    Log.i("DBUTIL", "RESULT:"+i);
	}
	
	public String queryStrPwd(String devid)
	{
		Cursor c=mDb.query(TABLE_NAME, null, null, null, null, null, null);
		if(c!=null){
			while(c.moveToNext()){
			    String devicesequence = c.getString(c.getColumnIndex("devid"));
			    
			    if(devid.equals(devicesequence)){
			    	
			    	// The password column is read only after a match. The result is null when no
			    	// row matches or when the stored value is null.
			    	String passwordstr = c.getString(c.getColumnIndex("passwordstr"));
			    	
			    	c.close();
			    	
			    	return passwordstr;
			    	
			    }
			}
			c.close();
		}
		return null;
	}
	public String queryEncPwd(String devid)
	{
		Cursor c=mDb.query(TABLE_NAME, null, null, null, null, null, null);
		if(c!=null){
			while(c.moveToNext()){
			    String devicesequence = c.getString(c.getColumnIndex("devid"));
			    
			    if(devid.equals(devicesequence)){
			    	
			    	String encpwd = c.getString(c.getColumnIndex("encryptionpwd"));
			    	
			    	c.close();
			    	
			    	return encpwd;
			    	
			    }
			}
			c.close();
		}
		return null;
	}
	public String queryAlias(String devid)
	{
		Cursor c=mDb.query(TABLE_NAME, null, null, null, null, null, null);
		if(c!=null){
			while(c.moveToNext()){
			    String devicesequence = c.getString(c.getColumnIndex("devid"));
			    
			    if(devid.equals(devicesequence)){
			    	
			    	String alias = c.getString(c.getColumnIndex("alias"));
			    	
			    	c.close();
			    	
			    	return alias;
			    	
			    }
			}
			c.close();
		}
		return null;
	}
}
