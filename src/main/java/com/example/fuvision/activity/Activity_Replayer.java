/*
 * Plays back a recorded file from a device's SD card. onCreate reads the device, file name and
 * file size from the intent, registers this activity as the OnlineService callback, starts the SD
 * stream through HK_SDK_Service.callSDData and arms a 15-second timeout message. Frames arrive in
 * OnCallbackFunForDataServer, which adds their sizes to playSize, posts the running total to
 * mHandler for the progress bar, cancels the timeout on the first frame and draws each frame in
 * the single DisplayManagerView pane. PlayerHandler does the UI work for capture results, the
 * timeout and the one-second recording clock, while onClick starts capture and toggles local AVI
 * recording. The stream is closed on timeout and again in onDestroy when callID is set.
 */
package com.example.fuvision.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.Configure;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DensityUtil;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.microembed.displaymodule.DisplayManagerView;
import com.solbetro.betcam.R;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

public class Activity_Replayer extends BaseActivity implements
		IVideoDataCallBack, View.OnClickListener {
	/**
	 * Set once by initPlayer on the first frame, so the bitmap and FrameWidth/FrameHeight keep the
	 * first frame's size even if later frames differ.
	 */
	private boolean VideoInited = false;
	public DisplayManagerView _displayManager;
	private Bitmap VideoBit;
	private OnlineService ons;
	private String callID;
	private DevInfo devInfo;
	private LoadingDialog mLoginingDlg;
	private PlayerHandler handler;
	private String audioCallID;
	private String audioSayID;
	private ImageView recordImg, recordImg_h;
	private ProgressBar recordPb;
	private RelativeLayout captureBtn, captureBtn_h;
	private RelativeLayout recordBtn, recordBtn_h;
	private String tag = "Activity_Replayer";
	private LinearLayout recordtimeLayout;
	private TextView recordTimeTv;
	/**
	 * recordTimer exists only while a recording runs; it is created on start and cancelled on stop
	 * or in onDestroy.
	 */
	private Timer recordTimer, timer;
	private int oprationFlag = 0;
	/**
	 * Shown and then incremented on each tick 11, so the clock starts at zero; reset to 0 when
	 * recording stops.
	 */
	private int recordTime; // second
	/**
	 * Becomes true on the first frame with Size >= 0, so the timeout is cancelled and the dialog
	 * closed only once.
	 */
	private boolean isShowVideo = false;
	private int Width;
	private int Height;
	/**
	 * Total size from the "filesize" extra (0 if absent); the denominator of the progress percent.
	 */
	private long fileSize = 0;
	/**
	 * Running sum of the Size of every frame callback, compared with fileSize for progress.
	 */
	private int playSize = 0;
	private int FrameWidth = 0;
	private int FrameHeight = 0;
	private TitleBarView titleView;
	/**
	 * True between the two taps of a record button; onDestroy uses it to stop a recording still
	 * running.
	 */
	private boolean isRecord = false;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(tag, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_replayer_layout);
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		String fileName = getIntent().getStringExtra("filename");
		fileSize = getIntent().getLongExtra("filesize", 0);
		initTitleBar();
		initView();
		handler = new PlayerHandler();
		ons = OnlineService.getInstance();
		// Registers this activity as the receiver of the OnlineService callbacks below before the
		// SD data server and stream are requested.
		ons.setCallBackData(this);
		ons.regionSdDataServer();
		// The dialog stays up until the first frame posts message 3 or the timeout posts message
		// 4.
		mLoginingDlg.showDialog();
		type = devInfo.getwType();
		if (devInfo != null) {
			Log.v(tag, "Callvideo:" + devInfo.toString() + "****" + fileName);
			// callID is needed to close the stream on timeout and in onDestroy; it stays null when
			// devInfo is null, and onDestroy then closes nothing.
			callID = HK_SDK_Service.callSDData(ons, devInfo, fileName);
		}
		// Message 4 fires after 15 seconds unless the first frame clears it; it then closes the
		// stream and finishes the activity.
		handler.sendEmptyMessageDelayed(4, 15 * 1000);
	}

	private void initTitleBar() {
		titleView = (TitleBarView) findViewById(R.id.player_title_bar);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeft(devInfo.getAlias());
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
	}

	/**
	 * Must run after initTitleBar, because the landscape branch calls titleView.setViewGone().
	 */
	private void initView() {
		mLoginingDlg = new LoadingDialog(this, R.layout.dialog_loading);
		recordImg = (ImageView) findViewById(R.id.video_record_icon);
		recordImg_h = (ImageView) findViewById(R.id.video_record_icon_h);
		recordPb = (ProgressBar) findViewById(R.id.record_pb);
		_displayManager = (DisplayManagerView) findViewById(R.id.displayManagerView);
		// One exclusive display pane; OnCallbackFunForDataServer draws into currentDisplay().
		_displayManager.setDisplayNum(1);
		_displayManager.setLayout(1);
		_displayManager.setExclusive(true);
		recordBtn = (RelativeLayout) findViewById(R.id.player_record);
		recordBtn_h = (RelativeLayout) findViewById(R.id.player_record_h);
		recordBtn.setOnClickListener(this);
		recordBtn_h.setOnClickListener(this);
		captureBtn = (RelativeLayout) findViewById(R.id.player_capture);
		captureBtn_h = (RelativeLayout) findViewById(R.id.player_capture_h);
		captureBtn.setOnClickListener(this);
		captureBtn_h.setOnClickListener(this);
		recordtimeLayout = (LinearLayout) findViewById(R.id.video_recordtime_layout);
		recordTimeTv = (TextView) findViewById(R.id.video_record_time);
		// Starting in landscape gives the same layout as the landscape branch of
		// onConfigurationChanged: landscape button bar, no title, video sized to the full display
		// metrics.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			DisplayMetrics dm = new DisplayMetrics();
			super.getWindowManager().getDefaultDisplay().getMetrics(dm);
			Log.i("Activity_player", "横屏");
			findViewById(R.id.buttom_ll).setVisibility(View.GONE);
			findViewById(R.id.buttom_ll_h).setVisibility(View.VISIBLE);
			titleView.setViewGone();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _displayManager.getLayoutParams();
			lp.width = dm.widthPixels;
			lp.height = dm.heightPixels;
			_displayManager.setLayoutParams(lp);
			findViewById(R.id.replayer_root).setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	/**
	 * Created with the activity on the main thread, so progress messages posted from the data
	 * callback update the progress bar on the UI thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 回放进度
				int completeSize = (Integer) msg.obj;
				// Percent is completeSize / fileSize times 100, truncated: e.g. 2,500,000 of
				// 10,000,000 bytes gives 0.25, so the bar is set to 25.
				float num = (float) completeSize / (float) fileSize;
				int result = (int) (num * 100);
				System.out.println("result=" + result + "%");
				recordPb.setProgress(result);
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Wraps the running byte total in a what-0 message for mHandler; called from the data
	 * callback.
	 */
	private void sendMsg(int size) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = size;
		mHandler.sendMessage(msg);
	}

	/**
	 * Starts a local AVI recording with fixed arguments (0, 15, 4) into Configure.LOCAL_DATA_PATH,
	 * whereas onClick derives video and audio types from the device; any exception is only
	 * printed.
	 */
	public void record(View v) {
		try {
			String filename = Utils.getVideoName();
			ons.initAviInfo(0, 15, 4, Configure.LOCAL_DATA_PATH, filename);
			ons.aviRecordVideo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopRecord() {
		ons.stopRecordClose();
	}

	/**
	 * Created in onCreate on the main thread. Codes: 1 and 2 are capture results from
	 * OnCallbackFunForRegionMonServer, 3 means the first frame arrived, 4 is the connection
	 * timeout, 11 is the one-second recording tick.
	 */
	class PlayerHandler extends Handler {
		public PlayerHandler() {
			super();
		}

		public PlayerHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			Log.v(tag, "handler..." + what);
			switch (what) {
			case 1:
				ToastMessage(R.string.Toast_capture_succ);
				// The shared refreshPhotoFlag is also set whenever a recording is stopped.
				Constants.refreshPhotoFlag = true;
				break;
			case 2:
				ToastMessage(R.string.Toast_capture_fail);
				break;
			case 3:
				mLoginingDlg.closeDialog();
				break;
			case 4:
				mLoginingDlg.closeDialog();
				ToastMessage(R.string.Toast_login_disconnect);
				// finish leads to onDestroy, which calls closeSDVideo again with the same callID
				// when it is non-null.
				HK_SDK_Service.closeSDVideo(ons, devInfo, callID);
				Activity_Replayer.this.finish();
				break;
			case 11:
				// Text first, then increment: the tick sent when the timer starts shows 0 seconds,
				// and the third tick shows 2.
				recordTimeTv.setText(Utils.convertTime(recordTime));
				recordTime++;
				break;
			}
		}
	}

	/**
	 * Called once, from the first frame callback; stores the frame size that YUV2RGB uses and
	 * allocates an RGB_565 bitmap of that size.
	 */
	private void initPlayer(int mFrameWidth, int mFrameHeight) {
		this.FrameWidth = mFrameWidth;
		this.FrameHeight = mFrameHeight;
		VideoBit = Bitmap.createBitmap(FrameWidth, FrameHeight,
				Bitmap.Config.RGB_565);
		VideoInited = true;
	}

	/**
	 * Allocates width*height*5 output bytes, e.g. 640x480 gives 1,536,000, and lets sccYuv2Rgb
	 * fill them; a null buffer returns null.
	 */
	private byte[] YUV2RGB(ByteBuffer buff) {
		byte[] imgRGB = null;

		if (buff != null) {
			imgRGB = new byte[FrameWidth * FrameHeight * 5];
			ons.sccYuv2Rgb(buff.array(), imgRGB, FrameWidth, FrameHeight);
		}
		return imgRGB;
	}

	/**
	 * Only logs connection results (Type 105) and call results (Type 106); in this class a failed
	 * connection ends playback only through timeout message 4.
	 */
	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		if (Type == 105) {
			if (Result == 2) {
				Log.v(tag, "互联网设备连接成功...");
			} else if (Result == 3) {
				Log.v(tag, "访问密码错误...");
			} else if (Result == 4) {
				Log.v(tag, "互联网设备连接失败...");
			} else if (Result == 6) {
				Log.v(tag, "呼叫视频失败...");
			}
		}
		if (Type == 106) {
			if (Result == 1) {
				Log.v(tag, "互联网设备呼叫成功...");
			} else if (Result == 2) {
				Log.v(tag, "互联网设备呼叫失败...");
			}
		}
	}

	/**
	 * Negative Size values are ignored; every other frame adds to playSize, updates progress and
	 * is drawn.
	 */
	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int Size, int mTime) {
		if (Size >= 0) {
			playSize += Size;
			sendMsg(playSize);
			if (!isShowVideo) {
				isShowVideo = true;
				// Drops every pending PlayerHandler message, the 15-second timeout included,
				// before posting 3 to close the dialog.
				handler.removeCallbacksAndMessages(null);
				handler.sendEmptyMessage(3);
			}
			if (!VideoInited) {
				initPlayer(mFrameWidth, mFrameHeight);
			}
			// Draws with this callback's own width and height, not the stored frame size; Buf must
			// be array-backed for array() to return its bytes.
			_displayManager.currentDisplay().displayVideo(Buf.array(),
					mFrameWidth, mFrameHeight, 0);
		}

	}

	@Override
	public void OnCallbackFunForGetItem(byte[] buf, int size) {
	}

	@Override
	public void OnCallbackFunForLanDate(String Devid, String DevType,
			int hkid, int ChannelCount, int State, String AudioType) {
	}

	/**
	 * Result 0 posts 1 (success toast), any other value posts 2; routed through PlayerHandler so
	 * the toast shows on the main thread.
	 */
	@Override
	public void OnCallbackFunForRegionMonServer(int result) {
		if (result == 0) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime,
			int mFream) {
		Log.v(tag, "未解码...:" + CallId + ",mFrameWidth:" + mFrameWidth + ",mFrameHeight:" + mFrameHeight + "," +
				"" + mEncode + "," + mTime);
	}

	@Override
	public void OnCallbackFunForIPRateData(String IPRate) {

	}

	/**
	 * The stream and any running recording are closed only when callID is non-null; stopping a
	 * recording also cancels its timer and sets the photo refresh flag.
	 */
	@Override
	protected void onDestroy() {
		Log.v(tag, "onDestroy");
		if (callID != null) {
			HK_SDK_Service.closeSDVideo(ons, devInfo, callID);
			if (isRecord) {
				recordTimer.cancel();
				ons.stopRecordClose();
				Constants.refreshPhotoFlag = true;
			}
		}
		super.onDestroy();
	}

	/**
	 * Leaving the screen ends playback: pending messages, the timeout included, are dropped and
	 * the activity finishes, so onDestroy closes the stream.
	 */
	@Override
	protected void onPause() {
		Log.v(tag, "onPause");
		handler.removeCallbacksAndMessages(null);
		finish();
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.v(tag, "onResume");
		super.onResume();
	}

	/**
	 * Landscape hides the title and portrait bar and fills the screen with video; portrait
	 * restores them and gives the video a fixed height.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics dm = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("Activity_player", "横屏");
			findViewById(R.id.buttom_ll).setVisibility(View.GONE);
			findViewById(R.id.buttom_ll_h).setVisibility(View.VISIBLE);
			titleView.setViewGone();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _displayManager.getLayoutParams();
			lp.width = dm.widthPixels;
			lp.height = dm.heightPixels;
			_displayManager.setLayoutParams(lp);
			findViewById(R.id.replayer_root).setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_FULLSCREEN);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("Activity_player", "竖屏");
			findViewById(R.id.buttom_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.buttom_ll_h).setVisibility(View.GONE);
			titleView.setViewVisible();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _displayManager.getLayoutParams();
			lp.width = dm.widthPixels;
			// Fixed 250 dp height in portrait, converted to pixels for the current screen.
			lp.height = DensityUtil.dip2px(this, 250);
			_displayManager.setLayoutParams(lp);
			findViewById(R.id.replayer_root).setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	/**
	 * The portrait and landscape bars each have a capture and a record button running the same
	 * code; record toggles on isRecord, so either bar's button stops a recording started from the
	 * other.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.player_capture:
			oprationFlag = 1;
			ons.capture(Configure.LOCAL_DATA_PATH, Utils.getPhotoName());
			Utils.shootSound(this);
			break;
		case R.id.player_record:
			oprationFlag = 2;
			if (!isRecord) {
				isRecord = true;
				// 本地录像
				String devFlag = devInfo.getDevFlag();
				// 获取音频格式
				String audio = devInfo.getAudio();
				int vidioType = 0;
				int audioType = -1;
				// Video type is 1 for MJPEG and 0 for H264, MJEPG4 or any other flag; audio type
				// is 4 for G711, 3 for G726 or PCM, and -1 otherwise; the frame rate argument is
				// fixed at 15.
				if ("MJPEG".equals(devFlag)) {
					vidioType = 1;
				} else if ("H264".equals(devFlag) || "MJEPG4".equals(devFlag)) {
					vidioType = 0;
				}
				if ("G711".equals(audio)) {
					audioType = 4;
				} else if ("G726".equals(audio) || "PCM".equals(audio)) {
					audioType = 3;
				}
				String filename = Utils.getVideoName();

				ons.initAviInfo(vidioType, 15, audioType,
						Configure.LOCAL_DATA_PATH, filename);
				Log.i(Constants.Send_TAG, "initAviInfo: vidioType:" + vidioType
						+ ",audioType:" + audioType + ",localPath:"
						+ Configure.LOCAL_DATA_PATH + ",Filename:" + filename);
				ons.aviRecordVideo();
				// Daemon timer posting tick 11 every second, starting at once; PlayerHandler
				// updates the clock on the main thread.
				recordTimer = new Timer(true);
				TimerTask task = new TimerTask() {
					public void run() {
						handler.sendEmptyMessage(11);
					}
				};
				recordTimer.schedule(task, 0, 1000);
				recordtimeLayout.setVisibility(View.VISIBLE);
				recordImg.setBackgroundResource(R.drawable.video_record_s);
				recordImg_h.setBackgroundResource(R.drawable.video_record_s);
			} else {
				// Stop path: cancel the tick timer, reset the clock text and counter, close the
				// recording, set the refresh flag and restore both button images.
				recordTimer.cancel();
				recordtimeLayout.setVisibility(View.GONE);
				recordTimeTv.setText("00:00:00");
				recordTime = 0;
				isRecord = false;
				ons.stopRecordClose();
				recordImg.setBackgroundResource(R.drawable.video_record);
				recordImg_h.setBackgroundResource(R.drawable.video_record);
				Constants.refreshPhotoFlag = true;
			}
			break;
		case R.id.player_capture_h:
			oprationFlag = 1;
			ons.capture(Configure.LOCAL_DATA_PATH, Utils.getPhotoName());
			Utils.shootSound(this);
			break;
		case R.id.player_record_h:
			oprationFlag = 2;
			// Same steps as the portrait record branch.
			if (!isRecord) {
				isRecord = true;
				// 本地录像
				String devFlag = devInfo.getDevFlag();
				// 获取音频格式
				String audio = devInfo.getAudio();
				int vidioType = 0;
				int audioType = -1;
				if ("MJPEG".equals(devFlag)) {
					vidioType = 1;
				} else if ("H264".equals(devFlag) || "MJEPG4".equals(devFlag)) {
					vidioType = 0;
				}
				if ("G711".equals(audio)) {
					audioType = 4;
				} else if ("G726".equals(audio) || "PCM".equals(audio)) {
					audioType = 3;
				}
				String filename = Utils.getVideoName();
				ons.initAviInfo(vidioType, 15, audioType,
						Configure.LOCAL_DATA_PATH, filename);
				Log.i(Constants.Send_TAG, "initAviInfo: vidioType:" + vidioType
						+ ",audioType:" + audioType + ",localPath:"
						+ Configure.LOCAL_DATA_PATH + ",Filename:" + filename);
				ons.aviRecordVideo();
				recordTimer = new Timer(true);
				TimerTask task = new TimerTask() {
					public void run() {
						handler.sendEmptyMessage(11);
					}
				};
				recordTimer.schedule(task, 0, 1000);
				recordtimeLayout.setVisibility(View.VISIBLE);
				recordImg.setBackgroundResource(R.drawable.video_record_s);
				recordImg_h.setBackgroundResource(R.drawable.video_record_s);
			} else {
				recordTimer.cancel();
				isRecord = false;
				recordtimeLayout.setVisibility(View.GONE);
				recordTimeTv.setText("00:00:00");
				recordTime = 0;
				ons.stopRecordClose();
				recordImg.setBackgroundResource(R.drawable.video_record);
				recordImg_h.setBackgroundResource(R.drawable.video_record);
				Constants.refreshPhotoFlag = true;
			}
			break;
		}
	}
}
