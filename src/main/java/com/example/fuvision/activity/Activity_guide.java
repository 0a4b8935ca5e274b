/*
 * Shows a start page whose one button stores the "First" preference, opens Activity_main and
 * closes this page.
 */
package com.example.fuvision.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.fuvision.util.Utils;
import com.solbetro.betcam.R;

/**
 * 首次启动引导页: 按钮记下 First, 进入主界面
 */
public class Activity_guide extends BaseActivity implements View.OnClickListener {

	private Button guide_start_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_layout);
		guide_start_btn = (Button) findViewById(R.id.guide_start_btn);
		guide_start_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_start_btn:
			// Activity_start reads "First": an empty value opens this page again.
			Utils.setValueToPrefrence(this, "First", "1");
			Intent intent = new Intent(Activity_guide.this, Activity_main.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			// Finishing after the start removes this page from the back stack, so Back from the
			// main screen does not return here.
			finish();
			break;
		default:
			break;
		}
	}
}
