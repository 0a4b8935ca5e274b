/*
 * Holds one recording file listed from the SD card together with its download state. It has only
 * getters and setters with no checks, so callers keep the values consistent.
 */
package com.example.fuvision.entity;

/**
 * SD卡录像文件
 */
public class RecordFileEntity {
	private String fileName;
	private String fileTimeStr;
	/**
	 * Size as display text, kept apart from the long videoSize; nothing here keeps the two in
	 * step.
	 */
	private String fileSize;
	private long videoSize;
	/**
	 * Progress and status are plain ints, and no range or code is checked here.
	 */
	private int downProgress;
	private int downloadStatus;
	/**
	 * Local file name for this device file, the value TableDownloadFileInfoUtil stores per
	 * filename and returns from queryLocalName.
	 */
	private String localname;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileTimeStr() {
		return fileTimeStr;
	}

	public void setFileTimeStr(String fileTimeStr) {
		this.fileTimeStr = fileTimeStr;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public long getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(long videoSize) {
		this.videoSize = videoSize;
	}

	public int getDownProgress() {
		return downProgress;
	}

	public void setDownProgress(int downProgress) {
		this.downProgress = downProgress;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public String getLocalname() {
		return localname;
	}

	public void setLocalname(String localname) {
		this.localname = localname;
	}
}
