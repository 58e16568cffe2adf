/*
 * Keeps wifi available while the player runs. It holds a full-mode wifi lock, dropping and
 * re-acquiring it every five seconds, and if wifi was connected when the service started it turns
 * wifi back on each time it is switched off. onDestroy cancels the renewal, unregisters the
 * receiver and releases the lock.
 */
package com.code.vnproapps;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class WifiService extends Service{
	
	private final Handler handler = new Handler();
	Runnable renewal;
	private WifiManager.WifiLock wifiLock = null;
	boolean isWifi;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound and runs only while started.
		return null;
	}

	@Override
	public void onCreate() {
	super.onCreate();
	Log.e("onCreatewifi","onCreatewifi");
	// Read once at start: once wifi is disabled the active network is no longer wifi.
	isWifi = isWifiConnected();
	registerReceiver(WifiStateChangedReceiver, new IntentFilter(
	WifiManager.WIFI_STATE_CHANGED_ACTION));
	renewWifiLock();
	}

	@Override
	public void onDestroy() {
		// Cancels the renewal first so no new lock is taken after the release below.
		handler.removeCallbacks(renewal);
		unregisterReceiver(WifiStateChangedReceiver);
		if (wifiLock != null) {
			synchronized (wifiLock) {
				if (wifiLock != null) {
					wifiLock.release();
					wifiLock = null;
				}
			}
		}
		super.onDestroy();
	}


	
	private BroadcastReceiver WifiStateChangedReceiver = new BroadcastReceiver(){

	@Override
	public void onReceive(Context context, Intent intent) {
	int extraWifiState =
	intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
	WifiManager.WIFI_STATE_UNKNOWN);
	Log.e("BroadcastReceiver","extraWifiState: " + extraWifiState);
	switch(extraWifiState){
	// Wifi is re-enabled only if the player started on wifi.
	case WifiManager.WIFI_STATE_DISABLED:
		if (isWifi) {
			WifiManager wifiMgr = (WifiManager) getBaseContext()
					.getSystemService(Context.WIFI_SERVICE);
			wifiMgr.setWifiEnabled(true);
		}
	break;
	default:
	break;
	}

	}};


	// Re-acquires the wifi lock and schedules itself again every 5 seconds
	private void renewWifiLock() {

		// Releasing before creating means the service holds at most one lock at a time.
		if (wifiLock != null) {
			synchronized (wifiLock) {
				if (wifiLock != null) {
					wifiLock.release();
					wifiLock = null;
				}
			}
		}
		WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
		wifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL,
				"MyWifiLock");
		wifiLock.acquire();

		renewal = new Runnable() {
			@Override
			public void run() {
				renewWifiLock();
			}
		};
		handler.postDelayed(renewal, 5000);
	}
	/**
	 * Counts a wifi network that is still connecting as connected.
	 */
	boolean isWifiConnected() {
    	ConnectivityManager conn = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo network = conn.getActiveNetworkInfo();
    	return (network != null && network.isConnectedOrConnecting() && network
    		.getType() == ConnectivityManager.TYPE_WIFI);
    	}

}
