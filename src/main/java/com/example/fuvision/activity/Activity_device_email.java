/*
 * Reads and saves a device's alarm e-mail settings. onCreate registers the activity as the SDK
 * callback, shows a loading dialog, calls getAlarmEmail and posts a 15-second timeout as message
 * 3. A reply from the data callback or a LAN callback with Devid "303" is wrapped by sendEmailInfo
 * into message 1, which cancels the timeout and fills the form through showEmailInfo. Picking a
 * server in Activity_SelectItem also sets the port and encryption from parallel tables in
 * Constants, and the save button sends every field back with setAlarmEmail. Event replies (type
 * 107, or LAN Devid "302") are stored with DataUtil.insertEvent.
 */
package com.example.fuvision.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.entity.GraphicItem;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.solbetro.betcam.R;

import java.nio.ByteBuffer;
import java.util.HashMap;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/**
 * 报警邮件设置: getAlarmEmail 的回复(类型 303)填入, setAlarmEmail 保存。
 * 内容 "server=;port=;encrypt=;sender=;pwd=;receiver=;", encrypt 为 Constants.email_encrypt 的编号。
 */
public class Activity_device_email extends BaseActivity implements
		View.OnClickListener, IVideoDataCallBack {

	// 邮件设置回复的类型
	private static final int EMAIL_REPLY = 303;
	private TitleBarView titleView;
	private DevInfo devInfo;
	private OnlineService ons;
	private LoadingDialog mLoginingDlg;
	private UiHandler handler;
	/**
	 * Request code for the server picker; onActivityResult accepts a result only when both this
	 * and RESULT_CODE1 match.
	 */
	private int REQUEST_CODE = 1;
	/**
	 * Sent to Activity_SelectItem as "result_code" and expected back as the result code of a
	 * confirmed choice.
	 */
	private int RESULT_CODE1 = 10439581;
	private RelativeLayout device_emailserver_layout;
	private TextView device_emailserver_text, device_emailport_text, device_emailencrypt_text;
	private EditText device_emailsender_text, device_emailpwd_text, device_emailreceiver_text;
	// 当前加密方式的编号 (email_encrypt 的 id)
	private String encryptId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_deviceemail_layout);
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		ons = OnlineService.getInstance();
		handler = new UiHandler();
		initTitleBar();
		initView();
		// 回复通过回调返回, 先注册再读取
		ons.setCallBackData(this);
		mLoginingDlg.showDialog();
		HK_SDK_Service.getAlarmEmail(ons, devInfo);
		// 15秒没有回复则提示
		handler.sendEmptyMessageDelayed(3, 15 * 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a pending timeout or reply so it cannot reach the dialog after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		mLoginingDlg.closeDialog();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		titleView = (TitleBarView) findViewById(R.id.deviceemail_title_bar);
		titleView.setTitleText(R.string.device_setting_emailSetup);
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
		mLoginingDlg = new LoadingDialog(this, R.layout.dialog_loading);
		device_emailserver_layout = (RelativeLayout) findViewById(R.id.device_emailserver_layout);
		device_emailserver_layout.setOnClickListener(this);
		device_emailserver_text = (TextView) findViewById(R.id.device_emailserver_text);
		device_emailport_text = (TextView) findViewById(R.id.device_emailport_text);
		device_emailencrypt_text = (TextView) findViewById(R.id.device_emailencrypt_text);
		device_emailsender_text = (EditText) findViewById(R.id.device_emailsender_text);
		device_emailpwd_text = (EditText) findViewById(R.id.device_emailpwd_text);
		device_emailreceiver_text = (EditText) findViewById(R.id.device_emailreceiver_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_emailserver_layout:
			Intent intent1 = new Intent(Activity_device_email.this, Activity_SelectItem.class);
			Bundle d = new Bundle();
			// Passing the current server name lets the picker mark it as selected.
			d.putString("currItemStr", device_emailserver_text.getText().toString());
			d.putString("sss", "BB");
			d.putSerializable("datalist", Constants.smtp_services);
			d.putInt("result_code", RESULT_CODE1);
			intent1.putExtras(d);
			startActivityForResult(intent1, REQUEST_CODE);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.title_btn_right:
			// Field names and the trailing ";" match the keys read back by showEmailInfo. Sender,
			// password and receiver are trimmed, while server and port are sent as displayed.
			String buff = "server=" + device_emailserver_text.getText().toString()
					+ ";port=" + device_emailport_text.getText().toString()
					+ ";encrypt=" + encryptId
					+ ";sender=" + device_emailsender_text.getText().toString().trim()
					+ ";pwd=" + device_emailpwd_text.getText().toString().trim()
					+ ";receiver=" + device_emailreceiver_text.getText().toString().trim() + ";";
			Log.i(Constants.Send_TAG, "set:" + buff);
			// A return of 0 counts as saved; any other value shows the failure alert.
			int result = HK_SDK_Service.setAlarmEmail(ons, devInfo, buff);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE1) {
			String resultItemStr = data.getStringExtra("currItemStr");
			device_emailserver_text.setText(resultItemStr);
			// 选中的服务器位置决定端口和默认加密方式
			for (int i = 0; i < Constants.smtp_services.size(); i++) {
				if (Constants.smtp_services.get(i).getName().equals(resultItemStr)) {
					device_emailport_text.setText(Constants.smtp_port.get(i));
					GraphicItem encrypt = Constants.email_encrypt.get(Constants.encryptyIndex.get(i));
					encryptId = encrypt.getId();
					device_emailencrypt_text.setText(encrypt.getName());
					break;
				}
			}
		}
	}

	/**
	 * 显示读取到的邮件设置
	 */
	private void showEmailInfo(String data) {
		HashMap<String, String> map = DataUtil.formatData(data);
		device_emailserver_text.setText(map.get("server"));
		device_emailport_text.setText(map.get("port"));
		// A reply without encrypt yields an empty id, so no item matches and the encryption text
		// stays blank.
		encryptId = map.get("encrypt") == null ? "" : map.get("encrypt");
		device_emailencrypt_text.setText("");
		// The loop does not stop at a match, so if ids repeat, the last matching name is shown.
		for (GraphicItem item : Constants.email_encrypt) {
			if (item.getId().equals(encryptId)) {
				device_emailencrypt_text.setText(item.getName());
			}
		}
		device_emailsender_text.setText(map.get("sender"));
		device_emailpwd_text.setText(map.get("pwd"));
		device_emailreceiver_text.setText(map.get("receiver"));
	}

	class UiHandler extends Handler {
		public UiHandler() {
		}

		public UiHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 收到邮件设置
			case 1:
				// Cancels the timeout so a reply that arrives while loading does not also show the
				// disconnect toast.
				handler.removeMessages(3);
				mLoginingDlg.closeDialog();
				showEmailInfo((String) msg.obj);
				break;
			// 超时
			case 3:
				mLoginingDlg.closeDialog();
				ToastMessage(R.string.Toast_login_disconnect);
				break;
			}
		}
	}

	private void sendEmailInfo(String data) {
		// Posts the reply to the handler so the form is filled on the handler's thread rather than
		// the callback's.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = data;
		handler.sendMessage(msg);
	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		Log.i("DeviceEmail", "Type:" + Type + ",Result:" + Result + ",AttachValueBuf:" + AttachValueBuf);
		if (Type == EMAIL_REPLY) {
			sendEmailInfo(AttachValueBuf);
		} else if (Type == 107) {
			// Empty event buffers are ignored.
			if (!"".equals(AttachValueBuf)) {
				DataUtil.insertEvent(this, AttachValueBuf);
			}
		}
	}

	@Override
	public void OnCallbackFunForLanDate(String Devid, String DevType,
			int hkid, int ChannelCount, int State, String AudioType) {
		// 局域网的回复以 Devid 带类型
		if (String.valueOf(EMAIL_REPLY).equals(Devid)) {
			sendEmailInfo(DevType);
		} else if ("302".equals(Devid)) {
			if (!"".equals(DevType)) {
				DataUtil.insertEvent(this, DevType);
			}
		}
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

	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int Size, int mTime) {
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int mFream) {
	}
}
