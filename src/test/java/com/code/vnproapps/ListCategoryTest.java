package com.code.vnproapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.code.vnproapps.common.Common;
import com.code.vnproapps.config.Config;
import com.code.vnproapps.ringtones.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ListCategoryTest extends Phone {
	static final List<String> CATEGORIES = Arrays.asList("Nhạc chuông Việt Nam", "Nhạc chuông vui nhộn", "Ứng dụng khác", "Nhạc chuông tin nhắn");

	@Test
	public void listsTheCategoriesAndKeepsThePingSettings() throws Exception {
		ListCategory screen = (ListCategory) startApp();
		assertEquals(CATEGORIES, awaitRows(screen));
		// A success with no records adds none.
		screen.handleData(Config.HTTPREQUESTOK, "0$$" + root() + "/ping/ping.php|5000$$");
		assertEquals(CATEGORIES, rows(screen));
		assertEquals(Config.APPNAME, text(screen, R.id.textView1));
		assertEquals(root() + "/ping/ping.php", Common.getPingurl());
		assertEquals(5000, Common.pingtimout);
	}

	@Test
	public void reloadShowsTheRowsOnce() throws Exception {
		ListCategory screen = (ListCategory) startApp();
		awaitRows(screen);
		screen.findViewById(R.id.imageButton1).performClick();
		assertTrue(rows(screen).isEmpty());
		assertEquals(CATEGORIES, awaitRows(screen));
	}

	@Test
	public void nonZeroCodeShowsItsMessage() throws Exception {
		Common.baseurl = root() + "/s/android/nhacchuong_v12/";
		Robolectric.buildActivity(ListCategory.class).setup();
		assertEquals("Phiên bản này đã ngừng hoạt động, vui lòng cài đặt phiên bản mới.", message(dialog("Thông báo")));
	}

	@Test
	public void aLinkRowOpensItsLinkAndAnyOtherOpensItsSongs() throws Exception {
		ListCategory screen = (ListCategory) startApp();
		awaitRows(screen);
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		list.performItemClick(null, 2, 0);
		Intent link = started(screen);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("market://search?q=nhac+chuong", link.getDataString());
		list.performItemClick(null, 3, 0);
		assertEquals(ListItem.class.getName(), started(screen).getComponent().getClassName());
		assertEquals("4", Common.currentbookobj.ID);
	}

	@Test
	public void helpShowsItsDialog() throws Exception {
		ListCategory screen = (ListCategory) startApp();
		screen.findViewById(R.id.imageButton2).performClick();
		assertTrue(message(dialog("Trợ giúp")).contains("sdcard/Ringtones"));
	}

	@Test
	public void searchOpensTheSearchScreenWithTheKeywordOrAsksForOne() throws Exception {
		ListCategory screen = (ListCategory) startApp();
		EditText field = (EditText) screen.findViewById(R.id.editText1);
		field.setText("  Lý ");
		screen.findViewById(R.id.button1).performClick();
		Intent search = started(screen);
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("Lý", search.getStringExtra("keyword"));
		assertEquals("", field.getText().toString());
		field.setText("   ");
		screen.findViewById(R.id.button1).performClick();
		assertEquals("Vui lòng nhập từ khóa", message(dialog("Thông báo")));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
