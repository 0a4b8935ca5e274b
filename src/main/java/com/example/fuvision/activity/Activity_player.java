/*
 * Plays a live camera stream from the OnlineService SDK and runs the device controls around it:
 * listen, talk, record, snapshot, mirror, light, auto pan-tilt and directional pan-tilt moves.
 * onCreate registers this activity as the SDK data callback, places a video call through
 * HK_SDK_Service and arms a watchdog on VideoHandler; every frame that reaches
 * OnCallbackFunForDataServer re-arms that watchdog, so a silent stream gets closed and called
 * again. SDK callbacks, timers and worker threads reach the views only by posting numbered
 * messages to four Handlers built on the main thread. Three one-second loop threads keep running
 * until onPause sets countThreadBreak. Two accelerometer listeners share sensor_flag and
 * stretch_flag to switch between portrait and landscape, and onConfigurationChanged lays the
 * screen out again for each orientation.
 */
package com.example.fuvision.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.BitmapUtil;
import com.example.fuvision.util.Configure;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DensityUtil;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.microembed.displaymodule.DisplayManagerView;
import com.microembed.displaymodule.DisplayView;
import com.solbetro.betcam.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/**
 * The activity is its own display listener, SDK data callback, click listener and touch listener,
 * so every event this screen handles arrives at one of the methods below.
 */
public class Activity_player extends BaseActivity implements
		DisplayManagerView.OnDisplayManagerViewListener, IVideoDataCallBack,
		OnClickListener, OnTouchListener {

	/**
	 * Runs all view work for messages 1 to 11 and 888. The loop threads, the record timer, the SDK
	 * callbacks and the orientation sensor all post to it.
	 */
	private PlayerHandler handler;
	/**
	 * Receives the device status reports forwarded by OnCallbackFunForComData and
	 * OnCallbackFunForLanDate; msg.what carries the report code and arg1 its value.
	 */
	private ReceiveHandler receiveHandler;
	/**
	 * Opens the listen channel (message 0) or the talk channel (message 1). The buttons post these
	 * with a one-second delay and clear pending ones first, so rapid toggling only opens the last
	 * choice.
	 */
	private AudioHandler audioHandler;
	/**
	 * Watchdog: its message 0 fires only if no frame has arrived within the armed delay, and it
	 * then tears the call down and places it again.
	 */
	private VideoHandler videoHandler;
	/**
	 * Read from the "devInfo" intent extra. Its getwType value selects between the LAN calls keyed
	 * by hkid and the WAN calls keyed by devid.
	 */
	private DevInfo devInfo;

	/**
	 * Configured in initView with one exclusive display. Every incoming frame is drawn on
	 * currentDisplay().
	 */
	public DisplayManagerView _displayManager;
	private RelativeLayout operation_layout;

	private ImageView player_light_img;
	private ImageView player_listen_img;
	private ImageView player_speak_img;
	private Button player_record_img;
	private Button player_capture_img;

	private RelativeLayout player_backbtn, player_h_operatbtn;
	private ImageView player_h_capture, player_h_record, player_h_listen,
			player_h_speak, player_h_flip, player_h_light;

	private ImageView player_flip_img;
	private LinearLayout player_capture, player_record, player_speak,
			player_listen, player_flip, player_light;
	private TextView player_capture_text, player_record_text,
			player_listen_text, player_speak_text, player_flip_text,
			player_light_text, time_water;
	private ImageView record_flag_img;

	private TitleBarView titleView;
	private ProgressBar loading_pb;
	private LoadingDialog mLoginingDlg;
	/**
	 * Copy of devInfo.getwType(). The two light buttons use it to send the light command over WAN
	 * when it is 1 and over LAN otherwise.
	 */
	private int type;

	/**
	 * OrientationSensorListener reports angles only while these two flags differ.
	 * OrientationSensorListener2 moves sensor_flag to match the tilt, and message 888 sets both
	 * flags equal after it rotates the screen. Rotation therefore happens once per change of tilt,
	 * not on every sensor sample.
	 */
	private boolean sensor_flag = true, stretch_flag = true;

	/**
	 * isShowVideo turns true on the first frame, and until then onClick and onTouch refuse every
	 * control except the back button. The other flags track the on/off state that the paired
	 * portrait and landscape buttons both show.
	 */
	private boolean isShowVideo = false, isOpenLight = false,
			isAudioListener = false, isAudioSpeaker = false, isFlip = false,
			isRecord = false, isAutoPtz = false;
	public boolean record_flag;
	/**
	 * 1 after a snapshot, 2 after starting or stopping a recording.
	 * OnCallbackFunForRegionMonServer reports a result to the user only while it is 1.
	 */
	private int oprationFlag = 0;

	/**
	 * False until the first frame calls initPlayer. It gates the one-time setup so the bitmap and
	 * thumbnail thread are created once.
	 */
	private boolean VideoInited = false;
	/**
	 * Message 10 copies this buffer into VideoBit once a second, but only when it is non-null.
	 */
	private Buffer ThumbnaiBuffer;
	/**
	 * RGB_565 bitmap sized to the first frame. It becomes the saved thumbnail file and the
	 * drawable cached in Utils.devicePreMap.
	 */
	private Bitmap VideoBit;

	/**
	 * Set by initPlayer. YUV2RGB sizes its output from these fields, so initPlayer has to run
	 * before the first conversion.
	 */
	private int FrameWidth = 0, FrameHeight = 0;
	private boolean fisheyeDevice = false, isDrawC = false;
	/**
	 * Built by delTimeWater in onCreate, before updateTimeThread starts posting message 6, which
	 * formats the clock with it.
	 */
	public SimpleDateFormat timeWaterSdf = null;

	/**
	 * Window size in pixels. It is read in onCreate and read again on every configuration change,
	 * then used to size the display view.
	 */
	private int screenWidth, screenHeight;

	private OnlineService ons;
	/**
	 * Id of the current video call. It is replaced from the reconnect Timer thread on each
	 * re-call, and onDestroy closes whichever id it holds last.
	 */
	private String callID = "";
	private String tag = "Activity_player";

	/**
	 * Two handles on the accelerometer, both at UI rate. onPause unregisters both listeners.
	 */
	private SensorManager sm, sm1;
	private Sensor sensor, sensor1;
	private OrientationSensorListener listener;
	private OrientationSensorListener2 listener1;
	/**
	 * 1 when the stored preference "<devid>HD" is "1" or when the 210 info string contains "1080",
	 * otherwise 0. Every callVideo in this activity passes it.
	 */
	private int is_hd;

	private ImageView ptzUpBtn, ptzDownBtn, ptzLeftBtn, ptzRightBn,
			ptzAutoBtn;

	private RelativeLayout ptz_layout;
	private TextView wanSpeed;
	private ImageView wifiIcon, dianIcon;
	/**
	 * recordTimer posts message 11 every second while recording. reconnectTimer runs the delayed
	 * re-call that the watchdog schedules.
	 */
	private Timer recordTimer, reconnectTimer;
	/**
	 * Seconds shown beside the record marker. Message 11 displays the value and then increments
	 * it, so the first tick shows zero.
	 */
	private int recordTime;
	private TextView recordTimeTv;
	private LinearLayout recordtimeLayout;
	private SeekBar lightprogresss;
	/**
	 * Last light level sent to the device. The seek bar listener sends only the difference from
	 * it, one step per unit.
	 */
	private int lightProgressValue;

	/**
	 * Ids returned by AudioHandler when it opens a channel; they are used to close the same
	 * channel later.
	 */
	private String audioCallID, audioSayID;
	/**
	 * Set before a ptzThread starts and cleared by that thread after it has sent the stop command.
	 * Swipes that arrive while it is set are dropped.
	 */
	private boolean ptzIng = false;

	/**
	 * Bytes received since the last message 9. The frame callback adds to it and message 9 reads
	 * it and resets it each second.
	 */
	private int countSize = 0;
	/**
	 * The loop threads test this only after each sleep-and-post, so one more message can arrive
	 * after onPause sets it.
	 */
	private boolean countThreadBreak = false;
	private boolean isAP = false;
	/**
	 * Cleared by status report 1140. Both listen buttons then show a toast instead of opening
	 * audio.
	 */
	private boolean isSupportAudio = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(tag, "onCreate");
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_player_layout);
		initTitleBar();
		initView();
		// Prepares timeWaterSdf before the handlers and the clock thread exist, so message 6 never
		// formats with a null formatter.
		delTimeWater();
		// The four Handlers use the no-argument constructor on the main thread, so they are bound
		// to the main looper. Messages posted from SDK or timer threads therefore run their view
		// work on the UI thread.
		handler = new PlayerHandler();
		receiveHandler = new ReceiveHandler();
		audioHandler = new AudioHandler();
		videoHandler = new VideoHandler();
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		ons = OnlineService.getInstance();
		// The callback is registered and both data servers are set up before callVideo below, so
		// the first frames already have a receiver.
		ons.setCallBackData(this);
		ons.setAudioMute();
		ons.regionVideoDataServer();
		ons.regionAudioDataServer();
		
		DisplayMetrics dm = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		String strOpt = "手机屏幕分辨率为：" + dm.widthPixels + "*" + dm.heightPixels;
		Log.i(Constants.Receive_TAG, strOpt);
		Log.v(tag, strOpt);

		titleView.setTitleTextStr(devInfo.getAlias());
		Log.i(Constants.Receive_TAG, "=====================" + devInfo.getDevid());
		// The reply is parsed by dealWithLight, which fills the light seek bar and the light
		// button state from it.
		String result = ons.getLanSysInfo(209, devInfo.getDevid());
		Log.i(Constants.Receive_TAG, "result 209:" + result);
		dealWithLight(result);


		type = devInfo.getwType();
		if (devInfo != null) {

			String isOpenHd = Utils.getValueFromPrefrence(Activity_player.this,
					devInfo.getDevid() + "HD");
			// Example: if the preference is missing but the 210 reply contains "1080", is_hd ends
			// as 1. It ends as 0 only when neither test matches.
			is_hd = 0;
			if (isOpenHd != null && "1".equals(isOpenHd)) {
				is_hd = 1;
			}

			String sysinfo = ons.getLanSysInfo(210, devInfo.getDevid());

			if (sysinfo.contains("1080")) {
				is_hd = 1;
			}
			Log.i(Constants.Receive_TAG, devInfo.getDevid() + "-----------"
					+ is_hd);
			// The call id is kept so the watchdog, the audio paths and onDestroy can close this
			// call.
			callID = HK_SDK_Service.callVideo(ons, devInfo, is_hd, devInfo.getWanInLan());
			// The first watchdog window is 5 s when getwType is 2 and 10 s otherwise. After the
			// first frame, every frame resets the window to 10 s.
			if (devInfo.getwType() == 2) // 局域网设备
				videoHandler.sendEmptyMessageDelayed(0, 5000);
			else
				videoHandler.sendEmptyMessageDelayed(0, 10 * 1000);
		}
		// Two of the one-second loop threads: one drives the KB/s readout (message 9) and the
		// other the time watermark (message 6).
		new Thread(new byteCountThread()).start();
		new Thread(new updateTimeThread()).start();
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = new OrientationSensorListener(handler);
		// The first listener gets the PlayerHandler so its rotation requests run as message 888 on
		// the main thread.
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
		sm1 = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener1 = new OrientationSensorListener2();
		// The second listener has no handler. It only flips sensor_flag, and it registers the
		// first listener again when the flags agree.
		sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);
		Log.i(Constants.Send_TAG, "devInfo ToString: " + devInfo.toString());
		// 根据横竖屏，区别开UI
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The activity can start already in landscape, so the layout chosen here repeats the
			// landscape and portrait branches of onConfigurationChanged.
			Log.i("Activity_player", "================横屏================");
			operation_layout.setVisibility(View.GONE);
			player_backbtn.setVisibility(View.VISIBLE);
			player_h_operatbtn.setVisibility(View.VISIBLE);

			titleView.setViewGone();

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _displayManager.getLayoutParams();
			lp.width = screenWidth;
			lp.height = screenHeight;
			_displayManager.setLayoutParams(lp);

			// 隐藏状态栏
			View decorView = findViewById(R.id.player_root);
			// Landscape hides the status bar so the video fills the whole screen.
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("Activity_player", "================竖屏================");
			operation_layout.setVisibility(View.VISIBLE);
			player_backbtn.setVisibility(View.GONE);
			player_h_operatbtn.setVisibility(View.GONE);

			titleView.setViewVisible();

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _displayManager.getLayoutParams();
			lp.width = screenWidth;
			// Integer arithmetic left to right: a width of 1080 gives 750, and a width of 720
			// gives 540000/1080 = 500. A width of 1920 would give 1333, so it is pinned to 750
			// below.
			lp.height = screenWidth * 750/1080;
			if (screenWidth == 1920) {
				lp.height = 750;
			} 
			_displayManager.setLayoutParams(lp);
		}

	}

	@SuppressWarnings("deprecation")
	private void initTitleBar() {
		titleView = (TitleBarView) findViewById(R.id.player_title_bar);
		titleView
				.setBtnLeftImage(R.drawable.back_btn);

		// The left title button gets a TitleLBtnOnclickListener built with this activity.
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));

	}

	@SuppressWarnings("deprecation")
	private void initView() {
		_displayManager = (DisplayManagerView) findViewById(R.id.displayManagerView);
		// One display in a single-cell layout, exclusive, with this activity as listener. Touches
		// and swipes on the video therefore reach onTouchStart and onSwipeOnDisplay.
		_displayManager.setDisplayNum(1);
		_displayManager.setLayout(1);
		_displayManager.setExclusive(true);
		_displayManager.setOnDisplayManagerViewListener(this);
		mLoginingDlg = new LoadingDialog(this, R.layout.dialog_loading);
		operation_layout = (RelativeLayout) findViewById(R.id.operation_layout);
		
		player_backbtn = (RelativeLayout) findViewById(R.id.player_backbtn);
		player_h_operatbtn = (RelativeLayout) findViewById(R.id.player_h_operatbtn);
		player_h_capture = (ImageView) findViewById(R.id.player_h_capture);
		player_h_record = (ImageView) findViewById(R.id.player_h_record);
		player_h_listen = (ImageView) findViewById(R.id.player_h_listen);
		player_h_speak = (ImageView) findViewById(R.id.player_h_speak);
		player_h_flip = (ImageView) findViewById(R.id.player_h_flip);
		player_h_light = (ImageView) findViewById(R.id.player_h_light);
		player_backbtn.setOnClickListener(this);
		player_h_capture.setOnClickListener(this);
		player_h_record.setOnClickListener(this);
		player_h_listen.setOnClickListener(this);
		player_h_speak.setOnClickListener(this);
		player_h_flip.setOnClickListener(this);
		player_h_light.setOnClickListener(this);
		
		ptzUpBtn = (ImageView) findViewById(R.id.ptz_up_btn);
		ptzDownBtn = (ImageView) findViewById(R.id.ptz_down_btn);
		ptzLeftBtn = (ImageView) findViewById(R.id.ptz_left_btn);
		ptzRightBn = (ImageView) findViewById(R.id.ptz_right_btn);
		ptzAutoBtn = (ImageView) findViewById(R.id.ptz_auto_btn);
		// The four arrow buttons use touch rather than click, so pressing starts a move and
		// releasing stops it in onTouch. The auto button only toggles, so it uses click.
		ptzUpBtn.setOnTouchListener(this);
		ptzDownBtn.setOnTouchListener(this);
		ptzLeftBtn.setOnTouchListener(this);
		ptzRightBn.setOnTouchListener(this);
		ptzAutoBtn.setOnClickListener(this);
		

		loading_pb = (ProgressBar) findViewById(R.id.loading_pb);
		player_capture_img = (Button) findViewById(R.id.player_capture_img);
		player_listen_img = (ImageView) findViewById(R.id.player_listen_img);
		player_speak_img = (ImageView) findViewById(R.id.player_speak_img);
		player_record_img = (Button) findViewById(R.id.player_record_img);
		player_listen_img.setOnClickListener(this);
		player_speak_img.setOnClickListener(this);

		player_light_img = (ImageView) findViewById(R.id.player_light_img);
		player_flip_img = (ImageView) findViewById(R.id.player_flip_img);

		player_listen_img.setOnClickListener(this);
		player_speak_img.setOnClickListener(this);
		player_flip_img.setOnClickListener(this);
		player_light_img.setOnClickListener(this);
		player_capture_img.setOnClickListener(this);
		player_record_img.setOnClickListener(this);

		player_capture_text = (TextView) findViewById(R.id.player_capture_text);
		player_listen_text = (TextView) findViewById(R.id.player_listen_text);
		player_speak_text = (TextView) findViewById(R.id.player_speak_text);
		player_record_text = (TextView) findViewById(R.id.player_record_text);
		player_light_text = (TextView) findViewById(R.id.player_light_text);
		player_flip_text = (TextView) findViewById(R.id.player_flip_text);

		record_flag_img = (ImageView) findViewById(R.id.record_flag_img);
		lightprogresss = (SeekBar) findViewById(R.id.lightprogresss);
		time_water = (TextView) findViewById(R.id.time_water);

		ptz_layout = (RelativeLayout) findViewById(R.id.ptz_layout);
		wanSpeed = (TextView) findViewById(R.id.wanSpeed);
		wifiIcon = (ImageView) findViewById(R.id.wifi_icon);
		dianIcon = (ImageView) findViewById(R.id.dian_icon);
		recordtimeLayout = (LinearLayout) findViewById(R.id.video_recordtime_layout);
		recordTimeTv = (TextView) findViewById(R.id.video_record_time);
	}

	/**
	 * Handles landscape only. It restarts the three-second hide timer (message 8) and posts
	 * message 7. Message 7 runs after this method returns, so the controls end up visible
	 * whichever branch toggles them, and they hide three seconds after the last touch.
	 */
	public void showUI(View v) {
		System.out.println(",,,,,,,,,,,showUI");
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			handler.removeMessages(8);
			handler.sendEmptyMessageDelayed(8, 3000);
			handler.sendEmptyMessage(7);
			if (player_h_operatbtn.getVisibility() == View.GONE) {
				player_h_operatbtn.setVisibility(View.VISIBLE);
				player_backbtn.setVisibility(View.VISIBLE);
			} else {  
				player_h_operatbtn.setVisibility(View.GONE);
				player_backbtn.setVisibility(View.GONE);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void dealWithLight(String result) {
		String LstartStr = "";
		String LlightLevel = "";
		if(result != null && !"".equals(result)){
			String lightArr[] = result.split(";");
			for (String string : lightArr) {
				if(!"".equals(string)){
					String[] dd = string.split("=");
					if(dd.length > 2){
						if("starttime".equals(dd[0])){
							LstartStr = dd[2];
						}else if("lightLevel".equals(dd[0])){
							LlightLevel = dd[1];
						}
					}
				}
			}
			
		}
		// Integer.valueOf throws NumberFormatException if the level is not a number. The seek bar
		// runs 0 to 1000.
		if(!"".equals(LstartStr) && !"".equals(LlightLevel)){
			lightProgressValue = Integer.valueOf(LlightLevel);
			lightprogresss.setMax(1000); // 1000份
			int lightlev = Integer.valueOf(LlightLevel);
			lightprogresss.setProgress(lightlev);
			
			// A starttime of "1" means the light is shown as on and the seek bar is shown. Any
			// other value leaves the off look from the layout.
			if("1".equals(LstartStr)){
				isOpenLight = true;
				player_light_img.setImageResource(R.drawable.player_light_on_select);
                player_light_text.setTextColor(Color.parseColor("#05C9FB"));
                player_h_light.setImageResource(R.drawable.player_h_light_on_press);
				lightprogresss.setVisibility(View.VISIBLE);
			}
			// The listener is attached after setProgress above, so loading the stored level sends
			// no commands to the device.
			lightprogresss.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				int originalProgress;

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {  
				}  

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					Log.i("SeekBarLog", "onProgressChanged:" + progress + ",fromUser:" + fromUser);
					// 按进度差逐级调亮或调暗
					int ppro = progress - lightProgressValue;
					if(ppro > 0){
						for (int i = 0; i < ppro; i++) {
							HK_SDK_Service.setLightStatus(ons, devInfo, 2);
						}
					}else if(ppro < 0){
						for (int i = 0; i < Math.abs(ppro); i++) {
							HK_SDK_Service.setLightStatus(ons, devInfo, 1);
						}
					}
					
					lightProgressValue = progress;
				}
			});
			
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void delTimeWater() {
		Configuration conf = this.getResources().getConfiguration();
		String country = conf.locale.getCountry();
		if (country.equals("CN")) {
			timeWaterSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		} else {
			timeWaterSdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
		}
	}

	// YUV 转 RGB
	private byte[] YUV2RGB(ByteBuffer Buf) {
		// Produces three bytes per pixel, for example 640×480 gives 921600 bytes. It returns null
		// for a null buffer. Buf.array() needs a buffer backed by an accessible array.
		Log.e("YUV2RGB", FrameWidth + "x" + FrameHeight);
		byte[] OutBuf = null;
		if (Buf != null) {
			OutBuf = new byte[FrameWidth * FrameHeight * 3];
			ons.sccYuv2Rgb(Buf.array(), OutBuf, FrameWidth, FrameHeight);
		}
		return OutBuf;
	}

	/**
	 * Stores the frame size, allocates VideoBit at that size, starts the thumbnail refresh loop
	 * and marks the player as initialised. OnCallbackFunForDataServer calls it once, on the first
	 * frame.
	 */
	private void initPlayer(int FrameWidth, int FrameHeight) {
		this.FrameWidth = FrameWidth;
		this.FrameHeight = FrameHeight;
		VideoBit = Bitmap.createBitmap(FrameWidth, FrameHeight,
				Bitmap.Config.RGB_565);
		new Thread(new ThumbnailThread()).start();
		VideoInited = true;
	}

	/**
	 * Posts message 10 once a second until countThreadBreak is set.
	 */
	class ThumbnailThread extends Thread {
		public void run() {
			do {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(10);
			} while (!countThreadBreak);

		}
	}

	// RECV MESSAGE
	@Override
	public void OnCallbackFunForComData(int Type, int Result, int Size,
			String Buf) {
		// Type 105 and 106 results are only logged. A 107 report is forwarded only if its text
		// contains this device id, so reports for other cameras are ignored.
		Log.v(tag, "OnCallbackFunForComData:" + Buf);
		if (Type == 105) {
			if (Result == 2)
				Log.v(tag, "互联网设备连接成功...");
			else if (Result == 3)
				Log.v(tag, "访问密码错误...");
			else if (Result == 4)
				Log.v(tag, "互联网设备连接失败...");
			else if (Result == 6) {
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
		if (Type == 107 && Buf.contains(devInfo.getDevid())){
			Message msg = new Message();
            // Size is passed as the report code and Result as its value. ReceiveHandler switches
            // on the code.
            msg.what = Size;
            msg.arg1 = Result;
            receiveHandler.sendMessage(msg);
		}
	}

	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int Size, int mTime) {
		// Clears every pending watchdog message and arms a fresh 10-second one, so the watchdog
		// fires only after 10 s with no frame at all.
		videoHandler.removeCallbacksAndMessages(null);
		videoHandler.sendEmptyMessageDelayed(0, 10 * 1000);
		// Summed here and turned into the KB/s readout by message 9.
		countSize += Size;
		// Runs only on the first frame. It sends "cmd=1117;" over WAN when getwType is 1 and over
		// LAN otherwise, then sizes the player from this frame and fills VideoBit from it.
		if (!VideoInited) {
			if (devInfo.getwType() == 1) {
				 ons.sendWanDataNoFormat(devInfo.getDevid(), "cmd=1117;", 0);
			}else{
				ons.sendLanDataNoFormat(devInfo.getDevid(),devInfo.getHkid(), "cmd=1117;", 0);	
			}
			
			initPlayer(mFrameWidth, mFrameHeight);
			VideoBit.copyPixelsFromBuffer(ByteBuffer.wrap(YUV2RGB(Buf)));
		}
		// Every frame is drawn at the size reported with it, even if it differs from the first
		// frame's size.
		_displayManager.currentDisplay().displayVideo(Buf.array(),
						 mFrameWidth, mFrameHeight, 0);
		// Runs once: it hides the loading spinner through message 3, writes VideoBit to
		// Thumbnail_<devid>.png and caches it in Utils.devicePreMap under the device id.
		if (!isShowVideo) {
			isShowVideo = true;
			handler.sendEmptyMessage(3);
			// 首帧生成缩略图
			String Thumbnail_Name = "Thumbnail_" + devInfo.getDevid() + ".png";
			BitmapUtil.saveBitmapToFile(VideoBit,
					Configure.DEVICE_Thumbnail_PATH + Thumbnail_Name);
			Utils.devicePreMap.put(devInfo.getDevid(),
					new BitmapDrawable(VideoBit));
		}

	}

	@Override
	public void OnCallbackFunForLanDate(String Devid, String DevType, int hkid,
			int ChannelCount, int State, String AudioType) {
		// A three-character Devid marks a status report. It is forwarded only if AudioType
		// contains this device id, with ChannelCount as the report code and hkid as the value. Any
		// other Devid equal to this device updates hkid, which the LAN commands use.
		if(Devid.length() == 3){
			if(AudioType.contains(devInfo.getDevid())){
				Message msg = new Message();
	            msg.what = ChannelCount;
	            msg.arg1 = hkid;
	            receiveHandler.sendMessage(msg);
			}
		}else{
			if (Devid.equals(devInfo.getDevid())) {
				devInfo.setHkid(hkid);
			}
		}
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int result) {
		Log.i(Constants.Receive_TAG, "OnCallbackFunForRegionMonServer---oprationFlag:"+oprationFlag+",result:"+result);
		// Only snapshots are reported: 0 leads to the success toast (message 1) and -1 to the
		// failure toast (message 2). Other results and other operations are ignored.
		if (oprationFlag == 1) {
			if (result == 0)
				handler.sendEmptyMessage(1);
			else if (result == -1)
				handler.sendEmptyMessage(2);

		}

	}

	@Override
	public void OnCallbackFunForGetItem(byte[] buf, int size) {

	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int mFream) {

	}

	@Override
	public void OnCallbackFunForIPRateData(String IPRate) {

	}

	class ReceiveHandler extends Handler {
		public ReceiveHandler() {

		}

		public ReceiveHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			int intType = msg.what;
			int Arg1 = msg.arg1;
			// Each icon stays hidden until its first report arrives. The report value becomes the
			// drawable level of the icon.
			switch (intType) {
			case 1137: // 信号强度
				if (wifiIcon.getVisibility() == View.GONE) {
					wifiIcon.setVisibility(View.VISIBLE);
				}
				wifiIcon.setImageLevel(Arg1);
				break;
			case 1132: // 设备电量
				Log.e(tag, "电量：" + Arg1);
				if (dianIcon.getVisibility() == View.GONE) {
					dianIcon.setVisibility(View.VISIBLE);
				}
				dianIcon.setImageLevel(Arg1);
				break;
			case 1140: // 音频不可用
				// Only cleared here, so once the device reports 1140 listening stays disabled for
				// the life of this screen.
				isSupportAudio = false;
				break;
			}
			Log.v(tag, "receive Handler..." + intType + ".." + Arg1);
			super.handleMessage(msg);
		}
	}

	class VideoHandler extends Handler {
		public VideoHandler() {

		}

		public VideoHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Timeout path: it closes listen and talk if their flags are on and closes the video
			// call, then re-scans the LAN before the delayed re-call.
			case 0:
				Log.e("Timeout", "超时重呼...");
				if (isAudioListener) {
					Log.e("Timeout", "关闭听...");
					HK_SDK_Service.closeAudio(ons,devInfo,audioCallID);
				}
				if (isAudioSpeaker) {
					Log.e("Timeout", "关闭说...");
					HK_SDK_Service.closeAudioSay(ons,devInfo,audioSayID);
				}
				if (callID != null) {
					Log.e("Timeout", "关闭视频...");
					HK_SDK_Service.closeVideo(ons,devInfo,callID, devInfo.getWanInLan());
				}
				
				// 重呼
				ons.refreshLanEX();
				// The close calls above run at once. The re-call waits 2 s on a daemon Timer
				// thread, so callID is written from that thread. Each timeout creates a new Timer,
				// which onDestroy cancels.
				reconnectTimer = new Timer(true);
				TimerTask task = new TimerTask() {
					public void run() {
						ons.regionVideoDataServer();
						callID = HK_SDK_Service.callVideo(ons, devInfo, is_hd, devInfo.getWanInLan());
						
						// The audio flags are not cleared by the timeout, so a channel that was on
						// is reopened one second after the re-call.
						if (isAudioListener) {
							audioHandler.sendEmptyMessageDelayed(0,1*1000);
						}

						if (isAudioSpeaker) {
							audioHandler.sendEmptyMessageDelayed(1,1*1000);
						}
					}
				};
				reconnectTimer.schedule(task, 2 * 1000);
				// Re-arms the watchdog 7 s from now, which is about 5 s after the re-call. The
				// first new frame cancels it, otherwise the whole cycle repeats.
				videoHandler.sendEmptyMessageDelayed(0, 7 * 1000);
				break;
			}
		}
	}
	
	/**
	 * Posts message 9 once a second until countThreadBreak is set.
	 */
	class byteCountThread extends Thread{
		public void run(){
			do{
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(9);
			}while(!countThreadBreak);
		}
	}
	
	class PlayerHandler extends Handler {

		public PlayerHandler() {

		}

		public PlayerHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			int intType = msg.what;
			// The base handleMessage runs before the switch. Each case below updates views and
			// must run on the main looper.
			super.handleMessage(msg);
			switch (intType) {
			case 1:
				// Cases 1 and 2 answer a snapshot result from OnCallbackFunForRegionMonServer.
				mLoginingDlg.closeDialog();
				ToastMessage(R.string.Toast_capture_succ);
				// A successful snapshot sets Constants.refreshPhotoFlag, as stopping a recording
				// does.
				Constants.refreshPhotoFlag = true;
				break;
			case 2:
				mLoginingDlg.closeDialog();
				ToastMessage(R.string.Toast_capture_fail);
				break;
			case 3:
				loading_pb.setVisibility(View.GONE);
				break;
			case 4:
				ToastMessage(R.string.Toast_open_record_succ);
				ons.aviRecordVideo();
				if(isAudioListener){
					ons.aviRecordAudio();
				}
				break;
			case 5:
				ToastMessage(R.string.Toast_open_record_fail);
				break;
			case 6:
				String timeStr = timeWaterSdf.format(new Date());
				time_water.setText(timeStr);
				break;
			case 7: 
				player_h_operatbtn.setVisibility(View.VISIBLE);
				player_backbtn.setVisibility(View.VISIBLE);
				break;
			case 8: 
				player_h_operatbtn.setVisibility(View.GONE);
				player_backbtn.setVisibility(View.GONE);
				break;
			case 9: 
				// Integer division: 512000 bytes in the last second show as "500KB/S", and
				// anything under 1024 bytes shows as 0.
				int kbs = countSize/1024;
				countSize = 0;
				wanSpeed.setText(kbs+"KB/S");
				break;
			case 10:
				if(ThumbnaiBuffer != null){
					try {
						VideoBit.copyPixelsFromBuffer(ThumbnaiBuffer);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 11:
				// The label is formatted before the increment, so the display runs 0, 1, 2 seconds
				// while the counter is one ahead.
				recordTimeTv.setText(Utils.convertTime(recordTime));
				recordTime++;
				break;
			case 888:
                // Angles above 225 and below 315 request landscape, and angles above 315 or below
                // 45 (excluding 0) request portrait. Both flags then become equal, which stops
                // further reports until the tilt changes. The range 45 to 225, exact boundary
                // values and -1 do nothing; for example 270 turns to landscape.
                int orientation = msg.arg1;
                if ((orientation > 45 && orientation < 135)
                        || (orientation > 135 && orientation < 225)) {
                } else if (orientation > 225 && orientation < 315) {
                    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        sensor_flag = false;
                        stretch_flag = false;
                } else if ((orientation > 315 && orientation < 360)
                        || (orientation > 0 && orientation < 45)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    sensor_flag = true;
                    stretch_flag = true;
                }
                break;
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onDestroy() {
		Log.v(tag, "onDestroy");
		// Pending messages are dropped first, so no delayed audio open, re-call or timeout can run
		// after the channels below are closed.
		audioHandler.removeCallbacksAndMessages(null);
		videoHandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
		if (reconnectTimer != null) {
			reconnectTimer.cancel();
		}
		// A recording still running is stopped, so its file is closed.
		if (isRecord) {
			recordTimer.cancel();
			ons.stopRecordClose();
			Constants.refreshPhotoFlag = true;
		}
		// Each channel id is closed if one was ever assigned, even if its button has since been
		// turned off.
		if(audioCallID != null){
			HK_SDK_Service.closeAudio(ons,devInfo,audioCallID);
		}
		if(audioSayID != null){
			HK_SDK_Service.closeAudioSay(ons,devInfo,audioSayID);
		}
		if(callID!= null){
			HK_SDK_Service.closeVideo(ons,devInfo,callID, devInfo.getWanInLan());
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.v(tag, "onPause");
		// Leaving the screen always finishes the activity. The loop threads then stop after their
		// current sleep, and both sensor listeners are removed.
		finish();
		countThreadBreak = true;
		sm.unregisterListener(listener);
		sm1.unregisterListener(listener1);
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.v(tag, "onResume");
		super.onResume();
	}
	

	private boolean guessDeviceIP() {
		WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE); // 获取WifiManager
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();
		String ipAddress = Formatter.formatIpAddress(ip);

		int i = ipAddress.lastIndexOf('.');
		ipAddress = ipAddress.substring(0, i);
		if (ipAddress.startsWith("192.168.100")){
				isAP = true;
		}
		
		return isAP;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The window size is read again first, because the layout parameters below depend on the
		// new width and height.
		super.onConfigurationChanged(newConfig);
		DisplayMetrics dm = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
			Log.i("Activity_player", "横屏");
			operation_layout.setVisibility(View.GONE);
			player_h_operatbtn.setVisibility(View.VISIBLE);
			player_backbtn.setVisibility(View.VISIBLE);
			// Landscape gives the record-time bar a black background, a 20 dp top margin and
			// bottom alignment. It also schedules message 8 so the overlay controls hide after 3
			// s.
			recordtimeLayout.setBackgroundResource(R.drawable.black_background);
			titleView.setViewGone();
			Utils.setMargins(recordtimeLayout, 0, DensityUtil.dip2px(this, 20), 0, 0);
			Utils.setAlignParentBottom(recordtimeLayout, true);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _displayManager.getLayoutParams();
			lp.width = screenWidth;
			lp.height = screenHeight;
			_displayManager.setLayoutParams(lp);
			
			View decorView = findViewById(R.id.player_root);
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			handler.sendEmptyMessageDelayed(8, 3000);
			
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
			View decorView = findViewById(R.id.player_root);
			// Portrait restores the status bar and the transparent, unaligned record-time bar. The
			// display height uses the same 750/1080 rule as onCreate.
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			Log.i("Activity_player", "竖屏");
			operation_layout.setVisibility(View.VISIBLE);
			player_h_operatbtn.setVisibility(View.GONE);
			player_backbtn.setVisibility(View.GONE);
			recordtimeLayout.setBackgroundResource(R.color.transparent);
			
			titleView.setViewVisible();
			Utils.setAlignParentBottom(recordtimeLayout, false);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _displayManager.getLayoutParams();
			lp.width = screenWidth;
			lp.height = screenWidth * 750/1080;
			if (screenWidth == 1920) {
				lp.height = 750;
			} 
		
			_displayManager.setLayoutParams(lp);
			
		}

	}

	@Override
	public void onSelectionChanged(DisplayView oldDisplay, DisplayView newDisplay) {

	}

	/**
	 * Posts message 6 once a second to redraw the time watermark, until countThreadBreak is set.
	 */
	class updateTimeThread extends Thread { // 更新时间水印
		public void run() {
			do {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(6);
			} while (!countThreadBreak);
		}
	}
	
	/**
	 * One short pan-tilt nudge per swipe: it sends the direction, waits 500 ms, sends 0 to stop,
	 * then clears ptzIng. The LAN call is used when getwType is 2 and the WAN call otherwise.
	 */
	class ptzThread extends Thread{
		int direct;
		
		public ptzThread(int derect) {
			this.direct = derect;
		}
		
		public void run(){
			Log.i("Activity_player", "===============1：左;2：右;3：上;4:下;0：停=================："+direct);
			if(devInfo.getwType() == 2){ 
				ons.setLanPTZ(devInfo.getHkid(), direct, 0);
			}else{
				ons.setWanPTZ(devInfo.getDevid(), direct, 0);
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(devInfo.getwType() == 2){ 
				ons.setLanPTZ(devInfo.getHkid(), 0, 0);
			}else{
				ons.setWanPTZ(devInfo.getDevid(), 0, 0);
			}
			ptzIng = false;
		}
	}


	@Override
	public void onClick(View v) {
        // Until the first frame arrives, only the back button works and every other click shows a
        // toast. Any accepted click cancels the pending landscape hide; the landscape buttons
        // re-post it for 3 s.
        if (isShowVideo || v.getId() == R.id.player_backbtn) { 
        	handler.removeMessages(8);
			switch(v.getId()) {
				case R.id.player_speak_img:
					audioHandler.removeCallbacksAndMessages(null);
					// Talk and listen exclude each other, so turning talk on first closes
					// listening. The open is deferred by one second through audioHandler, while
					// closing happens at once.
					if(!isAudioSpeaker){
						if(isAudioListener){
							isAudioListener = false;
							if(audioCallID != null){
								HK_SDK_Service.closeAudio(ons,devInfo,audioCallID);
							}
							player_listen_img.setImageResource(R.drawable.player_listenxml);
							Log.e(Constants.Send_TAG, "---- auto close player_listen---:"+audioCallID);
							player_h_listen.setImageResource(R.drawable.player_h_listen);
						}
						isAudioSpeaker = true;
						player_speak_img.setImageResource(R.drawable.player_speak_select);
						player_h_speak.setImageResource(R.drawable.player_h_speak_press);
						
						audioHandler.sendEmptyMessageDelayed(1, 1000);// 延迟1秒设置开启
					    
					}else{
						isAudioSpeaker = false;
						Log.e(Constants.Send_TAG, "----close player_speak---:"+audioSayID);
						player_speak_img.setImageResource(R.drawable.player_speakxml);
						player_h_speak.setImageResource(R.drawable.player_h_speak);
						if(audioSayID != null){
							HK_SDK_Service.closeAudioSay(ons,devInfo,audioSayID);
						}
					}
					break;
				case R.id.player_light_img:
					// Both branches toggle the same views and send the same command value 3. Only
					// the transport differs: WAN by devid when type is 1, LAN by hkid otherwise.
					if(type == 1){ 
						if (!isOpenLight) {
							isOpenLight = true;
							player_light_img.setImageResource(R.drawable.player_light_on_select);
							player_h_light.setImageResource(R.drawable.player_h_light_on_press);
			                lightprogresss.setVisibility(View.VISIBLE);
						} else {
							isOpenLight = false;
							player_light_img.setImageResource(R.drawable.player_light_off);
							player_h_light.setImageResource(R.drawable.player_h_light_off);
			                lightprogresss.setVisibility(View.GONE);
						}
						ons.setWanPTZ(devInfo.getDevid(), 3, 0);
					}else{
						if (!isOpenLight) { 
							isOpenLight = true;
							player_light_img.setImageResource(R.drawable.player_light_on_select);
							player_h_light.setImageResource(R.drawable.player_h_light_on_press);
			                lightprogresss.setVisibility(View.VISIBLE);
						} else {
							isOpenLight = false;
							player_light_img.setImageResource(R.drawable.player_light_off);
							player_h_light.setImageResource(R.drawable.player_h_light_off);
			                lightprogresss.setVisibility(View.GONE);
						}
						ons.setLanPTZ(devInfo.getHkid(), 3, 0);
					}
					break;
	            case R.id.ptz_auto_btn:
					if(!isAutoPtz ){
						// Sends 1 to start and 0 to stop, and the button background follows the
						// flag.
						HK_SDK_Service.setAutoPtz(ons,devInfo,1);
						isAutoPtz = true; 
						ptzAutoBtn.setBackgroundResource(R.drawable.ptz_auto_btn_press);
					}else{
						HK_SDK_Service.setAutoPtz(ons,devInfo,0);
						ptzAutoBtn.setBackgroundResource(R.drawable.player_ptzautoxml);
						isAutoPtz = false;
					}
					break;
	            case R.id.player_listen_img:
	            	audioHandler.removeCallbacksAndMessages(null);
	            	// With audio disabled by report 1140 the toast is shown and nothing else
	            	// changes. Pending audio opens have already been cleared above.
	            	if(!isSupportAudio){
	            		ToastMessage(R.string.Toast_video_audiodisabled);
	            		break;
	            	}
	            	Log.i(Constants.Send_TAG, "----player_listen---");
					if(!isAudioListener ){
						if(isAudioSpeaker){
							isAudioSpeaker = false;
							if(audioSayID != null){
								HK_SDK_Service.closeAudioSay(ons,devInfo,audioSayID);
							}
							player_speak_img.setImageResource(R.drawable.player_speak);
							player_h_speak.setImageResource(R.drawable.player_h_speak);
							Log.e(Constants.Send_TAG, "---- auto close player_say--:"+audioSayID);
						}
						isAudioListener = true;
						player_listen_img.setImageResource(R.drawable.player_listen_select);
						player_h_listen.setImageResource(R.drawable.player_h_listen_press);
						
						audioHandler.sendEmptyMessageDelayed(0, 1000);// 延迟1秒开启
						
					}else{
						isAudioListener = false;
						if(audioCallID != null){
							HK_SDK_Service.closeAudio(ons,devInfo,audioCallID);
						}
						Log.e(Constants.Send_TAG, "----close player_listen---:"+audioCallID);
						player_listen_img.setImageResource(R.drawable.player_listenxml);
						player_h_listen.setImageResource(R.drawable.player_h_listen);
					}
					break;
	            case R.id.player_flip_img:
	            	 // The reversal command is sent on every press. The flag and images only
	            	 // toggle locally, so they assume the device started unmirrored.
	            	 HK_SDK_Service.setVideoReversal(ons, devInfo);
					if (!isFlip) { // 镜像
							isFlip = true;
							player_flip_img.setImageResource(R.drawable.player_flip_select);
							player_h_flip.setImageResource(R.drawable.player_h_flip_press);
					} else {
							isFlip = false;
							player_flip_img.setImageResource(R.drawable.player_flip);
							player_h_flip.setImageResource(R.drawable.player_h_flip);
					}
					break;
	            case R.id.player_record_img:
	            	// oprationFlag becomes 2, so a result reported to
	            	// OnCallbackFunForRegionMonServer is not shown as a snapshot toast.
	            	oprationFlag = 2;
					if (!isRecord) {
						isRecord = true;
						String devFlag = devInfo.getDevFlag();
						String audio = devInfo.getAudio();
						int vidioType = 0;
						int audioType = -1;
						// Video type: MJPEG gives 1, H264, MJEPG4 or any other value gives 0.
						// Audio type: G711 gives 4, G726 or PCM gives 3, and anything else stays
						// -1.
						if ("MJPEG".equals(devFlag)) {
							vidioType = 1;
						} else if ("H264".equals(devFlag)
								|| "MJEPG4".equals(devFlag)) {
							vidioType = 0;
						}
						if ("G711".equals(audio)) {
							audioType = 4;
						} else if ("G726".equals(audio)
								|| "PCM".equals(audio)) {
							audioType = 3;
						}
						String Filename = Utils.getVideoName();
						// Sets up the AVI file in Configure.LOCAL_DATA_PATH under a name from
						// Utils.getVideoName(), passing 15 as shown. Video and audio recording
						// start right after.
						ons.initAviInfo(vidioType, 15, audioType,
								Configure.LOCAL_DATA_PATH, Filename);
						Log.i(Constants.Send_TAG,
								"initAviInfo: vidioType:" + vidioType
										+ ",audioType:" + audioType
										+ ",localPath:"
										+ Configure.LOCAL_DATA_PATH
										+ ",Filename:" + Filename);
						ons.aviRecordVideo();
						if(isAudioListener){
							ons.aviRecordAudio();
						}else {
							ons.aviRecordAudio(); // 无声音，为了录下时间差
						}
						recordtimeLayout.setVisibility(View.VISIBLE);
						player_record_img.setBackgroundResource(R.drawable.video_contorl_bg_select);
						player_record_img.setTextColor(Color.parseColor("#049fb3"));
						player_h_record.setImageResource(R.drawable.player_h_record_press);
						// Daemon timer with no initial delay, so the first message 11 shows
						// 00:00:00 at once and the counter then advances each second.
						recordTimer = new Timer(true);
						TimerTask task = new TimerTask() {
						
							@Override
							public void run() {
								handler.sendEmptyMessage(11);
							}
						};
						recordTimer.schedule(task, 0, 1000);
					} else {
						isRecord = false;
						// Stopping cancels the tick timer, closes the file, resets the counter and
						// label, and sets Constants.refreshPhotoFlag.
						recordTimer.cancel();
						ons.stopRecordClose();
						recordtimeLayout.setVisibility(View.GONE);
						recordTimeTv.setText("00:00:00");
						recordTime = 0;
						player_record_img.setBackgroundResource(R.drawable.player_recordxml);
						player_record_img.setTextColor(Color.parseColor("#a4a1a1"));
						player_h_record.setImageResource(R.drawable.player_h_record);
						Constants.refreshPhotoFlag = true;
					}
					break;
				case R.id.player_capture_img: // 抓图按钮
					// oprationFlag becomes 1 so the capture result callback shows a toast. The
					// file name comes from Utils.getPhotoName().
					oprationFlag = 1;
					ons.capture(Configure.LOCAL_DATA_PATH,
							Utils.getPhotoName());
					break; 
				case R.id.player_backbtn: 
						// Back finishes the activity with a slide-out animation, and onDestroy
						// then closes the open channels.
						finish();
						overridePendingTransition(R.anim.slide_in_left,
		                        R.anim.slide_out_right);
					break;
                case R.id.player_h_capture: 
                	// The landscape snapshot also re-arms the three-second hide, like each of the
                	// landscape buttons below.
                	handler.sendEmptyMessageDelayed(8, 3000);
					oprationFlag = 1;
					ons.capture(Configure.LOCAL_DATA_PATH,
							Utils.getPhotoName());
					break; 
				case R.id.player_h_record:
					handler.sendEmptyMessageDelayed(8, 3000);
					oprationFlag = 2;
					// Same recording steps as the portrait button, with the same type mapping and
					// tick timer. The portrait button's text colour is not changed here.
					if (!isRecord) {
						isRecord = true;
						String devFlag = devInfo.getDevFlag();
						String audio = devInfo.getAudio();
						Log.i(Constants.Send_TAG,
								"initAviInfo: devFlag:" + devFlag + ",audio:"
										+ audio);
						int vidioType = 0;
						int audioType = -1;
						if ("MJPEG".equals(devFlag)) {
							vidioType = 1;
						} else if ("H264".equals(devFlag)
								|| "MJEPG4".equals(devFlag)) {
							vidioType = 0;
						}
						if ("G711".equals(audio)) {
							audioType = 4;
						} else if ("G726".equals(audio)
								|| "PCM".equals(audio)) {
							audioType = 3;
						}
						String Filename = Utils.getVideoName();
						ons.initAviInfo(vidioType, 15, audioType,
								Configure.LOCAL_DATA_PATH, Filename);
						Log.i(Constants.Send_TAG,
								"initAviInfo: vidioType:" + vidioType
										+ ",audioType:" + audioType
										+ ",localPath:"
										+ Configure.LOCAL_DATA_PATH
										+ ",Filename:" + Filename);
						ons.aviRecordVideo();
						if(isAudioListener){
							ons.aviRecordAudio();
						}else {
							ons.aviRecordAudio(); // 无声音，为了录下时间差
						}
						recordTimer = new Timer(true);
						TimerTask task = new TimerTask() {
						
							@Override
							public void run() {
								handler.sendEmptyMessage(11);
							}
						};
						recordTimer.schedule(task, 0, 1000);
						recordtimeLayout.setVisibility(View.VISIBLE);
						player_record_img.setBackgroundResource(R.drawable.video_contorl_bg_select);
						player_h_record.setImageResource(R.drawable.player_h_record_press);
					} else {
						isRecord = false;
						recordTimer.cancel();
						ons.stopRecordClose();
						recordtimeLayout.setVisibility(View.GONE);
						recordTimeTv.setText("00:00:00");
						recordTime = 0;
						player_record_img.setBackgroundResource(R.drawable.player_recordxml);
						player_h_record.setImageResource(R.drawable.player_h_record);
						Constants.refreshPhotoFlag = true;
					}
					break;
				case R.id.player_h_listen:
					// Landscape listen follows the portrait listen flow: disabled audio shows the
					// toast, an active talk channel is closed, and the open is deferred by one
					// second.
					handler.sendEmptyMessageDelayed(8, 3000);
					audioHandler.removeCallbacksAndMessages(null);
					if(!isSupportAudio){
						ToastMessage(R.string.Toast_video_audiodisabled);
						break;
					}
					if(!isAudioListener ){
						if(isAudioSpeaker){
							isAudioSpeaker = false;
							if(audioSayID != null){
								HK_SDK_Service.closeAudioSay(ons,devInfo,audioSayID);
							}
							player_speak_img.setImageResource(R.drawable.player_speak);
							player_h_speak.setImageResource(R.drawable.player_h_speak);
						}
						isAudioListener = true;
						player_listen_img.setImageResource(R.drawable.player_listen_select);
						player_h_listen.setImageResource(R.drawable.player_h_listen_press);
						
						audioHandler.sendEmptyMessageDelayed(0, 1000);// 延迟1秒开启
						
					}else{
						isAudioListener = false;
						if(audioCallID != null){
							HK_SDK_Service.closeAudio(ons,devInfo,audioCallID);
						}
						player_listen_img.setImageResource(R.drawable.player_listenxml);
						player_h_listen.setImageResource(R.drawable.player_h_listen);
					}
					break;
				case R.id.player_h_speak:
					audioHandler.removeCallbacksAndMessages(null);
					handler.sendEmptyMessageDelayed(8, 3000);
					// Landscape talk follows the portrait talk flow, closing listening first if it
					// is on.
					if(!isAudioSpeaker){
						if(isAudioListener){
							isAudioListener = false;
							if(audioCallID != null){
								HK_SDK_Service.closeAudio(ons,devInfo,audioCallID);
							}
							player_listen_img.setImageResource(R.drawable.player_listenxml);
							player_h_listen.setImageResource(R.drawable.player_h_listen);
						}
						isAudioSpeaker = true;
						player_speak_img.setImageResource(R.drawable.player_speak_select);
						player_h_speak.setImageResource(R.drawable.player_h_speak_press);
						
						audioHandler.sendEmptyMessageDelayed(1, 1000);// 延迟1秒设置开启
					    
					}else{
						isAudioSpeaker = false;
						if(audioSayID != null){
							HK_SDK_Service.closeAudioSay(ons,devInfo,audioSayID);
						}
						player_speak_img.setImageResource(R.drawable.player_speak);
						player_h_speak.setImageResource(R.drawable.player_h_speak);
					}
					break;
				case R.id.player_h_flip:
					handler.sendEmptyMessageDelayed(8, 3000);
					HK_SDK_Service.setVideoReversal(ons, devInfo);
					if (!isFlip) { // 镜像
							isFlip = true;
							player_flip_img.setImageResource(R.drawable.player_flip_select);
							player_h_flip.setImageResource(R.drawable.player_h_flip_press);
					} else {
							isFlip = false;
							player_flip_img.setImageResource(R.drawable.player_flip);
							player_h_flip.setImageResource(R.drawable.player_h_flip);
					}
					break;
				case R.id.player_h_light:
					handler.sendEmptyMessageDelayed(8, 3000);
					if(type == 1){ 
						if (!isOpenLight) {
							isOpenLight = true;
							player_light_img.setImageResource(R.drawable.player_light_on_select);
							player_h_light.setImageResource(R.drawable.player_h_light_on_press);
			                lightprogresss.setVisibility(View.VISIBLE);
						} else {
							isOpenLight = false;
							player_light_img.setImageResource(R.drawable.player_light_off);
							player_h_light.setImageResource(R.drawable.player_h_light_off);
			                lightprogresss.setVisibility(View.GONE);
						}
						ons.setWanPTZ(devInfo.getDevid(), 3, 0);
					}else{
						if (!isOpenLight) { 
							isOpenLight = true;
							player_light_img.setImageResource(R.drawable.player_light_on_select);
							player_h_light.setImageResource(R.drawable.player_h_light_on_press);
			                lightprogresss.setVisibility(View.VISIBLE);
						} else {
							isOpenLight = false;
							player_light_img.setImageResource(R.drawable.player_light_off);
							player_h_light.setImageResource(R.drawable.player_h_light_off);
			                lightprogresss.setVisibility(View.GONE);
						}
						ons.setLanPTZ(devInfo.getHkid(), 3, 0);
					}
					break;
			}
        }else {
        	ToastMessage(R.string.Toast_opration_shouldPlayer);
        }
	}
	class AudioHandler extends Handler {
		public AudioHandler() {

		}

		public AudioHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				// Opens the listen channel through the AudioManager service and keeps its id for
				// closing. Data-server registration is then repeated.
				case 0:
					// 监听
					AudioManager am2 = (AudioManager) getSystemService(
				            Context.AUDIO_SERVICE);
					audioCallID = HK_SDK_Service.audioListen(ons, devInfo, am2);
					ons.regionVideoDataServer();
					Log.e(Constants.Send_TAG, "----player_listen---:"+audioCallID);
					break;
	            case 1:
	                // 说话
	            	audioSayID = HK_SDK_Service.audioSay(ons, devInfo);
					// Data-server registration is repeated after opening the talk channel too.
					ons.regionVideoDataServer();
					Log.e(Constants.Send_TAG, "---- player_speak---:"+audioSayID);
					break;
			
			}
		}
	}
	
	@Override
    public void onSwipeOnDisplay(DisplayView v, int direction) {
		// Swipes move the camera only in landscape. Swipe directions 0, 1, 2 and 3 map to pan-tilt
		// codes 3, 4, 1 and 2; the ptzThread log reads these codes as up, down, left and right.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			switch (direction) {
			case 0:
				if(!ptzIng){
					ptzIng = true;
					new Thread(new ptzThread(3)).start();
				}
				break;
			case 1:

				if(!ptzIng){
					ptzIng = true;
					new Thread(new ptzThread(4)).start();
				}
				break; 
			case 2:
					if(!ptzIng){
						ptzIng = true;
						new Thread(new ptzThread(1)).start();
					}
				break;
			case 3:
				if(!ptzIng){
					ptzIng = true;
					new Thread(new ptzThread(2)).start();
				}
				break;
			}	
		}
	}

    @Override
    public void onTouchStart() {
        // Any touch on the video is passed to showUI, which does nothing outside landscape.
        showUI(null);
    }

	class OrientationSensorListener implements SensorEventListener {
		private Handler rotateHandler;

		public static final int ORIENTATION_UNKNOWN = -1;

		public OrientationSensorListener(Handler handler) {
			rotateHandler = handler;
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		private static final int _DATA_X = 0; // X轴的坐标，横坐标

		private static final int _DATA_Y = 1; // Y轴的坐标，纵坐标

		private static final int _DATA_Z = 2; // Z轴的坐标，斜角。Z轴也与重力加速度的方向偏角有关。

		public void onSensorChanged(SensorEvent event) {
			// Reports only while the flags differ, which happens after OrientationSensorListener2
			// sees a tilt that does not match the current orientation.
			if (sensor_flag != stretch_flag) {
				float[] values = event.values;// 记录各个轴向方向的加速度值
				int orientation = ORIENTATION_UNKNOWN; // 记录转屏的角度
				float X = -values[_DATA_X]; // 对方向进行取反 获取x轴方向的加速度（左右方向）
				float Y = -values[_DATA_Y]; // 获取y轴方向的加速度（前后方向)
				float Z = -values[_DATA_Z]; // 获取z轴方向的加速度（上下方向）
				// The angle is used only when the horizontal component is at least half the
				// vertical one (4·(X²+Y²) ≥ Z²). A phone lying nearly flat leaves the angle at -1,
				// which message 888 ignores.
				float magnitude = X * X + Y * Y; // 水平方向的平面加速度的平方
				// Don't trust the angle if the magnitude is small compared to the z
				// value
				if (magnitude * 4 >= Z * Z) {
					float OneEightyOverPi = 57.29577957855f;
					// The constant converts radians to degrees. Lying on its left side (ax≈9.8)
					// gives X≈-9.8 and Y≈0, atan2 gives 180, and 90-180 normalises to 270, which
					// means landscape. Upright portrait (ay≈9.8) gives 90, so 0.
					float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi; // 反正切计算角度
					orientation = 90 - Math.round(angle); // 转换角度 正切计算结果是逆时针方向
					// normalize to 0 - 359 range
					while (orientation >= 360) {
						orientation -= 360;
					}
					while (orientation < 0) {
						orientation += 360;
					}

				}
				if (rotateHandler != null) { // 检测到设备旋转，发送消息给主UI线程进行实际的转屏操作
					rotateHandler
							.obtainMessage(888, orientation, 0)
							.sendToTarget();
				}
			}
		}
	}
	/**
	 * Runs on every sample with the same angle formula. It only maps the tilt to sensor_flag,
	 * false for landscape and true for portrait, leaving it unchanged in the ranges between.
	 */
	class OrientationSensorListener2 implements SensorEventListener {

		public static final int ORIENTATION_UNKNOWN = -1;

		public OrientationSensorListener2() {
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		private static final int _DATA_X = 0; // X轴的坐标，横坐标

		private static final int _DATA_Y = 1; // Y轴的坐标，纵坐标

		private static final int _DATA_Z = 2; // Z轴的坐标，斜角。Z轴也与重力加速度的方向偏角有关。

		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;// 记录各个轴向方向的加速度值
			int orientation = ORIENTATION_UNKNOWN; // 记录转屏的角度
			float X = -values[_DATA_X]; // 对方向进行取反 获取x轴方向的加速度（左右方向）
			float Y = -values[_DATA_Y]; // 获取y轴方向的加速度（前后方向)
			float Z = -values[_DATA_Z]; // 获取z轴方向的加速度（上下方向）
			float magnitude = X * X + Y * Y; // 水平方向的平面加速度的平方
			// Don't trust the angle if the magnitude is small compared to the z
			// value
			if (magnitude * 4 >= Z * Z) {
				float OneEightyOverPi = 57.29577957855f;
				float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi; // 反正切计算角度
				orientation = 90 - Math.round(angle); // 转换角度 正切计算结果是逆时针方向
				// normalize to 0 - 359 range
				while (orientation >= 360) {
					orientation -= 360;
				}
				while (orientation < 0) {
					orientation += 360;
				}

			}
			
			if (orientation > 225 && orientation < 315) {
				sensor_flag = false;
            } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
            	sensor_flag = true;
            }
			// When the tilt matches the current orientation again, the first listener is
			// registered once more.
			if (stretch_flag == sensor_flag) {
				sm.registerListener(listener, sensor,
						SensorManager.SENSOR_DELAY_UI);
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // Pressing an arrow sends its direction and releasing sends 0, over LAN when getwType is 2
        // and WAN otherwise. Returning true consumes the press so the release reaches this method
        // too. Views other than the four arrows send 0.
        if (isShowVideo || v.getId() == R.id.player_backbtn) { 
			int Action = event.getAction();
			int direct = 0;
			switch(v.getId()){
				case R.id.ptz_up_btn:
					direct = 3;
					break;
				case R.id.ptz_left_btn:
					direct = 1;
					break;
				case R.id.ptz_right_btn:
					direct = 2;
					break;
				case R.id.ptz_down_btn:
					direct = 4;
					break;
			}
			if (Action == MotionEvent.ACTION_DOWN) {
				if (devInfo.getwType() == 2) { // 局域网设备
					ons.setLanPTZ(devInfo.getHkid(), direct, 0);
				} else {
					ons.setWanPTZ(devInfo.getDevid(), direct, 0);
				}
			} else if (Action == MotionEvent.ACTION_UP) {
				if (devInfo.getwType() == 2) {
					ons.setLanPTZ(devInfo.getHkid(), 0, 0);
				} else {
					ons.setWanPTZ(devInfo.getDevid(), 0, 0);
				}
			}
			return true;
        }else {
        	ToastMessage(R.string.Toast_opration_shouldPlayer);
        }
        return false;
	}
	
	
	private static final int FLING_MIN_DISTANCE = 100;

    private static final int FLING_MIN_VELOCITY = 0;
}
