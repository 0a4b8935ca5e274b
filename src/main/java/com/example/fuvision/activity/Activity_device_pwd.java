/*
 * Changes the access password of the one device passed in the intent as "devInfo". The title bar's
 * save button checks the three fields, shows a loading dialog, starts a 15 s fallback timer and
 * sends the change through the online service. A type 115 reply maps to handler messages 1 to 3,
 * and the timer posts 4 if no reply comes. Cases 1 to 4 each cancel the timer and close the
 * dialog. Event strings from callbacks are handed to DataUtil.insertEvent.
 */
package com.example.fuvision.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.solbetro.betcam.R;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

//设备密码修改界面
public class Activity_device_pwd extends BaseActivity implements
		IVideoDataCallBack {
	/**
	 * Set in onResume and set to null in onPause, so the service is only used while the screen is
	 * in the foreground.
	 */
	private OnlineService ons;
	private EditText old_pwd;
	private EditText new_pwd1;
	private EditText new_pwd2;
	private TitleBarView titleView;
	private DevInfo devInfo;
	private LoadingDialog mLoginingDlg;
	/**
	 * Created anew on each save press; each handler result case cancels it.
	 */
	private Timer timer;
	private UiHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_modify_pwd_layout);

		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		initTitleBar();
		initView();
		handler = new UiHandler();

	}

	private void initTitleBar() {
		titleView = (TitleBarView) findViewById(R.id.title_bar);
		titleView.setTitleText(R.string.device_setting_devicepwd);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
		titleView.setBtnRight(R.string.modify_pwd_save);
		titleView.setBtnRightOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String op = old_pwd.getText().toString();
				String np1 = new_pwd1.getText().toString();
				String np2 = new_pwd2.getText().toString();
				// Checks run in order: empty fields first, then mismatched new passwords, then a
				// new password with anything other than ASCII letters and digits, e.g. "abc_1"
				// fails the pattern while "abc1" passes.
				if ("".equals(op) || "".equals(np1) || "".equals(np2)) {
					ToastMessage(R.string.Toast_deviceSeting_pwd);
					return;
				} else if (!np1.equals(np2)) {
					ToastMessage(R.string.Toast_deviceSeting_pwd2);
					return;
				} else {
					boolean ff = Pattern.matches("^[a-z0-9A-Z]+$", np1);
					if (!ff) {
						ToastMessage(R.string.pwdvalidata);
						return;
					}
					mLoginingDlg.showDialog();
					timer = new Timer(true);
					TimerTask task = new TimerTask() {
						public void run() {
							handler.sendEmptyMessage(4);
						}
					};
					// With no 115 reply within 15 s the timer sends message 4, the disconnect
					// notice.
					timer.schedule(task, 15000);
					// The new password is passed before the old one.
					ons.SetAccessPwdEX(devInfo.getDevid(), np1, op);
				}
			}
		});
	}

	private void initView() {
		mLoginingDlg = new LoadingDialog(this, R.layout.dialog_loading);
		old_pwd = (EditText) findViewById(R.id.old_pwd);
		new_pwd1 = (EditText) findViewById(R.id.new_pwd1);
		new_pwd2 = (EditText) findViewById(R.id.new_pwd2);

	}

	protected void onResume() {
		super.onResume();
		ons = OnlineService.getInstance();
		// Registering here rather than in onCreate re-attaches this screen as the callback
		// receiver each time it returns to the foreground.
		ons.setCallBackData(this);
	}

	protected void onPause() {
		super.onPause();
		ons = null;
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
			case 1:
				timer.cancel();
				mLoginingDlg.closeDialog();
				Utils.alertSucc(Activity_device_pwd.this, 0);
				break;
			case 2:
				timer.cancel();
				ToastMessage(R.string.Toast_oldPwd_fail);
				mLoginingDlg.closeDialog();
				break;
			case 3:
				timer.cancel();
				ToastMessage(R.string.Toast_modify_fail);
				mLoginingDlg.closeDialog();
				break;
			case 4:
				timer.cancel();
				ToastMessage(R.string.Toast_login_disconnect);
				mLoginingDlg.closeDialog();
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int Size, int mTime) {

	}

	@Override
	public void OnCallbackFunForLanDate(String Devid, String DevType, int hkid,
			int ChannelCount, int State, String AudioType) {

		// A Devid of "302" carries an event string in DevType, which is stored when non-empty.
		if (Devid.equals("302")) {
			// 解析message
			if (!"".equals(DevType)) {
				DataUtil.insertEvent(this, DevType);
			}
		}

	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		// 115: reply to the set access password request
		if (Type == 115) {
			// Result 1 is success, 0 means the old password was wrong, and any other value is a
			// general failure.
			if (Result == 1) {
				handler.sendEmptyMessage(1);
			} else if (Result == 0) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(3);
			}
		} else if (Type == 107) {
			if (!"".equals(AttachValueBuf)) {
				DataUtil.insertEvent(this, AttachValueBuf);
			}
		}
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int result) {

	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime,
			int mFream) {

	}

	@Override
	public void OnCallbackFunForGetItem(final byte[] buf, final int size) {
	}

	@Override
	public void OnCallbackFunForIPRateData(String IPRate) {

	}
}
