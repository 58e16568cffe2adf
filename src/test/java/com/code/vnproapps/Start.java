package com.code.vnproapps;

import android.app.Activity;

import com.code.vnproapps.ringtones.R;

import org.junit.Test;

/**
 * The program's start: the replacement server, then the app launched as a phone's launcher would,
 * following the screen that the start screen hands over to, and printing what that screen shows.
 * Run with: mvn -q test -Dtest=Start
 */
public class Start extends Phone {
	@Test
	public void start() throws Exception {
		Activity screen = startApp();
		System.out.println(text(screen, R.id.textView1));
		for (String row : awaitRows(screen))
			System.out.println("  " + row);
	}
}
