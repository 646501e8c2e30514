/*
 * Holds the player's shared, mutable state as static fields that the controls and handlers read
 * and change: the full song list, the list being played, which index in it is current and whether
 * it is paused, plus the handlers that messages are posted to when playback changes.
 */
package es.quadador.pixplayer.utils.AudioPlayer;

import android.os.Handler;

import es.quadador.pixplayer.models.Song;

import java.util.ArrayList;

/**
 * AudioPlayerConstants
 */
public class AudioPlayerConstants {
    // Whole list of songs
    public static ArrayList<Song> SONGS_LIST = new ArrayList<>();

    // List to include the current songs
    public static ArrayList<Song> CURRENT_SONG_LIST = new ArrayList<>();

    // Status variables
    public static boolean IS_PLAYLIST = false;
    public static String CURRENT_PLAYLIST_NAME = "";
    public static long CURRENT_PLAYLIST_ID = -1;
    /**
     * Index into CURRENT_SONG_LIST, not SONGS_LIST; the controls move it on play, next, previous
     * and shuffle.
     */
    public static int SONG_NUMBER = 0;

    public static boolean SONG_PAUSED = true;
    public static boolean SONG_CHANGED = false;

    // Handlers
    public static Handler PLAY_PAUSE_HANDLER;
    public static Handler PROGRESSBAR_HANDLER;
    /**
     * Receives an empty message each time the controls move SONG_NUMBER to another song.
     */
    public static Handler SONG_CHANGE_HANDLER;
}
