/*
 * Holds app-wide mutable settings: the server host, login credentials, and three folders under
 * external storage for data, logs and thumbnails, each built once when the class loads and ending
 * in a slash.
 */
package com.example.fuvision.util;

import android.os.Environment;

/**
 * 配置文件
 * 
 */

public class Configure {
	/* 服务器地址 */
	public static String HOST = "p2p.camera-server.example";

	/* 用户登录信息 */
	public static String LOGIN_NAME = "LOGIN_NAME_PLACEHOLDER";
	public static String LOGIN_PWD = "LOGIN_PWD_PLACEHOLDER";

	/* 本地数据存放地址 */
	public static String LOCAL_DATA_PATH = Environment
			.getExternalStorageDirectory() + "/BSTCAMPRO/Data/";

	/* 当前LOG存放地址 */
	public static String LOG_PATH = Environment.getExternalStorageDirectory()
			+ "/BSTCAMPRO/Log/";

	/* 缩略图缓存地址 */
	public static String DEVICE_Thumbnail_PATH = Environment
			.getExternalStorageDirectory() + "/BSTCAMPRO/thumbnail/";

}
