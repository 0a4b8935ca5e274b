/*
 * Shows four rows, for login, change password, manual and about, and opens the matching activity
 * when one is tapped. One click handler serves all four rows and picks the target class by view
 * id.
 */
package com.example.fuvision.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.example.fuvision.activity.Activity_about;
import com.example.fuvision.activity.Activity_login;
import com.example.fuvision.activity.Activity_manual;
import com.example.fuvision.activity.Activity_modifyPwd;
import com.example.fuvision.view.TitleBarView;
import com.solbetro.betcam.R;

/**
 * 更多: 登录, 修改密码, 说明书, 关于
 */
public class FragmentMore extends Fragment implements View.OnClickListener {

	public View view;
	private TitleBarView titleView;
	private RelativeLayout more_login_layout;
	private RelativeLayout more_modifypwd_layout;
	private RelativeLayout more_manual_layout;
	private RelativeLayout more_about_layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_more_layout, container, false);
		titleView = (TitleBarView) view.findViewById(R.id.more_title_bar);
		titleView.setTitleText(R.string.fragment4_title);

		more_login_layout = (RelativeLayout) view.findViewById(R.id.more_login_layout);
		more_modifypwd_layout = (RelativeLayout) view.findViewById(R.id.more_modifypwd_layout);
		more_manual_layout = (RelativeLayout) view.findViewById(R.id.more_manual_layout);
		more_about_layout = (RelativeLayout) view.findViewById(R.id.more_about_layout);
		more_login_layout.setOnClickListener(this);
		more_modifypwd_layout.setOnClickListener(this);
		more_manual_layout.setOnClickListener(this);
		more_about_layout.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The intent gets its target class in the switch; an id that is not listed returns before
		// anything starts.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.more_login_layout:
			intent.setClass(getActivity(), Activity_login.class);
			break;
		case R.id.more_modifypwd_layout:
			intent.setClass(getActivity(), Activity_modifyPwd.class);
			break;
		case R.id.more_manual_layout:
			intent.setClass(getActivity(), Activity_manual.class);
			break;
		case R.id.more_about_layout:
			intent.setClass(getActivity(), Activity_about.class);
			break;
		default:
			return;
		}
		startActivity(intent);
		// Called after startActivity so the new screen slides in from the right. This is the
		// reverse of the animation the title bar back button uses when closing.
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
