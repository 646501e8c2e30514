/*
 * Robolectric tests of the movies section and the video player, plus helpers that other tests
 * share. open boots on the chosen media kinds, launches MainActivity and opens a drawer section
 * with storage allowed. play taps a row of the video list and returns the VideoPlayerActivity that
 * starts. touch builds one- or two-finger MotionEvents, and screen reads an activity's visible
 * text. The tests check the list text, pausing of the music, volume, brightness, overlay timing
 * and the saved position.
 */
package es.quadador.pixplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import es.quadador.pixplayer.services.AudioService;
import es.quadador.pixplayer.ui.activities.MainActivity;
import es.quadador.pixplayer.ui.activities.VideoPlayerActivity;
import es.quadador.pixplayer.utils.AudioPlayer.AudioPlayerConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MoviesTest {

    /** Boots on these media kinds (all when none), launches, opens a drawer section, storage allowed. */
    static MainActivity open(int item, String... kinds) {
        Device.boot(kinds);
        MainActivity main = Device.openMain();
        Device.choose(main, item, true);
        return main;
    }

    /** A touch of one finger (x, y) or two (x, y, x2, y2) on a window's root view. */
    static void touch(View window, int action, float... xy) {
        // The number of pointers is xy.length / 2, so four values make two pointers with ids 0 and
        // 1, and an odd trailing value is ignored.
        PointerProperties[] props = new PointerProperties[xy.length / 2];
        PointerCoords[] coords = new PointerCoords[xy.length / 2];
        for (int p = 0; p < props.length; p++) {
            props[p] = new PointerProperties();
            props[p].id = p;
            coords[p] = new PointerCoords();
            coords[p].x = xy[2 * p];
            coords[p].y = xy[2 * p + 1];
        }
        // Moves the clock 10 ms forward before each event, so successive events carry later times
        // rather than one shared instant.
        SystemClock.sleep(10);
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static VideoPlayerActivity play(int row) {
        MainActivity main = open(R.id.nav_my_movies);
        ((RecyclerView) main.findViewById(R.id.vids_list)).getChildAt(row).performClick();
        return (VideoPlayerActivity) Device.follow();
    }

    static String screen(Activity activity) {
        return Device.screenText(activity.getWindow().getDecorView());
    }

    @Test
    public void moviesListsEachVideoWithItsDetails() {
        MainActivity main = open(R.id.nav_my_movies);
        // Each video row reads as title, artist, size with resolution, then duration, in list
        // order.
        assertTrue(screen(main).contains("Movies\nBirthday\nFamily\n5.0 MB - 640x360\n1:02\n"
                + "Surf Trip\nLeo Marsh\n15.0 MB - 1280x720\n1:35\n"));
    }

    @Test
    public void tapPausesTheMusicAndPlaysTheVideoUnderItsName() {
        MainActivity main = open(R.id.nav_my_movies);
        main.findViewById(R.id.play).performClick();
        // Settling lets the service start playing before the assertion.
        Device.settle();
        assertTrue(AudioService.mp.isPlaying());

        ((RecyclerView) main.findViewById(R.id.vids_list)).getChildAt(1).performClick();
        VideoPlayerActivity player = (VideoPlayerActivity) Device.follow();
        // Opening a video pauses the music: the pause flag is set and AudioService.mp has stopped
        // playing.
        assertTrue(AudioPlayerConstants.SONG_PAUSED);
        assertFalse(AudioService.mp.isPlaying());

        assertTrue(screen(player).startsWith("Surf Trip\n"));
        VideoView video = player.findViewById(R.id.video_view);
        // Row 1 plays its file by path, and the player shows the title first.
        assertEquals("/sdcard/Movies/surf_trip.mp4", shadowOf(video).getVideoPath());
        assertEquals(1, shadowOf(video).getCurrentVideoState()); // ShadowVideoView.START
    }

    @Test
    public void muteThenUnmuteRestoresTheVolume() {
        AudioManager audio = (AudioManager) Device.app().getSystemService(Context.AUDIO_SERVICE);
        // A known volume of 8 before muting shows that unmute restores the old value rather than a
        // default.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        VideoPlayerActivity player = play(0);

        player.findViewById(R.id.volume_full).performClick();
        // Mute drops the music stream to 0 and swaps in the muted icon.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, player.findViewById(R.id.volume_off_full).getVisibility());

        player.findViewById(R.id.volume_off_full).performClick();
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, player.findViewById(R.id.volume_full).getVisibility());
    }

    @Test
    public void brightnessBarSetsTheWindowBrightness() {
        VideoPlayerActivity player = play(0);
        ((SeekBar) player.findViewById(R.id.brightness)).setProgress(40);
        // A progress of 40 becomes a window brightness of 0.4.
        assertEquals(0.4f, player.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void overlaysHideAfterThreeQuietSecondsAndComeBackOnATouch() throws Exception {
        VideoPlayerActivity player = play(0);
        // The device's decoder has the file playing (ShadowVideoView keeps no player), so that
        // VideoView shows its controller on a touch; the overlays follow the controller.
        Object[][] playing = {{"mMediaPlayer", new MediaPlayer()}, {"mCurrentState", 3}}; // STATE_PLAYING
        // Writes each field by reflection into the player's VideoView.
        for (Object[] value : playing) {
            Field field = VideoView.class.getDeclaredField((String) value[0]);
            field.setAccessible(true);
            field.set(player.findViewById(R.id.video_view), value[1]);
        }
        int[] overlays = {R.id.titleLayout, R.id.VolumeLayout, R.id.BrightnessLayout};

        // At 2.9 s the overlays still show; at 3.1 s, 200 ms later, all three are gone, which
        // brackets the 3 s timeout.
        Device.idleFor(2900);
        assertEquals(View.VISIBLE, player.findViewById(R.id.titleLayout).getVisibility());
        Device.idleFor(200);
        for (int id : overlays) {
            assertEquals(View.GONE, player.findViewById(id).getVisibility());
        }

        // A tap anywhere on the screen shows all three overlays again.
        touch(player.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 160, 300);
        touch(player.getWindow().getDecorView(), MotionEvent.ACTION_UP, 160, 300);
        for (int id : overlays) {
            assertEquals(View.VISIBLE, player.findViewById(id).getVisibility());
        }
    }

    @Test
    public void backArrowClosesThePlayer() {
        VideoPlayerActivity player = play(0);
        player.findViewById(R.id.back).performClick();
        // The back arrow finishes the activity.
        assertTrue(player.isFinishing());
    }

    @Test
    public void positionIsKeptAcrossAStateSave() {
        VideoPlayerActivity player = play(0);
        ((VideoView) player.findViewById(R.id.video_view)).seekTo(42000);

        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(player, state);
        // A new player is built from the same intent and set up with the saved bundle, so it must
        // read the position back from that state.
        VideoPlayerActivity again = Robolectric.buildActivity(VideoPlayerActivity.class, player.getIntent())
                .setup(state).get();

        // The 42000 ms position set by seekTo survives the rebuild.
        assertEquals(42000, ((VideoView) again.findViewById(R.id.video_view)).getCurrentPosition());
    }

    @Test
    public void withNoSongsMoviesListsTheVideosAndATapPlaysOne() {
        MainActivity main = open(R.id.nav_my_movies, "video");
        // With only videos booted, the list still shows Birthday first.
        assertTrue(screen(main).contains("Movies\nBirthday\nFamily\n5.0 MB - 640x360\n1:02\n"));
        ((RecyclerView) main.findViewById(R.id.vids_list)).getChildAt(1).performClick();
        VideoPlayerActivity player = (VideoPlayerActivity) Device.follow();
        // Row 1 still plays surf_trip.mp4.
        assertEquals("/sdcard/Movies/surf_trip.mp4", shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());
    }

    @Test
    public void noVideoShowsNoVideo() {
        MainActivity main = open(R.id.nav_my_movies, "album", "audio");
        // With no video kind booted, the section shows the no_video text.
        assertTrue(screen(main).contains(main.getString(R.string.no_video)));
    }
}
