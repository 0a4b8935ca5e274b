/*
 * Base activity for these screens: it removes the title bar, ends the screen with a slide
 * animation on the back key, and shows toasts from string ids.
 */
package com.example.fuvision.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.solbetro.betcam.R;

// 自定义一些属性
public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested here, so subclasses must call setContentView only
		// after super.onCreate, as these screens do.
		super.onCreate(savedInstanceState);

		// 不让系统自带标题显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back ends the screen with the same slide animation as activityfinish.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void ToastMessage(int s) {
		// The string id is resolved through the application context.
		Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(s), Toast.LENGTH_SHORT).show();
	}
	
	public void activityfinish() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
