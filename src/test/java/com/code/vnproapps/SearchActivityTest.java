package com.code.vnproapps;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.code.vnproapps.config.Config;
import com.code.vnproapps.ringtones.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

public class SearchActivityTest extends Phone {
	/** Searches from the category screen, as a person would. */
	static SearchActivity search(String keyword) throws Exception {
		ListCategory categories = (ListCategory) startApp();
		((EditText) categories.findViewById(R.id.editText1)).setText(keyword);
		categories.findViewById(R.id.button1).performClick();
		return open(started(categories));
	}

	@Test
	public void listsTheMatchingSongsAndANewSearchReplacesThem() throws Exception {
		SearchActivity screen = search("LÝ");
		assertEquals(Arrays.asList("Lý cây đa", "Lý ngựa ô"), awaitRows(screen));
		((EditText) screen.findViewById(R.id.editText1)).setText("tiếng");
		screen.findViewById(R.id.button1).performClick();
		assertEquals(Arrays.asList("Tiếng gà gáy", "Tiếng mèo kêu", "Tiếng chim hót"), awaitRows(screen));
		screen.handleData(Config.HTTPREQUESTOK, "0$$0$$");
		assertEquals(3, rows(screen).size());
	}

	@Test
	public void tappingASongPlaysIt() throws Exception {
		SearchActivity screen = search("lý");
		awaitRows(screen);
		((ListView) screen.findViewById(R.id.listView1)).performItemClick(null, 1, 0);
		StreamingPlayer player = open(started(screen));
		assertEquals("Lý ngựa ô", text(player, R.id.textView1));
		assertEquals(DataSource.toDataSource(root() + "/media/5.mp3"), media().getDataSource());
	}

	@Test
	public void noMatchShowsTheServersMessageAndABlankFieldThePrompt() throws Exception {
		SearchActivity screen = search("zzz");
		assertEquals("Không tìm thấy bài hát nào với từ khóa \"zzz\"", message(dialog("Thông báo")));
		((EditText) screen.findViewById(R.id.editText1)).setText(" ");
		screen.findViewById(R.id.button1).performClick();
		assertEquals("Vui lòng nhập từ khóa", message(dialog("Thông báo")));
	}
}
