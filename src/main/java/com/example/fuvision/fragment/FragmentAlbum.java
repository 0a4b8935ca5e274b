/*
 * Lists the files in the local data directory, newest first, and opens a tapped one in whatever
 * app the system offers for images or videos. refreshList rebuilds two parallel lists, the File
 * objects and the name/time maps the SimpleAdapter shows, so a row position indexes both.
 * refreshList can also run before onCreateView has created the adapter, and then it only fills the
 * lists.
 */
package com.example.fuvision.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.fuvision.util.Configure;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.view.TitleBarView;
import com.solbetro.betcam.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * 相册: 本地数据目录下的图片, 录像和下载文件, 最新的在前
 */
public class FragmentAlbum extends Fragment implements AdapterView.OnItemClickListener {

	public View view;
	private TitleBarView titleView;
	private ListView album_listview;
	private SimpleAdapter listAdapter;
	/**
	 * Kept in the same order as datalist, because onItemClick uses the row position to index this
	 * list.
	 */
	private ArrayList<File> files = new ArrayList<File>();
	private ArrayList<HashMap<String, String>> datalist = new ArrayList<HashMap<String, String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_album_layout, container, false);
		titleView = (TitleBarView) view.findViewById(R.id.album_title_bar);
		titleView.setTitleText(R.string.fragment2_title);
		album_listview = (ListView) view.findViewById(R.id.album_listview);
		// Binds each map's name and time keys to the row's two text views. The adapter is given
		// datalist itself, so refreshList changes that list in place instead of replacing it.
		listAdapter = new SimpleAdapter(view.getContext(), datalist, R.layout.album_listitem,
				new String[] { "name", "time" }, new int[] { R.id.album_item_name, R.id.album_item_time });
		album_listview.setAdapter(listAdapter);
		album_listview.setOnItemClickListener(this);
		refreshList();
		return view;
	}

	/**
	 * 重新读取本地数据目录; 拍照或下载后由 Activity_main 调用
	 */
	public void refreshList() {
		files.clear();
		datalist.clear();
		// listFiles returns null when the directory is missing or unreadable, which leaves both
		// lists empty.
		File[] fs = new File(Configure.LOCAL_DATA_PATH).listFiles();
		if (fs != null) {
			Arrays.sort(fs, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					// 按修改时间倒序
					return Long.valueOf(f2.lastModified()).compareTo(Long.valueOf(f1.lastModified()));
				}
			});
			for (File f : fs) {
				// Subdirectories are skipped after the sort, so the files that remain keep their
				// newest-first order.
				if (f.isFile()) {
					files.add(f);
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("name", f.getName());
					item.put("time", DataUtil.sdf.format(new Date(f.lastModified())));
					datalist.add(item);
				}
			}
		}
		// Null until onCreateView has run, for example when a capture or download triggers a
		// refresh first.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		File f = files.get(position);
		String name = f.getName().toLowerCase();
		// Any name that does not end in one of the four image extensions is handed over as video,
		// even a file that is not a recording.
		String type = "video/*";
		if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".bmp")) {
			type = "image/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), type);
		// When no app handles the type, the exception is only logged and nothing appears on
		// screen.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
