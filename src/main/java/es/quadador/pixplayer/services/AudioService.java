/*
 * Runs one MediaPlayer for the song at SONG_NUMBER in CURRENT_SONG_LIST and shares it through
 * static fields and handlers. onCreate builds the player, the progress task, the song-change and
 * play-pause handlers, the receivers and the channel. onStartCommand and SONG_CHANGE_HANDLER start
 * the current song, and each play, pause or song change rebuilds the notification. The completion
 * listener goes back through AudioPlayerControls, and the notification actions go through
 * NotificationBroadcast. onDestroy undoes the registrations and sets mp to null, which the
 * handlers and progress task check before they touch the player.
 */
package es.quadador.pixplayer.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import es.quadador.pixplayer.R;
import es.quadador.pixplayer.models.Song;
import es.quadador.pixplayer.receivers.NotificationBroadcast;
import es.quadador.pixplayer.ui.activities.MainActivity;
import es.quadador.pixplayer.utils.AudioPlayer.AudioPlayerConstants;
import es.quadador.pixplayer.utils.AudioPlayer.AudioPlayerControls;

import java.io.IOException;

/**
 * Plays CURRENT_SONG_LIST[SONG_NUMBER] and answers the player controls through the handlers of
 * AudioPlayerConstants. Its notification, the headset keys and an unplugged headset reach
 * NotificationBroadcast.
 */
public class AudioService extends Service {
	/**
	 * A fixed id, so each showNotification call replaces the same notification instead of adding
	 * another.
	 */
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Registered as a channel in onCreate on API 26 and later; NotificationCompat ignores it on
	 * older versions.
	 */
	private static final String CHANNEL_ID = "playback";

	/**
	 * Null while the service is not running.
	 */
	public static MediaPlayer mp;

	/**
	 * Sends int[]{position, duration} to PROGRESSBAR_HANDLER every 100 ms; set while the service
	 * runs.
	 */
	public static Runnable mUpdateTimeTask;

	private AudioManager mAudioManager;
	private ComponentName mRemoteComponent;
	private NotificationBroadcast mNoisyReceiver;

	/**
	 * Removing the task first keeps only one copy queued, so repeated calls (one per playSong) do
	 * not multiply the 100 ms updates.
	 */
	public static void updateProgressBar() {
		AudioPlayerConstants.PROGRESSBAR_HANDLER.removeCallbacks(mUpdateTimeTask);
		AudioPlayerConstants.PROGRESSBAR_HANDLER.postDelayed(mUpdateTimeTask, 100);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mp = new MediaPlayer();
		mUpdateTimeTask = new Runnable() {
			@Override
			public void run() {
				if (mp == null)
					return;
				AudioPlayerConstants.PROGRESSBAR_HANDLER.sendMessage(
						AudioPlayerConstants.PROGRESSBAR_HANDLER.obtainMessage(0,
								new int[]{mp.getCurrentPosition(), mp.getDuration()}));
				// The task reposts itself, so updates continue until onDestroy removes it or mp
				// becomes null.
				AudioPlayerConstants.PROGRESSBAR_HANDLER.postDelayed(this, 100);
			}
		};
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// Repeat plays the same song again; shuffle and next pick the following one.
				if (AudioPlayerControls.isRepeat) {
					// SONG_NUMBER is unchanged, so playSong resets the player and prepares the
					// same song again.
					playSong();
				} else if (AudioPlayerControls.isShuffle) {
					AudioPlayerControls.shuffleControl(getApplicationContext());
				} else {
					AudioPlayerControls.nextControl(getApplicationContext());
				}
			}
		});

		// The handlers outlive the service, so they do nothing once it has stopped.
		AudioPlayerConstants.SONG_CHANGE_HANDLER = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mp == null)
					return;
				playSong();
				((MainActivity) MainActivity.MainActivityContext).changeUI();
			}
		};
		AudioPlayerConstants.PLAY_PAUSE_HANDLER = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mp == null)
					return;
				String message = (String) msg.obj;
				// Compares the message text with the play and pause strings; any other text only
				// refreshes the notification.
				if (message.equals(getResources().getString(R.string.play))) {
					mp.start();
				} else if (message.equals(getResources().getString(R.string.pause))) {
					mp.pause();
				}
				showNotification();
			}
		};

		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mRemoteComponent = new ComponentName(getPackageName(), new NotificationBroadcast().ComponentName());
		mAudioManager.registerMediaButtonEventReceiver(mRemoteComponent);
		// A subclass of its own: intents sent to the NotificationBroadcast component are for the
		// manifest's receiver alone.
		mNoisyReceiver = new NotificationBroadcast() { };
		registerReceiver(mNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// IMPORTANCE_LOW shows the notification without sound.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.playback_channel), NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command, including a repeated startService, restarts the current song from
		// the beginning.
		playSong();
		// Not restarted by the system: the song list lives in the app's process.
		return START_NOT_STICKY;
	}

	private void playSong() {
		// Throws if SONG_NUMBER is outside the list, so the list and index must be set before the
		// service is started or signalled.
		Song song = AudioPlayerConstants.CURRENT_SONG_LIST.get(AudioPlayerConstants.SONG_NUMBER);
		try {
			// reset returns the player to its idle state, which setDataSource requires; prepare
			// blocks until the file is ready.
			mp.reset();
			mp.setDataSource(song.getPath());
			mp.prepare();
			mp.start();
		} catch (IOException e) {
			// On a failed load the error is only printed; isPlaying is then false, so the
			// notification shows the play action and can be swiped away.
			e.printStackTrace();
		}
		updateProgressBar();
		showNotification();
	}

	/**
	 * The notification stays while playing and can be swiped away while paused, which stops the
	 * service through the "delete" intent.
	 */
	private void showNotification() {
		Song song = AudioPlayerConstants.CURRENT_SONG_LIST.get(AudioPlayerConstants.SONG_NUMBER);
		// Read once so the middle button and the foreground state agree with each other.
		boolean playing = mp.isPlaying();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(song.getSongTitle())
				.setContentText(song.getSongArtist())
				.setDeleteIntent(broadcast("delete"))
				.addAction(R.drawable.ic_prev, getString(R.string.previous), broadcast("previous"));
		if (playing) {
			builder.addAction(R.drawable.ic_pause, getString(R.string.pause), broadcast("pause"));
		} else {
			builder.addAction(R.drawable.ic_play, getString(R.string.play), broadcast("play"));
		}
		builder.addAction(R.drawable.ic_next, getString(R.string.next), broadcast("next"));

		// While playing, the service runs in the foreground with a notification that stays.
		// stopForeground(false) keeps the notification but makes it dismissible, and notify then
		// reposts it with the play button.
		if (playing) {
			startForeground(NOTIFICATION_ID, builder.build());
		} else {
			stopForeground(false);
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.notify(NOTIFICATION_ID, builder.build());
		}
	}

	private PendingIntent broadcast(String action) {
		Intent intent = new Intent(action);
		intent.setClass(this, NotificationBroadcast.class);
		// Request code 0 is shared by all the actions, but they still give separate PendingIntents
		// because intents with different actions do not match.
		return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public void onDestroy() {
		// The progress task is stopped before mp is nulled; the handlers stay installed and rely
		// on their null check.
		AudioPlayerConstants.PROGRESSBAR_HANDLER.removeCallbacks(mUpdateTimeTask);
		mAudioManager.unregisterMediaButtonEventReceiver(mRemoteComponent);
		unregisterReceiver(mNoisyReceiver);
		stopForeground(true);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		// release frees the native player, and the null marks the service as stopped for the
		// static users.
		mp.release();
		mp = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; all control goes through started intents and the static handlers.
		return null;
	}
}
