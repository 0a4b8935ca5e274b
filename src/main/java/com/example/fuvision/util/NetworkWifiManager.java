package com.example.fuvision.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * 连接指定的WIFI
 */
public class NetworkWifiManager {
	private WifiManager wifiManager;

	public NetworkWifiManager(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Adds a WPA network with this name and password and switches to it; false when the system
	 * refuses either step.
	 */
	public boolean connectNetwork(String ssid, String pwd) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.preSharedKey = "\"" + pwd + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		int netId = wifiManager.addNetwork(config);
		if (netId == -1) {
			return false;
		}
		return wifiManager.enableNetwork(netId, true);
	}
}
