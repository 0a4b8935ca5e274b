/*
 * Closes the given activity when the title bar's left button is tapped, sliding it out to the
 * right.
 */
package com.example.fuvision.listener;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import com.solbetro.betcam.R;

/**
 * 标题栏左边按钮: 关闭当前页面, 和返回键一样右滑退出
 */
public class TitleLBtnOnclickListener implements OnClickListener {
	private Activity activity;

	public TitleLBtnOnclickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		// Called right after finish, which is where Android applies a custom closing animation.
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
