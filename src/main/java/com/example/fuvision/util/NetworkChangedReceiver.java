/*
 * Listens for Wi-Fi network state broadcasts and forwards each connected, connecting, disconnected
 * or disconnecting state to an OnWifiStateReceive callback, together with the SSID of the current
 * connection. The callback object must also be a Context, because it is used to register and
 * unregister this receiver. registerReceiver has to be called before unregisterWifiReceiver.
 */
package com.example.fuvision.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetworkChangedReceiver extends BroadcastReceiver {

	private String TAG = "NetworkChangedReceiver";
	private Context context;
	private OnWifiStateReceive onWifiStateListen;
	private WifiManager wifiManager;

	public interface OnWifiStateReceive {
		public void onNetWorkConnected(String ssid);
		public void onNetWorkDisconnected(String ssid);
		void onNetWorkConnecting(String ssid);
		void onNetWorkDisconnecting(String ssid);
	}

	/**
	 * Leaves the listener and context null, so registerReceiver cannot be used after this
	 * constructor.
	 */
	public NetworkChangedReceiver(){}
	
	public NetworkChangedReceiver(OnWifiStateReceive onWifiStateReceive) {
		this.onWifiStateListen = onWifiStateReceive;
		// Throws ClassCastException if the listener is not a Context.
		context = (Context) onWifiStateReceive;
		Log.e(TAG, "onWifiStateListen:" + onWifiStateListen);
	}
	
	public void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// Both actions are registered, but onReceive acts only on NETWORK_STATE_CHANGED_ACTION.
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		context.registerReceiver(this, filter);
	}
	public void unregisterWifiReceiver(){
		context.unregisterReceiver(this);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			try {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if(wifiManager==null){				
				  // Fetched once, on the first broadcast, and reused afterwards.
				  wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				}
				WifiInfo wifiInfo=wifiManager.getConnectionInfo();
				// The SSID comes from the manager's current connection, not from the intent, so it
				// may already differ from the state carried by the broadcast.
				String   ssid = wifiInfo.getSSID();
				// A state matches at most one of these four checks. Other states, such as
				// SUSPENDED, send no callback.
				if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
					Log.e(TAG, "CONNECTED:"+ssid);
					onWifiStateListen.onNetWorkConnected(ssid);
				}	
				if (info.getState().equals(NetworkInfo.State.CONNECTING)) {
					Log.e(TAG, "CONNECTING:"+ssid);	
					onWifiStateListen.onNetWorkConnecting(ssid);
				}
				if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					Log.e(TAG, "DISCONNECTED:"+ssid);
					onWifiStateListen.onNetWorkDisconnected(ssid);
				}
				if (info.getState().equals(NetworkInfo.State.DISCONNECTING)) {
					Log.e(TAG, "DISCONNECTING:" + ssid);
					onWifiStateListen.onNetWorkDisconnecting(ssid);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

}
