/*
 * Shows a list of choices passed in the intent, marks the one whose name matches currItemStr, and
 * returns the tapped item's name to the caller. onCreate reads currItemStr, sss, datalist and
 * result_code from the extras, sets the title from sss, and marks the current item before the
 * adapter is built. onItemClick then moves the mark, returns the name through setResult with the
 * passed code, and finishes with a slide animation.
 */
package com.example.fuvision.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.fuvision.adapter.GraphicListAdapter;
import com.example.fuvision.entity.GraphicItem;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.view.TitleBarView;
import com.solbetro.betcam.R;

import java.util.List;

public class Activity_SelectItem extends BaseActivity implements  AdapterView.OnItemClickListener{
	private GraphicListAdapter adapter;
	private ListView listView;
	private Context context;
	private List<GraphicItem> datalist;
	private String currItemStr;
	private String sss;
	/**
	 * Taken from the "result_code" extra and passed unchanged to setResult.
	 */
	private int RESULT_CODE;
	private TitleBarView titleView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graphic_listview);
		Intent intent = getIntent();   
        Bundle bundle = intent.getExtras(); 
        currItemStr = bundle.getString("currItemStr");
        sss = bundle.getString("sss");
        datalist= (List<GraphicItem>) bundle.getSerializable("datalist");
        RESULT_CODE = bundle.getInt("result_code");
		context = Activity_SelectItem.this;
		initTitleBar();
		initDataList();
		listView = (ListView) findViewById(R.id.graphiclistview);
		adapter = new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	private void initTitleBar(){
		titleView = (TitleBarView) findViewById(R.id.title_bar);
		// sss picks the title: "BB" email setup, "AA" wifi setup, any other non-null value alarm
		// setup, null record setup.
		if(sss!=null){
			if ("BB".equals(sss)) {
				titleView.setBtnLeft(R.string.device_setting_emailSetup);
			}else if ("AA".equals(sss)) {
				titleView.setBtnLeft(R.string.device_setting_wifiSetup);
			}
			else {
				titleView.setBtnLeft(R.string.device_setting_alarmSetup);
			}
		}else {
			titleView.setBtnLeft(R.string.device_setting_recordSetup);
		}
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
	}
	
	/**
	 * Clears every mark, then marks each item whose name equals currItemStr, so duplicate names
	 * are all marked; currItemStr must not be null.
	 */
	public void initDataList() {
		for (int i = 0; i < datalist.size(); i++) {
			GraphicItem item = datalist.get(i);
			item.setSelect(false);
			if (currItemStr.equals(item.getName())) {
				item.setSelect(true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		for (int i = 0; i < datalist.size(); i++) {
			datalist.get(i).setSelect(false);
		}
		GraphicItem selectItem = datalist.get(position);
		selectItem.setSelect(true);
		adapter.notifyDataSetChanged();
		//结合使用setResult和startActivityForResult完成一个activity向另一个activity传值的功能
		Intent returnIn = new Intent();
		returnIn.putExtra("currItemStr", selectItem.getName());
		// The caller receives the chosen name under "currItemStr", with RESULT_CODE as the result
		// code.
		setResult(RESULT_CODE,returnIn );
		this.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
