/*
 * Widget references for one file-list row, cached in the row's tag by an adapter.
 * Activity_deviceFile fills only file_size and file_time and hides the status, progress layout and
 * download icon; it does not set download_progressbar or download_progress_text.
 */
package com.example.fuvision.entity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下载文件列表行的控件
 */
public class DownloadFileHolder {
	public TextView file_size;
	public TextView file_time;
	public TextView file_status;
	public LinearLayout download_progress_layout;
	public ProgressBar download_progressbar;
	public TextView download_progress_text;
	public ImageView download_img;
}
