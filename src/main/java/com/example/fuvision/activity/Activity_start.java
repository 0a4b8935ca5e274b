/*
 * Launch screen: a worker thread creates the local data, thumbnail and log folders and caches the
 * saved thumbnails. It then posts message 1, which logs in with the configured account. When that
 * login succeeds, doRegWanService is called. The region callback saves the login name and opens
 * the guide on first run, otherwise the main screen. A 10 s delayed message 2 opens the same
 * screens if that callback never arrives.
 */
package com.example.fuvision.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.example.fuvision.util.Configure;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.util.Utils;
import com.solbetro.betcam.R;

import java.io.File;
import java.nio.ByteBuffer;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

public class Activity_start extends BaseActivity implements IVideoDataCallBack {
	private OnlineService ons;
	private uiHandler handler;
	private String isLogin="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.activity_start_layout);
		
		// Created on the main thread, so messages posted from the init thread are handled on the
		// UI thread.
		handler = new uiHandler();
		// Both fire after 10 s. Message 2 is queued first, so it is handled first, drops message 1
		// and leaves this screen if no region callback has come by then.
		handler.sendEmptyMessageDelayed(2, 10*1000);
		handler.sendEmptyMessageDelayed(1, 10 * 1000);
		
		// The callback is registered before the init thread starts, so the reply to the login that
		// follows arrives here.
		ons=OnlineService.getInstance();
		ons.setCallBackData(this);
		
		// programInit extends Thread, but only its run method is used here, as the Runnable of a
		// new Thread.
		new Thread(new programInit()).start();
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int mFream) {
	}

	@Override
	public void OnCallbackFunForLanDate(String Devid, String DevType, int hkid,
			int ChannelCount, int State, String AudioType) {
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] buf, int size) {
	}

	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int Size, int mTime) {
	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		// Only result 0 under Type 0 moves on to doRegWanService; other results leave the 10 s
		// fallback to navigate.
		if(Type==0){
			System.out.println(">OnCallbackFunForComData:"+Result);
			switch (Result) {
			case 0:
				ons.doRegWanService();
				break;
			}
		}
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int result) {
		// The result value is not checked: any region callback saves the login name and navigates.
		Utils.setValueToPrefrence(this, "username", Configure.LOGIN_NAME);//登陆帐号为用户账号
		// Cancels both pending 10 s messages so that the fallback in message 2 cannot navigate a
		// second time.
		handler.removeCallbacksAndMessages(null);
		Log.e("First", (Utils.getValueFromPrefrence(this, "First").equals("") ? true:false)+"");
		// An empty "First" preference marks a first launch, which opens the guide; otherwise the
		// main screen opens with isLogin set to "true".
		if (Utils.getValueFromPrefrence(this, "First").equals("")) {
			Intent loginIntent = new Intent(Activity_start.this, Activity_guide.class);
			startActivity(loginIntent);
			finish();
		} else {
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("isLogin", "true");
			Intent loginIntent = new Intent(Activity_start.this, Activity_main.class);
			loginIntent.putExtras(mBundle);
			startActivity(loginIntent);
			finish();
		}
	}

	@Override
	public void OnCallbackFunForIPRateData(String IPRate) {

	}

	class uiHandler extends Handler{
		public uiHandler(){
			
		}
		public uiHandler(Looper L) {
			super(L);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Runs when programInit posts it after setup; the delayed copy is removed by message 2
			// before its turn.
			case 1:
				String host = Utils.getValueFromPrefrence(Activity_start.this,
						"host");
				// An empty "host" preference falls back to Configure.HOST.
				if (host.equals("")) {
					host = Configure.HOST;
				}
				HK_SDK_Service.login(ons, Configure.LOGIN_NAME, Configure.LOGIN_PWD, host);
				break;
			case 2:
				// Drops the queued delayed message 1 so that the login is not started again while
				// leaving.
				handler.removeMessages(2);
				handler.removeMessages(1);
				if (Utils.getValueFromPrefrence(Activity_start.this,
						"First").equals("")) {
					Intent loginIntent = new Intent(Activity_start.this,
							Activity_guide.class);
					startActivity(loginIntent);
					finish();
				} else {
					// Unlike the region callback, this fallback path opens the main screen without
					// the isLogin extra.
					Intent loginIntent = new Intent(Activity_start.this,
							Activity_main.class);
					startActivity(loginIntent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	}
	
	class programInit extends Thread {

		@Override
		public void run() {
			File Directory = new File(Configure.LOCAL_DATA_PATH);
			if (!Directory.exists()) {
				Directory.mkdirs();
			}
			File Thumbnail = new File(Configure.DEVICE_Thumbnail_PATH);
			if (!Thumbnail.exists()) {
				Thumbnail.mkdirs();
			} else {
				// Each thumbnail file becomes a Drawable in Utils.devicePreMap, keyed by its name
				// without "Thumbnail_" and ".png"; e.g. "Thumbnail_ABC.png" gets key "ABC" and the
				// path is rebuilt from that key.
				File[] thuns = Thumbnail.listFiles();
				if (thuns != null) {
					for (File f : thuns) {
						String key = f.getName().replace("Thumbnail_", "")
								.replace(".png", "");
						String thumbnailPath = Configure.DEVICE_Thumbnail_PATH
								+ "Thumbnail_" + key + ".png";
						Utils.devicePreMap.put(key,
								Drawable.createFromPath(thumbnailPath));
					}
				}
			}
			File logFile = new File(Configure.LOG_PATH);
			if (!logFile.exists()) {
				logFile.mkdirs();
			}
			// Sent only after the folders exist, so the login in message 1 starts after local
			// setup is done.
			handler.sendEmptyMessage(1);
		}

	}
}
