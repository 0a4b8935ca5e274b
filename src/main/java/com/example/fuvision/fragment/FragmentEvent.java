/*
 * Shows alarm events from the event table and lets the user select and delete them. The title
 * bar's right button toggles selection mode, which shows the delete button and lets row taps flip
 * each event's select flag. The delete button removes each selected event from the table by device
 * name and time, leaves selection mode and reloads. Reloads go through the handler's message 1,
 * which replaces datalist with a fresh query.
 */
package com.example.fuvision.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.example.fuvision.adapter.EventListAdapter;
import com.example.fuvision.entity.EventInfo;
import com.example.fuvision.util.TableDeviceEventUtil;
import com.example.fuvision.view.TitleBarView;
import com.solbetro.betcam.R;

import java.util.ArrayList;

/**
 * 报警事件列表: 标题右按钮切换选择模式, 选中后删除
 */
public class FragmentEvent extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	// 是否显示选择框, EventListAdapter 读取
	public static boolean isShowSelect = false;
	public View view;
	private TitleBarView titleView;
	private ListView event_listview;
	private Button event_delete_btn;
	private EventListAdapter listAdapter;
	private ArrayList<EventInfo> datalist = new ArrayList<EventInfo>();
	private TableDeviceEventUtil eventDBUtil;
	private FragmentEventHandler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_event_layout, container, false);
		handler = new FragmentEventHandler();
		eventDBUtil = new TableDeviceEventUtil(view.getContext());
		initTitleBar();
		event_listview = (ListView) view.findViewById(R.id.event_listview);
		event_delete_btn = (Button) view.findViewById(R.id.event_delete_btn);
		event_delete_btn.setOnClickListener(this);
		// The handler is passed to the adapter as well, so the adapter can post messages to it.
		listAdapter = new EventListAdapter(this, datalist, handler);
		event_listview.setAdapter(listAdapter);
		event_listview.setOnItemClickListener(this);
		// isShowSelect is static, so a recreated fragment starts in whatever mode the last one
		// left. showSelect makes the title button and the delete button match that mode.
		showSelect(isShowSelect);
		// The first load is queued on the handler, so it runs after onCreateView has returned
		// rather than inside it.
		handler.sendEmptyMessage(1);
		return view;
	}

	private void initTitleBar() {
		titleView = (TitleBarView) view.findViewById(R.id.event_title_bar);
		titleView.setTitleText(R.string.fragment3_title);
		titleView.setBtnRight(R.string.event_edit);
		titleView.setBtnRightOnclickListener(this);
	}

	/**
	 * 切换选择模式; 退出时清除所有选中
	 */
	private void showSelect(boolean show) {
		// Set first, because the adapter reads this static flag while it redraws after the notify
		// below.
		isShowSelect = show;
		if (show) {
			titleView.setBtnRight(R.string.cancer);
			event_delete_btn.setVisibility(View.VISIBLE);
		} else {
			titleView.setBtnRight(R.string.event_edit);
			event_delete_btn.setVisibility(View.GONE);
			// Leaving the mode clears every flag, so the next edit session starts with nothing
			// selected.
			for (EventInfo info : datalist) {
				info.setSelect(false);
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_right:
			showSelect(!isShowSelect);
			break;
		case R.id.event_delete_btn:
			// Only the table changes here; datalist is refilled from the table by message 1 below.
			for (EventInfo info : datalist) {
				if (info.isSelect()) {
					eventDBUtil.delete(info.getDevName(), info.getEventTime());
				}
			}
			// Leaves selection mode before the reload, so the flags it clears belong to the old
			// list that message 1 then replaces.
			showSelect(false);
			handler.sendEmptyMessage(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Outside selection mode, a tap on a row does nothing.
		if (isShowSelect) {
			EventInfo info = datalist.get(position);
			info.setSelect(!info.isSelect());
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * An inner class, so it reaches the fragment's datalist, adapter and event table helper
	 * directly. Made with the no-argument constructor in onCreateView, so it runs on the thread
	 * that created the view.
	 */
	class FragmentEventHandler extends Handler {
		public FragmentEventHandler() {
		}

		public FragmentEventHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 1 is handled; any other value is ignored.
			switch (msg.what) {
			// 重新读取事件, 按时间倒序
			case 1:
				datalist.clear();
				datalist.addAll(eventDBUtil.query());
				listAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
