package com.example.fuvision.util;

import android.content.Context;

/**
 * dp 和 px 换算
 */
public class DensityUtil {
	/**
	 * dp 转成 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
