package com.code.vnproapps.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.code.vnproapps.ListCategory;
import com.code.vnproapps.Phone;
import com.code.vnproapps.common.Common;
import com.code.vnproapps.config.Config;

import java.net.ServerSocket;

import org.junit.Test;

public class MainActivityTest extends Phone {
	@Test
	public void handsOverToCategoriesWithTheServersSettings() throws Exception {
		Activity screen = startApp();
		assertTrue(screen instanceof ListCategory);
		assertEquals(Config.ROOTURL, Common.baseurl);
		assertEquals(root() + "/ping/media.php", Common.getPingmediaurl());
		assertEquals(10000, Common.timeleftping);
		assertEquals(3, Common.retrymediatime);
	}

	@Test
	public void retiredAppFolderShowsTheNoticeWhoseDetailOpensItsLink() throws Exception {
		Config.ROOTURL = root() + "/s/android/nhacchuong_v12/";
		MainActivity main = open(new Intent(context(), MainActivity.class));
		AlertDialog notice = dialog("Thông báo");
		assertEquals("Phiên bản này đã ngừng hoạt động, vui lòng cài đặt phiên bản mới.", message(notice));
		tap(notice, DialogInterface.BUTTON_POSITIVE);
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("market://details?id=com.code.vnproapps.ringtones", link.getDataString());
	}

	@Test
	public void noServerShowsTheConnectionErrorWhoseRetryAsksAgain() throws Exception {
		String served = Config.ROOTURL;
		try (ServerSocket closed = new ServerSocket(0)) {
			Config.ROOTURL = "http://127.0.0.1:" + closed.getLocalPort() + "/s/android/nhacchuong_v13/";
		}
		MainActivity main = open(new Intent(context(), MainActivity.class));
		AlertDialog error = dialog("Lỗi kết nối");
		Config.ROOTURL = served;
		tap(error, DialogInterface.BUTTON_POSITIVE);
		assertEquals(ListCategory.class.getName(), started(main).getComponent().getClassName());
	}
}
