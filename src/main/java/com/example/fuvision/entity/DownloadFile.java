/*
 * Mutable record of one download task with public fields and no checks; the downloaded count is an
 * int while the total size is a long.
 */
package com.example.fuvision.entity;

/**
 * 下载任务
 */
public class DownloadFile {
	public String filename;
	public int downloadID;
	public int downloadState;
	public int downloadSize;
	public long totalSize;
	public String timecode;
	public String localname;
}
