package com.code.vnproapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

public class WifiServiceTest extends Phone {
	static void wifiTurnedOff() {
		context().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void activeNetwork(ConnectivityManager networks, int type) {
		shadowOf(networks).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void holdsAWifiLockWhileThePlayerRunsAndTurnsWifiBackOnIfItStartedOnWifi() throws Exception {
		WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager networks = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetwork(networks, ConnectivityManager.TYPE_MOBILE);
		ServiceController<WifiService> onMobile = Robolectric.buildService(WifiService.class).create();
		wifi.setWifiEnabled(false);
		wifiTurnedOff();
		assertFalse(wifi.isWifiEnabled());
		onMobile.destroy();
		wifi.setWifiEnabled(true);
		activeNetwork(networks, ConnectivityManager.TYPE_WIFI);
		ActivityController<StreamingPlayer> player = Robolectric.buildActivity(StreamingPlayer.class, StreamingPlayerTest.tapSong(0)).setup();
		ServiceController<WifiService> service = Robolectric.buildService(WifiService.class, service(player.get(), WifiService.class)).create();
		assertEquals(1, shadowOf(wifi).getActiveLockCount());
		// Once wifi is off, the active network is mobile data.
		wifi.setWifiEnabled(false);
		activeNetwork(networks, ConnectivityManager.TYPE_MOBILE);
		wifiTurnedOff();
		assertTrue(wifi.isWifiEnabled());
		player.destroy();
		// The player stops KeepAliveService first, then this one.
		shadowOf(player.get()).getNextStoppedService();
		assertEquals(WifiService.class.getName(), shadowOf(player.get()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertEquals(0, shadowOf(wifi).getActiveLockCount());
	}
}
