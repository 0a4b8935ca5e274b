/*
 * A CheckBox under its own name with only the two constructors used for XML inflation, so it can
 * be declared in layouts but not built from a Context alone.
 */
package com.example.fuvision.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 开关按钮, 用在设置页面的布局里
 */
public class UISwitchButton extends CheckBox {

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UISwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
