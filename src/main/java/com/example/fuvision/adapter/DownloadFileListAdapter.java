/*
 * Shows record files with a per-row download control and keeps each row in step with the shared
 * DownloadManager. The constructor registers mHandler with the manager and builds a map from file
 * name to list position. Each progress Message is matched to its row through that map and copied
 * onto the RecordFileEntity; it then either opens a wait dialog or redraws only that row in place
 * through updateView. Tapping a row's icon queues, stops or unqueues the file through the manager,
 * and a finished download is recorded through TableDownloadFileInfoUtil.
 */
package com.example.fuvision.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.fuvision.entity.DownloadFile;
import com.example.fuvision.entity.DownloadFileHolder;
import com.example.fuvision.entity.RecordFileEntity;
import com.example.fuvision.util.DownloadManager;
import com.example.fuvision.util.TableDownloadFileInfoUtil;
import com.solbetro.betcam.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row adapter for record files. Their download status is one of DownloadManager's
 * DOWNLOAD_STATE_* codes; DOWNLOAD_STATE_LOADING shows a blocking wait dialog.
 */
public class DownloadFileListAdapter extends BaseAdapter {

	/**
	 * The entities hold the download state, and getView and mHandler both read and write them, so
	 * handler updates survive scrolling and rebinding.
	 */
	private List<RecordFileEntity> list;
	private Context context;
	/**
	 * Maps each file name to its list index; after the list's contents or order change,
	 * initIndexMap must run again, or messages will update the wrong row or none.
	 */
	private Map<String, Integer> listIndexMap = new HashMap<String, Integer>();
	/**
	 * Needed by updateView; setListView must be called before the manager sends any message whose
	 * status is not LOADING.
	 */
	private ListView listView;
	public DownloadManager downloadManager;
	/**
	 * Holds only the most recently shown wait dialog, which the next message with any other status
	 * dismisses.
	 */
	private ProgressDialog dialog;

	public DownloadFileListAdapter(List<RecordFileEntity> list, Context context, String requestIp) {
		this.list = list;
		this.context = context;
		// The manager is configured with this handler and the request address before any row can
		// start a download.
		downloadManager = DownloadManager.getInstance();
		downloadManager.setHandler(mHandler);
		downloadManager.setRequestIp(requestIp);
		initIndexMap();
	}

	/**
	 * Clears the map and then refills it; with a duplicate file name the later index wins (a name
	 * at positions 2 and 5 maps to 5), and a null list leaves the map empty.
	 */
	public void initIndexMap() {
		listIndexMap.clear();
		RecordFileEntity en = null;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				en = list.get(i);
				listIndexMap.put(en.getFileName(), i);
			}
		}
	}

	public void setListView(ListView view) {
		listView = view;
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * builds the adapter; that thread is normally the UI thread, which lets handleMessage touch
	 * views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a DownloadFile; a file name that is not in listIndexMap is ignored.
			DownloadFile downloadFile = (DownloadFile) msg.obj;
			String key = downloadFile.filename;
			Integer index = listIndexMap.get(key);
			Log.i("UpdateProgerss", "index:" + index);
			if (index != null) {
				RecordFileEntity appFile = list.get(index);
				// downloadSize is stored as the row's progress, and the rows show it directly as
				// the progress bar value and as "N%".
				appFile.setDownProgress(downloadFile.downloadSize); // 进度改变
				appFile.setDownloadStatus(downloadFile.downloadState);
				appFile.setLocalname(downloadFile.localname);
				// DOWNLOAD_STATE_LOADING opens a non-cancelable spinner. The next message with any other status
				// dismisses it and refreshes the row.
				if(appFile.getDownloadStatus() == DownloadManager.DOWNLOAD_STATE_LOADING){
					// A failure to create or show the dialog is swallowed, so the entity's updated
					// fields are kept either way.
					try{
						dialog = new ProgressDialog(context);
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 进度条风格
						dialog.setMessage(context.getString(R.string.waiting));
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}catch(Exception e){
						
					}
				}else{
					if(dialog != null){
						dialog.dismiss();
					}
					// A finished download is stored with its local file name from this message,
					// whether or not its row is on screen.
					if(appFile.getDownloadStatus() == DownloadManager.DOWNLOAD_STATE_FINISH){
						TableDownloadFileInfoUtil mDownloadFileInfoUtil = new TableDownloadFileInfoUtil(context);
						// The file name, time string, size and local name are inserted as a new
						// record each time a FINISH message is handled.
						mDownloadFileInfoUtil.insert(appFile.getFileName(), appFile.getFileTimeStr(), appFile.getFileSize(), appFile.getLocalname());
					}
					// Only redraws the row if it is on screen; rows further away pick up the
					// updated entity the next time getView binds them.
					updateView(index);
				}
			}
		};
	};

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
		RecordFileEntity de = list.get(position);
		DownloadFileHolder holder;
		if (convertView == null) {
			// Rows are inflated without a parent and get a DownloadFileHolder tag, which
			// updateView relies on when it reads the tag of a visible child.
			convertView = LayoutInflater.from(context).inflate(R.layout.downloadfile_listitem, null);
			holder = new DownloadFileHolder();
			holder.file_size = (TextView) convertView.findViewById(R.id.file_size);
			holder.file_time = (TextView) convertView.findViewById(R.id.file_time);
			holder.file_status = (TextView) convertView.findViewById(R.id.file_status);
			holder.download_progress_layout = (LinearLayout) convertView
					.findViewById(R.id.download_progress_layout);
			holder.download_progressbar = (ProgressBar) convertView
					.findViewById(R.id.download_progressbar);
			holder.download_progress_text = (TextView) convertView
					.findViewById(R.id.download_progress_text);
			holder.download_img = (ImageView) convertView.findViewById(R.id.download_img);
			convertView.setTag(holder);
		} else {
			holder = (DownloadFileHolder) convertView.getTag();
		}

		holder.file_size.setText(de.getFileSize());
		holder.file_time.setText(de.getFileTimeStr());

		int status = de.getDownloadStatus();
		
		// Each status sets its own icon, text and progress visibility, because a recycled row
		// still holds what it showed for its previous file.
		if (status == DownloadManager.DOWNLOAD_STATE_NORMAL) {
			holder.download_img.setImageResource(R.drawable.downloadfile_download);
			holder.file_status.setVisibility(View.VISIBLE);
			holder.file_status.setText(R.string.undownload);
			holder.download_progress_layout.setVisibility(View.GONE);
		} else if(status == DownloadManager.DOWNLOAD_STATE_PAUSE){
			
		}else if (status == DownloadManager.DOWNLOAD_STATE_DOWNLOADING) {
			holder.download_img.setImageResource(R.drawable.downloadfile_pause);
			holder.file_status.setVisibility(View.GONE);
			holder.download_progress_layout.setVisibility(View.VISIBLE);
			// Progress text and bar both read the same stored value, so they always agree.
			holder.download_progress_text.setText(de.getDownProgress() + "%");
			holder.download_progressbar.setProgress(de.getDownProgress());
		} else if (status == DownloadManager.DOWNLOAD_STATE_WAITING) {
			holder.file_status.setText(R.string.waitdownload);
			holder.file_status.setVisibility(View.VISIBLE);
			holder.download_progress_layout.setVisibility(View.GONE);
			holder.download_img.setImageResource(R.drawable.downloadfile_pause);
		} else if (status == DownloadManager.DOWNLOAD_STATE_FINISH) {
			holder.download_img.setImageResource(R.drawable.downloadfile_finish);
			holder.file_status.setVisibility(View.VISIBLE);
			holder.file_status.setText(R.string.alreadydownload);
			holder.download_progress_layout.setVisibility(View.GONE);
		}
		
		// 监听下载按钮
		holder.download_img.setOnClickListener(new downloadBtnOnClickListener(de, holder, position));

		return convertView;
	}

	/**
	 * Redraws one row without notifyDataSetChanged, mapping the list index to a child of the
	 * ListView.
	 */
	private void updateView(int index) {
		int visiblePos = listView.getFirstVisiblePosition();
		int lastVisble = listView.getLastVisiblePosition();
		if (visiblePos <= index && index <= lastVisble) {
			// ListView children are only the visible rows, so the child index is the offset from
			// the first visible one: with positions 5 to 9 visible, index 7 is child 2, and index
			// 10 is skipped.
			View view = listView.getChildAt(index - visiblePos);
			RecordFileEntity app = list.get(index);
			Log.i("UpdateProgerss", "updateView:" + index);
			DownloadFileHolder holder = (DownloadFileHolder) view.getTag();
			switch (app.getDownloadStatus()) {
			case DownloadManager.DOWNLOAD_STATE_NORMAL:
				holder.download_img.setImageResource(R.drawable.downloadfile_download);
				holder.file_status.setVisibility(View.VISIBLE);
				holder.file_status.setText(R.string.undownload);
				holder.download_progress_layout.setVisibility(View.GONE);
				holder.download_progressbar.setProgress(app.getDownProgress());
				break;
			case DownloadManager.DOWNLOAD_STATE_DOWNLOADING:
				holder.download_progress_layout.setVisibility(View.VISIBLE);
				holder.file_status.setVisibility(View.GONE);
				holder.download_progress_text.setText(app.getDownProgress() + "%");
				holder.download_progressbar.setProgress(app.getDownProgress());
				break;
			case DownloadManager.DOWNLOAD_STATE_FINISH:
				holder.download_img.setImageResource(R.drawable.downloadfile_finish);
				holder.file_status.setVisibility(View.VISIBLE);
				holder.file_status.setText(R.string.alreadydownload);
				holder.download_progress_layout.setVisibility(View.GONE);
				break;
			// Covers WAITING, PAUSE and any other code: the status text is hidden and the progress
			// area is shown, with the icon left as it was.
			default:
				holder.file_status.setVisibility(View.GONE);
				holder.download_progress_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	
	
	/**
	 * A tap queues a file not downloaded (DOWNLOAD_STATE_WAITING), stops the running download,
	 * and takes a queued file back to DOWNLOAD_STATE_NORMAL. A finished file does nothing.
	 */
	class downloadBtnOnClickListener implements OnClickListener {
		/**
		 * All three are fixed at bind time; the holder is the row views as they were when this
		 * listener was made.
		 */
		RecordFileEntity entity;
		DownloadFileHolder holder;
		int position;

		public downloadBtnOnClickListener(RecordFileEntity entity,
				DownloadFileHolder holder, int position) {
			this.entity = entity;
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int status = entity.getDownloadStatus();
			if (status == DownloadManager.DOWNLOAD_STATE_NORMAL) {
				entity.setDownloadStatus(DownloadManager.DOWNLOAD_STATE_WAITING);	//等待下载
				DownloadFile downloadFile = new DownloadFile();
				downloadFile.filename = entity.getFileName();
				// The list position serves as the download id, and stopDownload later receives the
				// same position to take the queued file back out.
				downloadFile.downloadID = position;
				downloadFile.downloadState = DownloadManager.DOWNLOAD_STATE_WAITING;
				// The stored progress is passed as the starting size, along with the total size
				// and time code.
				downloadFile.downloadSize = entity.getDownProgress();
				downloadFile.totalSize = entity.getVideoSize();
				downloadFile.timecode = entity.getFileTimeStr();
				holder.file_status.setText(R.string.waitdownload);
				holder.download_img.setImageResource(R.drawable.downloadfile_pause);
				downloadManager.startDownload(downloadFile);
			} else if (status == DownloadManager.DOWNLOAD_STATE_DOWNLOADING) {
				// The entity's status is not changed here; the row only changes when the manager's
				// next message reaches mHandler.
				downloadManager.stopIngDownload();
			} else if (status == DownloadManager.DOWNLOAD_STATE_WAITING) {
				entity.setDownloadStatus(DownloadManager.DOWNLOAD_STATE_NORMAL);		//待下载
				holder.file_status.setText(R.string.undownload);
				holder.download_img.setImageResource(R.drawable.downloadfile_download);
				// The entity is reset before the manager is told, so a rebind in between already
				// shows the file as not downloaded.
				downloadManager.stopDownload(position);
			}
		}
	}
}
