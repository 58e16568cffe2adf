/*
 * Started service that keeps the app in the foreground while music plays, showing an uncancellable
 * notification that reopens StreamingPlayer. onStartCommand enters the foreground and onDestroy
 * leaves it. The isPlaying flag guards both, so repeated start commands post no second
 * notification.
 */
package com.code.vnproapps.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.code.vnproapps.StreamingPlayer;
import com.code.vnproapps.ringtones.R;

public class KeepAliveService extends Service {
	
	private boolean isPlaying = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		keepAlive();
		// START_NOT_STICKY stops the system from recreating the service after killing it.
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		stop();
	}
		
	public void keepAlive() {
		if (!isPlaying) {
			isPlaying = true;
			Notification note = new Notification(R.drawable.stat_notify_chat,"Đang nghe nhạc", System.currentTimeMillis());
			 Intent i = new Intent(this, StreamingPlayer.class);
		        // These flags bring back an existing StreamingPlayer instead of stacking a new
		        // copy.
		        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        PendingIntent pi = PendingIntent.getActivity(this, 0,
		                        i, 0);
		        note.setLatestEventInfo(this, "Nhạc Chuông",
		            "Ứng dụng đang phát nhạc",
		            pi);
		    note.flags|=Notification.FLAG_NO_CLEAR;

		    startForeground(1337, note);
		}
	}
		
	private void stop() {
		if (isPlaying) {
			isPlaying = false;
			// Passing true also removes the notification.
			stopForeground(true);
		}
	}
}
