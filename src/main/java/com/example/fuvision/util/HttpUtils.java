/*
 * Opens HTTP GET streams and reads response bodies into strings. DownloadManager fills in the two
 * path templates and reads the file body through getInptStream.
 */
package com.example.fuvision.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	/**
	 * The download code replaces FileNameXXX with a folder and file name, or with just the file
	 * name for snapshots.
	 */
	public  static   String mp4DownLoadFile= "DCIM/FileNameXXX";
	public  static   String movDownLoadFile="snapshot/FileNameXXX";
	public  static   String  CheckVersion=System.getProperty("checkVersionUrl", "http://203.0.113.10:8089/VersionControl/");
	/**
	 * 打开下载地址的输入流，响应码不是200时返回null
	 * @param URL_PATH
	 * @return
	 */
	public static InputStream getInptStream(String URL_PATH) {
		try {
			// A local, so calls on other threads cannot swap the address before it is opened.
			URL url = new URL(URL_PATH);
			Log.i("DownLoadFile","URL_PATH:"+URL_PATH);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.connect();
			int response = httpURLConnection.getResponseCode();
			System.out.println(response + "..");
			// On 200 the connection stays open and the caller reads the stream and closes it. Any
			// other code, or an exception, gives null.
			if(response == HttpURLConnection.HTTP_OK){
				return httpURLConnection.getInputStream();
			}
			httpURLConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
    
	/**
	 * 处理服务器的响应结果(将输入流转化成字符串)
	 * @param inputStream 服务器的响应输入流
	 */
	public static String dealResponseResult(InputStream inputStream) {
		String resultData = "";
		if (inputStream != null) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		try {
			int len = 0;
			while ((len = inputStream.read(data)) != -1) {
				byteArrayOutputStream.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Decoded with the platform's default charset. On a read error, the bytes read up to that
		// point are still returned, and a null stream gives an empty string.
		resultData = new String(byteArrayOutputStream.toByteArray());
    }
	return resultData;
	}
}
