package com.code.vnproapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.code.vnproapps.common.Common;
import com.code.vnproapps.ringtones.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;

public class StreamingPlayerTest extends Phone {
	/** The intent that a tap on a song of the first category sends. */
	public static Intent tapSong(int row) throws Exception {
		ListItem songs = ListItemTest.openCategory(0);
		awaitRows(songs);
		((ListView) songs.findViewById(R.id.listView1)).performItemClick(null, row, 0);
		return started(songs);
	}

	static void runFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void playsPausesAndStepsThroughTheList() throws Exception {
		StreamingPlayer player = open(tapSong(0));
		runFor(100);
		assertEquals("Nghe", text(player, R.id.textView2));
		assertEquals("Bèo dạt mây trôi", text(player, R.id.textView1));
		assertEquals("0:30", text(player, R.id.textView4));
		assertEquals(State.STARTED, media().getState());
		assertFalse(player.backbt.isEnabled());
		player.playbt.performClick();
		assertEquals(State.PAUSED, media().getState());
		player.playbt.performClick();
		assertEquals(State.STARTED, media().getState());
		player.nextbt.performClick();
		assertEquals("Trống cơm", text(player, R.id.textView1));
		assertTrue(player.backbt.isEnabled());
		player.backbt.performClick();
		assertEquals("Bèo dạt mây trôi", text(player, R.id.textView1));
		assertFalse(player.backbt.isEnabled());
		for (int i = 0; i < 6; i++)
			player.nextbt.performClick();
		assertEquals("Người ơi người ở đừng về", text(player, R.id.textView1));
		assertFalse(player.nextbt.isEnabled());
	}

	@Test
	public void nearTheEndPingsTheServerThenPlaysTheNextSong() throws Exception {
		StreamingPlayer player = open(tapSong(0));
		runFor(25000);
		await(() -> server.pings.contains("/ping/ping.php?time=Sach-audio-PingNormal"));
		assertEquals("Bèo dạt mây trôi", text(player, R.id.textView1));
		runFor(5100);
		assertEquals("Trống cơm", text(player, R.id.textView1));
		assertEquals(1, server.pings.size());
	}

	@Test
	public void anErrorBeforeItIsPreparedRetriesAndPingsTheMediaServerUntilTheRetriesRunOut() throws Exception {
		StreamingPlayer player = open(tapSong(0));
		media().invokeErrorListener(1, 0);
		assertEquals(2, players.size());
		assertEquals(players.get(0).getDataSource(), media().getDataSource());
		await(() -> server.pings.contains("/ping/media.php?time=sach-audio-0-1"));
		media().invokeErrorListener(1, 0);
		media().invokeErrorListener(1, 0);
		media().invokeErrorListener(1, 0);
		assertEquals(4, players.size());
		assertEquals("Đã xảy ra lỗi khi chơi", text(player, R.id.textView5));
		await(() -> server.pings.size() == 3);
		for (String ping : server.pings)
			assertTrue(ping.startsWith("/ping/media.php?time=sach-audio-0-"));
	}

	@Test
	public void aRingingCallPausesIt() throws Exception {
		open(tapSong(0));
		runFor(100);
		TelephonyManager phone = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.PAUSED, media().getState());
	}

	@Test
	public void closingHandsTheRingtoneOfferBackToTheSongList() throws Exception {
		ActivityController<StreamingPlayer> player = Robolectric.buildActivity(StreamingPlayer.class, tapSong(0)).setup();
		assertSame(player.get(), Common.ringtoneshadler);
		player.destroy();
		assertNotNull(Common.listitem);
		assertSame(Common.listitem, Common.ringtoneshadler);
	}
}
