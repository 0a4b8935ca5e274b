/*
 * Reads and saves a device's FTP upload settings. getSysFtpInfo fills the form during onCreate
 * straight from the string that getLanSysInfo returns, with no callback, dialog or timeout. The
 * save button joins the five trimmed fields and sends them with setSysInfo, addressed by the
 * device's hkid and devid.
 */
package com.example.fuvision.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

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

/**
 * FTP上传设置: 命令 203, "server=;port=;user=;pwd=;path=;"
 */
public class Activity_device_ftp extends BaseActivity implements View.OnClickListener {

	// FTP设置的命令号, 读取和保存相同
	private static final int FTP_CMD = 203;
	private TitleBarView titleView;
	private DevInfo devInfo;
	private OnlineService ons;
	private EditText device_ftpserver_text, device_ftpport_text, device_ftpuser_text,
			device_ftppwd_text, device_ftppath_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_deviceftp_layout);
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		ons = OnlineService.getInstance();
		initTitleBar();
		initView();
		// Must follow initView because it writes into the EditTexts that initView looks up.
		getSysFtpInfo();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		titleView = (TitleBarView) findViewById(R.id.deviceftp_title_bar);
		titleView.setTitleText(R.string.device_setting_ftpSetup);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeft(R.string.back);
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
		titleView.setBtnRight(R.string.modify_pwd_save);
		titleView.setBtnRightOnclickListener(this);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		device_ftpserver_text = (EditText) findViewById(R.id.device_ftpserver_text);
		device_ftpport_text = (EditText) findViewById(R.id.device_ftpport_text);
		device_ftpuser_text = (EditText) findViewById(R.id.device_ftpuser_text);
		device_ftppwd_text = (EditText) findViewById(R.id.device_ftppwd_text);
		device_ftppath_text = (EditText) findViewById(R.id.device_ftppath_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_right:
			String buff = "server=" + device_ftpserver_text.getText().toString().trim()
					+ ";port=" + device_ftpport_text.getText().toString().trim()
					+ ";user=" + device_ftpuser_text.getText().toString().trim()
					+ ";pwd=" + device_ftppwd_text.getText().toString().trim()
					+ ";path=" + device_ftppath_text.getText().toString().trim() + ";";
			Log.i(Constants.Send_TAG, "set:" + buff);
			// A return of 0 means saved; any other value shows the failure alert.
			int result = HK_SDK_Service.setSysInfo(ons, devInfo.getHkid(), devInfo.getDevid(), FTP_CMD, buff);
			if (result == 0) {
				Utils.alertSucc(this, 0);
			} else {
				Utils.alertFail(this, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取FTP设置
	 */
	public void getSysFtpInfo() {
		// A synchronous call on the main thread; the form shows whatever the returned string holds
		// at that moment.
		String result = ons.getLanSysInfo(FTP_CMD, devInfo.getDevid());
		Log.i(Constants.Receive_TAG, "result:" + result);
		// A key missing from the reply gives null from the map for that field.
		HashMap<String, String> map = DataUtil.formatData(result);
		device_ftpserver_text.setText(map.get("server"));
		device_ftpport_text.setText(map.get("port"));
		device_ftpuser_text.setText(map.get("user"));
		device_ftppwd_text.setText(map.get("pwd"));
		device_ftppath_text.setText(map.get("path"));
	}
}
