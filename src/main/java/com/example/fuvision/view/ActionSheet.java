/*
 * Builds a bottom sheet of buttons entirely in code inside a Fragment: a dimmed full-screen frame
 * with a panel at the bottom holding one button per title and a cancel button last. The Builder
 * collects the titles and options, packs them into the fragment's arguments and adds the fragment
 * over android.R.id.content. onCreateView reads the arguments back to lay out the views. Every way
 * out goes through dismiss, which removes the fragment once and tells the listener whether it was
 * a cancel.
 */
package com.example.fuvision.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.example.fuvision.util.DensityUtil;

/**
 * 底部弹出的按钮列表. 由 createBuilder 建立, show() 把它加到页面内容上面;
 * 点一个按钮回调 onOtherButtonClick(序号, 按 setOtherButtonTitles 的顺序), 然后关闭。
 */
public class ActionSheet extends Fragment {
	private static final String ARG_CANCEL_TITLE = "cancel_title";
	private static final String ARG_OTHER_TITLES = "other_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";

	private ActionSheetListener mListener;
	/**
	 * Set by the first dismiss so that later taps, for example a quick second tap, do not remove
	 * the fragment or notify the listener again.
	 */
	private boolean mDismissed;

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		Bundle args = getArguments();
		// 8 dp in pixels, used for the panel padding and the gap above cancel; for example at
		// density 2.0 it is (int)(8*2+0.5) = 16 px.
		int pad = DensityUtil.dip2px(context, 8);

		// 半透明背景, 点击时按设置关闭
		FrameLayout root = new FrameLayout(context);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		root.setBackgroundColor(0x88000000);
		// Read once into a final local so the click listener below can capture it.
		final boolean cancelable = args.getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelable) {
					dismiss(true);
				}
			}
		});

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(pad, pad, pad, pad);
		// The panel takes its own taps, so a tap inside it but between buttons does not reach root
		// and close the sheet.
		panel.setClickable(true);
		root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		String[] titles = args.getStringArray(ARG_OTHER_TITLES);
		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				// Copied to a final for each iteration so each listener reports its own position,
				// 0 for the first title.
				final int index = i;
				Button btn = createButton(context, titles[i], 0xFFFFFFFF);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onOtherButtonClick(ActionSheet.this, index);
						}
						// The listener runs first and dismiss second, so onOtherButtonClick fires
						// before onDismiss with isCancel false.
						dismiss(false);
					}
				});
				panel.addView(btn);
			}
		}

		// Cancel is always added, and when no cancel title was set its title is null and it shows
		// no text.
		Button cancel = createButton(context, args.getString(ARG_CANCEL_TITLE), 0xFFD8D8D8);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Replaces the 1 px margin that createButton set, giving a wider gap above cancel.
		lp.topMargin = pad;
		cancel.setLayoutParams(lp);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(true);
			}
		});
		panel.addView(cancel);
		return root;
	}

	private Button createButton(Context context, String text, int color) {
		Button btn = new Button(context);
		btn.setText(text);
		btn.setTextColor(0xFF1A5FB4);
		btn.setBackgroundColor(color);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 1 px gap lets the dim backdrop show between stacked buttons as a thin line.
		lp.topMargin = 1;
		btn.setLayoutParams(lp);
		return btn;
	}

	private void dismiss(boolean isCancel) {
		// Second and later calls return at once, so onDismiss fires at most once per sheet.
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		// Removes this fragment through the manager it was added to before the listener is told.
		getFragmentManager().beginTransaction().remove(this).commit();
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
		}
	}

	/**
	 * Holds the settings until show; the context is accepted but not kept.
	 */
	public static class Builder {
		private FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * Adds the sheet over the activity's content view.
		 */
		public ActionSheet show() {
			// The titles and flag go into the arguments that onCreateView reads back. A null title
			// array is stored as it is and gives a sheet with only the cancel button.
			Bundle args = new Bundle();
			args.putString(ARG_CANCEL_TITLE, mCancelButtonTitle);
			args.putStringArray(ARG_OTHER_TITLES, mOtherButtonTitles);
			args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			ActionSheet sheet = new ActionSheet();
			sheet.setArguments(args);
			// A listener cannot go into a Bundle, so it is set on the new instance directly.
			sheet.mListener = mListener;
			// Added on the activity's root content view with the tag actionSheet, so the sheet
			// covers the whole page; the commit takes effect asynchronously.
			mFragmentManager.beginTransaction().add(android.R.id.content, sheet, "actionSheet").commit();
			return sheet;
		}
	}
}
