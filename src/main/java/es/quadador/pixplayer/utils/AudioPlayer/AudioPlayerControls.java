/*
 * Turns play, pause, stop, next, previous and shuffle actions into changes of the shared state in
 * AudioPlayerConstants and into starting, stopping or messaging AudioService. Each control moves
 * SONG_NUMBER and keeps the isPlaying flags in CURRENT_SONG_LIST in step with it. Track switches
 * go out as empty messages on SONG_CHANGE_HANDLER, and pause or play status goes out as text on
 * PLAY_PAUSE_HANDLER. Next, previous and shuffle run 300 ms later on a Handler, and only if the
 * service was running when they were called.
 */
package es.quadador.pixplayer.utils.AudioPlayer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import es.quadador.pixplayer.R;
import es.quadador.pixplayer.models.Song;
import es.quadador.pixplayer.services.AudioService;
import es.quadador.pixplayer.ui.activities.MainActivity;
import es.quadador.pixplayer.utils.UtilFunctions;

import java.util.Random;

/**
 * AudioPlayerControls
 */
public class AudioPlayerControls {
    public static boolean isShuffle = false;
    public static boolean isRepeat = false;

    /**
     * stopControl
     *
     * Stop the audio service and mark the song as not playing
     * @param context
     */
    public static void stopControl(Context context, int SongNumber) {
        // Stop acts only when AudioService is running; otherwise the flags and the list are left
        // untouched.
        boolean isServiceRunning = UtilFunctions.isServiceRunning(AudioService.class
                .getName(), context);
        if (isServiceRunning) {
            AudioPlayerConstants.SONG_PAUSED = true;
            // SongNumber must be a valid index into CURRENT_SONG_LIST; an out-of-range value
            // throws before the service is stopped.
            AudioPlayerConstants.CURRENT_SONG_LIST.get(SongNumber).setIsPlaying(false);

            Intent intent = new Intent(context, AudioService.class);
            context.stopService(intent);
        }
    }

    /**
     * playControl
     *
     * Manage main event, play button pressed
     * @param context
     */
    public static void playControl(Context context, int SongNumber) {
        // Read once, before any state changes, so the branch below is chosen from the state at
        // call time.
        boolean isServiceRunning = UtilFunctions.isServiceRunning(AudioService.class
                .getName(), context);

        /**
         * If service isn't running launch the song
         *
         * if song change, start playing from the selected song
         *
         * otherwise toggle between play and pause
         */
        setSongsToNotPlayingState();
        // Every song was just cleared, so each branch below leaves at most one song marked as
        // playing.
        if (!isServiceRunning) {
            // Nothing is running, so the chosen index is stored before the service starts and the
            // shared state already names the song.
            AudioPlayerConstants.SONG_NUMBER = SongNumber;
            AudioPlayerConstants.SONG_PAUSED = false;
            AudioPlayerConstants.CURRENT_SONG_LIST.get(SongNumber).setIsPlaying(true);

            // Isn't any song playing, so start the audio service
            Intent intent = new Intent(context, AudioService.class);
            context.startService(intent);
        } else {
            // if service is running and song number is diferent from current song number, tell to service to change current song
            if (AudioPlayerConstants.SONG_NUMBER != SongNumber) {
                // A different song was picked while the service runs. For example, tapping index 4
                // while index 2 plays sets SONG_NUMBER to 4 and sends one empty message, so
                // SONG_CHANGE_HANDLER must already be set.
                AudioPlayerConstants.SONG_NUMBER = SongNumber;
                AudioPlayerConstants.SONG_PAUSED = false;
                AudioPlayerConstants.CURRENT_SONG_LIST.get(SongNumber).setIsPlaying(true);
                AudioPlayerConstants.SONG_CHANGE_HANDLER.sendMessage(AudioPlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
            } else {
                // Player service is running: pause if playing, resume otherwise, and send status message for updating UI
                if (AudioService.mp.isPlaying()) {
                    // The same song was picked while AudioService.mp is playing, so it pauses; its
                    // flag is set false again, although it was already cleared above.
                    AudioPlayerConstants.SONG_PAUSED = true;
                    AudioPlayerConstants.CURRENT_SONG_LIST.get(SongNumber).setIsPlaying(false);
                    // The localized pause text is carried as the message object for whoever
                    // handles PLAY_PAUSE_HANDLER.
                    sendMessage(context.getResources().getString(R.string.pause));
                } else {
                    AudioPlayerConstants.SONG_PAUSED = false;
                    AudioPlayerConstants.CURRENT_SONG_LIST.get(SongNumber).setIsPlaying(true);
                    AudioPlayerConstants.SONG_NUMBER = SongNumber;
                    sendMessage(context.getResources().getString(R.string.play));
                }
            }
        }
        ((MainActivity) MainActivity.MainActivityContext).changeUI();
    }

    /**
     * Clears the playing flag on every song in CURRENT_SONG_LIST; an empty list does nothing.
     */
    public static void setSongsToNotPlayingState() {
        for (Song song: AudioPlayerConstants.CURRENT_SONG_LIST) {
            song.setIsPlaying(false);
        }
    }

    /**
     * Pauses without checking whether the service runs, and leaves SONG_NUMBER as it is, so a
     * later playControl with the same index is treated as the current song rather than a new one.
     */
    public static void pauseControl (Context context) {
        AudioPlayerConstants.SONG_PAUSED = true;
        setSongsToNotPlayingState();
        sendMessage(context.getResources().getString(R.string.pause));
        ((MainActivity) MainActivity.MainActivityContext).changeUI();
    }

    /**
     * nextControl
     *
     * Change to next song
     *
     * @param context
     */
    public static void nextControl(Context context) {
        // Service state is read now, before the delay, and the Runnable uses this captured value
        // even if the service stops during the 300 ms.
        boolean isServiceRunning = UtilFunctions.isServiceRunning(AudioService.class
                .getName(), context);

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        // Delay the song change by 300 ms
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isServiceRunning) {
                    if (AudioPlayerConstants.CURRENT_SONG_LIST.size() > 0) {
                        // Advance by one unless already at the last index. With 5 songs, index 3
                        // goes to 4, and index 4 wraps to 0.
                        if (AudioPlayerConstants.SONG_NUMBER < (AudioPlayerConstants.CURRENT_SONG_LIST.size() - 1)) {
                            // The old song's flag is cleared before the index moves, so only the
                            // new song stays marked.
                            AudioPlayerConstants.CURRENT_SONG_LIST.get(AudioPlayerConstants.SONG_NUMBER).setIsPlaying(false);
                            AudioPlayerConstants.SONG_NUMBER++;
                            AudioPlayerConstants.CURRENT_SONG_LIST.get(AudioPlayerConstants.SONG_NUMBER).setIsPlaying(true);

                            AudioPlayerConstants.SONG_CHANGE_HANDLER.sendMessage(
                                    AudioPlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                        } else {
                            AudioPlayerConstants.CURRENT_SONG_LIST.get(AudioPlayerConstants.SONG_NUMBER).setIsPlaying(false);
                            AudioPlayerConstants.SONG_NUMBER = 0;
                            AudioPlayerConstants.CURRENT_SONG_LIST.get(AudioPlayerConstants.SONG_NUMBER).setIsPlaying(true);

                            AudioPlayerConstants.SONG_CHANGE_HANDLER.sendMessage(
                                    AudioPlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                        }
                    }
                    // Set whenever the service was running, even when the list is empty and no
                    // change message was sent.
                    AudioPlayerConstants.SONG_PAUSED = false;
                }
            }
        }, 300);
    }

    /**
     * previousControl
     *
     * Change to previous song
     *
     * @param context
     */
    public static void previousControl(Context context) {
        boolean isServiceRunning = UtilFunctions.isServiceRunning(AudioService.class
                .getName(), context);

        Handler handler = new Handler();
        // Delay the song change by 300 ms
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isServiceRunning) {
                    if (AudioPlayerConstants.CURRENT_SONG_LIST.size() > 0) {
                        // Step back by one; at index 0, wrap to the last index, so with 5 songs, 0
                        // becomes 4.
                        if (AudioPlayerConstants.SONG_NUMBER > 0) {
                            AudioPlayerConstants.CURRENT_SONG_LIST.get(AudioPlayerConstants.SONG_NUMBER).setIsPlaying(false);
                            AudioPlayerConstants.SONG_NUMBER--;
                            AudioPlayerConstants.CURRENT_SONG_LIST.get(AudioPlayerConstants.SONG_NUMBER).setIsPlaying(true);

                            AudioPlayerConstants.SONG_CHANGE_HANDLER.sendMessage(
                                    AudioPlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                        } else {
                            AudioPlayerConstants.CURRENT_SONG_LIST.get(AudioPlayerConstants.SONG_NUMBER).setIsPlaying(false);
                            AudioPlayerConstants.SONG_NUMBER = AudioPlayerConstants.CURRENT_SONG_LIST.size() - 1;
                            AudioPlayerConstants.CURRENT_SONG_LIST.get(AudioPlayerConstants.SONG_NUMBER).setIsPlaying(true);

                            AudioPlayerConstants.SONG_CHANGE_HANDLER.sendMessage(
                                    AudioPlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                        }
                    }
                    AudioPlayerConstants.SONG_PAUSED = false;
                }
            }
        }, 300);
    }

    /**
     * shuffleControl
     *
     * Change to a random song
     *
     * @param context
     */
    public static void shuffleControl(Context context) {
        boolean isServiceRunning = UtilFunctions.isServiceRunning(AudioService.class
                .getName(), context);

        Handler handler = new Handler();
        // Delay the song change by 300 ms
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isServiceRunning) {
                    // The current song is cleared before the draw. nextInt over the list size
                    // yields 0 to size-1 and may return the same index, which still sends a change
                    // message.
                    AudioPlayerConstants.CURRENT_SONG_LIST.get(AudioPlayerConstants.SONG_NUMBER).setIsPlaying(false);
                    Random rand = new Random();
                    AudioPlayerConstants.SONG_NUMBER = rand.nextInt(AudioPlayerConstants.CURRENT_SONG_LIST.size());
                    AudioPlayerConstants.CURRENT_SONG_LIST.get(AudioPlayerConstants.SONG_NUMBER).setIsPlaying(true);

                    // Unlike next and previous, SONG_PAUSED is left as it was.
                    AudioPlayerConstants.SONG_CHANGE_HANDLER.sendMessage(
                            AudioPlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                }
            }
        }, 300);
    }

    /**
     * sendMessage
     *
     * Send a message with the new player status to update UI
     *
     * @param string
     */
    private static void sendMessage (String string) {
        // Any exception while posting, including PLAY_PAUSE_HANDLER not yet being set, is
        // swallowed so the caller still goes on to refresh the UI.
        try {
            AudioPlayerConstants.PLAY_PAUSE_HANDLER.sendMessage(
                    AudioPlayerConstants.PLAY_PAUSE_HANDLER.obtainMessage(0,
                            string));
        } catch (Exception e) {
        }
    }
}
