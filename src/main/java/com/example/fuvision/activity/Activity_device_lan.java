/*
 * Lists cameras found on the local network and adds the one the user picks to the local device
 * table. onResume and the refresh button ask the online service to rescan. Each LAN callback is
 * checked against saved devices and the current list, then posted to the main-thread handler to
 * append a row. Tapping a row asks for a password, requests the device's state and arms a 10 s
 * timeout, and a type 119 reply leads either to a password check or to a failure alert. Saving
 * runs on a worker thread, which then messages the handler to return the new DevInfo to the caller
 * and finish.
 */
package com.example.fuvision.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fuvision.adapter.LanListAdapter;
import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.TableDeviceInfoUtil;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.solbetro.betcam.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

public class Activity_device_lan extends BaseActivity implements
		IVideoDataCallBack {

	private LoadingDialog mLodingDlg;
	private ListView devListView;
	private TitleBarView titleView;
	/**
	 * Backs the list adapter; replaced with a new list on each onResume and cleared by the refresh
	 * button, so rows from an earlier scan are dropped.
	 */
	private List<String> devIdList;
	private LanListAdapter lanListAdapter = null;
	/**
	 * Message codes: 0 password-reply timeout, 1 add failed, 2 wrong password, 3 device saved, 4
	 * only close the loading dialog, 5 device already added.
	 */
	private MainActivityHandler mainHandler;
	private TableDeviceInfoUtil deviceDBUtil;

	private OnlineService ons;
	/**
	 * These two hold the device and password from the last confirmed dialog, so the later 119
	 * reply and the timeout message can use them.
	 */
	private String currDevid;
	private String currPwd;
	
	
	/**
	 * Created on the main thread in onCreate, so runnables posted from callbacks run there before
	 * they touch the list.
	 */
	private Handler handler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lan_devlist);

		ons = OnlineService.getInstance();
		// Registers this activity as the service's callback receiver; discovery results and
		// command replies reach the On... methods below.
		ons.setCallBackData(this);
		handler = new Handler();
		mainHandler = new MainActivityHandler();
		deviceDBUtil = new TableDeviceInfoUtil(this);
		initTitleBar();
		initViews();

	}

	public void initViews() {

		mLodingDlg = new LoadingDialog(this, R.layout.dialog_loading);

		devListView = (ListView) findViewById(R.id.landev_lv);
		devListView.setOnItemClickListener(new ListViewItemClickListener());

	}

	// 初始化TitleBar
	private void initTitleBar() {
		titleView = (TitleBarView) findViewById(R.id.landevice_title_bar);
		titleView.setTitleText(R.string.addDevice_Lan);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeft(R.string.back);
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
		titleView.setBtnRightImage(R.drawable.refresh);
		titleView.setBtnRightOnclickListener(new ButtonListener());
	}

	@Override
	protected void onResume() {
		// A new empty list each resume; an existing adapter is pointed at it so the view clears
		// before refreshLan reports devices again.
		devIdList = new ArrayList<String>();
		if (lanListAdapter != null) {
			lanListAdapter.DataSource = devIdList;
			lanListAdapter.notifyDataSetChanged();
		}
		ons.refreshLan();
		super.onResume();
	}

	class ButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			devIdList.clear();
			if (lanListAdapter != null) {
				lanListAdapter.notifyDataSetChanged();
			}
			mLodingDlg.showDialog();
			// The daemon timer closes the loading dialog after 2 s through message 4, whatever the
			// scan has found; devices still join the list as they are reported.
			Timer timer = new Timer(true);
			TimerTask task = new TimerTask() {
				public void run() {
					mainHandler.sendEmptyMessage(4);
				}
			};
			timer.schedule(task, 2000);
			System.out.println(ons.refreshLan());
		}

	}

	class ListViewItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion,
				long id) {
			// The position indexes devIdList, which is the adapter's data source.
			alertEntryPWD(devIdList.get(postion));
		}
	}

	private void alertEntryPWD(final String devid) {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.texteditor_dialog, null);
		final EditText text = (EditText) view.findViewById(R.id.editText);
		TextView dialog_title1 = (TextView) view
				.findViewById(R.id.dialog_title1);
		TextView dialog_title2 = (TextView) view
				.findViewById(R.id.dialog_title2);
		dialog_title1.setText(getString(R.string.tip));
		dialog_title2.setText(getString(R.string.addDevice_Lan_tip));
		// The field is prefilled with a default password and the cursor is moved to its end.
		text.setText("9999");
		text.setFocusable(true);
		text.setFocusableInTouchMode(true);
		text.requestFocus();
		CharSequence charSequence = text.getText();
		if (charSequence instanceof Spannable) {
			Spannable spanText = (Spannable) charSequence;
			Selection.setSelection(spanText, charSequence.length());
		}
		// The soft keyboard is requested 180 ms later on a timer thread, and the task cancels its
		// own timer so that thread stops after one run.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) text
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(text, 0);
				timer.cancel();
			}
		}, 180);
		new AlertDialog.Builder(this)
				.setTitle(null)
				.setView(view)
				.setNegativeButton(getString(R.string.cancer), null)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mLodingDlg.showDialog();

								// Message 0 is a 10 s timeout; unless a 119 reply removes it
								// first, the handler saves the device with the entered password
								// and no check.
								Message msg = new Message();
								msg.obj = devid;
								msg.what = 0;
								mainHandler.sendMessageDelayed(msg, 10000);
								ons.getState(devid);
								currDevid = devid;
								currPwd = text.getText().toString();
							}
						}).create().show();
	}

	// 初始化ListView
	private void setDevList(String devid) {
		createList(devid);
	}

	/**
	 * Appends one id; the first call creates the adapter and binds it, and later calls only point
	 * it at the list and refresh.
	 */
	private void createList(String devid) {
		if (devIdList == null) {
			devIdList = new ArrayList<String>();
		}
		devIdList.add(devid);
		if (lanListAdapter == null) {
			lanListAdapter = new LanListAdapter(this, devIdList);
			devListView.setAdapter(lanListAdapter);
		} else {
			try {
				lanListAdapter.DataSource = devIdList;
				lanListAdapter.notifyDataSetChanged();
				Log.v("DevList", "notifyDataSetChanged..."
						+ lanListAdapter.DataSource.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void OnCallbackFunForGetItem(final byte[] buf, final int size) {

	}

	/**
	 * Only the id is kept; the other discovery fields are accepted and not stored. run repeats the
	 * contains check on the main thread, so an id posted twice before the first post ran is added
	 * once.
	 */
	class updateListView implements Runnable {
		String devid;

		public updateListView(String devid, String devType, int hkid,
				int channal, int status, String audioType) {
			this.devid = devid;
		}

		@Override
		public void run() {
			if (!devIdList.contains(devid)) {
				setDevList(devid);
			}
		}

	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime,
			int mFream) {

	}

	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int Size, int mTime) {

	}

	@Override
	public void OnCallbackFunForRegionMonServer(int result) {
	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid,
			int channal, int status, String audioType) {
		// Callbacks with devid "302" are ignored here, as are ids already in the device table.
		if (!devid.equals("302")) {
			if(deviceDBUtil.isExist(devid)){
				// the device is already saved, just return
				return;
			}
			// 去除重复
			boolean Exist = false;
			// Skips ids already shown; only a new id is posted to the main thread.
			for (int i = 0; i < devIdList.size(); i++) {
				if (devIdList.get(i).equals(devid)) {
					Exist = true;
					break;
				}
			}
			if (!Exist) {
				handler.post(new updateListView(devid, devType, hkid, channal,
						status, audioType));
			}
		}
	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		// 119: reply to the access password request
		if (Type == 119) {
			mainHandler.removeMessages(0);
			// The reply text is parsed into key/value pairs and "pwd" is read; a null or empty
			// value sends 4 then 1, closing the dialog and showing the add-failure alert.
			String pwd = DataUtil.formatData(AttachValueBuf).get("pwd");
			if (pwd != null && !pwd.equals("") ) {
				checkPwd(pwd);
			} else {
				mainHandler.sendEmptyMessage(4);
				mainHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * A doCheckAccessPwd result of 1 counts as a match: the dialog closes and the save starts. Any
	 * other result sends message 2. Nothing happens while currPwd is null.
	 */
	private void checkPwd(String wanPwd) {
		if (currPwd != null) {
			if (ons.doCheckAccessPwd(currPwd, wanPwd) == 1) {
				mainHandler.sendEmptyMessage(4);
				save(currDevid, currPwd);
			} else {
				mainHandler.sendEmptyMessage(2);
			}
		}
	}

	private void save(String devid, String pwd) {
		// AddThread is used here only as a Runnable wrapped in a new Thread.
		new Thread(new AddThread(devid, pwd)).start();
	}

	class AddThread extends Thread {
		String id;
		String alias;
		String pwd;

		public AddThread(String id, String pwd) {
			this.id = id;
			// The alias defaults to the device id.
			this.alias = id;
			this.pwd = pwd;
		}

		@Override
		public void run() {
			// Runs off the main thread: reads the logged-in username from preferences, inserts the
			// record under it, then hands the DevInfo to the handler as message 3 inside a Bundle.
			final String username = Utils.getValueFromPrefrence(
					Activity_device_lan.this, "username");
			DevInfo devInfo = new DevInfo();
			devInfo.setDevid(id);
			devInfo.setAlias(alias);
			devInfo.setStatus("1");
			devInfo.setPasswordstr(pwd);
			devInfo.setUserName(username);
			deviceDBUtil.insert(devInfo, username);
			Message msg = new Message();
			msg.what = 3;
			Bundle bundle = new Bundle();
			// The key "newDeive" must match the one read in case 3.
			bundle.putSerializable("newDeive", devInfo);
			msg.setData(bundle);
			mainHandler.sendMessage(msg);
		}
	}

	class MainActivityHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Timeout case: no 119 reply arrived within 10 s, so the device is saved with currPwd
			// as entered.
			case 0:
				mLodingDlg.closeDialog();
				String devid = (String) msg.obj;
				save(devid, currPwd);
				break;
			case 1:
				mLodingDlg.closeDialog();
				Utils.alertMessage(Activity_device_lan.this,
						R.string.addDevice_fail, null, null);
				break;
			case 2:
				mLodingDlg.closeDialog();
				Utils.alertMessage(Activity_device_lan.this,
						R.string.access_dev_error, null, null);
				break;
			case 3:
				mLodingDlg.closeDialog();
				DevInfo devinfo = (DevInfo) msg.getData().getSerializable(
						"newDeive");
				Log.i("TEXT", "=-====" + devinfo.toString());
				// The new device goes back to the caller under "returnNewDevice" with
				// Activity_main.RESULT_CODE, then the screen closes with a slide animation.
				Intent returnIn = new Intent();
				returnIn.putExtra("returnNewDevice", devinfo);
				setResult(Activity_main.RESULT_CODE, returnIn);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				break;
			case 4:
				mLodingDlg.closeDialog();
				break;
			case 5:
				mLodingDlg.closeDialog();
				Utils.alertMessage(Activity_device_lan.this,
						R.string.addDevice_Exist, null, null);
				break;
			}
		}
	}

	@Override
	public void OnCallbackFunForIPRateData(String IPRate) {

	}

}
