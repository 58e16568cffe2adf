package com.code.vnproapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import com.code.vnproapps.obj.ItemObj;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowToast;

public class DownloadServiceTest extends Phone {
	/** Downloads "Trống cơm" from the player's download button and its "Tải". */
	static StreamingPlayer download() throws Exception {
		StreamingPlayer player = open(StreamingPlayerTest.tapSong(1));
		player.downloadbt.performClick();
		AlertDialog confirm = dialog("Xác nhận");
		assertEquals("Bạn có muốn tải \"Trống cơm\" về điện thoại?", message(confirm));
		tap(confirm, DialogInterface.BUTTON_POSITIVE);
		run(service(player, DownloadService.class));
		return player;
	}

	/** Runs the service as the phone would: created, started, destroyed once it stops itself. */
	static void run(Intent start) throws InterruptedException {
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		await(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}

	/** The service's start for the song at the address, under the title. */
	static Intent song(String media, String title) {
		return new Intent(context(), DownloadService.class).putExtra("itemdl", new ItemObj("0", "0", "0", "0", title, "", "", media, media));
	}

	static File ringtone(String title) {
		return new File(Environment.getExternalStorageDirectory(), "Ringtones/" + title + ".mp3");
	}

	@Test
	public void writesTheSongToRingtonesThenOffersItAsTheRingtone() throws Exception {
		download();
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs", "server", "silence.mp3")), Files.readAllBytes(ringtone("Trống cơm").toPath()));
		assertTrue(message(dialog("Thông báo")).startsWith("Tải thành công bài hát \"Trống cơm\""));
	}

	@Test
	public void agreeingAddsItToMediaStoreAsARingtone() throws Exception {
		StreamingPlayer player = download();
		tap(dialog("Thông báo"), DialogInterface.BUTTON_POSITIVE);
		List<InsertStatement> inserts = shadowOf(player.getContentResolver()).getInsertStatements();
		ContentValues values = inserts.get(inserts.size() - 1).getContentValues();
		assertEquals(ringtone("Trống cơm").getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
		assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		assertEquals("Cài đặt thành công bài hát \"Trống cơm\" làm nhạc chuông cho điện thoại", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void skippingDoesNothing() throws Exception {
		StreamingPlayer player = download();
		AlertDialog offer = dialog("Thông báo");
		tap(offer, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(offer.isShowing());
		assertTrue(shadowOf(player.getContentResolver()).getInsertStatements().isEmpty());
	}

	@Test
	public void aTitleThatLeavesTheFolderIsRefused() throws Exception {
		run(song(root() + "/media/1.mp3", "../Trống cơm"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Đã xảy ra lỗi khi bài hát \" ../Trống cơm \""));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Trống cơm.mp3").exists());
	}

	@Test
	public void twoDownloadsAtOnceKeepTheirNamesAndAreEachReportedOnceBothEnd() throws Exception {
		ServerSocket stalled = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		// Not sticky, so a phone that kills the process never restarts it without an intent.
		assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(song(root() + "/media/0.mp3", "Bèo dạt mây trôi"), 0, 1));
		service.get().onStartCommand(song("http://127.0.0.1:" + stalled.getLocalPort() + "/media/1.mp3", "Trống cơm"), 0, 2);
		await(() -> service.get().ended.size() == 1);
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		stalled.close();
		await(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs", "server", "silence.mp3")), Files.readAllBytes(ringtone("Bèo dạt mây trôi").toPath()));
		assertTrue(ShadowToast.showedToast("Tải thành công bài hát \"Bèo dạt mây trôi\" về thư mục \"Ringtones\" của thẻ nhớ (sdcard/Ringtones/Bèo dạt mây trôi.mp3) điện thoại"));
		assertEquals("Đã xảy ra lỗi khi bài hát \" Trống cơm \" về điện thoại. Vui lòng kiểm tra kết nối mạng, thẻ nhớ ngoài và thử lại", ShadowToast.getTextOfLatestToast());
	}
}
