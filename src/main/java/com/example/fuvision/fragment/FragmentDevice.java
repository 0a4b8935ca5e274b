/*
 * Shows the device list in a pull-to-refresh list, opens a device's player or one of four
 * add-device flows, and passes device actions to the hosting screen through mainHandler. The
 * three-argument constructor takes the list, the password helper and mainHandler from the caller
 * and keeps those references. Requests from the list adapter and the refresh gesture arrive as
 * message codes on the inner FragmentDeviceHandler, which turns them into dialogs, a refresh or
 * forwarded messages. Messages sent out on mainHandler use codes 2, 7, 8 and 11; their handling is
 * up to the receiver. The no-argument constructor leaves mainHandler, deviceDBUtil and ons unset,
 * so the paths that use them need the three-argument form.
 */
package com.example.fuvision.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fuvision.activity.Activity_addDevice;
import com.example.fuvision.activity.Activity_device_lan;
import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.activity.Activity_player;
import com.example.fuvision.adapter.DeviceListAdapter;
import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.util.TableDeviceInfoUtil;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.ActionSheet;
import com.example.fuvision.view.TitleBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbetro.betcam.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Core.OnlineService;

/**
 * Registered as the list's item click listener and as the add-device sheet's listener, so
 * onItemClick and onOtherButtonClick are called by the framework, not by this class.
 */
public class FragmentDevice extends Fragment implements AdapterView.OnItemClickListener,ActionSheet.ActionSheetListener{
	
	public  View view;
	/**
	 * Outgoing channel to the owner: onRefresh sends 2, the delete confirmation sends 7, the
	 * password dialog sends 8, and handler case 4 forwards its data as 11.
	 */
	private  Handler mainHandler;
	public Context context;
	/**
	 * Built in onCreateView and given to the adapter, so rows and the refresh listener post their
	 * requests here and they run on the main thread.
	 */
	private FragmentDeviceHandler handler;
	private TitleBarView titleView;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Only onItemClick uses it, to check a device's two stored passwords.
	 */
	private OnlineService ons;
	private TableDeviceInfoUtil deviceDBUtil;
	/**
	 * Set to this in onCreateView; dialogs and listeners reach the activity through it.
	 */
	public Fragment fragment;
	public DeviceListAdapter listAdapter;
	/**
	 * Rows behind listAdapter; the constructor and setDataList assign the caller's list, not a
	 * copy.
	 */
	public ArrayList<DevInfo> datalist = new ArrayList<DevInfo>();
	public FragmentDevice(){}
	public FragmentDevice(Handler handler,ArrayList<DevInfo> datalist,TableDeviceInfoUtil deviceDBUtil){
		this.mainHandler=handler;
		this.datalist = datalist;
		this.deviceDBUtil = deviceDBUtil;
		ons = OnlineService.getInstance();
	}
	
	/**
	 * Order matters: handler must exist before the refresh listener can fire and before the
	 * adapter gets it, and initRefreshScrollView must assign mPullRefreshListView before
	 * setAdapter uses it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 view = inflater.inflate(R.layout.fragment_device_layout,container, false);
		 context = view.getContext();
		 fragment = this;
		 handler = new FragmentDeviceHandler();
		 initTitleBar();
		 initRefreshScrollView();
		 listAdapter = new DeviceListAdapter(this,datalist,handler,context);
		 mPullRefreshListView.setAdapter(listAdapter);
		 mPullRefreshListView.setOnItemClickListener(this);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Only the field changes; listAdapter is not rebuilt here and no redraw is requested.
	 */
	public void setDataList(ArrayList<DevInfo> datalist){
		this.datalist = datalist;
	}
	
	private void initTitleBar(){
		titleView = (TitleBarView)view.findViewById(R.id.title_bar);
        titleView.setTitleText(R.string.fragment1_title);
		titleView.setBtnRightImage(R.drawable.device_add_icon);
		titleView.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Applies the sheet style to the same context that showActionSheet then builds the
				// sheet from.
				context.setTheme(R.style.ActionSheetStyleIOS7);
				showActionSheet(context);
			}
		});
	}
	
	/**
	 * The order of the four titles gives the indexes 0 to 3 that onOtherButtonClick switches on.
	 */
	public void showActionSheet(Context context) {
		ActionSheet.createBuilder(context, getFragmentManager())
			.setCancelButtonTitle(getString(R.string.cancer))
			.setOtherButtonTitles(
					getString(R.string.addDevice_AP),
					getString(R.string.addDevice_Lan),
					getString(R.string.addDevice_qrcode), 
					getString(R.string.addDevice_Manual)
						)
			.setCancelableOnTouchOutside(true).setListener(this).show();
	}
	
	public void deviceDataNotify(){
		listAdapter.notifyDataSetChanged();
	}
	private void initRefreshScrollView(){
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.scrollview);
    	mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pull_to_refresh));
    	mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.more));
    	mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.release_to_refresh));
    	// Refresh is only offered by pulling down from the top of the list.
    	mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    	mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("","initRefreshScrollView");
				// The gesture is handled as message 5, which runs onRefresh and then ends the
				// spinner.
				handler.sendEmptyMessage(5);
			}
		});
	}
	
    /**
     * Marks every device with status "2" and wType 0 before the owner replies, so each row still
     * passes onItemClick's online check and takes the local-lookup branch instead of the password
     * branch; then asks the owner for fresh data with message 2.
     */
    public void onRefresh(){
		Log.e("", "onRefresh...");
		for(DevInfo di:datalist){
			di.setStatus("2");
			di.setwType(0);
		}
		listAdapter.notifyDataSetChanged();
		mainHandler.sendEmptyMessage(2);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DevInfo de;
		// position runs one ahead of datalist, so row 1 is index 0. With no device the tap does
		// nothing. A position past the end falls back to the last device: with 3 devices,
		// position 5 gives index 2.
		if(datalist.size()==0){
			Log.e("playvideo","小了");
			return;
		}
		else if(position-1>=datalist.size()){
			Log.e("playvideo","大了");
			de = datalist.get(datalist.size()-1);
		}else{
			Log.e("playvideo","正常");
			de = datalist.get(position-1);
		}
		Log.e("playvideo", de.getDevid()+"..audio:"+de.getAudio()+"..devType:"
		+de.getDevFlag()+"..state:"+de.getStatus()+"..hkid:"+de.getHkid()+"..position:"+position);
		// Three outcomes: offline alert, password check when wType is 1, otherwise lookup in the
		// local device table.
		int wtype = de.getwType();
		// Only status "1" or "2" counts as reachable; any other value, null included, shows the
		// offline alert and stops.
		if(!("1".equals(de.getStatus())||"2".equals(de.getStatus()))){
			Utils.alertMessage(getActivity(), R.string.device_offline, null, null);
		}else if(wtype==1){
			Log.e("doCheckAccessPwd", String.valueOf(de.getDevid()));
			// A result of 1 from the online service accepts the two passwords stored for this id
			// and opens the player; any other result prompts for a new password.
			if(ons.doCheckAccessPwd( 
					deviceDBUtil.queryStrPwd(de.getDevid()), 
					deviceDBUtil.queryEncPwd(de.getDevid()))==1){
				Intent intent = new Intent();
				intent.setClass(getActivity(),Activity_player.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("devInfo", de);
				intent.putExtras(mBundle);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
			}else{
				//弹出输入设备访问密码框
				alertEntryPWD(de.getEncryptionpwd(),de.getDevid());
			}
		}else{
			// A fresh TableDeviceInfoUtil checks whether the id is saved locally; a saved device
			// opens the player at once, an unsaved one gets a confirm dialog.
			TableDeviceInfoUtil deviceInfoUtil = new TableDeviceInfoUtil(context);
			if(deviceInfoUtil.isExist(de.getDevid())){
				Intent intent = new Intent();
				intent.setClass(getActivity(),Activity_player.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("devInfo", de);
				intent.putExtras(mBundle);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
			}else{
				View dview = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.notice_dialog,null);
				TextView t1 = (TextView)dview.findViewById(R.id.dialog_title1);
				t1.setText(de.getAlias());
				TextView t2 = (TextView)dview.findViewById(R.id.dialog_title2);
				t2.setText(fragment.getActivity().getResources().getString(R.string.add_device_notice));
				t2.setVisibility(View.VISIBLE);
				// Final copy so the button listener below can hand this device to
				// Activity_addDevice.
				final DevInfo info = de;
				new AlertDialog.Builder(fragment.getActivity())
				.setTitle(null)
				.setView(dview)
				.setPositiveButton(
						fragment.getActivity()
                                .getResources()
                                .getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setClass(fragment.getActivity(),Activity_addDevice.class);
								Bundle mBundle = new Bundle();
								mBundle.putSerializable("devInfo", info);
								intent.putExtras(mBundle);
								// Started for a result from the activity, so Activity_main gets
								// the outcome under REQUEST_CODE.
								fragment.getActivity().startActivityForResult(intent, Activity_main.REQUEST_CODE);
								fragment.getActivity().overridePendingTransition(
										R.anim.slide_in_right, R.anim.slide_out_left);
							}
						})
				.setNegativeButton(
						fragment.getActivity()
                                .getResources()
                                .getString(R.string.cancer),
						null)
				.show();
			}
		}
	}
	
	/**
	 * Asks for a device password and passes it, with the stored accessPwd and devid, to the owner
	 * as message 8; nothing is checked here.
	 */
	private void alertEntryPWD(final String accessPwd,final String devid){
		View accountView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.texteditor_dialog,null);
		final EditText nameText = (EditText)accountView.findViewById(R.id.editText);
		TextView dialog_title1 = (TextView)accountView.findViewById(R.id.dialog_title1);
		TextView dialog_title2 = (TextView)accountView.findViewById(R.id.dialog_title2);
		dialog_title1.setText(fragment.getActivity().getResources().getString(R.string.access_dev_error));
		dialog_title2.setText(fragment.getActivity().getResources().getString(R.string.regist_pwd_d));
		// The field starts empty and the cursor goes to its end, which for empty text is position
		// 0.
		nameText.setText("");
		nameText.setFocusable(true);
		nameText.setFocusableInTouchMode(true);
		nameText.requestFocus();
		CharSequence text = nameText.getText();  
	     if (text instanceof Spannable) {    
	          Spannable spanText = (Spannable)text;    
	         Selection.setSelection(spanText, text.length());    
	      }   
		  // Requests the keyboard 180 ms later from the timer's thread, then cancels the timer so
		  // its thread ends; the dialog is shown below, after the timer is scheduled.
		  Timer timer = new Timer();
	      timer.schedule(new TimerTask() {
	      public void run() {
	         InputMethodManager inputManager = 
	        		 (InputMethodManager)nameText.getContext()
	                 .getSystemService(Context.INPUT_METHOD_SERVICE);
	              inputManager.showSoftInput(nameText, 0);
	              timer.cancel();
	             }
	     },180);
		new AlertDialog.Builder(fragment.getActivity())
				.setTitle(null)
				.setView(accountView)
				.setPositiveButton(
						fragment.getActivity()
                                .getResources()
                                .getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String newPwd = nameText.getText().toString();
								// Empty input only shows a toast and sends nothing; the dialog
								// still closes, so the user must tap the device again.
								if("".equals(newPwd)){
										Toast.makeText(fragment.getActivity(), fragment.getActivity()
												.getResources()
												.getString(R.string.access_dev_error), Toast.LENGTH_SHORT).show();
								}else{
									// The receiver reads the keys newPwd, accessPwd and devid.
									Message message = new Message();
									Bundle data = new Bundle();
									data.putString("newPwd", newPwd);
									data.putString("accessPwd", accessPwd);
									data.putString("devid", devid);
									message.what = 8;
									message.setData(data);
									mainHandler.sendMessage(message);
								}
							}
						})
				.setNegativeButton(
						fragment.getActivity()
                                .getResources()
                                .getString(R.string.cancer),
						null)
				.create().show();
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			Log.e("","GetDataTask");
			handler.sendEmptyMessage(5);
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			Log.e("onPostExecute","onRefreshComplete...");
			mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(Utils.mdSdf.format(new Date()));
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}
	/**
	 * Each index matches a title in showActionSheet; the title extra carries a string resource id,
	 * not text, so receivers read it as an int.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch(index){
		case 0: //AP模式添加设备
				Intent apDeviceIntent = new Intent();
				apDeviceIntent.setClass(fragment.getActivity(),Activity_addDevice.class);
				apDeviceIntent.putExtra("title", R.string.addDevice_AP);
				fragment.getActivity().startActivityForResult(apDeviceIntent, Activity_main.REQUEST_CODE);
				fragment.getActivity().overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
				break;
		case 1: //局域网模式添加设备
				Intent lanDeviceIntent = new Intent();
				lanDeviceIntent.setClass(fragment.getActivity(),Activity_device_lan.class);
				lanDeviceIntent.putExtra("title", R.string.addDevice_Lan);
				fragment.getActivity().startActivityForResult(lanDeviceIntent, Activity_main.REQUEST_CODE);
				fragment.getActivity().overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
				break;
		case 2:    //二维码识别添加设备
				 // The QR flow starts 50 ms later from the timer's thread, and the timer is
				 // cancelled after launching it.
				 Timer timer = new Timer();
			     timer.schedule(new TimerTask() {
			      public void run() {
			    	  	Intent qrIntent = new Intent();
			    	  	qrIntent.setClass(fragment.getActivity(),Activity_addDevice.class);
			    	  	qrIntent.putExtra("title", R.string.addDevice_qrcode);
			    	  	fragment.getActivity().startActivityForResult(qrIntent, Activity_main.REQUEST_CODE);
			    	  	fragment.getActivity().overridePendingTransition(
								R.anim.slide_in_right, R.anim.slide_out_left);
			    	  	timer.cancel();
			      }
			     },50);
				break;
		case 3:  //手动输入添加设备
				Intent manualIntent = new Intent();
				manualIntent.setClass(fragment.getActivity(),Activity_addDevice.class);
				manualIntent.putExtra("title", R.string.addDevice_Manual);
				fragment.getActivity().startActivityForResult(manualIntent, Activity_main.REQUEST_CODE);
				fragment.getActivity().overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
				break;
		default:
				break;
		}
	}
	/**
	 * The no-argument constructor binds to the looper of the creating thread, the main thread when
	 * built in onCreateView.
	 */
	class FragmentDeviceHandler extends Handler{
		public FragmentDeviceHandler() {
		}
		public FragmentDeviceHandler(Looper L) {
			super(L);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final int what = msg.what;
			switch(what){
			// Delete request: redraws the list, then asks for confirmation; only OK sends message
			// 7 with the device id, and cancel does nothing.
			case 2:
				deviceDataNotify();
				int position = msg.arg1;
				// arg1 is used as a direct datalist index, without the minus-one offset
				// onItemClick applies, and must be in range or get throws.
				final DevInfo di = datalist.get(position);
				Log.e("删除设备...","position:"+position+
						"..devid:"+di.getDevid());
				View view = LayoutInflater.from(fragment.getActivity())
		                .inflate(R.layout.notice_dialog, null);
				TextView t1 = (TextView)view.findViewById(R.id.dialog_title1);
				t1.setText(fragment.getActivity().getResources().getString(R.string.confrim_delete_device));
				TextView t2 = (TextView)view.findViewById(R.id.dialog_title2);
				t2.setText(di.getAlias() + "("+di.getDevid()+")"+"?");
				t2.setVisibility(View.VISIBLE);
				new AlertDialog.Builder(fragment.getActivity())
	            .setTitle(null)
	            .setView(view)
	            .setPositiveButton(
	                    fragment.getActivity()
	                            .getResources()
	                            .getString(R.string.ok),
	                            new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Message msg = new Message();
		            				msg.what=7;
		            				Bundle bund = new Bundle();
		            				bund.putString("deviceId", di.getDevid());
		            				msg.setData(bund);
		            				mainHandler.sendMessage(msg);
								}
	                })
	            .setNegativeButton(
	            		fragment.getActivity()
	                            .getResources()
	                            .getString(R.string.cancer),
	                    null).show();
				break;
			// Passes the incoming data bundle to the owner unchanged, under code 11.
			case 4:
				Bundle bd = msg.getData();
				Message mss = new Message();
				mss.setData(bd);
				mss.what = 11;
				mainHandler.sendMessage(mss);
				break;
			case 5://下拉刷新
				onRefresh();
				// The spinner ends as soon as onRefresh has posted its request, not when the owner
				// answers.
				mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(Utils.mdSdf.format(new Date()));
				mPullRefreshListView.onRefreshComplete();
				break;
			case 6:
				// Only redraws the list from datalist; nothing else changes.
				listAdapter.notifyDataSetChanged();
			default:
				break;
			}
		}
	}
}
