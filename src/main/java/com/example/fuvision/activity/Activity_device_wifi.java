/*
 * Edits a device's Wi-Fi client settings. getWIFIInfo reads the current state with
 * getLanSysInfo(204, ...), sets the switches and SSID field, and keeps the reply's ip, mac, wet,
 * mask and dns values. Tapping the list icon shows a loading dialog, starts a 15-second timeout
 * and asks the device for nearby SSIDs. The SDK answers through OnCallbackFunForLanDate, which
 * fills wifiSSIDs and posts message 2 to UiHandler to open Activity_SelectItem; the timer posts
 * message 1 if nothing arrives in time. The save button joins the stored and typed values into one
 * ';'-separated string for setLanWifi.
 */
package com.example.fuvision.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.entity.GraphicItem;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.example.fuvision.view.UISwitchButton;
import com.solbetro.betcam.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

public class Activity_device_wifi extends BaseActivity implements
		View.OnClickListener, IVideoDataCallBack {
	private TitleBarView titleView;
	private UISwitchButton switch_openwifi;
	private UISwitchButton switch_showpwd;
	private LinearLayout devicewifiSetting_layout2;
	private EditText device_wifipwd_text, device_wifissid_text;
	private ImageView img_more_wifiname;
	private DevInfo devInfo;
	private OnlineService ons;
	private LoadingDialog mLoginingDlg;
	private Timer timer;
	/**
	 * Filled by OnCallbackFunForLanDate and read on save to find the security fields of the typed
	 * SSID; it stays empty until a list has arrived.
	 */
	private ArrayList<GraphicItem> wifiSSIDs = new ArrayList<GraphicItem>();
	private UiHandler handler;
	/**
	 * Copied from the getWIFIInfo reply and echoed back unchanged on save; a missing key leaves
	 * null, which string concatenation writes as "null".
	 */
	private String sub_ip, sub_macAddress, sub_wet, sub_mask, sub_dns;
	private int REQUEST_CODE = 1;
	/**
	 * Sent to the picker under "result_code"; onActivityResult accepts a reply only when the
	 * result equals this value and the request equals REQUEST_CODE.
	 */
	private int RESULT_CODE = 10439581;
	long lastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicewifi_layout);
		devInfo = (DevInfo) this.getIntent().getSerializableExtra("devInfo");
		ons = OnlineService.getInstance();
		ons.setCallBackData(this);
		// Built on the main thread with the no-arg constructor, so messages posted from the timer
		// thread are handled on the main looper, where the UI can be touched.
		handler = new UiHandler();
		initTitleBar();
		initView();
		getWIFIInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initTitleBar() {
		titleView = (TitleBarView) findViewById(R.id.devicewifi_title_bar);
		titleView.setTitleText(R.string.device_setting_wifiSetup);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeft(R.string.back);
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));

		titleView.setBtnRight(R.string.modify_pwd_save);
		titleView.setBtnRightOnclickListener(this);
	}

	private void initView() {
		mLoginingDlg = new LoadingDialog(Activity_device_wifi.this,
				R.layout.dialog_loading);

		switch_openwifi = (UISwitchButton) findViewById(R.id.switch_openwifi);
		switch_showpwd = (UISwitchButton) findViewById(R.id.switch_showpwd);
		device_wifissid_text = (EditText) findViewById(R.id.device_wifissid_text);
		device_wifipwd_text = (EditText) findViewById(R.id.device_wifipwd_text);
		device_wifipwd_text.addTextChangedListener(new TextWatcher() {
			String tmp = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				device_wifipwd_text.setSelection(s.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				tmp = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Drops every character that parse rejects, so "ab!c" becomes "abc". setText
				// re-enters this watcher, and beforeTextChanged then stores the unfiltered text,
				// so one more pass filters again. The loop ends once a pass sees the same string
				// before and after.
				String str = s.toString();
				if (!str.equals(tmp)) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < str.length(); i++) {
						if (parse(String.valueOf(str.charAt(i)))) {
							sb.append(str.charAt(i));
						}
					}
					tmp = sb.toString();
					device_wifipwd_text.setText(tmp);
					return;
				}
			}
		});
		device_wifissid_text.addTextChangedListener(new TextWatcher() {
			String tmp = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				device_wifissid_text.setSelection(s.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				tmp = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Only ';', which ends a field of the saved string, is dropped, so SSIDs keep
				// their spaces and other symbols.
				if (!str.equals(tmp)) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < str.length(); i++) {
						if (str.charAt(i) != ';') {
							sb.append(str.charAt(i));
						}
					}
					tmp = sb.toString();
					device_wifissid_text.setText(tmp);
					return;
				}
			}
		});
		img_more_wifiname = (ImageView) findViewById(R.id.img_more_wifiname);
		devicewifiSetting_layout2 = (LinearLayout) findViewById(R.id.devicewifiSetting_layout2);

		img_more_wifiname.setOnClickListener(this);
	}

	// Only letters, digits, underscore and hyphen are accepted
	private boolean parse(String line) {
		Pattern p = Pattern.compile("[A-Za-z0-9_-]");
		Matcher m = p.matcher(line);
		return m.find();
	}

	private void getWIFIInfo() {
		String result = ons.getLanSysInfo(204, devInfo.getDevid());
		Log.i(Constants.Receive_TAG, "result:" + result);
		HashMap<String, String> map = DataUtil.formatData(result);
		String open = map.get("open");
		// A missing "open" key leaves both the switch and the layout as inflated; any value other
		// than "1" counts as off.
		if (open != null) {
			if ("1".equals(open)) {
				switch_openwifi.setChecked(true);
			} else {
				switch_openwifi.setChecked(false);
				devicewifiSetting_layout2.setVisibility(View.GONE);
			}
		}
		String sid = map.get("sid");
		if (sid != null) {
			// A literal "(null)" from the device is shown as an empty field.
			if ("(null)".equals(sid)) {
				sid = "";
			}
			device_wifissid_text.setText(sid);
		}
		switch_showpwd.setChecked(false);
		// The password starts masked to match the unchecked switch.
		device_wifipwd_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// The listeners are attached only after the setChecked calls above, so those calls do not
		// trigger them. That is why the off branch hides devicewifiSetting_layout2 itself.
		switch_openwifi.setOnCheckedChangeListener(new AOnCheckedChangeListener());
		switch_showpwd.setOnCheckedChangeListener(new BOnCheckedChangeListener());
		sub_ip = map.get("ip");
		sub_macAddress = map.get("mac");
		sub_wet = map.get("wet");
		sub_mask = map.get("mask");
		sub_dns = map.get("dns");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_more_wifiname:
			// The request goes out only when the stored mac is non-null; otherwise nothing
			// answers, and the dialog stays until the 15000 ms timer posts message 1.
			mLoginingDlg.showDialog();
			timer = new Timer(true);
			TimerTask task = new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(1);
				}
			};
			timer.schedule(task, 15 * 1000);
			if (sub_macAddress != null) {
				ons.getLanGetWifiSid(devInfo.getHkid(), sub_macAddress, 0);
			}
			break;
		case R.id.title_btn_right:
			String subStr = "ip=" + sub_ip + ";netwet=" + sub_wet
					+ ";netmask=" + sub_mask + ";dns=" + sub_dns + ";mac="
					+ sub_macAddress + ";";
			String sid = device_wifissid_text.getText().toString();
			String pswd = device_wifipwd_text.getText().toString();
			subStr += "sid=" + sid + ";pswd=" + pswd + ";";
			String entype = "";
			String satyp = "";
			// Matches the typed SSID by exact name. With no match, or before any list has arrived,
			// entype and satyp stay empty; with duplicate names, the last entry wins.
			for (int i = 0; i < wifiSSIDs.size(); i++) {
				GraphicItem item = wifiSSIDs.get(i);
				if (item.getName().equals(sid)) {
					entype = item.getId().split("&-&")[0];
					satyp = item.getId().split("&-&")[1];
				}
			}
			subStr += "entype=" + entype + ";satyp =" + satyp + ";";
			// The password is masked in the log by replacing its own pswd= field.
			Log.i(Constants.Send_TAG, "subStr:" + subStr.replace("pswd=" + pswd + ";", "pswd=***;"));
			int result;
			// The second setLanWifi argument follows the open switch: 1 when checked, 0 otherwise.
			if (switch_openwifi.isChecked()) {
				result = ons.setLanWifi(1, 1, subStr);
			} else {
				result = ons.setLanWifi(1, 0, subStr);
			}
			if (result == 0) {
				Utils.alertSucc(this, R.string.Toast_wifiOp_succ);
			} else {
				Utils.alertFail(this, 0);
			}
			break;
		default:
			break;
		}
	}

	class AOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				devicewifiSetting_layout2.setVisibility(View.VISIBLE);
			} else {
				devicewifiSetting_layout2.setVisibility(View.GONE);
			}
		}

	}

	class BOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Switch between visible and hidden password input
			if (isChecked) {
				device_wifipwd_text.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				device_wifipwd_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}

	}

	/**
	 * Returns true for a call within 100 ms of the last accepted one and does not move that mark.
	 * Because lastClickTime starts at 0, the first call is always accepted. Calls at 1000, 1050
	 * and 1200 ms return false, true, false, since 1200 is 200 ms after 1000.
	 */
	public boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 <= timeD && timeD <= 100) {
			return true;
		} else {
			lastClickTime = time;
			return false;
		}
	}

	class UiHandler extends Handler {
		public UiHandler() {
			super();
		}

		public UiHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				timer.cancel();
				ToastMessage(R.string.Toast_getwifiinfo_error);
				mLoginingDlg.closeDialog();
				break;
			// Cancelling here keeps the pending timeout from also posting message 1 after the
			// picker opens.
			case 2:
				timer.cancel();
				mLoginingDlg.closeDialog();
				Intent wifisIntent = new Intent(Activity_device_wifi.this,
						Activity_SelectItem.class);
				Bundle d3 = new Bundle();
				// The picker receives the current SSID text and the whole list, and its chosen
				// name returns through onActivityResult.
				d3.putString("currItemStr", device_wifissid_text.getText()
						.toString());
				d3.putInt("result_code", RESULT_CODE);
				d3.putString("sss", "AA");
				d3.putSerializable("datalist", wifiSSIDs);
				wifisIntent.putExtras(d3);
				wifisIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(wifisIntent,
						REQUEST_CODE);
				Activity_device_wifi.this
						.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
			String resultItemStr = data.getStringExtra("currItemStr");
			device_wifissid_text.setText(resultItemStr);
		}
	}

	@Override
	public void OnCallbackFunForLanDate(String Devid, String DevType,
			int hkid, int ChannelCount, int State, String AudioType) {
		// Only a Devid of "301" carries the SSID list, which arrives in DevType. Entries are split
		// on ':' and empty ones are skipped; each entry is split on ';'. Field 0 becomes the
		// second GraphicItem argument, and fields 1 and 2, joined with "&-&", become the first,
		// which the save code splits again. For example, "Home;a;b:" gives one item from "a&-&b"
		// and "Home".
		if ("301".equals(Devid)) {
			Log.i("deviceWiFi", DevType);
			wifiSSIDs.clear();
			String wifiStr = DevType;
			String[] strs = wifiStr.split(":");
			for (String str : strs) {
				if (!"".equals(str)) {
					wifiSSIDs.add(new GraphicItem((str.split(";")[1])+"&-&"+str.split(";")[2],str.split(";")[0], false));
				}
			}
			Log.i("ActivityAlarm", "wifiSSIDs:" + wifiSSIDs.size());
			// Suppresses a second message 2 when replies arrive within 100 ms of each other, so
			// the picker is not started twice.
			if(!isFastDoubleClick()){
				handler.sendEmptyMessage(2);
			}
		}
	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		switch (Type) {
		case 107:
			// Non-empty type 107 data is stored through DataUtil.insertEvent; every other type is
			// ignored.
			if(!"".equals(AttachValueBuf)){
				DataUtil.insertEvent(this, AttachValueBuf);
			}
			break;
		}
	}

	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int Size, int mTime) {

	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId,
			byte[] Buf, int mFrameWidth, int mFrameHeight, int mEncode,
			int mTime, int mFream) {

	}

	@Override
	public void OnCallbackFunForRegionMonServer(int result) {

	}

	@Override
	public void OnCallbackFunForIPRateData(String IPRate) {

	}

	@Override
	public void OnCallbackFunForGetItem(byte[] buf, int size) {

	}
}
