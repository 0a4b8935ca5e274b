/*
 * Shows and edits a camera's recording settings. On creation it queries the device through the
 * OnlineService singleton for storage, recording-mode and timer data, folds them into a
 * DeviceRecord and fills the screen from it. The mode list and the timer schedule are edited in
 * child activities started for result, whose replies update currItemStr and the shared timerMap.
 * Saving first sends the timer command built from timerMap, then validates the split time and
 * sends the mode, split and audio settings. SD card formatting is offered only when a card was
 * reported and the device's wType is not 1.
 */
package com.example.fuvision.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.entity.DeviceRecord;
import com.example.fuvision.entity.GraphicItem;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.TitleBarView;
import com.example.fuvision.view.UISwitchButton;
import com.solbetro.betcam.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import x1.Studio.Core.OnlineService;

public class Activity_device_record extends BaseActivity implements View.OnClickListener{
	private TitleBarView titleView;								//头部
	private DevInfo devInfo;
	private OnlineService ons;
	/**
	 * Chosen by locale in initView; each item pairs an id ("1" to "4") with a display name, and
	 * the screen shows names while the device settings use ids.
	 */
	private ArrayList<GraphicItem> modelStrlist;				//录像模式数据
	
	private RelativeLayout device_recordmodel_layout,device_recordtimer_layout;//录像模式，定时器
	private TextView device_recordmodel_text,timer_text;						//录像模式，定时器
	private EditText device_recorddivide_text;			//分片时间
	private TextView device_sdcardtotal_text;			//SDcard总容量
	private TextView device_sdcardused_text;			//SDcard已用容量
	private TextView device_sdcardfree_text;			//SDcard可用容量
	private RelativeLayout sdcardFormat_Btn;			//SDcard格式化
	private UISwitchButton switch_audio;				//录音开关

	/**
	 * Display name of the current recording mode, matched against modelStrlist names when saving.
	 */
	private String currItemStr;	
	/**
	 * Both child activities use this request code, so onActivityResult tells their replies apart
	 * only by result code.
	 */
	public final int REQUEST_CODE = 1;
	public final static int RESULT_CODE2 = 10439582;	//返回码
	public final int RESULT_CODE = 10439581;	//返回码
	/**
	 * Set by initViewData when the device reports no card size or "0"; it turns the format button
	 * into a notice.
	 */
	private boolean isNoSdcard = false;
	private String timerInfo;
	/**
	 * Holds the device's timer fields ("value", "time1" to "time3End"); getSysInfo and the timer
	 * screen's reply replace the whole map, and setTimerRecord serialises it.
	 */
	private Map<String,String> timerMap = new HashMap<String,String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicerecord_layout);
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		ons = OnlineService.getInstance();
		initTitleBar();
		initView();
		// Must run after initView, because initViewData reads modelStrlist and writes to the views
		// that initView looks up.
		getSysInfo();
	}
	private void initTitleBar(){
		titleView = (TitleBarView) findViewById(R.id.devicerecord_title_bar);
        titleView.setTitleText(R.string.device_setting_recordSetup); //题目标题
        titleView.setBtnLeftImage(R.drawable.back_btn);    //左边按钮图片
        titleView.setBtnLeft(R.string.back);
        titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));//左边按钮监听
        titleView.setBtnRight(R.string.modify_pwd_save);
        titleView.setBtnRightOnclickListener(this);
	}

	private void initView(){
		Log.i("Record", "language:"+ getResources().getConfiguration().locale.getCountry());
		device_recordmodel_layout = (RelativeLayout) findViewById(R.id.device_recordmodel_layout);
		device_recordtimer_layout = (RelativeLayout) findViewById(R.id.device_recordtimer_layout);
		device_recordtimer_layout.setOnClickListener(this);
		device_recordmodel_layout.setOnClickListener(this);
		device_recordmodel_text = (TextView) findViewById(R.id.device_recordmodel_text);
		switch_audio = (UISwitchButton) findViewById(R.id.switch_audio);
		device_recorddivide_text = (EditText) findViewById(R.id.device_recorddivide_text);
		device_sdcardtotal_text = (TextView) findViewById(R.id.device_sdcardtotal_text);
		device_sdcardused_text = (TextView) findViewById(R.id.device_sdcardused_text);
		device_sdcardfree_text = (TextView) findViewById(R.id.device_sdcardfree_text);
		
		sdcardFormat_Btn = (RelativeLayout) findViewById(R.id.sdcardFormat_Btn);
		sdcardFormat_Btn.setOnClickListener(this);
		
		// Picks the mode list by country code: CN, TW and JP get their own lists, and any other
		// country, including an empty one, gets the English list.
		if(getResources().getConfiguration().locale.getCountry().equals("CN")  ){
			modelStrlist = Constants.Record_Model_CN;
		}else if(getResources().getConfiguration().locale.getCountry().equals("TW")){
			modelStrlist = Constants.Record_Model_TW;
		}else if(getResources().getConfiguration().locale.getCountry().equals("JP")){
			modelStrlist = Constants.Record_Model_JA;
		}else{
			modelStrlist = Constants.Record_Model_EN;
		}
		
		timer_text = (TextView) findViewById(R.id.device_recordtimer_text);
	}
	
	private void initViewData(DeviceRecord dr){
		// A null split size keeps the field's current text instead of clearing it.
		device_recorddivide_text.setText(dr.getDevideSize() == null ? device_recorddivide_text.getText().toString() : dr.getDevideSize());
		
		// A missing or "0" total size counts as no card, and all three storage labels then show
		// the no-card text instead of sizes.
		if(dr.getSdkAllSize() == null || "0".equals(dr.getSdkAllSize())){
			isNoSdcard = true;
			device_sdcardtotal_text.setText(getResources().getString(R.string.Toast_noSDcard));
			device_sdcardused_text.setText(getResources().getString(R.string.Toast_noSDcard));
			device_sdcardfree_text.setText(getResources().getString(R.string.Toast_noSDcard));
		}else{
			device_sdcardtotal_text.setText(dr.getSdkAllSize() == null ? device_sdcardtotal_text.getText().toString() : dr.getSdkAllSize());
			device_sdcardused_text.setText(dr.getSdkUsed() == null ? device_sdcardused_text.getText().toString() : dr.getSdkUsed());
			device_sdcardfree_text.setText(dr.getSdkFree() == null ? device_sdcardfree_text.getText().toString() : dr.getSdkFree());
		}

		//设置录像模式
		if(dr.getRecordModel() != null){
			// The last item whose id matches wins; if none matches, currItemStr keeps its previous
			// value.
			for(int i=0; i<modelStrlist.size(); i++){
				GraphicItem item = modelStrlist.get(i);
				if(item.getId().equals(dr.getRecordModel())){
					currItemStr = item.getName();
				}
			}
		}
		
		// For the timer mode "4" the layout keeps the visibility getSysInfo gave it; every other
		// mode hides the timer row.
		if(dr.getRecordModel().equals("4")){
			
		}else{
			device_recordtimer_layout.setVisibility(View.GONE);
		}
		
		device_recordmodel_text.setText(currItemStr);
		//设置录像的声音开关
		if(dr.getRecordAudio() != null){
			// Only "0" unchecks the switch; any other number, such as "1" or "2", checks it.
			int audio = Integer.valueOf(dr.getRecordAudio());
			if(audio == 0){
				switch_audio.setChecked(false);
			}else{
				switch_audio.setChecked(true);
			}
		}
		//设置定时器
		getTimerRecord();
	}
	

	/**
	 * 获取定时器数据
	 * 
	 * */
	private void getTimerRecord(){

		try {
			// A missing entry is replaced with a default by text substitution, so time1 becomes
			// "09:00" and time1End "23:00" wherever the formatted text contains "null".
			String timer1 =   Utils.formatTimeToUI(timerMap.get("time1")).replace("null", "09:00");
			String timer1End =  Utils.formatTimeToUI(timerMap.get("time1End")).replace("null", "23:00");
			String timer2 =   Utils.formatTimeToUI(timerMap.get("time2")).replace("null", "09:00");
			String timer2End =  Utils.formatTimeToUI(timerMap.get("time2End")).replace("null", "23:00");
			String timer3 =   Utils.formatTimeToUI(timerMap.get("time3")).replace("null", "09:00");
			String timer3End =  Utils.formatTimeToUI(timerMap.get("time3End")).replace("null", "23:00");
			
			// When the second range reads "00:00~00:00", only the first range is shown, for
			// example "09:00~23:00"; otherwise all three ranges are shown, separated by spaces.
			if(timer2.equals("00:00") && timer2End.equals("00:00")){
				String timerString = String.format("%s~%s" ,timer1,timer1End);
				timer_text.setText(timerString);
			}else{
				String timerString =String.format("%s~%s %s~%s %s~%s" , timer1,timer1End,timer2,timer2End,timer3,timer3End);
				timer_text.setText(timerString);
			}
	
		} catch (Exception e) {
			e.printStackTrace();

		}
	
	}
	/**
	 * 设置定时器数据
	 * 
	 * */
	private void setTimerRecord(){
		String isOpemTimer = timerMap.get("value");
		// The command is a semicolon-separated key=value string; any key absent from timerMap is
		// written as the text "null" by string concatenation.
		String cmd = "cmd=1138;value="+isOpemTimer+";";//起始时间
		cmd+="time1=";
		cmd+= timerMap.get("time1")+";";
		cmd+="time1End=";
		cmd+= timerMap.get("time1End")+";";//结束时间
		cmd+="time2=";
		cmd+= timerMap.get("time2")+";";
		cmd+="time2End=";
		cmd+= timerMap.get("time2End")+";";
		cmd+="time3=";
		cmd+= timerMap.get("time3")+";";
		cmd+="time3End=";
		cmd+= timerMap.get("time3End")+";";
		System.out.println(cmd);
		// wType 1 sends over the WAN path with the device id only; any other value sends over the
		// LAN path, which also needs the hkid.
		if(devInfo.getwType() == 1){
			ons.sendWanDataNoFormat(devInfo.getDevid(), cmd, 10);
		}else{
			ons.sendLanDataNoFormat(devInfo.getDevid(), devInfo.getHkid(), cmd, 10);
		}
		
	
	}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//录像模式
		case R.id.device_recordmodel_layout:
			Intent recordMedel = new Intent(this, Activity_SelectItem.class);
			Bundle bundle = new Bundle();
			bundle.putString("currItemStr", currItemStr);
            // The selector gets this code to hand back, and onActivityResult uses it to recognise
            // the mode reply.
            bundle.putInt("result_code", RESULT_CODE);
            bundle.putSerializable("datalist", modelStrlist);
            recordMedel.putExtras(bundle);
			startActivityForResult(recordMedel, REQUEST_CODE);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		//设置定时器
		case R.id.device_recordtimer_layout:
			Intent timerMedel = new Intent(this, Activity_device_record_timer.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("devInfo", devInfo);
			// The map is passed as a Serializable extra; the edited schedule comes back under
			// "timerMap" with RESULT_CODE2.
			mBundle.putSerializable("timerInfo", (Serializable) timerMap);
			timerMedel.putExtras(mBundle);
			startActivityForResult(timerMedel, REQUEST_CODE);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.sdcardFormat_Btn:
			// With no card, only a notice with an OK button is shown and nothing is sent to the
			// device.
			if(isNoSdcard){
				LayoutInflater factory = LayoutInflater.from(Activity_device_record.this);//提示框  
				final View view = factory.inflate(R.layout.notice_dialog, null);
				TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title1);
				dialogTitle.setText(getResources().getString(R.string.Toast_noSDcard));
				
				new AlertDialog.Builder(Activity_device_record.this)
				.setTitle(null)
				.setView(view)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
				return;
			}
			// Devices with wType 1 get only the "not on the same network" message; formatting runs
			// only on the other path.
			if(devInfo.getwType() == 1){
				alertOnlyNotInternet();
			}else{
				LayoutInflater factory = LayoutInflater.from(Activity_device_record.this);//提示框  
				final View view = factory.inflate(R.layout.notice_dialog, null);
				TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title1);
				dialogTitle.setText(getResources().getString(R.string.notice_format_sdcard));
				
				new AlertDialog.Builder(Activity_device_record.this)
				.setTitle(null)
				.setView(view)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A result of 0 means success; the device info is then fetched again and
						// getSysInfo reruns so the storage labels and the rest of the screen are
						// refreshed.
						int result = HK_SDK_Service.formatSDcard(ons, devInfo.getHkid(), devInfo.getDevid());
						if(result == 0){
							ToastMessage(R.string.Toast_formatSdcard_success);
							//重新获取SDCard信息
							HK_SDK_Service.getSysDevInfo(ons, devInfo.getDevid(), devInfo.getHkid(), 0);
							getSysInfo();
						}else{
							ToastMessage(R.string.Toast_formatSdcard_fail);
						}
					}
					
				})
				.setNegativeButton(getResources().getString(R.string.cancer), null)
				.show();
			}
			break;
		case R.id.title_btn_right:
			// The timer command goes out before the checks below, so it is sent even when the
			// split time is then rejected.
			setTimerRecord();
			String model = device_recordmodel_text.getText().toString();
			String devide = device_recorddivide_text.getText().toString();
			boolean audioCheck = switch_audio.isChecked();
			//判断输入值是否正确
			if("".equals(devide)){
				ToastMessage(R.string.Toast_devideSize_error);
				return;
			}else{
				// The split time must be a whole number from 3 to 30 inclusive; 2 or 31 shows the
				// error toast and nothing else is sent.
				if(Integer.valueOf(devide) >= 3 && Integer.valueOf(devide)<= 30){
					
				}else{
					ToastMessage(R.string.Toast_devideSize_error);
					return;
				}
			}
			
			String recordModelId = ""; 
			// Maps the displayed name back to its id; if no name matches, recordModelId stays ""
			// and falls to the last branch below.
			for(int i=0; i<modelStrlist.size(); i++){
				GraphicItem item = modelStrlist.get(i);
				if(model.equals(item.getName())){
					recordModelId = item.getId();
				}
			}
			
			String cargs = "";
			// Mode "1" sets auto=1 with sensitivity 0, mode "2" sets move=1 with sensitivity 3,
			// and every other id, including the timer mode, clears both flags and sets sensitivity
			// 0.
			if("1".equals(recordModelId)){
				cargs = "move=0;outmove=0;auto=1;";
				HK_SDK_Service.setSensitivity(ons, devInfo.getDevid(), devInfo.getHkid(), 0);
			}else if("2".equals(recordModelId)){
				HK_SDK_Service.setSensitivity(ons, devInfo.getDevid(), devInfo.getHkid(), 3);
				cargs = "move=1;outmove=0;auto=0;";
			}else{
				HK_SDK_Service.setSensitivity(ons, devInfo.getDevid(), devInfo.getHkid(), 0);
				cargs = "move=0;outmove=0;auto=0;";
			}
			// With a split of 10 and audio on, the string ends
			// "devid=<id>;loopwr=1;splite=10;audio=1;", after the three flags set above.
			cargs += "devid="+devInfo.getDevid()+";loopwr=1;splite="+devide+";audio="+(audioCheck?"1":"0")+";";
			int result = HK_SDK_Service.setSysInfo(ons, devInfo.getHkid(), devInfo.getDevid(), 108, cargs);
			Log.i(Constants.Send_TAG, "set:"+cargs);
			// Only the setSysInfo result decides the success or failure alert; the earlier timer
			// and sensitivity sends are not checked.
			if(result == 0){
				Utils.alertSucc(this, 0);
			}else{
				Utils.alertFail(this, 0);
			}
			
			break;
		default:
			break;
		}

		
	}
	/**
	 * 提示框
	 * 不在同一网络
	 */
	public void alertOnlyNotInternet(){
		LayoutInflater factory = LayoutInflater.from(Activity_device_record.this);//提示框  
		View view = factory.inflate(R.layout.texteditor_dialog, null);
		final EditText nameText = (EditText) view.findViewById(R.id.editText);//获得输入框对象  
		nameText.setText(devInfo.getAlias());
		AlertDialog dialog = new AlertDialog.Builder(Activity_device_record.this)
		.setTitle(null)
		.setMessage(getResources().getString(R.string.Toast_notInternet))
		.setNegativeButton(getResources().getString(R.string.ok), null)
		.create();
		dialog.show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE){
			// The chosen name is compared with the timer string; a match shows the timer row and
			// sets "value" to "1" in timerMap, any other mode hides it and sets "0", and
			// setTimerRecord sends that value on save.
			if(resultCode == RESULT_CODE){				//设置录像模式
				String resultItemStr = data.getStringExtra("currItemStr");
				currItemStr = resultItemStr;
				device_recordmodel_text.setText(currItemStr);
				
				if(currItemStr.equals(getString(R.string.timer))){
					findViewById(R.id.device_recordtimer_layout).setVisibility(RelativeLayout.VISIBLE);
					timerMap.put("value", "1");
				}else{
					findViewById(R.id.device_recordtimer_layout).setVisibility(RelativeLayout.GONE);
					timerMap.put("value", "0");
				}
			}else if(resultCode == RESULT_CODE2){		//设置定时器
				// Replaces the whole map with the returned schedule, and the summary text is
				// rebuilt from it at once.
				timerMap = (Map<String, String>) data.getSerializableExtra("timerMap");
				getTimerRecord();
				if(timerMap!=null){
					Log.i("TEXT", "=-===="+timerMap.toString());
				}
			}
			
		}
	}
	
	/**
	 * Reads two device replies: the first gives storage, split, audio and the auto/move flags, and
	 * the second gives the timer fields that become timerMap.
	 */
	public void getSysInfo(){
		//设置存储卡信息
		HashMap<String , String > map;
		String result;
		String model ="";
		
		result = ons.getLanSysInfo(202, devInfo.getDevid());
		Log.i(Constants.Receive_TAG,"result:"+result);
		map = DataUtil.formatData(result);
	
		// auto is checked before move, so a reply with auto=1 and move=1 yields mode "1"; with
		// neither set, the mode is "3".
		if(map.get("auto")!= null && Integer.valueOf(map.get("auto")) == 1){
			model = "1";//全时录像
		}else if(map.get("move")!= null && Integer.valueOf(map.get("move")) == 1 ){//移动侦测
			model = "2";
		}else{
			model = "3";
		}
		
		
		//获取定时器模式
		result = ons.getLanSysInfo(217, devInfo.getDevid());
		timerInfo = result;
		timerMap = DataUtil.formatData(result);
		Log.i(Constants.Receive_TAG,"result:"+result);
		// A timer value of 1 overrides the mode found above with "4" and makes the timer row
		// visible.
		if(timerMap.get("value")!= null && Integer.valueOf(timerMap.get("value")) == 1 ){//定时器模式
			findViewById(R.id.device_recordtimer_layout).setVisibility(RelativeLayout.VISIBLE);
			model = "4";
		}
		
		// Carries the parsed values into initViewData; any field missing from the reply stays null
		// there, and initViewData then keeps the label's current text.
		DeviceRecord dr = new DeviceRecord();
		dr.setRecordModel(model);
		dr.setRecordAudio(map.get("audio"));
		dr.setDevideSize(map.get("splite"));
		dr.setSdkAllSize(map.get("size"));
		dr.setSdkUsed(map.get("use"));
		dr.setSdkFree(map.get("leftsize"));
		dr.setRecordAudio(map.get("audio"));
		initViewData(dr);
	}
}
