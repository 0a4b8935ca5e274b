/*
 * Shows the about screen: a title bar whose left button uses TitleLBtnOnclickListener, and a
 * version line built from the installed package's versionName.
 */
package com.example.fuvision.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.view.TitleBarView;
import com.solbetro.betcam.R;

/**
 * 关于界面
 * 
 */
public class Activity_about extends BaseActivity {

	private TitleBarView download_title_bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitleBar();
		TextView version = (TextView) findViewById(R.id.versionText);
		PackageManager packageManager = getPackageManager();
		PackageInfo pi;
		try {
			// Looks up the package by a fixed name; if it is not found, the exception is printed
			// and the version text keeps its layout value.
			pi = packageManager.getPackageInfo("com.solbetro.betcam", 0);
			version.setText("BSTCAMPRO V" + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initTitleBar() {
		download_title_bar = (TitleBarView) findViewById(R.id.about_title_bar);
		download_title_bar.setBtnLeftImage(R.drawable.back_btn);
		download_title_bar.setTitleText(R.string.more_about);
		download_title_bar
				.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
	}

}
