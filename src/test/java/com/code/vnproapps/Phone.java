package com.code.vnproapps;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.Supplier;

/**
 * Does the phone's part for the tests and the start: runs the main looper while the app's request
 * threads work, until what is awaited arrives.
 */
public class Phone {
	/** Idles the main looper until the value is neither null nor false; fails after ten seconds. */
	public static <T> T await(Supplier<T> value) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T got = value.get();
			if (got != null && !Boolean.FALSE.equals(got))
				return got;
			Thread.sleep(20);
		}
		throw new AssertionError("nothing arrived within ten seconds");
	}
}
