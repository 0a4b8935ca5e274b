/*
 * Plain holder for a device's recording settings and SD card figures. Every value is kept as the
 * String it was given, with no parsing or unit conversion, so callers format and compare them as
 * text.
 */
package com.example.fuvision.entity;

/**
 * 录像设置: 录像模式, 录音, 分割大小, SD卡容量
 */
public class DeviceRecord {
	private String recordModel;
	private String recordAudio;
	private String devideSize;
	/**
	 * The SD card total, used and free figures are stored independently; nothing here checks that
	 * used plus free equals the total.
	 */
	private String sdkAllSize;
	private String sdkUsed;
	private String sdkFree;

	public String getRecordModel() {
		return recordModel;
	}

	public void setRecordModel(String recordModel) {
		this.recordModel = recordModel;
	}

	public String getRecordAudio() {
		return recordAudio;
	}

	public void setRecordAudio(String recordAudio) {
		this.recordAudio = recordAudio;
	}

	public String getDevideSize() {
		return devideSize;
	}

	public void setDevideSize(String devideSize) {
		this.devideSize = devideSize;
	}

	public String getSdkAllSize() {
		return sdkAllSize;
	}

	public void setSdkAllSize(String sdkAllSize) {
		this.sdkAllSize = sdkAllSize;
	}

	public String getSdkUsed() {
		return sdkUsed;
	}

	public void setSdkUsed(String sdkUsed) {
		this.sdkUsed = sdkUsed;
	}

	public String getSdkFree() {
		return sdkFree;
	}

	public void setSdkFree(String sdkFree) {
		this.sdkFree = sdkFree;
	}
}
