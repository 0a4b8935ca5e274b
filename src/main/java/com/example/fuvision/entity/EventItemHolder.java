/*
 * Plain holder for the select icon and three text views of one event list row.
 */
package com.example.fuvision.entity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 事件列表行的控件
 */
public class EventItemHolder {
	public ImageView event_select;
	public TextView event_devicename;
	public TextView event_time;
	public TextView evnet_detail;
}
