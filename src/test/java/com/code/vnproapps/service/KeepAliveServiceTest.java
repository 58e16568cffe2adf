package com.code.vnproapps.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.code.vnproapps.Phone;
import com.code.vnproapps.StreamingPlayer;
import com.code.vnproapps.StreamingPlayerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

public class KeepAliveServiceTest extends Phone {
	@Test
	public void showsAForegroundNotificationWhileThePlayerRuns() throws Exception {
		ActivityController<StreamingPlayer> player = Robolectric.buildActivity(StreamingPlayer.class, StreamingPlayerTest.tapSong(0)).setup();
		ServiceController<KeepAliveService> service = Robolectric.buildService(KeepAliveService.class, service(player.get(), KeepAliveService.class)).create().startCommand(0, 1);
		ShadowService shadow = shadowOf(service.get());
		assertEquals("Ứng dụng đang phát nhạc", shadow.getLastForegroundNotification().extras.getCharSequence("android.text").toString());
		player.destroy();
		assertEquals(KeepAliveService.class.getName(), shadowOf(player.get()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertTrue(shadow.isForegroundStopped());
		assertTrue(shadow.getNotificationShouldRemoved());
	}
}
