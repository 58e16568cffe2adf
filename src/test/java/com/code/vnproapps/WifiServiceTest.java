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

	@Test
	public void holdsAWifiLockWhileThePlayerRunsAndTurnsWifiBackOnWhileOnWifi() throws Exception {
		WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager networks = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		ActivityController<StreamingPlayer> player = Robolectric.buildActivity(StreamingPlayer.class, StreamingPlayerTest.tapSong(0)).setup();
		ServiceController<WifiService> service = Robolectric.buildService(WifiService.class, service(player.get(), WifiService.class)).create();
		assertEquals(1, shadowOf(wifi).getActiveLockCount());
		wifi.setWifiEnabled(false);
		shadowOf(networks).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		wifiTurnedOff();
		assertFalse(wifi.isWifiEnabled());
		shadowOf(networks).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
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
