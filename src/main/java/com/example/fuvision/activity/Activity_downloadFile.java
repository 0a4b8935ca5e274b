/*
 * Lists the recordings on a device's SD card page by page and opens a chosen entry. onCreate
 * checks the device fields, asks the OnlineService singleton for system info (query 201 for the
 * ip, 202 for the storage size), then starts a 15-second timeout and requests page 1. Each record
 * reaches one of the IVideoDataCallBack methods, which parse it into a RecordFileEntity in
 * templist and post numbered messages to UiHandler. Message 5 either requests the next page or
 * copies templist into the adapter's list, and initDataList then marks entries already recorded in
 * the local download table. The callbacks and the handler share isOpen, timer, fileCount and
 * curPage.
 */
package com.example.fuvision.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fuvision.adapter.DownloadFileListAdapter;
import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.entity.RecordFileEntity;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.Configure;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.DownloadManager;
import com.example.fuvision.util.TableDownloadFileInfoUtil;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.solbetro.betcam.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

public class Activity_downloadFile extends BaseActivity implements
		IVideoDataCallBack, AdapterView.OnItemClickListener {
	private TitleBarView download_title_bar;
	private ListView downloadlistview;
	private DownloadFileListAdapter listAdapter;
	private DevInfo devInfo;
	private List<RecordFileEntity> list;
	/**
	 * templist gathers parsed records across all pages; list, the adapter's data, receives its
	 * contents only when messages 2 or 5 publish them.
	 */
	private List<RecordFileEntity> templist = new ArrayList<RecordFileEntity>();
	private LoadingDialog mLoginingDlg;
	private UiHandler handler;
	private OnlineService ons;
	private Timer timer;
	/**
	 * Stays true until the first named record arrives; that record cancels and nulls the timeout
	 * timer, and the flag keeps later records from touching the null timer.
	 */
	private boolean isOpen = true;
	private Context context;
	private int times = 1;
	/**
	 * Default ip handed to the adapter when the 201 reply has no usable ip field.
	 */
	private String ip = "192.168.100.2";
	/**
	 * curPage starts at 1 and goes up by one for each full page; fileCount counts records seen in
	 * the current page and is compared with pageSize in message 5.
	 */
	private int curPage = 1;
	private int pageSize = 20;
	private int fileCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_listview);
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		handler = new UiHandler();
		context = this;
		ons = OnlineService.getInstance();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initTitleBar();
		initView();
		// A device with wType 1 or hkid 0 only gets the notice dialog, whose OK button closes the
		// activity, so the listing below runs only for other devices.
		if (devInfo.getwType() == 1 || devInfo.getHkid() == 0) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.notice_dialog, null);
			TextView t1 = (TextView) view.findViewById(R.id.dialog_title1);
			t1.setText(getResources().getString(R.string.Toast_notInternet));
			new AlertDialog.Builder(context)
					.setTitle(null)
					.setView(view)
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();
		} else {
			// Registered before any request so that page replies reach this activity's callback
			// methods.
			ons.setCallBackData(this);
			mLoginingDlg.showDialog();

			String sysInfo = ons.getLanSysInfo(201, devInfo.getDevid());
			Log.i(Constants.Receive_TAG, "201 result:" + sysInfo);

			// DataUtil.formatData turns the reply text into a key/value map; only its "ip" entry
			// is used here.
			HashMap<String, String> mapInfo = DataUtil.formatData(sysInfo);
			if (mapInfo.get("ip") != null && !"".equals(mapInfo.get("ip"))) {
				this.ip = mapInfo.get("ip");
			} else {
				Toast.makeText(getApplicationContext(), "get ip fail!",
						Toast.LENGTH_SHORT).show();
			}
			this.list = new ArrayList<RecordFileEntity>();
			// The adapter receives the ip at construction, so the ip lookup above must finish
			// first.
			listAdapter = new DownloadFileListAdapter(list, this, this.ip);
			listAdapter.setListView(downloadlistview);
			downloadlistview.setAdapter(listAdapter);
			downloadlistview.setOnItemClickListener(this);

			String result = ons.getLanSysInfo(202, devInfo.getDevid());
			Log.i(Constants.Receive_TAG, "202result:" + result);
			HashMap<String, String> map = DataUtil.formatData(result);
			// A missing map, a missing size or a size of "0" all post message 4, the no-SD-card
			// dialog, and no page is requested.
			if (map == null || map.get("size") == null) {
				this.handler.sendEmptyMessage(4);
			} else {
				if ("0".equals(map.get("size"))) {
					this.handler.sendEmptyMessage(4);
				} else {
					Log.i(Constants.Receive_TAG, devInfo.getAlias() + "--"
							+ devInfo.getDevFlag());
					// report a disconnect if no file data arrives within 15 seconds. The timer is
					// set before the first page is asked for, so the first record finds it.
					timer = new Timer(true);
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(3);
						}
					};
					timer.schedule(task, 15000);
					this.readSDCardFile();
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Cancels a pending timeout so message 3 cannot fire after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Asks for one page of pageSize entries at curPage; the records come back through the
	 * callbacks, not as a return value. wType 1 uses the WAN call keyed by devid, any other value
	 * the LAN call keyed by hkid.
	 */
	private void readSDCardFile() {
		Log.i("FileActivity", "获取第:" + curPage + "页回放数据，DevId:" + devInfo.getDevid());
		if (devInfo.getwType() == 1) {
			this.ons.doWanSDReadData(devInfo.getDevid(), curPage, pageSize);
		} else {
			// 获取局域网索引数据
			this.ons.doLanReadSdData(devInfo.getHkid(), curPage, pageSize);
		}
	}

	private void initTitleBar() {
		download_title_bar = (TitleBarView) findViewById(R.id.download_title_bar);
		download_title_bar.setBtnLeftImage(R.drawable.back_btn);
		download_title_bar.setBtnLeft(R.string.back);
		download_title_bar.setTitleText(R.string.downloadFile_title);
		download_title_bar
				.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
	}

	private void initView() {
		mLoginingDlg = new LoadingDialog(this, R.layout.dialog_loading);
		downloadlistview = (ListView) findViewById(R.id.downloadlistview);
	}

	/**
	 * Runs after list is filled: every listed name found in the download table is marked finished
	 * and given its stored local name, which onItemClick needs to open the file.
	 */
	public void initDataList() {
		TableDownloadFileInfoUtil util = new TableDownloadFileInfoUtil(this);
		List<String> elist = util.query();
		for (int i = 0; i < list.size(); i++) {
			RecordFileEntity entity = list.get(i);
			String name = entity.getFileName();
			if (elist.contains(name)) {
				entity.setDownloadStatus(DownloadManager.DOWNLOAD_STATE_FINISH);
				entity.setLocalname(util.queryLocalName(name));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Names ending in mp4, in any letter case, go to Activity_Replayer with the device, the
		// name and the byte size; other files open only when marked finished and the local file
		// exists under Configure.LOCAL_DATA_PATH, otherwise the tap does nothing.
		RecordFileEntity entity = list.get(position);
		if (entity.getFileName().toLowerCase().endsWith("mp4")) {
			Intent playerIntent = new Intent();
			playerIntent.setClass(Activity_downloadFile.this,
					Activity_Replayer.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("devInfo", devInfo);
			mBundle.putString("filename", list.get(position).getFileName());
			mBundle.putLong("filesize", list.get(position).getVideoSize());
			playerIntent.putExtras(mBundle);
			Activity_downloadFile.this.startActivity(playerIntent);
			Activity_downloadFile.this.overridePendingTransition(
					R.anim.slide_in_right, R.anim.slide_out_left);
		} else {
			if (entity.getDownloadStatus() == DownloadManager.DOWNLOAD_STATE_FINISH) {
				if (entity.getLocalname() != null
						&& !"".equals(entity.getLocalname())) {
					File fl = new File(Configure.LOCAL_DATA_PATH
							+ entity.getLocalname());
					if (fl.exists()) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("oneshot", 0);
						intent.putExtra("configchange", 0);
						Uri uri = Uri.fromFile(fl);
						intent.setDataAndType(uri, "video/*");
						context.startActivity(intent);
					}
				}
			}
		}
	}

	@Override
	public void OnCallbackFunForLanDate(String Devid, String DevType,
			int hkid, int ChannelCount, int State, String AudioType) {
		Log.i("FileActivity", "局域网SD卡数据File index:" + hkid + ",fileCount:"
				+ fileCount);
		// Devid "304" carries one file record as formatted text in DevType; Devid "302" carries an
		// event that is stored through DataUtil.insertEvent when not empty.
		if ("304".equals(Devid)) {
			HashMap<String, String> map = DataUtil.formatData(DevType);
			String name = map.get("name");
			String nid = map.get("nid");
			String size = map.get("size");
			// Zero-size or sizeless records count toward a full page, but are not listed.
			fileCount++;
			if (size == null || size.equals("0")) {
				return;
			}
			if (name != null && !"".equals(name)) {
				// Only the first named record cancels the timeout; later ones skip this block
				// because isOpen is false.
				if (isOpen) {
					isOpen = false;
					timer.cancel();
					timer = null;
				}
				RecordFileEntity entity = new RecordFileEntity();
				// pad short names so the timestamp parsing below has 14 digits
				if (name.length() < 14) {
					int add = 14 - name.length();
					for (int i = 0; i < add; i++) {
						name = name + "0";
					}
				}
				entity.setFileName(name);
				// Names with these prefixes are shown as they are; any other name is read as
				// digits in the pattern yyyyMMddHHmmss.
				if (name.startsWith("REC") || name.startsWith("MOT")
						|| name.startsWith("SCH")) {
					entity.setFileTimeStr(name);
				} else {
					// Example: yyyyMMddHHmmss becomes yyyy-MM-dd HH:mm:ss; a 10-character name
					// yyyyMMddHH was padded with four zeros above, so it shows 00:00 for minutes
					// and seconds.
					entity.setFileTimeStr(name.substring(0, 4)
							+ "-"
							+ name.substring(4, 6)
							+ "-"
							+ name.substring(6, 8)
							+ " "
							+ name.substring(8, 10)
							+ ":"
							+ name.substring(10, 12)
							+ ":"
							+ name.substring(12, 14));
				}
				// Sizes are in bytes. For 524288, 524288/1024/1024 = 0.5, which is under 1, so the
				// text is "512.00  KB"; for 3145728 it is "3.00  MB". The format's trailing space
				// plus " KB" gives two spaces.
				if ((Float.valueOf(size) / 1024) / 1024 < 1) {
					entity.setFileSize(String.format("%.2f ",
							(Float.valueOf(size) / 1024))
							+ " KB");
				} else {
					entity.setFileSize(String.format("%.2f ",
							((Float.valueOf(size) / 1024) / 1024))
							+ " MB");
				}
				// The raw byte count is kept as well, and onItemClick passes it to the replayer as
				// filesize.
				entity.setVideoSize(Long.valueOf(size));
				Log.i("FileActivity", "添加到列表:" + entity.getFileName());
				templist.add(entity);
				// Message 5 is posted only when hkid is 1 or 0, so page completion is checked only
				// on those records.
				if (hkid == 1 || hkid == 0) {
					handler.sendEmptyMessage(5);
				}
			} else {
				// A record without a name posts message 2, which publishes what templist holds so
				// far and requests no further page.
				handler.sendEmptyMessage(2);
			}

		} else if (Devid.equals("302")) {
			if (!"".equals(DevType)) {
				DataUtil.insertEvent(this, DevType);
			}
		}
	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		// Internet counterpart of the LAN callback: the same parsing without name padding, with
		// Result taking hkid's part in deciding when to post message 5.
		if (Type == 304) {
			Log.i("FileActivity", "互联网SD卡数据信息AttachValueBuf :" + AttachValueBuf
					+ ",Type:" + Type + ",Result:" + Result
					+ ",AttachValueBufSize:" + AttachValueBufSize);

			HashMap<String, String> map = DataUtil.formatData(AttachValueBuf);
			String name = map.get("name");
			String nid = map.get("nid");
			String size = map.get("size");
			fileCount++;
			if (size.equals("0"))
				return;
			if (name != null && !"".equals(name)) {
				if (isOpen) {
					isOpen = false;
					timer.cancel();
					timer = null;
				}
				RecordFileEntity entity = new RecordFileEntity();
				entity.setFileName(name);
				if (name.startsWith("REC") || name.startsWith("MOT")
						|| name.startsWith("SCH")) {
					entity.setFileTimeStr(name);
				} else {
					entity.setFileTimeStr(name.substring(0, 4)
							+ "-"
							+ name.substring(4, 6)
							+ "-"
							+ name.substring(6, 8)
							+ " "
							+ name.substring(8, 10)
							+ ":"
							+ name.substring(10, 12)
							+ ":"
							+ name.substring(12, 14));
				}
				if ((Float.valueOf(size) / 1024) / 1024 < 1) {
					entity.setFileSize(String.format("%.2f ",
							(Float.valueOf(size) / 1024))
							+ " KB");
				} else {
					entity.setFileSize(String.format("%.2f ",
							((Float.valueOf(size) / 1024) / 1024))
							+ " MB");
				}
				entity.setVideoSize(Long.valueOf(size));
				templist.add(entity);
				if (Result == 1 || Result == 0) {
					handler.sendEmptyMessage(5);
				}
			} else {
				handler.sendEmptyMessage(2);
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

	/**
	 * Built with the no-argument constructor in onCreate, so it uses the main thread's looper and
	 * every case below runs on the UI thread. Codes: 1 refresh, 2 publish templist, 3 timeout, 4
	 * no SD card, 5 end-of-page check.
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
			case 1:
				// Stops the timeout, then refreshes the adapter from list as it stands, without
				// copying templist.
				if (timer != null) {
					timer.cancel();
				}
				mLoginingDlg.closeDialog();
				initDataList();
				// The adapter's index map is rebuilt before notifyDataSetChanged so the redrawn
				// rows use the new list contents.
				listAdapter.initIndexMap();
				listAdapter.notifyDataSetChanged();
				break;
			case 2:
				if (timer != null) {
					timer.cancel();
				}
				mLoginingDlg.closeDialog();
				// list is the object handed to the adapter in onCreate, so it is refilled in place
				// instead of being replaced.
				list.clear();
				list.addAll(templist);
				initDataList();
				listAdapter.initIndexMap();
				listAdapter.notifyDataSetChanged();
				break;
			case 3:
				// Posted by the 15-second timer when no named record arrived; the activity stays
				// open with whatever it shows.
				ToastMessage(R.string.Toast_login_disconnect);
				mLoginingDlg.closeDialog();
				break;
			case 4:
				View view = LayoutInflater.from(context).inflate(
						R.layout.notice_dialog, null);
				TextView t1 = (TextView) view.findViewById(R.id.dialog_title1);
				t1.setText(getResources().getString(R.string.Toast_noSDcard));
				new AlertDialog.Builder(context)
						.setTitle(null)
						.setView(view)
						.setPositiveButton(
								getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Closing the activity here ends the screen, because there
										// is nothing to list.
										finish();
									}
								}).show();
				mLoginingDlg.closeDialog();
				break;
			case 5:
				// fileCount counts every record of the page, listed or not, so a full page of 20
				// records triggers a request for the next page and resets the count. A shorter
				// page ends the listing.
				if (fileCount >= pageSize) {
					fileCount = 0;
					curPage++;
					readSDCardFile();
				} else {
					// A short page ends paging: the dialog closes and the whole collected templist
					// replaces the shown list in one step.
					Log.i("FileActivity", "添加完成:" + templist.get(0).getFileName());
					mLoginingDlg.closeDialog();
					list.clear();
					list.addAll(templist);
					initDataList();
					listAdapter.initIndexMap();
					listAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}
}
