package es.quadador.pixplayer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import es.quadador.pixplayer.services.AudioService;
import es.quadador.pixplayer.ui.activities.MainActivity;
import es.quadador.pixplayer.utils.AudioPlayer.AudioPlayerConstants;
import es.quadador.pixplayer.utils.AudioPlayer.AudioPlayerControls;

/**
 * Handles all the broadcasts from notification bar's media controls and
 * handles broadcasts when user unplugs the headphone. This will be called every
 * time the headphones are disconnected.
 */
public class NotificationBroadcast extends BroadcastReceiver {

	/**
	 * Returns the fully qualified class name of this receiver.
	 */
	public String ComponentName() {
		return this.getClass().getName();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		/**
		 * Receives broadcasts from headset controls
		 */
		if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
			KeyEvent event = (KeyEvent) intent.getExtras().get(
					Intent.EXTRA_KEY_EVENT);
			if (event == null) {
				return;
			}
			int action = event.getAction();

			// Only key-down is acted on, so one press and release of a button triggers a single
			// command.
			if (action == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					// The hook and play/pause keys toggle on the shared paused flag; resuming
					// plays the current SONG_NUMBER.
					if (AudioPlayerConstants.SONG_PAUSED) {
						AudioPlayerControls.playControl(context,AudioPlayerConstants.SONG_NUMBER);
					} else {
						AudioPlayerControls.pauseControl(context);
					}
					break;
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
					AudioPlayerControls.pauseControl(context);
					break;
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					AudioPlayerControls.nextControl(context);
					break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					AudioPlayerControls.previousControl(context);
					break;
				case KeyEvent.KEYCODE_MEDIA_STOP:
					AudioPlayerControls.stopControl(context,AudioPlayerConstants.SONG_NUMBER);
					((MainActivity) MainActivity.MainActivityContext).changeUI();
					break;
				case KeyEvent.KEYCODE_MEDIA_PLAY:
					AudioPlayerControls.playControl(context,AudioPlayerConstants.SONG_NUMBER);
					break;
				}
			}
		}

		/**
		 * receive broadcast when headset is plugged off
		 */
		else if (intent.getAction().equals(
				android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			// Sent when audio is about to move to the speaker, such as when headphones are
			// unplugged, so playback pauses.
			AudioPlayerControls.pauseControl(context);
		}

		/**
		 * Handle broadcasts from notification controls
		 */

		/**
		 * Play or pause player
		 */
		else if (intent.getAction().equals("play")) {
			AudioPlayerControls.playControl(context,
					AudioPlayerConstants.SONG_NUMBER);
		} else if (intent.getAction().equals("pause")) {
			AudioPlayerControls.pauseControl(context);
		}

		/**
		 * Play next song from the playlist
		 */
		else if (intent.getAction().equals("next")) {
			AudioPlayerControls.nextControl(context);
		}

		/**
		 * Stop the service if the player is not playing
		 */
		else if (intent.getAction().equals("delete")) {
			// A dismissed notification stops the service only while nothing is playing; during
			// playback it is ignored.
			if (!AudioService.mp.isPlaying()) {
				Intent i = new Intent(context, AudioService.class);
				context.stopService(i);
				if (MainActivity.MainActivityContext != null) {
					// NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP
					// with SINGLE_TOP reuses the running MainActivity instead of stacking another.
					Intent in = new Intent(context, MainActivity.class); // Main
																			// Activity
																			// intent
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					((MainActivity) MainActivity.MainActivityContext)
							.changeUI();
					context.startActivity(in);
				}
			}
		}

		/**
		 * Play previous song from the playlist
		 */
		else if (intent
				.getAction()
				.equals("previous")) {
			AudioPlayerControls.previousControl(context);
		}

	}
}
