package com.code.vnproapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.code.vnproapps.config.Config;
import com.code.vnproapps.ringtones.R;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ringtoneserver.RingtoneServer;

/**
 * The program's start: the replacement server, then the app launched as a phone's launcher would,
 * following the screen that the start screen hands over to, and printing what that screen shows.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		RingtoneServer server = RingtoneServer.start();
		try {
			Config.ROOTURL = "http://127.0.0.1:" + server.port() + URI.create(Config.ROOTURL).getPath();
			Context context = RuntimeEnvironment.getApplication();
			Activity main = open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
			Activity screen = open(Phone.await(() -> shadowOf(main).getNextStartedActivity()));
			ListView list = (ListView) screen.findViewById(R.id.listView1);
			ListAdapter rows = Phone.await(() -> list.getAdapter().getCount() > 0 ? list.getAdapter() : null);
			System.out.println(((TextView) screen.findViewById(R.id.textView1)).getText());
			for (int i = 0; i < rows.getCount(); i++)
				System.out.println("  " + ((TextView) rows.getView(i, null, list).findViewById(R.id.textView1)).getText());
		} finally {
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
