/*
 * A custom title bar that inflates its three child views into itself and offers setters for the
 * title and the two side buttons. Setting text or an image on a side button also makes that button
 * visible; setting a listener does not.
 */
package com.example.fuvision.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.fuvision.util.DensityUtil;
import com.solbetro.betcam.R;

/**
 * 页面标题栏: 左边按钮, 标题, 右边按钮(id title_btn_right)
 * 左右按钮在设置文字或图片之前不显示。
 */
public class TitleBarView extends RelativeLayout {
	private Button btnLeft;
	private Button btnRight;
	private TextView titleText;

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With attachToRoot true, the layout's views go inside this RelativeLayout, so the
		// findViewById calls below search it.
		LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
		btnLeft = (Button) findViewById(R.id.title_btn_left);
		btnRight = (Button) findViewById(R.id.title_btn_right);
		titleText = (TextView) findViewById(R.id.title_text);
		// A background or height given in the page layout wins over these.
		if (getBackground() == null) {
			setBackgroundColor(0xFF2C6DB5);
		}
		// This is a minimum only: 48 dp is 144 px at density 3.0 ((int)(48*3+0.5)), and taller
		// content still makes the bar grow.
		setMinimumHeight(DensityUtil.dip2px(context, 48));
	}

	public void setTitleText(int resId) {
		titleText.setText(resId);
	}

	public void setTitleTextStr(String text) {
		titleText.setText(text);
	}

	public void setBtnLeft(int resId) {
		btnLeft.setText(resId);
		btnLeft.setVisibility(View.VISIBLE);
	}

	public void setBtnLeft(String text) {
		btnLeft.setText(text);
		btnLeft.setVisibility(View.VISIBLE);
	}

	/**
	 * Puts the image to the left of the button text at the drawable's own size; the 0s leave the
	 * other three sides empty.
	 */
	public void setBtnLeftImage(int resId) {
		btnLeft.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
		btnLeft.setVisibility(View.VISIBLE);
	}

	public void setBtnLeftOnclickListener(OnClickListener listener) {
		btnLeft.setOnClickListener(listener);
	}

	public void setBtnRight(int resId) {
		btnRight.setText(resId);
		btnRight.setVisibility(View.VISIBLE);
	}

	public void setBtnRightImage(int resId) {
		btnRight.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
		btnRight.setVisibility(View.VISIBLE);
	}

	public void setBtnRightOnclickListener(OnClickListener listener) {
		btnRight.setOnClickListener(listener);
	}

	/**
	 * GONE hides the whole bar and frees its layout space.
	 */
	public void setViewGone() {
		setVisibility(View.GONE);
	}

	public void setViewVisible() {
		setVisibility(View.VISIBLE);
	}
}
