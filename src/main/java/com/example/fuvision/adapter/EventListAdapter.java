/*
 * Binds each EventInfo to an event row showing the device name, the event time, a fixed alarm
 * detail for event type "1", and a selection icon. The icon's visibility follows the static
 * FragmentEvent.isShowSelect flag, so the list has to be redrawn after that flag changes; the
 * icon's image follows each event's own select flag.
 */
package com.example.fuvision.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fuvision.entity.EventInfo;
import com.example.fuvision.entity.EventItemHolder;
import com.example.fuvision.fragment.FragmentEvent;
import com.solbetro.betcam.R;

import java.util.ArrayList;

public class EventListAdapter extends BaseAdapter {
	/**
	 * Supplies the inflation context and string resources through fragment.view, which must exist
	 * before rows are bound.
	 */
	private FragmentEvent fragment;
	private ArrayList<EventInfo> list;
	private Handler handler;
	public EventListAdapter(FragmentEvent fragment, ArrayList<EventInfo> list, Handler handler
			) {
		this.fragment = fragment;
		this.list = list;
		this.handler = handler;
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
		EventInfo de = list.get(position);
		EventItemHolder holder;
		// Child views are looked up once per inflated row and cached in an EventItemHolder tag for
		// recycling.
		if (convertView == null) {
			convertView = LayoutInflater.from(fragment.view.getContext()).inflate(
					R.layout.event_listitem, null);
			holder = new EventItemHolder();
			holder.event_select = (ImageView) convertView.findViewById(R.id.event_select);
			holder.event_devicename = (TextView) convertView.findViewById(R.id.event_devicename);
			holder.event_time = (TextView) convertView.findViewById(R.id.event_time);
			holder.evnet_detail = (TextView) convertView.findViewById(R.id.event_detail);
			convertView.setTag(holder);
		} else {
			holder = (EventItemHolder) convertView.getTag();
		}

		// 点击展开后才显示选择框
		if (FragmentEvent.isShowSelect == true) {
			// Visibility and image are both set on every bind, so a recycled row never keeps the
			// previous event's selection.
			holder.event_select.setVisibility(View.VISIBLE);
		} else {
			holder.event_select.setVisibility(View.GONE);
		}
		// 选中状态
		if (de.isSelect() == true) {
			holder.event_select.setImageResource(R.drawable.file_select);
		} else {
			holder.event_select.setImageResource(R.drawable.file_unselect_gray);
		}

		holder.event_devicename.setText(de.getDevName());	//设备名称
		holder.event_time.setText(de.getEventTime());	//时间
		// Only event type "1" gets a detail string here; other types show none.
		if("1".equals(de.getEventType())){
			holder.evnet_detail.setText(fragment.view.getContext().getResources().getString(R.string.moveevent_alarm));	//事件详情
		}else{
			// The empty text clears any detail left from the event the recycled row showed before.
			holder.evnet_detail.setText("");
		}
		
		return convertView;
	}

}
