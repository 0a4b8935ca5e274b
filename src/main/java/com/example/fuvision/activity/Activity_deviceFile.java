/*
 * Lists the recordings on a device's SD card and opens the chosen one for playback. onCreate
 * registers the activity as the SDK callback, shows a loading dialog, asks for the records and
 * arms a 15-second timer. Each record reply, whether a type 304 data callback or a LAN callback
 * with Devid "304", goes through addRecord into templist. Message 2 then copies templist into list
 * on the handler's thread, refreshes the adapter and cancels the timer. If nothing has arrived by
 * then, message 3 shows a disconnect toast. Tapping a row starts Activity_Replayer with the
 * device, the file name and the byte size.
 */
package com.example.fuvision.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.entity.DownloadFileHolder;
import com.example.fuvision.entity.RecordFileEntity;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.solbetro.betcam.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/**
 * 不在局域网的设备的SD卡文件: 读取 304 记录列出, 点击在 Activity_Replayer 回放
 */
public class Activity_deviceFile extends BaseActivity implements
		IVideoDataCallBack, AdapterView.OnItemClickListener {
	private TitleBarView download_title_bar;
	private ListView downloadlistview;
	private FileListAdapter listAdapter;
	private DevInfo devInfo;
	/**
	 * Rows shown by FileListAdapter. This list is changed only in UiHandler, so the adapter sees
	 * updates on one thread.
	 */
	private List<RecordFileEntity> list = new ArrayList<RecordFileEntity>();
	/**
	 * Collects parsed records from the SDK callbacks. It is guarded by its own lock because
	 * addRecord runs on the callback's thread while the handler reads it on its own.
	 */
	private List<RecordFileEntity> templist = new ArrayList<RecordFileEntity>();
	private LoadingDialog mLoginingDlg;
	private UiHandler handler;
	private OnlineService ons;
	/**
	 * Daemon timer for the 15-second wait; it is cancelled and cleared when the first message 2 is
	 * handled.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_listview);
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		handler = new UiHandler();
		ons = OnlineService.getInstance();
		initTitleBar();
		initView();
		// Registered before readSDData so the replies that call triggers reach addRecord.
		ons.setCallBackData(this);
		mLoginingDlg.showDialog();
		HK_SDK_Service.readSDData(ons, devInfo);
		// 15秒内没有文件记录则提示连接失败
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(3);
			}
		}, 15000);
	}

	private void initTitleBar() {
		download_title_bar = (TitleBarView) findViewById(R.id.download_title_bar);
		download_title_bar.setBtnLeftImage(R.drawable.back_btn);
		download_title_bar.setBtnLeft(R.string.back);
		download_title_bar.setTitleText(R.string.devicefile_title);
		download_title_bar
				.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
	}

	private void initView() {
		mLoginingDlg = new LoadingDialog(this, R.layout.dialog_loading);
		downloadlistview = (ListView) findViewById(R.id.downloadlistview);
		listAdapter = new FileListAdapter();
		downloadlistview.setAdapter(listAdapter);
		downloadlistview.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		// Drops pending 2 and 3 messages so none reaches the dialog or adapter after destruction.
		handler.removeCallbacksAndMessages(null);
		mLoginingDlg.closeDialog();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent playerIntent = new Intent();
		playerIntent.setClass(Activity_deviceFile.this, Activity_Replayer.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		// position indexes list, which is the same list the adapter draws from, so the tapped row
		// and the record match.
		mBundle.putString("filename", list.get(position).getFileName());
		mBundle.putLong("filesize", list.get(position).getVideoSize());
		playerIntent.putExtras(mBundle);
		startActivity(playerIntent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * 一条 304 记录 "name=;nid=;size=;" 加入列表, 和 Activity_downloadFile 的显示相同。
	 * 空文件名表示记录结束。
	 */
	private void addRecord(String data) {
		// formatData turns the record into key/value pairs; a key that is missing comes back null
		// from the map.
		HashMap<String, String> map = DataUtil.formatData(data);
		String name = map.get("name");
		String size = map.get("size");
		// A missing or empty name is the end marker. Message 2 is still sent, so the dialog closes
		// and the list is shown even when no file was found.
		if (name == null || "".equals(name)) {
			handler.sendEmptyMessage(2);
			return;
		}
		// Records with a missing or zero size are skipped and send no message.
		if (size == null || size.equals("0")) {
			return;
		}
		RecordFileEntity entity = new RecordFileEntity();
		entity.setFileName(name);
		// Names starting with REC, MOT or SCH, or shorter than 14 characters, are shown as they
		// are. Other names have their first 14 digits laid out as yyyy-MM-dd HH:mm:ss: characters
		// 0-3 become the year and characters 12-13 the seconds.
		if (name.startsWith("REC") || name.startsWith("MOT")
				|| name.startsWith("SCH") || name.length() < 14) {
			entity.setFileTimeStr(name);
		} else {
			entity.setFileTimeStr(name.substring(0, 4) + "-"
					+ name.substring(4, 6) + "-" + name.substring(6, 8) + " "
					+ name.substring(8, 10) + ":" + name.substring(10, 12)
					+ ":" + name.substring(12, 14));
		}
		// Below 1 MiB the size is shown in KB, otherwise in MB, both with two decimals. Size 2048
		// gives "2.00  KB" and 3145728 gives "3.00  MB"; the format's trailing space plus " KB"
		// leaves two spaces. A non-numeric size throws NumberFormatException here.
		if ((Float.valueOf(size) / 1024) / 1024 < 1) {
			entity.setFileSize(String.format("%.2f ",
					(Float.valueOf(size) / 1024)) + " KB");
		} else {
			entity.setFileSize(String.format("%.2f ",
					((Float.valueOf(size) / 1024) / 1024)) + " MB");
		}
		// The exact byte count is kept for the replayer's "filesize" extra.
		entity.setVideoSize(Long.valueOf(size));
		Log.i("DeviceFile", "添加到列表:" + name);
		synchronized (templist) {
			templist.add(entity);
		}
		// Each record triggers a refresh, so the list grows while records keep arriving.
		handler.sendEmptyMessage(2);
	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		// 互联网SD卡数据
		if (Type == 304) {
			addRecord(AttachValueBuf);
		}
	}

	@Override
	public void OnCallbackFunForLanDate(String Devid, String DevType,
			int hkid, int ChannelCount, int State, String AudioType) {
		// 局域网SD卡数据
		if ("304".equals(Devid)) {
			addRecord(DevType);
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
			// 显示已收到的记录
			case 2:
				// The first refresh ends the timeout; later refreshes find timer null.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				mLoginingDlg.closeDialog();
				// list is rebuilt from the whole of templist each time, so after every refresh it
				// holds every record received so far.
				list.clear();
				synchronized (templist) {
					list.addAll(templist);
				}
				listAdapter.notifyDataSetChanged();
				break;
			// 超时
			case 3:
				ToastMessage(R.string.Toast_login_disconnect);
				mLoginingDlg.closeDialog();
				break;
			}
		}
	}

	/**
	 * 文件行: 时间和大小, 不下载
	 */
	class FileListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecordFileEntity de = list.get(position);
			DownloadFileHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(Activity_deviceFile.this).inflate(
						R.layout.downloadfile_listitem, null);
				holder = new DownloadFileHolder();
				holder.file_size = (TextView) convertView.findViewById(R.id.file_size);
				holder.file_time = (TextView) convertView.findViewById(R.id.file_time);
				holder.file_status = (TextView) convertView.findViewById(R.id.file_status);
				holder.download_progress_layout = (LinearLayout) convertView
						.findViewById(R.id.download_progress_layout);
				holder.download_img = (ImageView) convertView.findViewById(R.id.download_img);
				// Status, progress and download icon are hidden once, when a row is inflated.
				// Recycled rows keep that state, so only size and time show.
				holder.file_status.setVisibility(View.GONE);
				holder.download_progress_layout.setVisibility(View.GONE);
				holder.download_img.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (DownloadFileHolder) convertView.getTag();
			}
			holder.file_size.setText(de.getFileSize());
			holder.file_time.setText(de.getFileTimeStr());
			return convertView;
		}
	}
}
