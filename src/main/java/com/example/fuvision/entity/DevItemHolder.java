/*
 * Holds the widget references of one device-list row so an adapter can find them once and keep
 * them in the row's tag; public fields with no behaviour.
 */
package com.example.fuvision.entity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 设备列表行的控件
 */
public class DevItemHolder {
	public ImageView device_preImage;
	public ImageView device_playBtn;
	public TextView device_name;
	public TextView deviceOnline_text;
	public ImageView device_settingBtn;
	public ImageView device_fileBtn;
	public ImageView device_removeBtn;
	public LinearLayout device_settingLay;
	public LinearLayout device_fileLay;
	public LinearLayout device_removeLay;
}
