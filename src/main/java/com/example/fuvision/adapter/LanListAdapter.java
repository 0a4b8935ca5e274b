/*
 * Lists the strings in the public DataSource as single-text rows, and treats a null DataSource as
 * zero rows.
 */
package com.example.fuvision.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetro.betcam.R;

import java.util.List;

public class LanListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mGroupInflater;
	/**
	 * Public and read on every getCount and getView call, so a replaced list shows once the view
	 * refreshes the adapter.
	 */
	public List<String> DataSource;

	public LanListAdapter(Context context, List<String> dataSource) {
		this.context = context;
		mGroupInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DataSource = dataSource;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (DataSource != null) {
			count = DataSource.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads the row text straight from DataSource.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int selectPosition = 0;

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Any exception while binding is printed, and the view is returned as it stands.
		try {
			FileListItemHolder holder;
			if (view == null) {
				view = mGroupInflater.inflate(R.layout.item_lan_list, null);
				holder = new FileListItemHolder();
				// Each new row is set to fill the list's width and wrap its content's height,
				// since it is inflated without a parent.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(lp);
				// The holder is tagged before its text view is filled in; the tag holds the same
				// object, so later reads still see textView.
				view.setTag(holder);
				holder.textView = (TextView) view.findViewById(R.id.textView);
			} else {
				holder = (FileListItemHolder) view.getTag();
			}
			String info = DataSource.get(position);
			holder.textView.setText(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	public class FileListItemHolder {
		public ImageView imageView;
		public TextView textView;
	}
}
