/*
 * Shows the settings menu for one device, which arrives as the "devInfo" intent extra. Each menu
 * row opens its own settings screen and passes the same devInfo along; the Wi-Fi and system rows
 * do so only when wType is 2. A rename goes through a dialog, a loading dialog and a 10-second
 * timeout timer, then a worker thread that saves the alias locally, and finally UiHandler on the
 * main thread, which returns the new alias to the caller. The activity registers itself as the
 * OnlineService data callback: type-112 results become handler messages, and event payloads are
 * passed to DataUtil.insertEvent. The HD switch state is stored in preferences under the device id
 * plus "HD".
 */
package com.example.fuvision.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.TableDeviceInfoUtil;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.example.fuvision.view.UISwitchButton;
import com.solbetro.betcam.R;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/**
 * 设备设置
 */
public class Activity_deviceSetting extends BaseActivity implements
		View.OnClickListener,IVideoDataCallBack{
	private TitleBarView titleView;
	private DevInfo devInfo;
	/**
	 * Shared OnlineService singleton, used for LAN info queries and as the target of callback
	 * registration.
	 */
	private OnlineService ons;
	/**
	 * Shown while a rename is pending; every UiHandler branch closes it.
	 */
	private LoadingDialog mLoginingDlg;
	private RelativeLayout device_name_layout;//修改名称
	private RelativeLayout device_pwd_layout;//修改密码
	private RelativeLayout device_wifi_layout;//设备wifi
	private RelativeLayout device_record_layout;//设备录像
	private RelativeLayout device_ftp_layout;//设备ftp
	private RelativeLayout device_alarm_layout;//设备告警
	private RelativeLayout device_email_layout;//设备邮箱
	private RelativeLayout device_system_layout;//设备升级
	
	private TextView device_name_text;
	private TableDeviceInfoUtil deviceDBUtil;
	/**
	 * Built with the no-argument constructor on the main thread, so it handles messages on the
	 * main looper; the timeout timer and the worker thread post to it.
	 */
	private UiHandler handler;
	/**
	 * Text from the last confirmed rename, sent back to the caller as "newAlias" in case 4.
	 */
	private String updateDevName;
	/**
	 * Rename timeout timer, created anew on each confirm and cancelled by each UiHandler case.
	 */
	private Timer timerr;
	
	private UISwitchButton switch_hd;//高清流畅切换

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicesetting_layout);
		
		// initTitleBar and initView read devInfo straight away, so the extra must be present.
		devInfo = (DevInfo)getIntent().getSerializableExtra("devInfo");
		ons=OnlineService.getInstance();
		
		initTitleBar();
		initView();
		// Created before getDeviceInfo registers the callback, so callbacks that post to handler
		// always find it set.
		handler = new UiHandler();
		Constants.initConstant();
		getDeviceInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 注册设备数据回调
	 */
	private void getDeviceInfo(){
		// Routes OnlineService callbacks to this activity's OnCallbackFun methods.
		ons.setCallBackData(this);
	}

	private void initTitleBar() {
		titleView = (TitleBarView) findViewById(R.id.deviceSetting_title_bar);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeft(R.string.back);
		titleView.setTitleTextStr(devInfo.getAlias());
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		mLoginingDlg = new LoadingDialog(Activity_deviceSetting.this,
				R.layout.dialog_loading);

		device_name_layout = (RelativeLayout) findViewById(R.id.device_name_layout);
		device_pwd_layout = (RelativeLayout) findViewById(R.id.device_pwd_layout);
		device_wifi_layout = (RelativeLayout) findViewById(R.id.device_wifi_layout);
		device_record_layout = (RelativeLayout) findViewById(R.id.device_record_layout);
		device_ftp_layout = (RelativeLayout) findViewById(R.id.device_ftp_layout);
		device_alarm_layout = (RelativeLayout) findViewById(R.id.device_alarm_layout);
		device_email_layout = (RelativeLayout) findViewById(R.id.device_email_layout);
		device_system_layout = (RelativeLayout) findViewById(R.id.device_system_layout);
		
		device_name_layout.setOnClickListener(this);
		device_pwd_layout.setOnClickListener(this);
		device_wifi_layout.setOnClickListener(this);
		device_record_layout.setOnClickListener(this);
		device_ftp_layout.setOnClickListener(this);
		device_alarm_layout.setOnClickListener(this);
		device_email_layout.setOnClickListener(this);
		device_system_layout.setOnClickListener(this);
		
		device_name_text = (TextView)findViewById(R.id.device_name_text);
	     device_name_text.setText(devInfo.getAlias());
	     
	     switch_hd = (UISwitchButton)findViewById(R.id.switch_hd);
	     // Queries LAN info code 210; if the reply contains "1080", the switch is dimmed and
	     // disabled and gets no listener, so its stored preference is left as it is.
	     String rrs=ons.getLanSysInfo(210, devInfo.getDevid());
		Log.i("Main", "210:"+rrs);
	     if (rrs.contains("1080")) {
	    	 switch_hd.setAlpha(0.8f);
	    	 switch_hd.setEnabled(false);
		}else {
			// "0" means checked and "1" means unchecked; any other value, such as no stored value,
			// keeps the layout's default state.
			String openFlag = Utils.getValueFromPrefrence(this, devInfo.getDevid()+"HD");
			if ("0".equals(openFlag)) {
				switch_hd.setChecked(true);
			}else if ("1".equals(openFlag)) {
				switch_hd.setChecked(false);
			}
			
			switch_hd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Writes the same mapping back: checked stores "0", unchecked stores "1".
					Utils.setValueToPrefrence(Activity_deviceSetting.this, devInfo.getDevid()+"HD",isChecked?"0":"1");
				}
			});
		}
	}
	

	@Override
	public void onClick(View v) {
		// One bundle is built per click and shared by every branch that starts a screen; the name
		// row does not use it.
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		switch (v.getId()) {
		case R.id.device_name_layout:
			alertModifySSID();
			break;
		case R.id.device_pwd_layout:
			Intent intent=new Intent(Activity_deviceSetting.this, Activity_device_pwd.class);
			intent.putExtras(mBundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.device_wifi_layout:
			// Only devices with wType 2 reach the Wi-Fi screen; all others get the notice dialog.
			if (devInfo.getwType() == 2) {
				Intent wifiintent=new Intent(Activity_deviceSetting.this, Activity_device_wifi.class);
				wifiintent.putExtras(mBundle);
				startActivity(wifiintent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}else {
				alertOnlyNotInternet();
			}
			break;
		case R.id.device_record_layout:
			Intent recordintent=new Intent(Activity_deviceSetting.this, Activity_device_record.class);
			recordintent.putExtras(mBundle);
			startActivity(recordintent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.device_ftp_layout:
			Intent ftpintent=new Intent(Activity_deviceSetting.this, Activity_device_ftp.class);
			ftpintent.putExtras(mBundle);
			startActivity(ftpintent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.device_alarm_layout:
			Intent alarmintent=new Intent(Activity_deviceSetting.this, Activity_device_alarm.class);
			alarmintent.putExtras(mBundle);
			startActivity(alarmintent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.device_email_layout:
			Intent emailintent=new Intent(Activity_deviceSetting.this, Activity_device_email.class);
			emailintent.putExtras(mBundle);
			startActivity(emailintent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.device_system_layout:
			if (devInfo.getwType() == 2) {
				Intent systemintent=new Intent(Activity_deviceSetting.this, Activity_device_system.class);
				systemintent.putExtras(mBundle);
				startActivity(systemintent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}else {
				alertOnlyNotInternet();
			}
			
			break;
		default:
			break;
		}
	}


	/**
	 * 编辑设备名称时的弹出编辑框
	 */
	private void alertModifySSID() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.texteditor_dialog, null);
		final EditText nameText = (EditText) view.findViewById(R.id.editText);
		nameText.setText(devInfo.getAlias());
		nameText.setFocusable(true);
		nameText.setFocusableInTouchMode(true);
		nameText.requestFocus();
		// Puts the cursor after the current alias; for "Cam1" the selection is set to 4.
		CharSequence text = nameText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		// Shows the soft keyboard 180 ms after scheduling, then cancels its own timer so the timer
		// thread stops.
		Timer timer = new Timer();    
	    timer.schedule(new TimerTask( ) {
				    public void run() {
				    InputMethodManager inputManager =      
					(InputMethodManager) nameText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
					inputManager.showSoftInput(nameText, 0);     
					timer.cancel();
				    }    
				    },    
				    180);  
		

		new AlertDialog.Builder(Activity_deviceSetting.this)
				.setTitle(null)
				.setView(view)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,	int which) {
								updateDevName = nameText.getText().toString();
								// An empty name only shows a toast; names made only of spaces pass
								// this check.
								if ("".equals(updateDevName)) {
									ToastMessage(R.string.Toast_devicename_empty);
								}else {
									mLoginingDlg.showDialog();
									// Daemon timer that posts message 2 (failure) after 10000 ms
									// unless a handler case cancels it first.
									timerr = new Timer(true);
									TimerTask task = new TimerTask() {
								         public void run() {
								        	 handler.sendEmptyMessage(2);
								         }
								       };
								   timerr.schedule(task,10000);
									// updateNameThread is itself a Thread but is wrapped in a new
									// Thread, so its run() executes on that outer thread.
									new Thread(new updateNameThread(updateDevName)).start();
								}
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancer), null).create().show();
	}
	
	/**
	 * Shows a single-OK dialog with the Toast_notInternet message, used for rows restricted to
	 * wType 2.
	 */
	public void alertOnlyNotInternet(){
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.texteditor_dialog, null);
		final EditText nameText = (EditText) view.findViewById(R.id.editText);
		nameText.setText(devInfo.getAlias());
				
		new AlertDialog.Builder(Activity_deviceSetting.this)
		.setTitle(null)
		.setMessage(getResources().getString(R.string.Toast_notInternet))
		.setNegativeButton(getResources().getString(R.string.ok), null).create().show();
	}

	/**
	 * Worker that sets the new alias on devInfo and saves it through TableDeviceInfoUtil off the
	 * main thread; any exception is only printed, so no message is posted.
	 */
	class updateNameThread extends Thread {
		private String newname;
		public updateNameThread(String newName) {
			newname = newName;
		}

		@Override
		public void run() {
			Log.i("newname", "-------:" + "" + newname);
			try {
				deviceDBUtil = new TableDeviceInfoUtil(Activity_deviceSetting.this);
				// The in-memory alias changes before the database write, so it keeps the new name
				// even if updateAlias throws.
				devInfo.setAlias(newname);
				deviceDBUtil.updateAlias(devInfo);
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = 1;
				// An empty message carries arg1 0, so case 4 takes its success branch.
				handler.sendEmptyMessage(4);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the main thread and ends a rename: it cancels timerr, shows a toast and closes the
	 * loading dialog.
	 */
	class UiHandler extends Handler {

		public UiHandler() {
		}

		public UiHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			// Sent when callback type 112 reports result 1; the screen closes through
			// activityfinish.
			case 1:
				timerr.cancel();
				ToastMessage(R.string.Toast_modify_succ);
				mLoginingDlg.closeDialog();
				activityfinish();
				break;
			// Reached from the 10-second timeout or from a type-112 callback with a result other
			// than 1.
			case 2:
				timerr.cancel();
				ToastMessage(R.string.Toast_modify_fail);
				mLoginingDlg.closeDialog();
				break;
			case 3:
				timerr.cancel();
				ToastMessage(R.string.Toast_login_disconnect);
				mLoginingDlg.closeDialog();
				break;
			// On arg1 0, returns the device id and the new alias with RESULT_CODE2, then finishes
			// with a slide-back animation.
			case 4:
				int result = msg.arg1;
				if (result == 0) {
					timerr.cancel();
					ToastMessage(R.string.Toast_modify_succ);
					mLoginingDlg.closeDialog();
					Intent returnIn = new Intent();
					returnIn.putExtra("mDeviceId", devInfo.getDevid());
					returnIn.putExtra("newAlias", updateDevName);
					setResult(Activity_main.RESULT_CODE2, returnIn);
					finish();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				} else {
					timerr.cancel();
					ToastMessage(R.string.Toast_modify_fail);
					mLoginingDlg.closeDialog();
				}
				break;
			}
		}
	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		Log.i("DeviceSetting", "Type:"+Type+",Result:"+Result+",AttachValueBufSize:"+AttachValueBufSize+",AttachValueBuf:"+AttachValueBuf);
		// Type 112 maps to handler message 1 when Result is 1 and to message 2 otherwise.
		if (Type==112) {
			if (Result==1) {
				handler.sendEmptyMessage(1);
			}else {
				handler.sendEmptyMessage(2);
			}
		}else if (Type == 107) {
			if (!"".equals(AttachValueBuf)) {
				DataUtil.insertEvent(this, AttachValueBuf);
			}
		}
	}

	/**
	 * Frame, region, item, undecoded-data and IP-rate callbacks are ignored on this screen.
	 */
	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int Size, int mTime) {
		
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int result) {
		
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] buf, int size) {
		
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int mFream) {
		
	}

	@Override
	public void OnCallbackFunForLanDate(String Devid, String DevType,
			int hkid, int ChannelCount, int State, String AudioType) {
		// A LAN callback whose Devid is "302" treats DevType as an event payload and stores it
		// when it is non-empty.
		if (Devid.equals("302")) {
			if (!"".equals(DevType)) {
				DataUtil.insertEvent(this, DevType);
			}
		}
	}

	@Override
	public void OnCallbackFunForIPRateData(String IPRate) {
		
	}

}
