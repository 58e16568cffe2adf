package com.code.vnproapps;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.code.vnproapps.common.Common;
import com.code.vnproapps.config.Config;
import com.code.vnproapps.obj.BookObj;
import com.code.vnproapps.ringtones.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ListItemTest extends Phone {
	/** Opens the category in the given row of the category screen, as a tap would. */
	static ListItem openCategory(int row) throws Exception {
		ListCategory categories = (ListCategory) startApp();
		awaitRows(categories);
		((ListView) categories.findViewById(R.id.listView1)).performItemClick(null, row, 0);
		return open(started(categories));
	}

	@Test
	public void pagesThroughTheSongsWhileSomeRemain() throws Exception {
		Config.NUMGETPERPAGE = 3;
		ListItem screen = openCategory(0);
		assertEquals(Arrays.asList("Bèo dạt mây trôi", "Trống cơm", "Lý cây đa"), awaitRows(screen));
		assertEquals(View.VISIBLE, screen.paging.getVisibility());
		screen.page.performClick();
		await(() -> rows(screen).size() == 6);
		assertEquals(View.VISIBLE, screen.paging.getVisibility());
		screen.page.performClick();
		await(() -> rows(screen).size() == 7);
		assertEquals("Người ơi người ở đừng về", rows(screen).get(6));
		assertEquals(View.GONE, screen.paging.getVisibility());
		screen.handleData(Config.HTTPREQUESTOK, "0$$7$$");
		assertEquals(7, rows(screen).size());
	}

	@Test
	public void unknownCategoryShowsItsMessage() throws Exception {
		Common.baseurl = Config.ROOTURL;
		Common.currentbookobj = new BookObj("99", "0", "0", "Không có", "", "");
		Robolectric.buildActivity(ListItem.class).setup();
		assertEquals("Thể loại không tồn tại", message(dialog("Thông báo")));
	}
}
