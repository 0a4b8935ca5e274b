/*
 * Adapter for selection lists of GraphicItem rows. The list is held by reference, so a change to
 * an item's select flag shows after notifyDataSetChanged. getView sets text, check mark and colour
 * on every call, so a recycled row never keeps the state of the item it showed before.
 */
package com.example.fuvision.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.example.fuvision.entity.GraphicItem;
import com.solbetro.betcam.R;

import java.util.List;

/**
 * 选择列表: 每行显示名称, 选中的一项打勾并用蓝色字
 */
public class GraphicListAdapter extends BaseAdapter {
	private Context context;
	private List<GraphicItem> list;

	public GraphicListAdapter(Context context, List<GraphicItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent without attaching keeps the row's layout parameters from
			// the XML.
			convertView = LayoutInflater.from(context).inflate(R.layout.graphic_listitem, parent, false);
		}
		GraphicItem item = list.get(position);
		CheckedTextView name = (CheckedTextView) convertView.findViewById(R.id.graphic_name);
		name.setText(item.getName());
		name.setChecked(item.isSelect());
		// Opaque ARGB colours: blue for the selected item, dark grey for the rest.
		name.setTextColor(item.isSelect() ? 0xFF1A5FB4 : 0xFF333333);
		return convertView;
	}
}
