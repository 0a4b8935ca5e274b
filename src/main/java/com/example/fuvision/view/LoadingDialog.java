/*
 * Wraps a Dialog with its own style, whose content is the given layout and which neither back nor
 * an outside tap can close.
 */
package com.example.fuvision.view;

import android.app.Dialog;
import android.content.Context;

import com.solbetro.betcam.R;

/**
 * 等待对话框, 内容为传入的布局; 只能由 closeDialog 关闭
 */
public class LoadingDialog {
	private Dialog dialog;

	public LoadingDialog(Context context, int contentlayoutId) {
		super();
		dialog = new Dialog(context, R.style.LodingDialog);
		dialog.setContentView(contentlayoutId);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}

	public void showDialog() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public void closeDialog() {
		// Dismisses only a dialog that is showing, so calling this twice or before showDialog does
		// nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
