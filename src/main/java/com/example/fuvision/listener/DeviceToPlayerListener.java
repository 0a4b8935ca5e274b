/*
 * Opens the player screen for one device on tap: the click builds an explicit intent to
 * Activity_player with the DevInfo as a serializable extra under "devInfo", starts it from the
 * given activity and slides the screens right to left.
 */
package com.example.fuvision.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.fuvision.activity.Activity_player;
import com.example.fuvision.entity.DevInfo;
import com.solbetro.betcam.R;

/**
 * 设备视图处理点击事件监听器
 * 
 */
public class DeviceToPlayerListener implements View.OnClickListener {
	private DevInfo devInfo;
	private Activity activity;

	public DeviceToPlayerListener(DevInfo devInfo, Activity activity) {
		this.devInfo = devInfo;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent playerIntent = new Intent();
		playerIntent.setClass(activity, Activity_player.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		playerIntent.putExtras(mBundle);
		activity.startActivity(playerIntent);
		// The transition override has to come right after startActivity to apply to this launch.
		activity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}
}
