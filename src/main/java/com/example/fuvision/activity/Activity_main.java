/*
 * Main tabbed screen that hosts four fragments behind a bottom menu and keeps the list of known
 * devices current from the local database, LAN discovery callbacks and internet status callbacks.
 * It registers itself as the callback of the shared OnlineService and hands each callback to the
 * main thread, through handler posts or mainHandler messages, before anything touches
 * deviceInfoMap. deviceInfoMap, keyed by devid, holds the DevInfo objects. updateDevList and
 * message 3 rebuild deviceDataList from that map, online devices first, and pass it to the device
 * fragment. The database helper is created when the device tab is first shown, which onCreate does
 * before any status query, and later callbacks depend on it.
 */
package com.example.fuvision.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.fragment.FragmentAlbum;
import com.example.fuvision.fragment.FragmentDevice;
import com.example.fuvision.fragment.FragmentEvent;
import com.example.fuvision.fragment.FragmentMore;
import com.example.fuvision.util.Configure;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.util.HttpUtils;
import com.example.fuvision.util.TableDeviceInfoUtil;
import com.example.fuvision.util.TerminalGroupComparator;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.LoadingDialog;
import com.solbetro.betcam.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

public class Activity_main extends FragmentActivity implements
		View.OnClickListener, IVideoDataCallBack {
	public String TAG = "MainActivity";
	// Tab菜单
	private RelativeLayout menu_device_layout;
	private RelativeLayout menu_album_layout;
	private RelativeLayout menu_event_layout;
	private RelativeLayout menu_more_layout;

	// Tab icon
	private ImageView menu_device_image;
	private ImageView menu_album_image;
	private ImageView menu_event_image;
	private ImageView menu_more_image;

	// fragment
	private FragmentDevice fg1;
	private FragmentAlbum fg2;
	private FragmentEvent fg3;
	private FragmentMore fg4;
	FragmentManager fManager;

	// 当前显示的fragment的索引
	private int currFragmentIndex;
	private Handler handler;
	private boolean isExit = false;
	private long exitTime = 0L;
	private OnlineService ons;
	// 页面请求码与返回码
	public static int REQUEST_CODE = 11;
	/**
	 * Result codes tell onActivityResult whether the child screen returned a newly added device
	 * (RESULT_CODE) or a renamed one (RESULT_CODE2).
	 */
	public static int RESULT_CODE = 104395811;
	public static int RESULT_CODE2 = 104395812;
	

	// 回调数据缓存
	private ArrayList<String> CacheCallbackFunForGetItem = new ArrayList<String>();
	/**
	 * Ordered list shown by the device tab; it is rebuilt from deviceInfoMap by updateDevList and
	 * message 3 and passed to fg1, and updateWanStatus also reads it from a timer thread.
	 */
	private ArrayList<DevInfo> deviceDataList = new ArrayList<DevInfo>();
	/**
	 * Database rows, LAN discoveries and added devices all land here by devid, and a later put for
	 * the same devid replaces the earlier object.
	 */
	private HashMap<String, DevInfo> deviceInfoMap = new HashMap<String, DevInfo>();
	public static HashMap<String, Integer> distinctDevice = new HashMap<String, Integer>();
	public ArrayList<String> userDeviceIds = new ArrayList<String>();
	private TableDeviceInfoUtil deviceDBUtil;
	// 加载动画对话框
	private LoadingDialog mLodingDlg;
	// 主界面消息处理
	private MainActivityHandler mainHandler;
	/**
	 * Set from the launching intent in onCreate, and set to "LOGIN" once internet service
	 * registration succeeds (message 1).
	 */
	public static String isLogin = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_layout);

		fManager = getSupportFragmentManager();
		// Both handlers are built here on the main thread, so their no-argument constructors bind
		// them to the main looper and whatever they run executes on the UI thread.
		handler = new Handler();
		mainHandler = new MainActivityHandler();

		ons = OnlineService.getInstance();
		ons.setCallBackData(this);

		initViews(); // 初始化布局
		/**
		 * ***********获取屏幕信息********
		 */
		DisplayMetrics dm = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(dm);
		String strOpt = "手机屏幕分辨率为：" + dm.widthPixels + "*" + dm.heightPixels;
		Log.i(Constants.Receive_TAG, strOpt);
		
		// getSerializableExtra returns null when the intent carries no such extra, so isLogin can
		// be null here.
		isLogin = (String) getIntent().getSerializableExtra("isLogin");
		Log.d(TAG, "已登录，获取互联网设备列表");
		// Showing the device tab first loads the database into deviceDataList and creates
		// deviceDBUtil, both of which updateWanStatus and the callbacks need, so these two calls
		// must keep this order.
		selectContentFragment(1);
		updateWanStatus();

		// 初始化局域网搜索模块
		if (!Constants.isInitLan) {
			ons.initLan();
			Constants.isInitLan = true;
		}
		Log.d(TAG, "刷新局域网列表");
		// The version check does network I/O, so it runs on its own thread and reports back
		// through message 10.
		new checkVersionThead().start();
	}

	@Override
	protected void onResume() {
		// Called again on every resume, so the shared service sends its callbacks here while this
		// screen is visible, whatever callback another screen set on it meanwhile.
		ons.setCallBackData(this);
		super.onResume();

		// The album reloads only when another screen raised the static flag, and clearing the flag
		// makes the reload happen once.
		if (Constants.refreshPhotoFlag) {
			if (fg2 != null)
			fg2.refreshList();
			Constants.refreshPhotoFlag = false;
		}
		if(fg1.listAdapter!=null){
			fg1.listAdapter.notifyDataSetChanged();
		}

	}

	String long2ip(long ip) {
		StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf((int) (ip & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
		return sb.toString();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results from screens started with any other request code are ignored.
		if (requestCode == REQUEST_CODE) {
			// 获取到返回码
			if (resultCode == RESULT_CODE) {
				DevInfo info =(DevInfo)data.getSerializableExtra("returnNewDevice");
				if (info != null) {
					Log.e("onActivityResult",info.getDevid());
					String resultItemStr = info.getDevid();
					Log.e("returnNewDevice",resultItemStr+".."+info.getStatus());
					// The device goes into the map first so updateDevList includes it. Its online
					// state is then queried, and the LAN is refreshed 1.5 s later.
					deviceInfoMap.put(resultItemStr, info);
					updateDevList();
					updateWanStatus(info.getDevid());
				}

			} else if (resultCode == RESULT_CODE2) {
				String deviceid = data.getStringExtra("mDeviceId");
				String newName = data.getStringExtra("newAlias");
				
				// A rename for a devid that is not in the map changes nothing, but the list is
				// still rebuilt.
				DevInfo existInfo =deviceInfoMap.get(deviceid);
				if(existInfo!=null){
					existInfo.setAlias(newName);
				}
				updateDevList();
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Each menu layout maps to the tab index used by selectContentFragment; clicks on other
		// views are ignored.
		switch (v.getId()) {
		case R.id.menu_device_layout:
			selectContentFragment(1);
			break;
		case R.id.menu_album_layout:
			selectContentFragment(2);
			break;
		case R.id.menu_event_layout:
			selectContentFragment(3);
			break;
		case R.id.menu_more_layout:
			selectContentFragment(4);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean supRetVal = true;
		// Returning true consumes the back key, so the activity finishes only through the second
		// press in exitBy2Click.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		} else {
			supRetVal = super.onKeyDown(keyCode, event);
		}

		return supRetVal;
	}

	/**
	 * 从数据库获取设备列表
	 */
	public void getDeviceListFormDB() {

		// The field deviceDBUtil is assigned only here, and later callbacks and message handlers
		// use it, so this method must run before them.
		deviceDBUtil = new TableDeviceInfoUtil(this);
		deviceDataList = deviceDBUtil.query();
		// 缓存数据库数据
		for (DevInfo info : deviceDataList) {
			Log.e(TAG,info.getDevid()+".."+info.getStatus());
			// A row whose devid is already in the map replaces that entry; map entries with no
			// database row stay.
			deviceInfoMap.put(info.getDevid(), info);
		}
	}

	/*********************************** fragment as tab control Function ******************/

	/**
	 * Description : select Content fragment. if selected fragment is not
	 * created, create; display selected fragment.
	 */
	public void selectContentFragment(int index) {
		// 保存当前Fagment
		currFragmentIndex = index;
		// Icons are reset and every created fragment is hidden before the chosen one is shown or
		// added, so for indexes 1 to 4 only the chosen tab is visible after the commit.
		FragmentTransaction transaction = fManager.beginTransaction();
		clearChioce();
		hideFragments(transaction);
		switch (index) {
		case 1:
			menu_device_image.setImageResource(R.drawable.tabbar_camera_selected);
			if (fg1 == null) {
				// The first visit loads the database before the fragment is built, because the
				// fragment receives deviceDataList and deviceDBUtil in its constructor.
				getDeviceListFormDB();
				fg1 = new FragmentDevice(mainHandler, deviceDataList,
						deviceDBUtil);
				transaction.add(R.id.content, fg1);
			} else {
				transaction.show(fg1);

			}
			break;
		case 2:
			menu_album_image.setImageResource(R.drawable.tabbar_file_selected);
			if (fg2 == null) {
				fg2 = new FragmentAlbum();
				transaction.add(R.id.content, fg2);
			} else {
				transaction.show(fg2);

			}
			break;
		case 3:
			menu_event_image.setImageResource(R.drawable.tabbar_event_selected);
			// 事件页每次重新创建
			fg3 = new FragmentEvent();
			FragmentEvent.isShowSelect=false;
			// Earlier event fragments were hidden by hideFragments while fg3 still referred to
			// them; the new instance is added to the same container.
			transaction.add(R.id.content, fg3);
			break;
		case 4:
			menu_more_image.setImageResource(R.drawable.tabbar_more_selected);
			if (fg4 == null) {
				fg4 = new FragmentMore();
				transaction.add(R.id.content, fg4);
			} else {
				transaction.show(fg4);

			}
			break;
		}

		// commitAllowingStateLoss lets a tab switch run even after the activity state was saved,
		// but such a switch is not restored if the activity is recreated.
		transaction.commitAllowingStateLoss();

	}

	/**
	 * Description : clear selection icon
	 */
	public void clearChioce() {
		menu_device_image.setImageResource(R.drawable.tabbar_camera);
		menu_album_image.setImageResource(R.drawable.tabbar_file);
		menu_event_image.setImageResource(R.drawable.tabbar_event);
		menu_more_image.setImageResource(R.drawable.tabbar_more);
	}

	/**
	 * Description : hide all fragment when user select.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Only fragments that have been created are hidden; a null one was never added.
		if (fg1 != null) {
			transaction.hide(fg1);
		}
		if (fg2 != null) {
			transaction.hide(fg2);
		}
		if (fg3 != null) {
			transaction.hide(fg3);
		}
		if (fg4 != null) {
			transaction.hide(fg4);
		}
	}

	public void initViews() {
		// The loading dialog is built once and is shown and closed by messages 2 and 4.
		mLodingDlg = new LoadingDialog(this, R.layout.dialog_loading);

		menu_device_layout = (RelativeLayout) findViewById(R.id.menu_device_layout);
		menu_album_layout = (RelativeLayout) findViewById(R.id.menu_album_layout);
		menu_event_layout = (RelativeLayout) findViewById(R.id.menu_event_layout);
		menu_more_layout = (RelativeLayout) findViewById(R.id.menu_more_layout);
		menu_device_image = (ImageView) findViewById(R.id.menu_device_image);
		menu_album_image = (ImageView) findViewById(R.id.menu_album_image);
		menu_event_image = (ImageView) findViewById(R.id.menu_event_image);
		menu_more_image = (ImageView) findViewById(R.id.menu_more_image);

		menu_device_layout.setOnClickListener(this);
		menu_album_layout.setOnClickListener(this);
		menu_event_layout.setOnClickListener(this);
		menu_more_layout.setOnClickListener(this);
	}

	// 退出程序
	private void exitBy2Click() {
		Log.d(TAG, "exitBy2Click：" + isExit);
		// The first press arms the exit and starts a 2000 ms timer that disarms it; a second press
		// inside that window finishes the activity. isExit is written on the timer thread and read
		// on the main thread.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, getResources().getString(R.string.double_click_to_out),
					Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					// Cancelling the timer ends its background thread once the single task has
					// run.
					tExit.cancel();
				}
			}, 2000); // 2秒内没有再次按下返回键则取消退出
		} else {
			finish();
		}
	}

	/**
	 * Builds a fresh DevInfo for a device found on the LAN and replaces any map entry for that
	 * devid, so fields set on the earlier object are not carried over. Status is set to "1"
	 * whatever stats holds, and wType 2 marks the device as reached on the LAN, which
	 * updateWanListStatus and message 11 check.
	 */
	private void dealLanDevInfos(String devid, String devType, int hkid,
			int channal, int stats, String audioType) {
		DevInfo devInfo = new DevInfo();
		devInfo.setDevid(devid);
		// The alias falls back to the devid when the database has none for it.
		devInfo.setAlias(null == deviceDBUtil.queryAlias(devid) ? devid
				: deviceDBUtil.queryAlias(devid));
		devInfo.setDevFlag(devType);
		devInfo.setHkid(hkid);
		devInfo.setChannel(channal);
		devInfo.setStatus("1");
		// Device info is requested with the two query codes 0 and 108; the return values are not
		// used here.
		HK_SDK_Service.getSysDevInfo(ons, devid, hkid, 0);
		HK_SDK_Service.getSysDevInfo(ons, devid, hkid, 108);
		devInfo.setAudio(audioType);
		devInfo.setwType(2);
		Log.e(TAG, "局域网设备回掉 devid:" + devid + ",stats:" + devInfo.getStatus() + ",hkid:" + hkid);
		deviceInfoMap.put(devid, devInfo);
		notifyLanDevList();
	}

	/**
	 * 查询设备在线状态，延迟1.5秒刷新局域网
	 */
	public void updateWanStatus(String devid) {
		// The state query is sent at once, and the LAN refresh follows 1500 ms later on a daemon
		// timer thread, which does not keep the process alive.
		ons.getState(devid);
		Timer timer = new Timer(true);
		TimerTask task = new TimerTask() {
			public void run() {
				ons.refreshLan();
			}
		};
		timer.schedule(task, 1500);
	}

	/**
	 * 延迟1.5秒去互联网获取最新在线状态
	 */
	public void updateWanStatus() {
		// Here the order is reversed: the LAN refresh is sent first, and 1500 ms later each device
		// in deviceDataList gets a state query. The loop runs on the timer thread and reads the
		// list as it is at that moment; an exception ends the loop for that round and is only
		// printed.
		ons.refreshLan();
		Timer timer = new Timer(true);
		TimerTask task = new TimerTask() {
			public void run() {
				try{
					for (int i = 0; i < deviceDataList.size(); i++) {
						DevInfo info = deviceDataList.get(i);
						ons.getState(info.getDevid());
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		timer.schedule(task, 1500);
	}

	
	

	/**
	 * 局域网有数据了刷新局域网设备列表
	 */
	public void notifyLanDevList() {
		Log.e(TAG, "更新局域网设备");

		updateDevList();
	}

	/**
	 * 设备数据更新
	 */
	public void updateDevList() {
		if (deviceDataList == null) {
			deviceDataList = new ArrayList<DevInfo>();
		}
		// Each rebuild starts from deviceInfoMap, so the map, not this list, decides which devices
		// appear.
		deviceDataList.clear();

		ArrayList<DevInfo> onlineList = new ArrayList<DevInfo>();
		ArrayList<DevInfo> offlineList = new ArrayList<DevInfo>();
		Set<String> keySet = deviceInfoMap.keySet();
		Iterator<String> it = keySet.iterator();
		while (it.hasNext()) {
			String key = it.next();
			DevInfo info = deviceInfoMap.get(key);
			Log.e(TAG,"获取局域网设备状态:"+info.getStatus());
			// Status "1" and "2" both count as online. Any other value, null included, is written
			// back as "0" on the shared DevInfo. Example: A:"2", B:null, C:"1" puts A and C online
			// and B offline, with B's status now "0".
			if ("1".equals(info.getStatus()) || "2".equals(info.getStatus())) {
				onlineList.add(info);
			} else {
				info.setStatus("0");
				offlineList.add(info);
			}
		}
		deviceDataList.addAll(onlineList);
		deviceDataList.addAll(offlineList);

		// 设备列表排序
		if (deviceDataList.size() > 1) {
			deviceDataList=SortByOnlineState(deviceDataList);
		}
		if (fg1 != null) {
			Log.e(TAG, "---------更新局域网设备列表---------"
					+ deviceDataList);
			// The adapter's list field and the fragment's data list are both pointed at the
			// rebuilt list before the fragment is told to redraw.
			fg1.listAdapter.list = deviceDataList;
			fg1.setDataList(deviceDataList);
			fg1.deviceDataNotify();
		}
	}
	
	/**
	 * 分类排序，按在线状态
	 * @param list
	 * @return
	 */
	public ArrayList<DevInfo> SortByOnlineState(ArrayList<DevInfo> list){
		// Sorts the given list in place and returns that same list; a null or empty list gives
		// null.
		ArrayList<DevInfo> sorted = null;
		
		if(list != null && !list.isEmpty()){
			
			Collections.sort(list, new TerminalGroupComparator());
			sorted = list;
			
		}
		return sorted;
	}

	/**
	 * 局域网设备数据更新任务
	 */
	private class updateLanListView implements Runnable {
		/**
		 * Copies of the LAN callback arguments, kept until handler.post runs this task on the main
		 * thread and passes them to dealLanDevInfos.
		 */
		String devid;
		String devType;
		int hkid;
		int channal;
		int status;
		String audioType;

		public updateLanListView(String devid, String devType, int hkid,
				int channal, int status, String audioType) {
			this.devid = devid;
			this.devType = devType;
			this.hkid = hkid;
			this.channal = channal;
			this.status = status;
			this.audioType = audioType;

		}

		@Override
		public void run() {
			dealLanDevInfos(devid, devType, hkid, channal, status, audioType);

		}
	}

	/**
	 * 更新状态
	 * 
	 */
	private class updateWanListStatus implements Runnable {
		/**
		 * Raw status text from a Type 119 callback; it is parsed only when the task runs on the
		 * main thread.
		 */
		String devmessage;

		public updateWanListStatus(String devmessage) {
			this.devmessage = devmessage;
		}

		@Override
		public void run() {

			// The keys read below, including "audiotType", must match those produced by
			// DataUtil.formatData.
			HashMap<String, String> map = DataUtil.formatData(devmessage);
			String devid = map.get("devid");
			String pwd = map.get("pwd");
			String status = map.get("status");
			String devType = map.get("devtype");
			String audioType = map.get("audiotType");
			DevInfo indof = deviceInfoMap.get(devid);
			// Messages for devids that are not in deviceInfoMap are dropped.
			if (indof != null) {
				// The password is stored on the DevInfo for every message, but is written to the
				// database only for saved devices and only when the message carried one.
				indof.setEncryptionpwd(pwd);
				if (deviceDBUtil.isExist(devid) && pwd != null) {
					deviceDBUtil.updatePwd(indof);
				}
				// A device already marked as LAN (wType 2) keeps its LAN data. Other devices take
				// the internet status, type and audio and become wType 1.
				if (indof.getwType() != 2) {
					// 设备状态
					Log.e("updateWanListStatus", "InLan:false");
					indof.setEncryptionpwd(pwd);
					indof.setStatus(status);
					indof.setwType(1);
					indof.setDevFlag(devType);
					indof.setAudio(audioType);

					// An online internet status also sets WanInLan to 1.
					if (status.equals("1")) {
						indof.setStatus(status);
						indof.setWanInLan(1);
					}
					// Message 3 is queued, not run here, so the list is rebuilt after this task
					// returns.
					mainHandler.sendEmptyMessage(3);
					// 获取设备信息
					if ("1".equals(indof.getStatus())) {
						HK_SDK_Service.getSysDevInfo(ons, indof.getDevid(), indof.getHkid(), 0);
                        HK_SDK_Service.getSysDevInfo(ons, indof.getDevid(), indof.getHkid(), 108);
					}

				} else {
					Log.e("updateWanListStatus", "InLan:true");
				}
			}
		}
	}

	// 相应各种消息通知类
	class MainActivityHandler extends Handler {
		/**
		 * Without a Looper argument the handler binds to the thread that constructs it, which is
		 * the main thread in onCreate.
		 */
		public MainActivityHandler() {
		}

		public MainActivityHandler(Looper L) {
			super(L);
		}

		// 处理消息
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			// 注册互联网服务成功
			case 1:
				getDeviceListFormDB();
				updateWanStatus();
				isLogin = "LOGIN";
				break;
			// 刷新设备列表
			case 2:
				Log.d(TAG, "REFRESH....");
				// The dialog is not shown while the activity is finishing; the 2000 ms timer still
				// sends message 4 to close it.
				if (!isFinishing())
					mLodingDlg.showDialog();
				Timer timer = new Timer(true);
				TimerTask task = new TimerTask() {
					public void run() {
						mainHandler.sendEmptyMessage(4);
					}
				};
				timer.schedule(task, 2000);
				// 清空缓存
				CacheCallbackFunForGetItem.clear();

				// 更新设备状态
				updateWanStatus();
				Log.d(TAG, "刷新局域网列表");
				break;
			case 3:
				// Rebuilds the list like updateDevList, except that only status "1" counts as
				// online here, so a device with "2" goes offline and is set to "0". The sort also
				// runs whatever the list size.
				deviceDataList.clear();

				ArrayList<DevInfo> onlineList = new ArrayList<DevInfo>();
				ArrayList<DevInfo> offlineList = new ArrayList<DevInfo>();
				Iterator<String> it = deviceInfoMap.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					DevInfo info = deviceInfoMap.get(key);
					if ("1".equals(info.getStatus())) {
						onlineList.add(info);
					} else {
						info.setStatus("0");
						offlineList.add(info);
					}
				}
				deviceDataList.addAll(onlineList);
				deviceDataList.addAll(offlineList);

				// 设备列表排序
				deviceDataList=SortByOnlineState(deviceDataList);
				if (fg1 != null) {
					Log.d(TAG, "---------更新外网设备列表---------");
					fg1.listAdapter.list = deviceDataList;
					fg1.setDataList(deviceDataList);
					fg1.deviceDataNotify();
				}

				break;
			// 关闭加载对话框
			case 4:
				mLodingDlg.closeDialog();
				break;
			// 重新登录APP
			case 5:
				// The host saved in preferences is used for the retry, and the configured default
				// is used when that value is empty.
				String host = Utils.getValueFromPrefrence(Activity_main.this,
						"host");
				if (host.equals("")) {
					host = Configure.HOST;
				}
				HK_SDK_Service.login(ons, Configure.LOGIN_NAME, Configure.LOGIN_PWD, host);
				break;
			case 7:
				Bundle bundl = msg.getData();
				String deviceId = bundl.getString("deviceId");
				// This local helper shadows the deviceDBUtil field within the rest of the switch
				// block.
				TableDeviceInfoUtil deviceDBUtil = new TableDeviceInfoUtil(
						Activity_main.this);
				int result = deviceDBUtil.delete("devid", deviceId);
				// delete returns the number of removed rows. Only when at least one row went is
				// the device dropped from the map and the list rebuilt.
				if (result >= 1) {
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getResources().getString(
									R.string.delete_device_succ),
							Toast.LENGTH_SHORT).show();
					DevInfo existInfo = deviceInfoMap.get(deviceId);
					if (existInfo != null) {
						deviceInfoMap.remove(deviceId);
					}
					updateDevList();
				} else {
					Utils.alertMessage(Activity_main.this,
							R.string.delete_device_fail, null, null);
				}

				break;
			case 8:
				// Message 8 checks the access password with the service before the player opens;
				// res 1 means the check passed, and any other value shows an error toast.
				Bundle data = msg.getData();
				String newPwd = data.getString("newPwd");
				String accessPwd = data.getString("accessPwd");
				String devid = data.getString("devid");
				int index = 0;
				// index is only handed on; message 9 finds the device by devid when it runs.
				for (int i = 0; i < deviceDataList.size(); i++) {
					if (deviceDataList.get(i).getDevid().equals(devid)) {
						index = i;
						break;
					}
				}
				int res = ons.doCheckAccessPwd(newPwd, accessPwd);
				Log.i(TAG, "修改密码结果:" + res);
				if (res == 1) {
					// 开线程，延迟打开播放界面
					WaitThread wait = new WaitThread(index, newPwd, accessPwd, devid);
					Thread waitThread = new Thread(wait);
					waitThread.start();
				} else {
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getResources().getString(
									R.string.access_dev_error),
							Toast.LENGTH_SHORT).show();
				}

				break;
			case 9:
				Bundle pwdData = msg.getData();
				String pwdStr = pwdData.getString("pwdStr");
				String accsPwd = pwdData.getString("accessPwd");
				// The device is looked up by the devid that message 8 checked, since the list may
				// have changed or been reordered in the meantime.
				DevInfo devin = deviceInfoMap.get(pwdData.getString("devid"));
				if (devin == null) {
					break;
				}
				devin.setEncryptionpwd(accsPwd);
				devin.setPasswordstr(pwdStr);

				Log.e("playvideo", devin.getDevid() + ".." + "audio:"
						+ devin.getAudio()+"..+devType:"+devin.getDevFlag());
				// Qualified with Activity_main.this because the local deviceDBUtil declared in
				// case 7 is still in scope in this switch block. The passwords are saved before
				// the player starts and travel with the serialized DevInfo.
				Activity_main.this.deviceDBUtil.updatePwd(devin);

				Intent playerIntent = new Intent();
				playerIntent.setClass(Activity_main.this,
						Activity_player.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("devInfo", devin);
				playerIntent.putExtras(mBundle);
				startActivity(playerIntent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
			case 10:
				// 提示更新版本
				LayoutInflater factory3 = LayoutInflater
						.from(Activity_main.this);
				View view3 = factory3.inflate(R.layout.notice_dialog, null);
				TextView t3 = (TextView) view3.findViewById(R.id.dialog_title1);
				t3.setText(getResources().getString(R.string.version_update));
				TextView t4 = (TextView) view3.findViewById(R.id.dialog_title2);
				t4.setText(getResources().getString(R.string.version_updateDetail));
				t4.setVisibility(View.VISIBLE);
				// The OK button opens the app's store page. If no installed app can handle the
				// view intent, the exception is caught and nothing happens.
				new AlertDialog.Builder(Activity_main.this)
						.setTitle(null)
						.setView(view3)
						.setPositiveButton(
								getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										try {
											String gooleUrl = "https://play.google.com/store/apps/details?id=com.solbetro.betcam";
											Uri uri = Uri.parse(gooleUrl);
											// 创建Intent意图
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											// 执行意图进入商店
											startActivity(intent);
											overridePendingTransition(
													R.anim.slide_in_right,
													R.anim.slide_out_left);
										} catch (ActivityNotFoundException anfe) {
										}
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.cancer), null)
						.show();
				break;
			case 11:
				Bundle ddd = msg.getData();
				DevInfo dv = (DevInfo) ddd.get("devInfo");

				// The result of the 210 query is only logged. LAN devices (wType 2) open the
				// download screen, all others open the device-file screen.
				String rrs = ons.getLanSysInfo(210, dv.getDevid());
				Log.i("Main", "210:" + rrs);
				Intent fileIntent = new Intent();
				if (dv.getwType() == 2) {
					Log.i(Constants.Receive_TAG, "文件下载-----------");
					fileIntent
							.setClass(Activity_main.this, Activity_downloadFile.class);
				} else {
					Log.i(Constants.Receive_TAG, "文件回放-----------");
					fileIntent
							.setClass(Activity_main.this, Activity_deviceFile.class);
				}
				Bundle mdBundle = new Bundle();
				mdBundle.putSerializable("devInfo", dv);
				fileIntent.putExtras(mdBundle);
				startActivity(fileIntent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
			case 12:
				Bundle bb = msg.getData();
				String devId = bb.getString("devId");
				String type = bb.getString("type");
				// type is "1" for a Type 101 callback and "2" for Type 102, and updateDevList
				// treats both as online. An unknown devId still triggers a rebuild.
				DevInfo dInfo = deviceInfoMap.get(devId);
				if (dInfo != null) {
					Log.e(TAG,"...........MainActivityHandler:"+type);
					dInfo.setStatus(type);
				}
				updateDevList();
				break;
			case 13:
				// The message re-queues itself every 2000 ms before each LAN refresh. It stops
				// when OnCallbackFunForLanDate removes it.
				mainHandler.sendEmptyMessageDelayed(13, 2000);
				ons.refreshLanEX();
				break;
			}
		}
	}

	// 延迟后通知打开播放界面
	class WaitThread extends Thread {
		String pwdStr;
		String accPwd;
		int post = 0;
		String devid;

		WaitThread(int post, String pwdStr, String accPwd, String devid) {
			this.post = post;
			this.pwdStr = pwdStr;
			this.accPwd = accPwd;
			this.devid = devid;
		}

		public void run() {
			try {
				// The 600 ms pause runs off the main thread, and message 9 then opens the player
				// on the main thread.
				Thread.sleep(600);
				Message mes = new Message();
				Bundle data = new Bundle();
				data.putString("pwdStr", pwdStr);
				data.putString("accessPwd", accPwd);
				data.putString("devid", devid);
				mes.what = 9;
				mes.arg1 = post;
				mes.setData(data);
				mainHandler.sendMessage(mes);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// 检测版本线程
	class checkVersionThead extends Thread {
		public void run() {
			try {
				// Runs on this background thread because it fetches the latest version over HTTP.
				String lastVersion = HttpUtils.dealResponseResult(HttpUtils.getInptStream(HttpUtils.CheckVersion));
				PackageInfo pi;

				pi = getPackageManager().getPackageInfo(
						"com.solbetro.betcam", 0);

				String currVersion = pi.versionName;
				Log.d(TAG, "lastVersion......" + lastVersion);
				// Any non-empty remote version that differs from the installed versionName shows
				// the prompt, whether it is older or newer; for example, remote "2.0" against
				// installed "2.1" still prompts. Only the remote string is trimmed.
				if (!lastVersion.trim().equals("") && !lastVersion.trim().equals(currVersion)) {
					// 更新版本
					mainHandler.sendEmptyMessage(10);
				} 
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * These IVideoDataCallBack methods do nothing here, but the interface requires them because
	 * the activity registers itself as the callback.
	 */
	@Override
	public void OnCallbackFunForGetItem(byte[] buf, int size) {
	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String videoType,
			int hkid, int channal, int status, String audioType) {

		Log.e("EEEEE", "String devid:" + devid + " String videoType：" + videoType
				+ " int hkid:" + hkid + " int channal:" + channal
				+ " int status:" + status + " String audioType:" + audioType);
		if (!devid.equals("302")) {
			// Callbacks with devid "302" are ignored. For any other device, the self-repeating
			// case 13 refresh is stopped first; other queued messages stay.
			mainHandler.removeMessages(13);
			// LAN callbacks act only on devices saved in the database, and the work is posted to
			// the main thread because dealLanDevInfos changes deviceInfoMap and the device list.
			if (deviceDBUtil.isExist(devid)) {
				handler.post(new updateLanListView(devid, videoType, hkid,
						channal, status, audioType));
			}
		}
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId,
			byte[] Buf, int mFrameWidth, int mFrameHeight,
			int mEncode, int mTime, int mFream) {

	}

	@Override
	public void OnCallbackFunForIPRateData(String IPRate) {

	}

	@Override
	public void OnCallbackFunForDataServer(String CallId,
			ByteBuffer Buf, int mFrameWidth, int mFrameHeight,
			int Size, int mTime) {

	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		// Type：事件细分 0 互联网登录反馈，119 互联网设备状态，
		// 101、102 设备状态变化，107 图像遮挡
		// Result：操作返回结果
		// AttachValueBufSize：AttachValueBuf长度
		// AttachValueBuf：附加参数

		if (Type == 0) {
			// A successful login registers the internet service, and its result arrives in
			// OnCallbackFunForRegionMonServer. A failed login sends message 5, which logs in
			// again, so each failure starts another attempt.
			if (Result == 0) {
				Log.d(TAG, "登录成功......");
				this.ons.doRegWanService();
			} else {
				Log.d(TAG, "登录失败......");
				mainHandler.sendEmptyMessage(5);
			}
		} else if (Type == 119) {
			Log.e(TAG, "Type:" + Type + ",Result:" + Result
					+ ",AttachValueBufSize:" + AttachValueBufSize);
			// Status parsing and map updates are moved to the main thread through handler.post.
			handler.post(new updateWanListStatus(AttachValueBuf));
		}
		else if (Type == 107) {// 图像遮挡
		} else if(Type==101){
			Log.v(TAG, "Type:" + Type + ",Result:" + Result
					+ ",AttachValueBufSize:" + AttachValueBufSize
					+ ",AttachValueBuf:" + AttachValueBuf);
			
			// Types 101 and 102 both carry the devid in AttachValueBuf and become message 12 with
			// status "1" or "2" respectively.
			Bundle bdl = new Bundle();
			bdl.putString("devId", AttachValueBuf);
			bdl.putString("type","1");

			Message msg = new Message();
			msg.what = 12;
			msg.setData(bdl);
			mainHandler.sendMessage(msg);
		}else if(Type==102){
			Log.v(TAG, "Type:" + Type + ",Result:" + Result
					+ ",AttachValueBufSize:" + AttachValueBufSize
					+ ",AttachValueBuf:" + AttachValueBuf);
			
			Bundle bdl = new Bundle();
			bdl.putString("devId", AttachValueBuf);
			bdl.putString("type","2");
			Message msg = new Message();
			msg.what = 12;
			msg.setData(bdl);
			mainHandler.sendMessage(msg);
		}
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {
		// iFlag 1 sends message 1, which reloads the database and queries device states; any other
		// value is only logged.
		if (iFlag == 1) {
			Log.d(TAG, "注册互联网服务成功......");
			mainHandler.sendEmptyMessage(1);
		} else {
			Log.d(TAG, "注册互联网服务失败......");
		}

	}

}
