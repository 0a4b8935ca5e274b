/*
 * Edits up to three daily recording windows for a device and hands them back to the calling
 * screen. The map passed in as "timerInfo" is the single store. Each window is one row holding a
 * start and an end text view. Adding fills the first hidden row with a default window. Deleting
 * asks for confirmation through the handler, then shifts later windows up so filled rows stay
 * packed at the front. The time picker rejects an end earlier than its start, and Save returns the
 * mutated map as the activity result.
 */
package com.example.fuvision.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.TitleBarView;
import com.solbetro.betcam.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import x1.Studio.Core.OnlineService;

/**
 * Screen shows rows from the incoming map in onCreate, and every later edit writes both the row's
 * text and timerMap.
 */
public class Activity_device_record_timer extends BaseActivity implements View.OnClickListener {
	
	private TitleBarView titleView;
	
	/**
	 * Row containers in order: index i holds window i+1. A row whose visibility is GONE counts as
	 * an empty slot. deleteTimer casts these rows to LinearLayout.
	 */
	private List<View> timerViewList = new ArrayList<View>();
	/**
	 * Start text views show "HH:mm". The picker validation reads them back through compareTime, so
	 * their text must stay in that form.
	 */
	private TextView time1;
	private TextView time2;
	private TextView time3;
	private TextView timeEnd1;
	private TextView timeEnd2;
	private TextView timeEnd3;
	private Button deleteBtn_1;
	private Button deleteBtn_2;
	private Button deleteBtn_3;
	private RelativeLayout addTimerBtn;
	private boolean isShowAddBtn = true;//是否显示添加按钮
	/**
	 * Shared with the caller through the intent. Keys time1..time3 and time1End..time3End hold
	 * "HH-mm" (hyphen, not colon), and "value" holds "1" or "0". The map is changed in place and
	 * returned on Save.
	 */
	private Map<String, String> timerMap;
	
	private DevInfo devInfo;
	private OnlineService ons;
	private Handler uiHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicerecordtimer_layout);
		
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		timerMap = (Map<String, String>) getIntent().getSerializableExtra("timerInfo");
		
		ons = OnlineService.getInstance();
		initTitleBar();
		initView();
		// Must run after initView, because getTimer writes to the text views and posts to
		// uiHandler, which initView creates.
		getTimer();
	}

	private void initTitleBar() {
		titleView = (TitleBarView) findViewById(R.id.devicerecord_title_bar);
		titleView.setTitleText(R.string.device_setting_recordSetup);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeft(R.string.back);
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
		titleView.setBtnRight(R.string.modify_pwd_save);
		titleView.setBtnRightOnclickListener(this);
	}
	
	
	private void initView() {
		Log.i("Record", "language:" + getResources().getConfiguration().locale.getCountry());
		time1 = (TextView) findViewById(R.id.device_recordtimer_start_text1);
		time1.setOnClickListener(this);
		timeEnd1 = (TextView) findViewById(R.id.device_recordtimer_end_text1);
		timeEnd1.setOnClickListener(this);
		time2 = (TextView) findViewById(R.id.device_recordtimer_start_text2);
		time2.setOnClickListener(this);
		timeEnd2 = (TextView) findViewById(R.id.device_recordtimer_end_text2);
		timeEnd2.setOnClickListener(this);
		time3 = (TextView) findViewById(R.id.device_recordtimer_start_text3);
		time3.setOnClickListener(this);
		timeEnd3 = (TextView) findViewById(R.id.device_recordtimer_end_text3);
		timeEnd3.setOnClickListener(this);
		
		timerViewList.add(findViewById(R.id.devicerecordTimer_layout1));
		timerViewList.add(findViewById(R.id.devicerecordTimer_layout2));
		timerViewList.add(findViewById(R.id.devicerecordTimer_layout3));
		
		addTimerBtn = (RelativeLayout) findViewById(R.id.add_timer);
		addTimerBtn.setOnClickListener(this);
		deleteBtn_1 = (Button) findViewById(R.id.delete_timer1);
		deleteBtn_1.setOnClickListener(this);
		deleteBtn_2 = (Button) findViewById(R.id.delete_timer2);
		deleteBtn_2.setOnClickListener(this);
		deleteBtn_3 = (Button) findViewById(R.id.delete_timer3);
		deleteBtn_3.setOnClickListener(this);
		
		// The no-argument Handler constructor binds to the looper of the creating thread, here the
		// UI thread, so handleMessage may touch views.
		uiHandler = new UIHandler();
	}

	/**添加时间段*/
	private void addTimer() {
		// Only the first hidden row is filled, and the inner break stops after it, so one click
		// adds one window. With rows 1 and 3 shown and row 2 hidden, row 2 gets 09:00–21:00,
		// displayed with colons and stored as "09-00"/"21-00".
		for (int i = 0; i < timerViewList.size(); i++) {
			View v = timerViewList.get(i);
			if (v.getVisibility() == View.GONE) {
				v.setVisibility(View.VISIBLE);
				switch (i) {
				case 0:
					time1.setText("09:00");
					timeEnd1.setText("21:00");
					timerMap.put("time1", "09-00");
					timerMap.put("time1End", "21-00");
					break;
				case 1:
					time2.setText("09:00");
					timeEnd2.setText("21:00");
					timerMap.put("time2", "09-00");
					timerMap.put("time2End", "21-00");
					break;
				case 2:
					time3.setText("09:00");
					timeEnd3.setText("21:00");
					timerMap.put("time3", "09-00");
					timerMap.put("time3End", "21-00");
					break;
				default:
					break;
				}
				break;
			}
		}
		// Hides the add button once row 3 is visible. This relies on rows being filled front to
		// back.
		if (timerViewList.get(2).getVisibility() == View.VISIBLE) {
			addTimerBtn.setVisibility(View.GONE);
		}
		timerMap.put("value", "1");//1为定时录像
	}
	
	/**删除时间段*/
	private void deleteTimer(int index) {
		// Deleting always frees a slot, so the add button is shown again before any row changes.
		uiHandler.sendEmptyMessage(1);//显示添加按钮
		LinearLayout partView1 = (LinearLayout) timerViewList.get(0);
		LinearLayout partView2 = (LinearLayout) timerViewList.get(1);
		LinearLayout partView3 = (LinearLayout) timerViewList.get(2);
		// index is the 1-based row number carried in the message. Later windows move up one row,
		// and the last used slot is hidden and reset to "00-00". Example: windows 08-10, 12-14 and
		// 18-20. Deleting 1 leaves row 1 at 12:00–14:00 and row 2 at 18:00–20:00, with row 3
		// hidden.
		switch (index) {
		case 1:
			// Row 2 is empty, so row 1 was the only window. Clearing it also sets "value" to "0".
			if (partView2.getVisibility() == View.GONE ) {
				partView1.setVisibility(View.GONE);
				timerMap.put("time1", "00-00");
				timerMap.put("time1End", "00-00");
				timerMap.put("value", "0");//0表示不定时录像
				break;
			}
			if (partView2.getVisibility() != View.GONE ) {
				TextView tv = (TextView) partView1.findViewById(R.id.device_recordtimer_start_text1);
				tv.setText(Utils.formatTimeToUI(timerMap.get("time2")));
				TextView tv1 = (TextView) partView1.findViewById(R.id.device_recordtimer_end_text1);
				tv1.setText(Utils.formatTimeToUI(timerMap.get("time2End")));
				timerMap.put("time1", timerMap.get("time2"));
				timerMap.put("time1End", timerMap.get("time2End"));
				timerMap.put("time2", "00-00");
				timerMap.put("time2End", "00-00");
				// With a third window present, row 2 takes row 3's times and stays visible. The
				// break skips hiding row 2, and row 3 becomes the empty slot.
				if (partView3.getVisibility() != View.GONE ) {
					TextView tv2 = (TextView) partView2.findViewById(R.id.device_recordtimer_start_text2);
					tv2.setText(Utils.formatTimeToUI(timerMap.get("time3")));
					TextView tv3 = (TextView) partView2.findViewById(R.id.device_recordtimer_end_text2);
					tv3.setText(Utils.formatTimeToUI(timerMap.get("time3End")));
					partView3.setVisibility(View.GONE);
					timerMap.put("time2", timerMap.get("time3"));
					timerMap.put("time2End", timerMap.get("time3End"));
					timerMap.put("time3", "00-00");
					timerMap.put("time3End", "00-00");
					break;
				}
				// No third window, so after row 2's times move to row 1, row 2 becomes the empty
				// slot.
				partView2.setVisibility(View.GONE);
			}
			break;
			
		case 2:
			// Row 2 was the last window, so it is simply cleared and hidden.
			if (partView3.getVisibility() == View.GONE ) {
				partView2.setVisibility(View.GONE);
				timerMap.put("time2", "00-00");
				timerMap.put("time2End", "00-00");
				break;
			}
			TextView tv = (TextView) partView2.findViewById(R.id.device_recordtimer_start_text2);
			tv.setText(Utils.formatTimeToUI(timerMap.get("time3")));
			TextView tv1 = (TextView) partView2.findViewById(R.id.device_recordtimer_end_text2);
			tv1.setText(Utils.formatTimeToUI(timerMap.get("time3End")));
			partView3.setVisibility(View.GONE);
			timerMap.put("time2", timerMap.get("time3"));
			timerMap.put("time2End", timerMap.get("time3End"));
			timerMap.put("time3", "00-00");
			timerMap.put("time3End", "00-00");
			break;
			
		case 3:
			// Row 3 has nothing after it to shift, so it is just hidden and reset.
			timerViewList.get(index -1).setVisibility(View.GONE);
			timerMap.put("time3", "00-00");
			timerMap.put("time3End", "00-00");
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Delete buttons do not delete directly. They post what=2 with arg1 set to the 1-based row
		// number, and UIHandler then asks for confirmation.
		switch (v.getId()) {
		case R.id.delete_timer1:
			Message msg1 = new Message();
			msg1.arg1 = 1;
			msg1.what = 2;
			uiHandler.sendMessage(msg1);
			break;
			
		case R.id.device_recordtimer_start_text1:
			showTimePickerDialog(R.id.device_recordtimer_start_text1);
			break;
			
		case R.id.device_recordtimer_end_text1:
			showTimePickerDialog(R.id.device_recordtimer_end_text1);
			break;
			
		case R.id.delete_timer2:
			Message msg2 = new Message();
			msg2.arg1 = 2;
			msg2.what = 2;
			uiHandler.sendMessage(msg2);
			break;
			
		case R.id.device_recordtimer_start_text2:
			showTimePickerDialog(R.id.device_recordtimer_start_text2);
			break;
			
		case R.id.device_recordtimer_end_text2:
			showTimePickerDialog(R.id.device_recordtimer_end_text2);
			break;
			
		case R.id.delete_timer3:
			Message msg3 = new Message();
			msg3.arg1 = 3;
			msg3.what = 2;
			uiHandler.sendMessage(msg3);
			break;
			
		case R.id.device_recordtimer_start_text3:
			showTimePickerDialog(R.id.device_recordtimer_start_text3);
			break;
			
		case R.id.device_recordtimer_end_text3:
			showTimePickerDialog(R.id.device_recordtimer_end_text3);
			break;
			
		case R.id.add_timer:
			addTimer();
			break;
			
		case R.id.title_btn_right:
			// Returns the whole map under "timerMap" with RESULT_CODE2, then closes with a slide
			// animation.
			Bundle b = new Bundle();
			b.putSerializable("timerMap", (Serializable) timerMap);
			Intent returnIn = new Intent();
			returnIn.putExtras(b);
			setResult(Activity_device_record.RESULT_CODE2, returnIn);
			finish();
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			finish();
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void showTimePickerDialog(final int id) {
		// The dialog opens at the current clock time, not at the row's existing value. The false
		// flag selects 12-hour display, but onTimeSet still receives a 0–23 hour.
		Calendar calender = Calendar.getInstance();
		TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String h = String.valueOf(hourOfDay);
				String m = String.valueOf(minute);
				// Zero-pads both parts so strings stay "HH:mm". For example, 9 and 5 become
				// "09:05" for display and "09-05" in the map.
				if(hourOfDay < 10){
					h = "0" + h;
				}
				if(minute < 10){
					m = "0"+ m;
				}
				final TextView tv = (TextView) findViewById(id);
				
			 	switch (id) {
				case R.id.device_recordtimer_start_text1:
					// The new start is checked against this row's current end. On failure nothing
					// is stored, and the picker reopens for the same field along with an error
					// toast.
					if (compareTime(h + ":" + m, timeEnd1.getText().toString())) {
						timerMap.put("time1", h + "-" + m);
						tv.setText(h + ":" + m);
					}else {
						showTimePickerDialog(R.id.device_recordtimer_start_text1);
						ToastMessage(R.string.timer_err_start);
					}
					break;
				case R.id.device_recordtimer_end_text1:
					// The new end is checked against this row's current start. An end equal to the
					// start is accepted.
					if (compareTime(time1.getText().toString(), h + ":" + m)) {
						timerMap.put("time1End", h + "-" + m);
						tv.setText(h + ":" + m);
					}else {
						showTimePickerDialog(R.id.device_recordtimer_end_text1);
						ToastMessage(R.string.timer_err_end);
					}
					break;
				case R.id.device_recordtimer_start_text2:
					if (compareTime(h + ":" + m, timeEnd2.getText().toString())) {
						timerMap.put("time2", h + "-" + m);
						tv.setText(h + ":" + m);
					}else {
						showTimePickerDialog(R.id.device_recordtimer_start_text2);
						ToastMessage(R.string.timer_err_start);
					}
					break;
				case R.id.device_recordtimer_end_text2:
					if (compareTime(time2.getText().toString(), h + ":" + m)) {
						timerMap.put("time2End", h + "-" + m);
						tv.setText(h + ":" + m);
					}else {
						showTimePickerDialog(R.id.device_recordtimer_end_text2);
						ToastMessage(R.string.timer_err_end);
					}
					break;
				case R.id.device_recordtimer_start_text3:
					if (compareTime(h + ":" + m, timeEnd3.getText().toString())) {
						timerMap.put("time3", h + "-" + m);
						tv.setText(h + ":" + m);
					}else {
						showTimePickerDialog(R.id.device_recordtimer_start_text3);
						ToastMessage(R.string.timer_err_start);
					}
					break;
				case R.id.device_recordtimer_end_text3:
					if (compareTime(time3.getText().toString(), h + ":" + m)) {
						timerMap.put("time3End", h + "-" + m);
						tv.setText(h + ":" + m);
					}else {
						showTimePickerDialog(R.id.device_recordtimer_end_text3);
						ToastMessage(R.string.timer_err_end);
					}
					break;

				default:
					break;
				}
			}
			
		}, calender.get(Calendar.HOUR_OF_DAY), calender.get(Calendar.MINUTE), false);
		dialog.show();
	}
	
	//返回值为false时，表示时间错误
	private boolean compareTime(String startTime, String endTime) {
		// Both strings are parsed on the same default day. The method returns false only when the
		// end is strictly earlier: "21:00" to "09:00" gives false, while "09:00" to "09:00" gives
		// true. Text that fails to parse is logged and counted as valid.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");  
		try {
			Date startDate = sdf.parse(startTime);
		    Date endDate = sdf.parse(endTime);  
		    if(endDate.getTime() < startDate.getTime()){
		    	return false;
		    }
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public void getTimer() {
		
		// Converts the stored "HH-mm" values for display. Any "null" text in the result is
		// replaced by 09:00 for starts and 23:00 for ends.
		String timer1 = Utils.formatTimeToUI(timerMap.get("time1")).replace("null", "09:00") ;
		String timer1End = Utils.formatTimeToUI(timerMap.get("time1End")).replace("null", "23:00");
		String timer2 = Utils.formatTimeToUI(timerMap.get("time2")).replace("null", "09:00") ;
		String timer2End = Utils.formatTimeToUI(timerMap.get("time2End")).replace("null", "23:00");
		String timer3 = Utils.formatTimeToUI(timerMap.get("time3")).replace("null", "09:00") ;
		String timer3End = Utils.formatTimeToUI(timerMap.get("time3End")).replace("null", "23:00");
		
		if (timer1 != null) {
			// A row whose start and end both read 00:00 is the cleared marker that deleteTimer
			// writes. Such a row is hidden instead of shown.
			if((timer1.equals("00:00") && timer1End.equals("00:00")) || (timer1.equals("null") && timer1End.equals("null"))){
				timerViewList.get(0).setVisibility(View.GONE);
			} else {
				time1.setText(timer1);
				if (timer1End != null) {
					timeEnd1.setText(timer1End);
				}
			}
		} else {
			timerViewList.get(0).setVisibility(View.GONE);
			uiHandler.sendEmptyMessage(1);
		}
		if (timer2 != null) {
			if((timer2.equals("00:00") && timer2End.equals("00:00")) || (timer2.equals("null") && timer2End.equals("null"))){
				timerViewList.get(1).setVisibility(View.GONE);
			} else {
				time2.setText(timer2);
				if (timer2End != null) {
					timeEnd2.setText(timer2End);
				}
			}
		} else {
			timerViewList.get(1).setVisibility(View.GONE);
			uiHandler.sendEmptyMessage(1);
		}
		if (timer3 != null) {
			// An empty third slot means a window can still be added, so the add button is shown.
			// The row 1 and row 2 paths post this only in their outer else.
			if((timer3.equals("00:00") && timer3End.equals("00:00")) || (timer3.equals("null") && timer3End.equals("null"))){
				timerViewList.get(2).setVisibility(View.GONE);
				uiHandler.sendEmptyMessage(1);
			} else {
				time3.setText(timer3);
				if (timer3End != null) {
					timeEnd3.setText(timer3End);
				}
			}
		} else {
			timerViewList.get(2).setVisibility(View.GONE);
			uiHandler.sendEmptyMessage(1);
		}
	}
	
	
	/**
	 * Message codes: 0 hides the add button, 1 shows it, and 2 opens the delete confirmation for
	 * row arg1.
	 */
	class UIHandler extends Handler {

		public UIHandler() {
		}

		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			final int what = msg.what;
			switch (what) {
			case 0:
				addTimerBtn.setVisibility(View.GONE);
				break;
				
			case 1:
				addTimerBtn.setVisibility(View.VISIBLE);
				break;
				
			case 2:
				// The 1-based row number fills the confirmation text and is captured for
				// deleteTimer. Only the OK button deletes; cancel just closes the dialog.
				final int position = msg.arg1;
				View view=LayoutInflater.from( Activity_device_record_timer.this).inflate(R.layout.notice_dialog, null);
				 TextView t1=(TextView) view.findViewById(R.id.dialog_title1);
				 t1.setText(getString(R.string.tip));
				 TextView t2=(TextView) view.findViewById(R.id.dialog_title2);
				 
				t2.setText(String.format(getResources().getString(R.string.timer_delete_sure),position));
				
				 t2.setVisibility(View.VISIBLE);
				// The custom view carries both the title and the message, so the builder's own
				// title is left empty.
				new AlertDialog.Builder( Activity_device_record_timer.this) .setTitle(null)
				 .setView(view)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteTimer(position);
				 }
				}).setNegativeButton(getString(R.string.cancer), null).show();
				break;

			default:
				break;
			}
		}
	}
}
