package com.code.vnproapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.code.vnproapps.common.Common;
import com.code.vnproapps.config.Config;
import com.code.vnproapps.ringtones.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import ringtoneserver.RingtoneServer;

/**
 * Does the phone's part for the tests and the start: the replacement server on 127.0.0.1 with
 * Config.ROOTURL pointed at it, a launcher, a media engine, and the main looper run while the
 * app's request threads work. Config and Common get back their values after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Phone {
	protected RingtoneServer server;
	/** Each media player that the app created, newest last. */
	protected final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	final Map<Field, Object> saved = new HashMap<Field, Object>();

	@Before
	public void startServer() throws Exception {
		for (Class<?> type : new Class<?>[] { Config.class, Common.class })
			for (Field f : type.getFields())
				if (!Modifier.isFinal(f.getModifiers()))
					saved.put(f, f.get(null));
		server = RingtoneServer.start();
		Config.ROOTURL = root() + URI.create(Config.ROOTURL).getPath();
		// Every song lasts 30 s and is ready 100 ms after it is asked for.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 100));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		for (Map.Entry<Field, Object> f : saved.entrySet())
			f.getKey().set(null, f.getValue());
	}

	protected String root() {
		return "http://127.0.0.1:" + server.port();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches the app as a phone's launcher would and opens the screen that it hands over to. */
	protected static Activity startApp() throws Exception {
		Activity main = open(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
		return open(started(main));
	}

	/** Opens the activity that the intent names, with the intent, as the phone would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity that the screen started. */
	protected static Intent started(Activity screen) throws InterruptedException {
		return await(() -> shadowOf(screen).getNextStartedActivity());
	}

	/** The next start of the given service that the screen sent, the phone's own starts passed over. */
	protected static Intent service(Activity screen, Class<?> type) {
		for (Intent i; (i = shadowOf(screen).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(type.getName()))
				return i;
		throw new AssertionError(type.getSimpleName() + " was not started");
	}

	/** The text that the screen's view shows. */
	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The newest media player that the app created. */
	protected ShadowMediaPlayer media() {
		return players.get(players.size() - 1);
	}

	/** The first line of each row that the screen's list shows. */
	protected static List<String> rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView1)).getText().toString());
		return rows;
	}

	/** Waits until the screen's list holds rows. */
	protected static List<String> awaitRows(Activity screen) throws InterruptedException {
		return await(() -> rows(screen).isEmpty() ? null : rows(screen));
	}

	/** Waits for a showing dialog with the title. */
	protected static AlertDialog dialog(String title) throws InterruptedException {
		return await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
		});
	}

	protected static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Taps one of the dialog's buttons (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE). */
	protected static void tap(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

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
