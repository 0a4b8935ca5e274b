/*
 * Shows a device's network and firmware details and offers restart, reset and firmware-update
 * actions. onCreate takes the DevInfo passed under the "devInfo" extra, sets up the title bar and
 * views, calls HK_SDK_Service.getSysDevInfo, and then reads the system info with
 * getLanSysInfo(201, ...). That reply is parsed into a key map that fills the text fields.
 * getSystemInfo also keeps the device MAC in macAddress, which each of the three confirmation
 * dialogs later sends with setLanSysInfo. All SDK calls go through the shared OnlineService
 * singleton.
 */
package com.example.fuvision.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.TitleBarView;
import com.solbetro.betcam.R;

import java.util.HashMap;

import x1.Studio.Core.OnlineService;

public class Activity_device_system extends BaseActivity implements View.OnClickListener{
	private TitleBarView titleView;
	private RelativeLayout restartDevice_Btn,resetDevice_Btn,updateFirmware_Btn;
	private DevInfo devInfo;
	private OnlineService ons;
	private TextView device_systemip_text,device_systemgateway_text,
	device_systemmac_text,device_systemversion_text,
	device_systemstatus_text,device_rtsp_text;
	/**
	 * Set from the "mac" key in getSystemInfo and passed unchanged by every dialog; it is null
	 * when the reply has no such key.
	 */
	private String macAddress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicesystem_layout);
		// Read unconditionally: getDevid and getHkid are called on it here and again in each
		// dialog.
		devInfo=(DevInfo) this.getIntent().getSerializableExtra("devInfo");
		ons = OnlineService.getInstance();
		initTitleBar();
		initView();
		// Issued before getSystemInfo reads the device's system info with getLanSysInfo in this
		// same method.
		HK_SDK_Service.getSysDevInfo(ons, devInfo.getDevid(), devInfo.getHkid(), 0);
		getSystemInfo();
	}
	private void initTitleBar() {
		titleView = (TitleBarView) findViewById(R.id.devicesystem_title_bar);
		titleView.setTitleText(R.string.device_setting_systemSetup);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeft(R.string.back);
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
	}

	private void initView() {
		device_systemip_text = (TextView) findViewById(R.id.device_systemip_text);
		device_systemgateway_text = (TextView) findViewById(R.id.device_systemgateway_text);
		device_systemmac_text = (TextView) findViewById(R.id.device_systemmac_text);
		device_systemversion_text = (TextView) findViewById(R.id.device_systemversion_text);
		device_systemstatus_text = (TextView) findViewById(R.id.device_systemstatus_text);
		device_rtsp_text = (TextView) findViewById(R.id.device_rtsp_text);
		
		restartDevice_Btn = (RelativeLayout) findViewById(R.id.restartDevice_Btn);
		resetDevice_Btn = (RelativeLayout) findViewById(R.id.resetDevice_Btn);
		updateFirmware_Btn = (RelativeLayout) findViewById(R.id.updateFirmware_Btn);
		
		restartDevice_Btn.setOnClickListener(this);
		resetDevice_Btn.setOnClickListener(this);
		updateFirmware_Btn.setOnClickListener(this);
	}
	/**
	 * Each field is written only when its key is present in the parsed reply, so a missing key
	 * leaves the layout's default text. For example, ver "15" shows as "V2.0.15". A status of
	 * "200" shows the success string, and any other value, such as "500", shows the failure
	 * string.
	 */
	private void getSystemInfo(){
		String result = ons.getLanSysInfo(201,devInfo.getDevid());
		Log.i(Constants.Receive_TAG,"result:"+result);
		HashMap<String, String> map = DataUtil.formatData(result);
		String ip = map.get("ip");
		if(ip!=null){
			device_systemip_text.setText(ip);
			// The stream address reuses the same ip, with port 8554 and path /1.3gp.
			device_rtsp_text.setText("rtsp://"+ip+":8554/1.3gp");
		}
		String wet = map.get("wet");
		if(wet!=null){
			device_systemgateway_text.setText(wet);
		}
		String mac = map.get("mac");
		if(mac!=null){
			device_systemmac_text.setText(mac);
		}
		// Assigned outside the null check, so a reply without mac sets this to null.
		this.macAddress = mac;
		String ver = map.get("ver");
		if(ver!=null){
			device_systemversion_text.setText("V2.0."+ver);
		}
		String status = map.get("status");
		if(status!=null){
			if("200".equals(status)){
				device_systemstatus_text.setText(getResources().getString(R.string.system_status_suc));
			}else{
				device_systemstatus_text.setText(getResources().getString(R.string.system_status_fail));
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.restartDevice_Btn:
			LayoutInflater inflater_efresh = LayoutInflater.from(this);
			View vi = inflater_efresh.inflate(R.layout.notice_dialog, null);
			TextView t1 = (TextView) vi.findViewById(R.id.dialog_title1);
			t1.setText(getResources().getString(R.string.notice_restartDevice));
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder
					.setTitle(null)
					.setView(vi)
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Uses hkid rather than devid, together with the MAC captured
									// in getSystemInfo.
									int result = ons.setLanSysInfo(devInfo.getHkid(),201, macAddress, 0);
									if(result==0){
										Utils.alertSucc(Activity_device_system.this, 0);
									}else{
										Utils.alertFail(Activity_device_system.this, 0);
									}
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancer), null)
					.show();
			break;
		case R.id.resetDevice_Btn:
			LayoutInflater inflater_shou = LayoutInflater.from(this);
			View view_shou = inflater_shou.inflate(R.layout.notice_dialog, null);
			TextView t2 = (TextView) view_shou.findViewById(R.id.dialog_title1);
			t2.setText(getResources().getString(R.string.notice_resetDevice));
			AlertDialog.Builder dialogBuilder_shou = new AlertDialog.Builder(this);
			dialogBuilder_shou
					.setTitle(null)
					.setView(view_shou)
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									int result = ons.setLanSysInfo(devInfo.getHkid(),202, macAddress, 0);
									if(result==0){
										Utils.alertSucc(Activity_device_system.this, 0);
									}else{
										Utils.alertFail(Activity_device_system.this, 0);
									}
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancer), null)
					.show();
			break;
		case R.id.updateFirmware_Btn:
			LayoutInflater inflater_fire = LayoutInflater.from(this);
			View view_fire = inflater_fire.inflate(R.layout.notice_dialog, null);
			TextView t3 = (TextView) view_fire.findViewById(R.id.dialog_title1);
			t3.setText(getResources().getString(R.string.notice_fireupdate));
			AlertDialog.Builder dialogBuilder_fire = new AlertDialog.Builder(this);
			dialogBuilder_fire
					.setTitle(null)
					.setView(view_fire)
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									int result = ons.setLanSysInfo(devInfo.getHkid(),106, macAddress, 0);
									if(result==0){
										Utils.alertSucc(Activity_device_system.this, 0);
									}else{
										Utils.alertFail(Activity_device_system.this, 0);
									}
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancer), null)
					.show();
			break;
		default:
			break;
		}
	}
	
}
