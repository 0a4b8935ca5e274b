/*
 * Shows a modal countdown dialog the user cannot dismiss and tells an owner's Handler when time
 * runs out. A Timer thread posts a tick each second to uiHandler, which updates the text on its
 * looper; at zero it closes the dialog and sends message 12.
 */
package com.example.fuvision.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.solbetro.betcam.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingTimeDialog {
	private Dialog dialog;
	private Context context;
	private TextView tv;
	private int time;
	private Handler uiHandler;
	private Handler handler;
	private Timer timer;

	public LoadingTimeDialog(Context context, int contentlayoutId, Handler handler) {
		super();
		dialog = new Dialog(context, R.style.LodingDialog);
		dialog.setContentView(contentlayoutId);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		this.context = context;
		tv = (TextView) dialog.findViewById(R.id.dialog_time);
		this.handler = handler;
		// The no-argument constructor binds to the constructing thread's looper, so ticks are
		// handled there.
		this.uiHandler = new uiHandler();
	}

	public void showDialog() {
		// Reset on each show, so every showing counts down from 120.
		time = 120;
		if (dialog != null) {
			dialog.show();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					uiHandler.sendEmptyMessage(0);
				}
			}, 1000, 1000);
		}
	}

	public void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			timer.cancel();
		}
	}

	class uiHandler extends Handler {
		public uiHandler() {
			super();
		}

		public uiHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The text shows the count before decrementing, so 120 appears first and 0 never does.
			tv.setText(String.format(context.getResources().getString(R.string.timer_num), time));
			time--;
			Log.e("timer..", time + "");
			// countdown finished: close and notify the owner
			if (time == 0) {
				closeDialog();
				handler.sendEmptyMessage(12);
			}

		}
	}
}
