/*
 * Lets the user view and change a camera's alarm settings: motion sensitivity, a thermal switch,
 * sound sensitivity and an alarm-picture value. On creation it fills the screen from a key=value
 * string the device returns for system-info code 205, and it reads code 217 for a timer-record
 * value. Each sensitivity row opens Activity_SelectItem for a result, and onActivityResult writes
 * the chosen label back into that row's text. The Save button turns the switches and labels back
 * into a semicolon-separated string and sends it with code 205.
 */
package com.example.fuvision.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.entity.GraphicItem;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.TitleBarView;
import com.example.fuvision.view.UISwitchButton;
import com.solbetro.betcam.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import x1.Studio.Core.OnlineService;

public class Activity_device_alarm extends BaseActivity implements View.OnClickListener{

	private TitleBarView titleView;
	private DevInfo devInfo;
	private OnlineService ons;
	/**
	 * All three pickers are started with this one request code, so the result codes below tell
	 * onActivityResult which row the answer belongs to.
	 */
	private int REQUEST_CODE = 1;
	private int RESULT_CODE1 = 10439581;
	private int RESULT_CODE2 = 10439582;
	private int RESULT_CODE3 = 10439583;
	private UISwitchButton switch_move,switch_humanfee,switch_voice;
	private RelativeLayout device_moveSensitive_layout,device_alarmimages_layout,device_voiceSensitive_layout;
	private TextView device_moveSensitive_text,device_alarmimages_text,device_voiceSensitive_text;
	/**
	 * Label lists picked by locale in initItemData; list position, not label text, is what maps to
	 * the device's numeric levels.
	 */
	private ArrayList<GraphicItem> MoveSensitivity,SoundSensitivity,AlarmImages;
	/**
	 * Timer-record value read from code 217 in getSysAlarmInfo; null until that read returns a
	 * "value" key.
	 */
	private String openTimerRecord;
	private Map<String, String> timerMap = new HashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_devicealarm_layout);
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		ons = OnlineService.getInstance();
		// Order matters: initView must bind the widgets and initItemData must choose the lists
		// before getSysAlarmInfo writes into both.
		initTitleBar();
		initView();
		initItemData();
		getSysAlarmInfo();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		titleView = (TitleBarView) findViewById(R.id.devicealarm_title_bar);
		titleView.setTitleText(R.string.device_setting_alarmSetup);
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
		switch_move = (UISwitchButton) findViewById(R.id.switch_move);
		switch_humanfee = (UISwitchButton) findViewById(R.id.switch_humanfee);
		switch_voice = (UISwitchButton) findViewById(R.id.switch_voice);

		device_moveSensitive_layout = (RelativeLayout) findViewById(R.id.device_moveSensitive_layout);
		device_alarmimages_layout = (RelativeLayout) findViewById(R.id.device_alarmimages_layout);
		device_voiceSensitive_layout = (RelativeLayout) findViewById(R.id.device_voiceSensitive_layout);

		device_moveSensitive_layout.setOnClickListener(this);
		device_alarmimages_layout.setOnClickListener(this);
		device_voiceSensitive_layout.setOnClickListener(this);

		device_moveSensitive_text = (TextView) findViewById(R.id.device_moveSensitive_text);
		device_alarmimages_text = (TextView) findViewById(R.id.device_alarmimages_text);
		device_voiceSensitive_text = (TextView) findViewById(R.id.device_voiceSensitive_text);

	}

	private void initItemData(){
		// The CN and TW country codes get their own sensitivity label lists and every other locale
		// gets the EN lists, while all three branches share the same AlarmImages list.
		if(this.getResources().getConfiguration().locale.getCountry().equals("CN")){
			MoveSensitivity = Constants.MoveSensitivity_CN;
			SoundSensitivity = Constants.SoundSensitivity_CN;
			AlarmImages = Constants.AlarmImages;
		}else if(this.getResources().getConfiguration().locale.getCountry().equals("TW")){
			MoveSensitivity = Constants.MoveSensitivity_TW;
			SoundSensitivity = Constants.SoundSensitivity_TW;
			AlarmImages = Constants.AlarmImages;
		}else{
			MoveSensitivity = Constants.MoveSensitivity_EN;
			SoundSensitivity = Constants.SoundSensitivity_EN;
			AlarmImages = Constants.AlarmImages;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_moveSensitive_layout:
			Intent intent1 = new Intent(Activity_device_alarm.this, Activity_SelectItem.class);
			Bundle d = new Bundle();
			// The picker gets the row's current label, the full list and the result code it must
			// return, so it can mark the current choice and send the new label back under
			// "currItemStr".
			d.putString("currItemStr", device_moveSensitive_text.getText().toString());
			d.putString("sss", "CC");
			d.putSerializable("datalist", MoveSensitivity);
			d.putInt("result_code", RESULT_CODE1);
			intent1.putExtras(d);
			startActivityForResult(intent1, REQUEST_CODE);
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			break;
		case R.id.device_alarmimages_layout:
			Intent intent2 = new Intent(Activity_device_alarm.this, Activity_SelectItem.class);
			Bundle d2 = new Bundle();
			d2.putString("currItemStr", device_alarmimages_text.getText().toString());
			d2.putString("sss", "CC");
			d2.putSerializable("datalist", AlarmImages);
			d2.putInt("result_code", RESULT_CODE2);
			intent2.putExtras(d2);
			startActivityForResult(intent2, REQUEST_CODE);
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			break;
		case R.id.device_voiceSensitive_layout:
			Intent intent3 = new Intent(Activity_device_alarm.this, Activity_SelectItem.class);
			Bundle d3= new Bundle();
			d3.putString("currItemStr", device_voiceSensitive_text.getText().toString());
			d3.putString("sss", "CC");
			d3.putSerializable("datalist", SoundSensitivity);
			d3.putInt("result_code", RESULT_CODE3);
			intent3.putExtras(d3);
			startActivityForResult(intent3, REQUEST_CODE);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.title_btn_right:
			String sens ="";
			String thermal ="";
			String audio="";

			// Motion level encoding runs opposite to list position: index 0 sends "3", 1 sends "2"
			// and 2 sends "1", while an unchecked switch sends "0".
			if(switch_move.isChecked()){
				int index = 0;
				for (int i=0; i<MoveSensitivity.size();i++) {
					GraphicItem item = MoveSensitivity.get(i);
					if (item.getName().equals(device_moveSensitive_text.getText().toString())) {
						index = i;
						break;
					}
				}
				// A label that matches no list entry leaves index at 0 and is sent as "3"; an
				// index of 3 or more sets none of these branches, so sens stays empty.
				if(index == 0){
					sens = "3";// 3 高
				}
				else if(index == 1){
					sens = "2";//  2 中
				}
				else if(index == 2){
					sens = "1";// 1 低
				}
			}
			else{
				sens = "0";// 0 关闭
			}

			// A disabled thermal switch means the device reported "0" for it, so "0" is sent back
			// unchanged; otherwise checked sends "2" and unchecked sends "1".
			boolean pFeel = switch_humanfee.isEnabled();
			if(!pFeel){
				thermal ="0";
			}
			else if(switch_humanfee.isChecked()){
				thermal ="2"; // 2打开
			}else{
				thermal ="1"; // 1 关闭
			}

			// The voice switch is disabled only when the device reported audio "0", and in that
			// case "0" is sent back.
			if(!switch_voice.isEnabled()){
				audio ="0";// 不支持
			}else{
				if(switch_voice.isChecked()){
					int index = 0;
					for (int i=0; i<SoundSensitivity.size();i++) {
						GraphicItem item = SoundSensitivity.get(i);
						if (item.getName().equals(device_voiceSensitive_text.getText().toString())) {
							index = i;
							break;
						}
					}
					// Audio encoding starts at 2: index 0 sends "2", 1 sends "3" and 2 sends "4",
					// so a middle label goes out as audio=3.
					if(index == 0){
						audio = "2";// 2 高
					}
					else if(index == 1){
						audio= "3";// 3 中
					}
					else if(index == 2){
						audio="4";// 4 低
					}
				}else{
					audio = "1";// 1关闭
				}
			}

			// A timer value ending in "1" sends sens and thermal as "0" whatever the switches
			// show; this matches the read path, which clears both switches when the value is
			// exactly "1".
			if(openTimerRecord != null && openTimerRecord.endsWith("1") ){
				sens = "0";// 0 关闭
				thermal ="0";
			}
			String pic = device_alarmimages_text.getText().toString();

			// For example, medium motion, thermal on and low sound give
			// "sens=2;thermal=2;audio=4;pic=<label>;sd=0;devid=<id>;".
			String buff = "sens="+sens+";thermal="+thermal+";audio="+audio+";pic="+pic+";sd=0;devid="+devInfo.getDevid()+";";
			Log.i(Constants.Send_TAG, "set:"+buff);
			int result = HK_SDK_Service.setSysInfo(ons, devInfo.getHkid(), devInfo.getDevid(), 205, buff);
			// A return of 0 counts as success and any other value as failure, and the user is
			// shown an alert for either outcome.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code names the row and "currItemStr" carries the chosen label; any other
		// result code changes nothing.
		if(requestCode == REQUEST_CODE){
			if(resultCode == RESULT_CODE1){
				String resultItemStr = data.getStringExtra("currItemStr");
				device_moveSensitive_text.setText(resultItemStr);
			}else if(resultCode == RESULT_CODE2){
				String resultItemStr = data.getStringExtra("currItemStr");
				device_alarmimages_text.setText(resultItemStr);
			}else if(resultCode == RESULT_CODE3){
				String resultItemStr = data.getStringExtra("currItemStr");
				device_voiceSensitive_text.setText(resultItemStr);
			}
		}
	}
	/**
	 * 获取报警设置
	 */
	public void getSysAlarmInfo(){
		// Default label from list position 2, which is kept when the reply has no "sens" key; this
		// needs MoveSensitivity to hold at least three entries.
		device_moveSensitive_text.setText(MoveSensitivity.get(2).getName());
		String result = ons.getLanSysInfo(205, devInfo.getDevid());
		Log.i(Constants.Receive_TAG, "result:"+result);
		// The reply is parsed into a key/value map; each key that is missing leaves its switch and
		// label as they already were.
		HashMap<String,String> map = DataUtil.formatData(result);
		String sens = map.get("sens");
		if(sens != null){
			// Motion level "0" turns the switch off and shows the label at position 0; levels 3, 2
			// and 1 show positions 0, 1 and 2, which is the reverse of the save encoding.
			if("0".equals(sens)){//关闭
				switch_move.setChecked(false);
				device_moveSensitive_text.setText(MoveSensitivity.get(0).getName());
			}else{
				switch_move.setChecked(true);
				// A nonzero level other than 1, 2 or 3 turns the switch on but leaves the default
				// label from position 2.
				if("1".equals(sens)){//低
					device_moveSensitive_text.setText(MoveSensitivity.get(2).getName());
				}else if("2".equals(sens)){//中
					device_moveSensitive_text.setText(MoveSensitivity.get(1).getName());
				}else if("3".equals(sens)){//高
					device_moveSensitive_text.setText(MoveSensitivity.get(0).getName());
				}
			}
		}
		String thermal = map.get("thermal");
		if(thermal != null){
			// Thermal "0" also disables the switch, and Save reads that disabled state to send "0"
			// again.
			if("0".equals(thermal)){//不使用
				switch_humanfee.setChecked(false);
				switch_humanfee.setEnabled(false);
			}else if("1".equals(thermal)){//关闭
				switch_humanfee.setChecked(false);
			}else if("2".equals(thermal)){//打开
				switch_humanfee.setChecked(true);
			}
		}

		// The alarm-picture value is shown as received, and Save sends this text back unchanged as
		// pic.
		device_alarmimages_text.setText(map.get("pic"));
		String audio = map.get("audio");
		if(audio != null){
			// Audio "0" disables the voice switch, which Save reads to send "0"; audio "0", "1"
			// and "2" all show the label at position 0.
			if("0".equals(audio)){//不支持
				switch_voice.setChecked(false);
				switch_voice.setEnabled(false);
				device_voiceSensitive_text.setText(SoundSensitivity.get(0).getName());
			}else if("1".equals(audio)){//关闭
				switch_voice.setChecked(false);
				device_voiceSensitive_text.setText(SoundSensitivity.get(0).getName());
			}
			else if("2".equals(audio)){//高
				switch_voice.setChecked(true);
				device_voiceSensitive_text.setText(SoundSensitivity.get(0).getName());
			}
			else if("3".equals(audio)){//中
				switch_voice.setChecked(true);
				device_voiceSensitive_text.setText(SoundSensitivity.get(1).getName());
			}
			else if("4".equals(audio)){//低
				switch_voice.setChecked(true);
				device_voiceSensitive_text.setText(SoundSensitivity.get(2).getName());
			}
		}
		// A second query, code 217, is parsed the same way, and its "value" entry is kept for the
		// Save path.
		timerMap = DataUtil.formatData(ons.getLanSysInfo(217, devInfo.getDevid()));
		openTimerRecord = timerMap.get("value");
		// An exact "1" clears the motion and thermal switches on screen, but it leaves their
		// labels and the thermal enabled state unchanged.
		if (openTimerRecord != null && openTimerRecord.equals("1")) {
			switch_move.setChecked(false);
			switch_humanfee.setChecked(false);
		}

	}
}
