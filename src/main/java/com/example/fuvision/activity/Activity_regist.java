/*
 * Registration screen: it checks the typed email-style name and the two passwords, then starts
 * HK_SDK_Service.regist on a worker thread. The result arrives later through
 * OnCallbackFunForComData and is passed as message 1, 2 or 3 to UiHandler on the main thread. A 15
 * s Timer posts message 4 as a timeout. Each handler case cancels that timer and closes the
 * loading dialog. On success the name and password go back to the caller as the activity result.
 */
package com.example.fuvision.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.solbetro.betcam.R;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/**
 * Implements the SDK callback interface so that OnlineService delivers the registration result and
 * LAN reports to this screen while it is registered.
 */
public class Activity_regist extends BaseActivity implements IVideoDataCallBack {
	private String TAG = "Activity_regist";
	/**
	 * Created only on a valid submit, so it stays null until then; that is why onDestroy checks
	 * it.
	 */
	private Timer timer;
	private TitleBarView titleView;
	private EditText regist_name, edit_new_password, edit_confire_password;
	private Button btnRegist;
	private LoadingDialog registDialog;
	private UiHandler registHandler;
	/**
	 * Set in onResume and cleared in onPause, so it is non-null only while the screen is in front;
	 * the worker thread reads it when started.
	 */
	private OnlineService ons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_layout);
		initView();
		initTitleBar();
		registHandler = new UiHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering again on each resume makes this screen the SDK callback receiver again after
		// another screen had taken over.
		ons= OnlineService.getInstance();
		ons.setCallBackData(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		ons = null;
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private void initTitleBar() {
		titleView = (TitleBarView) findViewById(R.id.title_bar);
		titleView.setTitleText(R.string.regist);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));

	}

	private void initView() {
		registDialog = new LoadingDialog(Activity_regist.this, R.layout.dialog_registing);
		regist_name = (EditText) findViewById(R.id.regist_name);
		edit_new_password = (EditText) findViewById(R.id.edit_new_password);
		edit_confire_password = (EditText) findViewById(R.id.edit_confire_password);
		btnRegist = (Button) findViewById(R.id.btnRegist);
		btnRegist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens before validation, so every failing branch below has to close
				// it.
				registDialog.showDialog();
				final String username = regist_name.getText().toString();
				final String pwd1 = edit_new_password.getText().toString();
				final String pwd2 = edit_confire_password.getText().toString();
				String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(username);
				// "".endsWith(s) is true only when s is empty, so this detects a field that is
				// blank after trimming.
				if ("".endsWith(username.trim()) || "".endsWith(pwd1.trim())
						|| "".endsWith(pwd2.trim())) {
					ToastMessage(R.string.Toast_regist_empty);
					registDialog.closeDialog();
				} else if (!pwd1.trim().equals(pwd2.trim())) {
					ToastMessage(R.string.Toast_regist_pwdnotsame);
					registDialog.closeDialog();
				} else if (!m.matches()) {
					ToastMessage(R.string.Toast_regist_nameerror);
					registDialog.closeDialog();
				} else {
					// regist runs off the UI thread, and username is passed as both its second and
					// fourth argument.
					new Thread() {
						public void run() {
							HK_SDK_Service.regist(ons, username, pwd1, username);
						}
					}.start();
					// A daemon timer: if no Type 0 callback arrives within 15 s, message 4 closes
					// the dialog and shows the disconnect toast.
					timer = new Timer(true);
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							registHandler.sendEmptyMessage(4);
						}
					};
					timer.schedule(task, 15 * 1000);
				}
			}
		});
	}

	/**
	 * Built in onCreate on the main thread, so messages posted from the SDK callback and the timer
	 * thread are handled on the UI thread. Codes: 1 success, 2 name exists, 3 failure, 4 timeout.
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
			switch (msg.what) {
			case 1:
				timer.cancel();
				registDialog.closeDialog();
				ToastMessage(R.string.Toast_regist_succ);
				Intent returnIn = new Intent();
				// Hands the entered credentials back to the caller.
				returnIn.putExtra("username", regist_name.getText().toString());
				returnIn.putExtra("userpwd", edit_new_password.getText().toString());
				// The login screen receives the credentials under its RESULT_CODE, and the exit
				// then slides out to the right.
				setResult(Activity_login.RESULT_CODE, returnIn);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

				break;
			case 2:
				timer.cancel();
				ToastMessage(R.string.Toast_regist_extist);
				registDialog.closeDialog();
				break;
			case 3:
				timer.cancel();
				ToastMessage(R.string.Toast_regist_fail);
				registDialog.closeDialog();
				break;
			case 4:
				timer.cancel();
				ToastMessage(R.string.Toast_login_disconnect);
				registDialog.closeDialog();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int mFream) {
	}

	@Override
	public void OnCallbackFunForLanDate(String Devid, String DevType, int hkid,
			int ChannelCount, int State, String AudioType) {
		// Only device id "302" with a non-empty type is recorded through DataUtil.insertEvent;
		// other LAN reports are ignored.
		if (Devid.equals("302") && !"".equals(DevType)) {
			DataUtil.insertEvent(Activity_regist.this, DevType);
		}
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
		// Type 0 carries the registration result: 0 success, 9 already exists, anything else
		// failure.
		if (Type == 0) {
			Log.i(TAG, "result:" + Result);
			if (Result == 0) {// 注册成功
				registHandler.sendEmptyMessage(1);
			} else if (Result == 9) {// 已经存在
				registHandler.sendEmptyMessage(2);
			} else {// 失败
				registHandler.sendEmptyMessage(3);
			}
		}else if(Type == 107){
			// A Type 107 callback with non-empty attached text is stored as an event, just as in
			// the LAN callback.
			if(!"".equals(AttachValueBuf)){
				DataUtil.insertEvent(Activity_regist.this, AttachValueBuf);
			} 
		}

	}

	@Override
	public void OnCallbackFunForRegionMonServer(int result) {
		
	}

	@Override
	public void OnCallbackFunForIPRateData(String IPRate) {
		
	}

}
