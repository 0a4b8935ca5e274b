/*
 * Reads the SSIDs from the phone's latest Wi-Fi scan and passes them as a list to an
 * OnWifiScanStateReceive callback, both when scanWifi is called and whenever a registered
 * broadcast arrives. The callback object must also be a Context, which supplies the Wi-Fi service
 * and is used to unregister.
 */
package com.example.fuvision.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class NetworkScanReceiver extends BroadcastReceiver {

	private Context context;
	private OnWifiScanStateReceive onWifiScanStateReceive;
	private WifiManager wifiManager;

	public interface OnWifiScanStateReceive {
		public void onWifiScanRestlt(List<String> wifiList);
	}

	public NetworkScanReceiver() {
	}

	/**
	 * Throws ClassCastException if the callback is not a Context.
	 */
	public NetworkScanReceiver(OnWifiScanStateReceive onWifiScanStateReceive) {
		context = (Context) onWifiScanStateReceive;
		this.onWifiScanStateReceive = onWifiScanStateReceive;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Only reads the cached results. It does not ask the Wi-Fi service for a new scan.
	 */
	public void scanWifi() {
		getWifiList();
	}

	/**
	 * Registration is left to the caller, and this must not be called unless the receiver was
	 * registered.
	 */
	public void unregisterScanReceiver() {
		context.unregisterReceiver(this);
	}

	private void getWifiList() {
		System.out.println(wifiManager+"....");
		List<ScanResult> results = wifiManager.getScanResults();
		List<String> wifiList = new ArrayList<String>();
		// Keeps scan order, including duplicate and empty SSIDs.
		for (int i = 0; i < results.size(); i++) {
			wifiList.add(results.get(i).SSID);
		}
		onWifiScanStateReceive.onWifiScanRestlt(wifiList);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		getWifiList();
	}

}
