/*
 * Streams the tracks of the shared list Common.currentPlaylist one at a time, starting at the
 * "offset" extra, with play/pause, previous/next, seek and download controls. Each track change
 * releases the current MediaPlayer and builds a new one that prepares asynchronously. onPrepared
 * starts playback and a one-second progress tick, and onCompletion either moves to the next track
 * or retries a track that onError flagged. The flags isPlaying, prepared, iserror, isretry and
 * retrycount carry state between these callbacks. While open it keeps the wifi and keep-alive
 * services running, pauses on a ringing call, and acts as the SetRingtones receiver kept in
 * Common.
 */
package com.code.vnproapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.code.vnproapps.common.Common;
import com.code.vnproapps.config.Config;
import com.code.vnproapps.helper.Helper;
import com.code.vnproapps.obj.ItemObj;
import com.code.vnproapps.ringtones.R;
import com.code.vnproapps.service.KeepAliveService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class StreamingPlayer extends Activity implements View.OnClickListener,
		View.OnTouchListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, SetRingtones {
	AdView mAdView = null;
	/**
	 * True from the moment a track is requested until an error, a completion or a failed setup, so
	 * it is also true while the track is still loading.
	 */
	boolean isPlaying = false;
	/**
	 * Set only in onPrepared; the play/pause toggle and the ringing-call pause both do nothing
	 * until it is true.
	 */
	boolean prepared = false;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Index of the current track in Common.currentPlaylist. nextSong and backSong change it by one
	 * and rely on repaintComponent disabling the buttons at either end.
	 */
	int offset;
	ImageButton playbt, nextbt, backbt, downloadbt;
	SeekBar seekBarProgress;
	TextView statusplaying;
	private int mediaFileLengthInMilliseconds; // this value contains the song
												// duration in milliseconds.
												// Look at getDuration() method
												// in MediaPlayer class
	private final Handler handler = new Handler();
	Drawable playbg, pausebg;
	TextView currenttime, totaltime, title, playername;
	WifiManager.WifiLock lock;
	Intent wifiService;
	/**
	 * Set by onError and read by onCompletion to tell a failed track from one that finished
	 * normally.
	 */
	boolean iserror = false;
	int totalsong;
	/**
	 * Limits the near-end ping to once per prepared track; onPrepared clears it.
	 */
	boolean pingmedia = false;
	/**
	 * Holds the most recently scheduled tick so onDestroy can cancel it.
	 */
	Runnable progressTick;
	/**
	 * The "type" extra; onDestroy hands the ringtone role back to Common.listitem when it is 0,
	 * otherwise to Common.search.
	 */
	int typeplayer;
	/**
	 * Retries used on the current track; onError compares it with Common.retrymediatime, and a
	 * track change or a successful prepare resets it.
	 */
	int retrycount = 0;
	boolean isretry = false;
	private InterstitialAd mInterstitialAd = null;
	TelephonyManager telephonyManager;
	// Pauses playback when the phone starts ringing
	PhoneStateListener callStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				// The nested checks mean a call that rings while a track is loading leaves it
				// alone; the play icon lets the next tap resume through pausePlaySong.
				if (isPlaying) {
					if (prepared) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							playbt.setImageDrawable(playbg);
						}
					}

				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		Bundle bundle = getIntent().getExtras();
		offset = bundle.getInt("offset");
		downloadbt = (ImageButton) findViewById(R.id.imageButton1);
		downloadbt.setOnClickListener(this);
		title = (TextView) findViewById(R.id.textView1);
		playername = (TextView) findViewById(R.id.textView2);
		playername.setText(Config.PLAYERNAME);
		backbt = (ImageButton) findViewById(R.id.imageButton2);
		playbt = (ImageButton) findViewById(R.id.imageButton3);
		nextbt = (ImageButton) findViewById(R.id.imageButton4);
		backbt.setOnClickListener(this);
		playbt.setOnClickListener(this);
		nextbt.setOnClickListener(this);
		totaltime = (TextView) findViewById(R.id.textView4);
		currenttime = (TextView) findViewById(R.id.textView3);
		seekBarProgress = (SeekBar) findViewById(R.id.seekBar1);
		seekBarProgress.setOnTouchListener(this);
		// Progress runs 0 to 99, matching the percent worked out in primarySeekBarProgressUpdater,
		// which resets the bar once the percent reaches 100.
		seekBarProgress.setMax(99);
		// Read once; repaintComponent uses it to disable "next" on the last index.
		totalsong = Common.currentPlaylist.size();
		playbg = getResources().getDrawable(R.drawable.playing);
		pausebg = getResources().getDrawable(R.drawable.pausing);

		telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(callStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		LinearLayout adview = (LinearLayout) findViewById(R.id.adview);
		mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId(Config.ADMOBCODE);
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		adview.addView(mAdView);
		mAdView.loadAd(adRequestBuilder.build());
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(Config.ADMOBCODE_POPUP);
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
		statusplaying = (TextView) findViewById(R.id.textView5);
		statusplaying.setText(" ");
		typeplayer = bundle.getInt("type");
		// Makes this activity the SetRingtones receiver held in Common while the player is open.
		Common.ringtoneshadler = this;
		// Both services are started before the first track loads and are stopped in onDestroy.
		wakeWifi();
		startKeepAlive();
		playSong();

	}

	void wakeWifi() {
		wifiService = new Intent(this, WifiService.class);
		startService(wifiService);
	}

	public void startKeepAlive() {
		Intent i = new Intent(this, KeepAliveService.class);
		startService(i);

	}

	public void stopKeepAlive() {
		stopService(new Intent(this, KeepAliveService.class));
	}

	@Override
	protected void onDestroy() {
		// Stops call-state callbacks before the player is released below.
		telephonyManager.listen(callStateListener,
				PhoneStateListener.LISTEN_NONE);
		stopKeepAlive();
		stopService(wifiService);
		if (mAdView != null) {
			mAdView.destroy();
		}
		// Cancels the pending progress tick.
		handler.removeCallbacks(progressTick);
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
			} else {
				mediaPlayer.release();
			}
			mediaPlayer = null;
		}
		if (typeplayer == 0) {
			Common.ringtoneshadler = Common.listitem;
		} else {
			Common.ringtoneshadler = Common.search;
		}
		// Show the interstitial only every few player closings
		if (Common.ADS_POPUP_COUNT == 0 && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
		// The counter cycles from 0 up to the limit and back to 0, so with a limit of 3 the
		// interstitial is offered on closings 1, 5, 9 and so on, and only if it has loaded by
		// then.
		if (Common.ADS_POPUP_COUNT < Common.ADS_POPUP_COUNT_LIMIT) {
			Common.ADS_POPUP_COUNT++;
		} else {
			Common.ADS_POPUP_COUNT = 0;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == playbt) {
			pausePlaySong();
		} else if (v == nextbt) {
			nextSong();
		} else if (v == backbt) {
			backSong();
		} else if (v == downloadbt) {
			// Already on the UI thread from a click, so the dialog is built right away.
			runOnUiThread(showDiag);
		}
	}
	Runnable showDiag = new Runnable() {
		
		@Override
		public void run() {
			String mess = "Bạn có muốn tải \"";
			
			// The track named here is the one download() gets, even if playback moves on while
			// the dialog is open.
			final ItemObj item = Common.currentPlaylist.get(offset);
			mess += item.title;
			mess += "\" về điện thoại?";
			AlertDialog.Builder builder = new AlertDialog.Builder(StreamingPlayer.this);
			builder.setMessage(mess)
					.setTitle("Xác nhận")
					.setPositiveButton("Tải",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									download(item);
								}
							})
					.setNegativeButton("Hủy bỏ",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	};
	/**
	 * The item travels to DownloadService as an intent extra.
	 */
	private void download(ItemObj item) {
		Log.e("chi day", "dsdsdsdsd");
		Intent intent = new Intent(StreamingPlayer.this,
				DownloadService.class);
		intent.putExtra("itemdl", item);
		startService(intent);
	}
	/**
	 * Clearing retrycount gives the new track the full retry budget.
	 */
	private void nextSong() {
		offset++;
		retrycount = 0;
		playSong();
	}

	private void backSong() {
		offset--;
		retrycount = 0;
		playSong();
	}

	/**
	 * If nothing is playing (after a completion, an error or a failed setup), it rebuilds the
	 * player for the current offset like playSong but leaves the title and buttons as they are.
	 * Otherwise it toggles start and pause, and taps made before onPrepared are ignored.
	 */
	private void pausePlaySong() {
		if (!isPlaying) {
			iserror = false;
			isPlaying = true;
			prepared = false;
			statusplaying.setText("Đang tải...");
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.release();
				} else {
					mediaPlayer.release();
				}
				mediaPlayer = null;
			}
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setLooping(false);
				mediaPlayer.setOnBufferingUpdateListener(StreamingPlayer.this);
				mediaPlayer.setOnCompletionListener(StreamingPlayer.this);
				mediaPlayer.setOnErrorListener(StreamingPlayer.this);
				mediaPlayer.setOnPreparedListener(StreamingPlayer.this);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(Common.currentPlaylist.get(offset).urlPlay);
				Log.e("url", Common.currentPlaylist.get(offset).urlPlay);
				mediaPlayer.prepareAsync();
				playbt.setImageDrawable(pausebg);

			} catch (Exception e) {
				// As in playSong, the next play tap takes the rebuild path again.
				isPlaying = false;
				e.printStackTrace();
			}
		} else {
			if (prepared) {
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.start();
					playbt.setImageDrawable(pausebg);
				} else {
					mediaPlayer.pause();
					playbt.setImageDrawable(playbg);
				}
			}
		}
		// Refreshes the bar and time at once; a new tick is scheduled only if audio is actually
		// playing.
		primarySeekBarProgressUpdater();
	}

	/**
	 * Releases any earlier player before creating the next, so one MediaPlayer is held at a time.
	 * isPlaying is true and prepared false until onPrepared fires. If setup throws, for example on
	 * a bad URL in setDataSource, isPlaying goes back to false so the play button takes the
	 * rebuild path.
	 */
	private void playSong() {
		iserror = false;
		repaintComponent();
		statusplaying.setText("Đang tải...");
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
			} else {
				mediaPlayer.release();
			}
			mediaPlayer = null;
		}
		isPlaying = true;
		prepared = false;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setLooping(false);
			mediaPlayer.setOnBufferingUpdateListener(StreamingPlayer.this);
			mediaPlayer.setOnCompletionListener(StreamingPlayer.this);
			mediaPlayer.setOnErrorListener(StreamingPlayer.this);
			mediaPlayer.setOnPreparedListener(StreamingPlayer.this);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(Common.currentPlaylist.get(offset).urlPlay);
			mediaPlayer.prepareAsync();
			playbt.setImageDrawable(pausebg);

		} catch (Exception e) {
			isPlaying = false;
			e.printStackTrace();
		}
		primarySeekBarProgressUpdater();

	}

	/**
	 * With 5 tracks, offset 0 disables "back" and offset 4 disables "next"; with a single track
	 * both are disabled.
	 */
	private void repaintComponent() {
		currenttime.setText("0:00");
		totaltime.setText("0:00");
		title.setText(Common.currentPlaylist.get(offset).title);

		if (offset == 0) {
			backbt.setEnabled(false);
		} else {
			backbt.setEnabled(true);
		}
		if (offset == totalsong - 1) {
			nextbt.setEnabled(false);
		} else {
			nextbt.setEnabled(true);
		}
	}

	/**
	 * Seeks on every touch event while audio plays, using integer steps of one hundredth of the
	 * length: for 215000 ms each step is 2150 ms, so progress 50 seeks to 107500 ms. The progress
	 * is read before the SeekBar handles the event, and returning false lets the bar still move
	 * its thumb.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				SeekBar sb = (SeekBar) v;
				int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100)
						* sb.getProgress();
				mediaPlayer.seekTo(playPositionInMillisecconds);

			}
		}
		return false;
	}

	/**
	 * Also called after onError, because onError returns false. iserror separates the two cases: a
	 * failure with retries left reloads the same offset, a failure without retries stops, and a
	 * normal finish moves to the next track unless this was the last one.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		playbt.setImageDrawable(playbg);
		currenttime.setText("0:00");
		totaltime.setText("0:00");
		isPlaying = false;
		seekBarProgress.setProgress(0);
		if (iserror) {
			iserror = false;
			if (isretry) {
				Runnable rbping = new Runnable() {
					
					@Override
					public void run() {
						// Runs on its own thread so the network call stays off the UI thread; the
						// parameter carries the track index and the retry count.
						PingMedia pinger = new PingMedia();
						pinger.setPara("sach-audio-" + offset+"-"+retrycount);
						pinger.sendPing();
					}
				};
				new Thread(rbping).start();
				playSong();
			}
		} else {
			retrycount=0;
			if (offset < Common.currentPlaylist.size() - 1) {
				offset++;
				playSong();
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	/**
	 * Works out the percent as position over length: 30000 of 120000 ms gives 25. When the length
	 * is still 0, 0 over 0 is NaN and casts to 0.
	 */
	private void primarySeekBarProgressUpdater() {
		if (mediaPlayer != null) {
			int curr = mediaPlayer.getCurrentPosition();

			final double val = ((float) curr / mediaFileLengthInMilliseconds) * 100;
			int pro = (int) val;
			
			if(pro<100){
				seekBarProgress.setProgress(pro);
				currenttime.setText(Helper.secondToString(curr));
			}else{
				// A percent of 100 or more means the end of the track, so the bar and time go back
				// to zero.
				seekBarProgress.setProgress(0);
				currenttime.setText("0:00");

			}
			
			if (mediaPlayer.isPlaying()) {
				// Each tick schedules the next while audio plays, so the chain stops on its own
				// after a pause or completion.
				progressTick = new Runnable() {
					@Override
					public void run() {
						primarySeekBarProgressUpdater();
					}
				};
				handler.postDelayed(progressTick, 1000);
				// Ping the server once when the song is close to its end
				int timeleft = mediaFileLengthInMilliseconds - curr;
				if (timeleft < Common.timeleftping&&!pingmedia) {
					pingmedia = true;
					Runnable rbping = new Runnable() {
						
						@Override
						public void run() {
							PingServer pinger = new PingServer();
							pinger.setPara("Sach-audio-PingNormal");
							pinger.sendPing();
						}
					};
					new Thread(rbping).start();
				}
			} else {
				if (!isPlaying) {
					seekBarProgress.setProgress(0);
					currenttime.setText("0:00");
				}

			}

		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		isPlaying = false;
		iserror = true;
		isretry = false;
		if (retrycount < Common.retrymediatime&&!prepared) {
			statusplaying.setText("Retrying...");
			currenttime.setText("0:00");
			totaltime.setText("0:00");
			retrycount ++;
			isretry = true;
			
		} else {
			statusplaying.setText("Đã xảy ra lỗi khi chơi");
			currenttime.setText("0:00");
			totaltime.setText("0:00");
			playbt.setImageDrawable(playbg);
			retrycount = 0;
		}
		prepared = false;
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		statusplaying.setText(" ");
		prepared = true;
		retrycount = 0;
		pingmedia = false;
		mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
		totaltime.setText(Helper
				.secondToString(mediaFileLengthInMilliseconds));
		mediaPlayer.start();
		primarySeekBarProgressUpdater();

	}
	@Override
	public void setRingtones(final String title,final String filename) {
		String mess = "Tải thành công bài hát \""
				+ title
				+ "\" về thư mục \"Ringtones\" của thẻ nhớ (sdcard/Ringtones/"+filename+".mp3). Bạn có muốn cài đặt bài hát này làm nhạc chuông cho điện thoại không?";
		AlertDialog.Builder builder = new AlertDialog.Builder(StreamingPlayer.this);
		builder.setMessage(mess)
				.setTitle("Thông báo")
				.setPositiveButton("Đồng ý",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								String url = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ Config.DOWNLOADFOLDER
										+ "/"
										+ filename + ".mp3";
								File file = new File(url);

								// File.length() returns 0 if the file does not exist.
								long filesize = file.length();

								String mimeType = "audio/mp3";
								ContentValues values = new ContentValues();
								values.put(MediaStore.MediaColumns.DATA, url);
								values.put(MediaStore.MediaColumns.TITLE, title);
								values.put(MediaStore.MediaColumns.SIZE,
										filesize);
								values.put(MediaStore.MediaColumns.MIME_TYPE,
										mimeType);
								values.put(MediaStore.Audio.Media.ARTIST,
										"Unknown");
								values.put(MediaStore.Audio.Media.IS_RINGTONE,
										true);
								values.put(
										MediaStore.Audio.Media.IS_NOTIFICATION,
										false);
								values.put(MediaStore.Audio.Media.IS_ALARM,
										false);
								values.put(MediaStore.Audio.Media.IS_MUSIC,
										false);

								// Chooses the MediaStore audio table for the storage volume that
								// holds this path.
								Uri uri = MediaStore.Audio.Media
										.getContentUriForPath(file
												.getAbsolutePath());

								// Remove any existing entry for this file before inserting it again
								StreamingPlayer.this
										.getContentResolver()
										.delete(uri,
												MediaStore.MediaColumns.DATA
														+ "=?",
												new String[] { file.getAbsolutePath() });

								// The row URI returned by the insert is what becomes the default
								// ringtone.
								Uri newUri = StreamingPlayer.this
										.getContentResolver().insert(uri,
												values);
								Log.e("uri", uri.toString());
								RingtoneManager.setActualDefaultRingtoneUri(
										StreamingPlayer.this,
										RingtoneManager.TYPE_RINGTONE, newUri);
								String mess1 = "Cài đặt thành công bài hát \""
										+ title
										+ "\" làm nhạc chuông cho điện thoại";
								Toast.makeText(
										getApplicationContext(), mess1,
										Toast.LENGTH_LONG).show();

							}
						})
				.setNegativeButton("Bỏ qua",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
