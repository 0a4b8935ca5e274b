/*
 * Binds each DevInfo in the shared list to a device row. The row switches between an online layout
 * and a dimmed offline layout according to the device's status string. Row taps either start the
 * settings activity for a result or post Messages to the caller's Handler: what 4 carries the
 * DevInfo in its Bundle, and what 2 carries the row position in arg1. Preview images come from
 * Utils.devicePreMap, keyed by device id, with a bundled default image when the map has no entry.
 */
package com.example.fuvision.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fuvision.activity.Activity_deviceSetting;
import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.entity.DevItemHolder;
import com.example.fuvision.fragment.FragmentDevice;
import com.example.fuvision.util.BitmapUtil;
import com.example.fuvision.util.Utils;
import com.solbetro.betcam.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {
	/**
	 * Supplies the inflation context through fragment.view and the activity that starts the
	 * settings screen, so its view must exist before any row is bound.
	 */
	private FragmentDevice fragment;
	/**
	 * Read by position on every bind; the arg1 of a what 2 message is an index into this list as
	 * it stood when the row was bound.
	 */
	public ArrayList<DevInfo> list;
	/**
	 * Receives the file (what 4) and remove (what 2) Messages built by the row listeners.
	 */
	private Handler handler;
    /**
     * Used only to decode the default preview bitmap.
     */
    private Context context;
	
	public DeviceListAdapter(FragmentDevice fragment, ArrayList<DevInfo> list, Handler handler, Context context) {
		this.fragment = fragment;
		this.list = list;
		this.handler = handler;
		this.context = context;
	}
	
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
		// Both values are final so the anonymous listeners can capture them; each bind replaces
		// the listeners, so a recycled row always acts on the device it currently shows.
		final DevInfo de = list.get(position);
		final int listPosition = position;
		DevItemHolder holder;
		// A new row is inflated once and its child views are cached in a DevItemHolder tag, so a
		// recycled convertView skips the findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(fragment.view.getContext()).inflate(
					R.layout.device_listitem, null);
			holder = new DevItemHolder();
			holder.device_preImage = (ImageView) convertView
					.findViewById(R.id.device_preImage);
			holder.device_playBtn = (ImageView) convertView
					.findViewById(R.id.device_playBtn);
			holder.device_name = (TextView) convertView
					.findViewById(R.id.device_name);
			holder.deviceOnline_text = (TextView) convertView.findViewById(R.id.deviceOnline_text);
			holder.device_settingBtn = (ImageView) convertView
					.findViewById(R.id.device_settingBtn);
			holder.device_fileBtn = (ImageView) convertView
					.findViewById(R.id.device_fileBtn);
			holder.device_removeBtn = (ImageView) convertView.findViewById(R.id.device_removeBtn);
			holder.device_settingLay = (LinearLayout) convertView.findViewById(R.id.device_settingLay);
			holder.device_fileLay = (LinearLayout) convertView.findViewById(R.id.device_fileLay);
			holder.device_removeLay = (LinearLayout) convertView.findViewById(R.id.device_removeLay);
			convertView.setTag(holder);
		} else {
			holder = (DevItemHolder) convertView.getTag();
		}

		holder.device_name.setText(de.getAlias());
		
		//摄像机状态
		final int wtype = de.getwType();
		// "1".equals also copes with a null status: any value other than "1", null included, takes
		// the offline branch.
		if("1".equals(de.getStatus())){
			holder.device_playBtn.setVisibility(View.VISIBLE);
			holder.deviceOnline_text.setVisibility(View.GONE);
			// Icons and alpha are set again in both branches because a recycled row may still
			// carry the 0.5 alpha or images from the other state.
			holder.device_settingBtn.setImageResource(R.drawable.device_settingbtn);
			holder.device_fileBtn.setImageResource(R.drawable.device_filebtn);
			holder.device_removeBtn.setImageResource(R.drawable.device_remove_btn);
			holder.device_settingBtn.setAlpha(1.0f);
			holder.device_fileBtn.setAlpha(1.0f);
			// The layout and its icon get identical listeners, so a tap anywhere in the settings
			// area opens the same screen.
			holder.device_settingLay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//启动设置页面
					Intent settingIntent = new Intent();
					settingIntent.setClass(fragment.getActivity(), Activity_deviceSetting.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("devInfo", de);
					settingIntent.putExtras(mBundle);
					// The result is delivered to the hosting activity under
					// Activity_main.REQUEST_CODE, not to the fragment.
					fragment.getActivity().startActivityForResult(settingIntent, Activity_main.REQUEST_CODE);
					fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); // 左滑效果
				}
			});
			holder.device_settingBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//启动设置页面
					Intent settingIntent = new Intent();
					settingIntent.setClass(fragment.getActivity(), Activity_deviceSetting.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("devInfo", de);
					settingIntent.putExtras(mBundle);
					fragment.getActivity().startActivityForResult(settingIntent, Activity_main.REQUEST_CODE);
					fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); // 左滑效果
				}
			});
			holder.device_fileLay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message mesg = new Message();
					Bundle bundle = new Bundle();
					bundle.putSerializable("devInfo", de);
					mesg.setData(bundle);
					// what 4 tells the handler to open the device's files; the DevInfo travels as
					// a Serializable under "devInfo".
					mesg.what = 4;
					handler.sendMessage(mesg);
				}
			});
			holder.device_fileBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message mesg = new Message();
					Bundle bundle = new Bundle();
					bundle.putSerializable("devInfo", de);
					mesg.setData(bundle);
					mesg.what = 4;
					handler.sendMessage(mesg);
				}
			});
			holder.device_removeLay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = 2;
					// what 2 asks the handler to remove the device at this adapter position.
					message.arg1 = listPosition;
					handler.sendMessage(message);
				}
			});
			holder.device_removeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = 2;
					message.arg1 = listPosition;
					handler.sendMessage(message);
				}
			});
		}else{
			holder.device_playBtn.setVisibility(View.GONE);
			holder.deviceOnline_text.setVisibility(View.VISIBLE);
			holder.device_settingBtn.setImageResource(R.drawable.device_settingbtn);
			holder.device_fileBtn.setImageResource(R.drawable.device_filebtn);
			holder.device_removeBtn.setImageResource(R.drawable.device_remove_btn);
			holder.device_settingBtn.setAlpha(0.5f);
			holder.device_fileBtn.setAlpha(0.5f);
			// Listeners are cleared because a recycled row may still hold the online listeners;
			// without this, the dimmed icons of an offline device would still open settings and
			// files.
			holder.device_settingBtn.setOnClickListener(null);
			holder.device_fileBtn.setOnClickListener(null);
			holder.device_settingLay.setOnClickListener(null);
			holder.device_fileLay.setOnClickListener(null);
			
			if(wtype == 1){	//只有sensor摄像机才能删除
				// An offline device whose wType is 1 keeps the same what 2 remove messages as an
				// online one.
				holder.device_removeLay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Message message = new Message();
						message.what = 2;
						message.arg1 = listPosition;
						handler.sendMessage(message);
					}
				});
				holder.device_removeBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Message message = new Message();
						message.what = 2;
						message.arg1 = listPosition;
						handler.sendMessage(message);
					}
				});
			}else{
				// Cleared for the same recycling reason, so the remove controls do nothing for an
				// offline device of any other type.
				holder.device_removeLay.setOnClickListener(null);
				holder.device_removeBtn.setOnClickListener(null);
			}
		}
		//预览图
		if(Utils.devicePreMap.get(de.getDevid()) != null){
			holder.device_preImage.setImageDrawable(Utils.devicePreMap.get(de.getDevid()));
		}else{
			holder.device_preImage.setImageBitmap(BitmapUtil.optionsImg(R.drawable.device_default, context));
		}

		return convertView;
	}

}
