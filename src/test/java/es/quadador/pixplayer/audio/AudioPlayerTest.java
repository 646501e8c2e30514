/*
 * Drives the music player through a user's inputs and reads its state back from several places.
 * These are the static MediaPlayer AudioService.mp and its Robolectric data source, whether the
 * service is running, which song row has a bold title, and which view of each play/pause, repeat,
 * shuffle or volume pair is visible. Every test first calls listenNow, which boots with the chosen
 * media kinds and fills the screen field the other helpers depend on. After each input the helpers
 * advance the looper by a fixed time, so playback and view changes are done before the asserts.
 */
package es.quadador.pixplayer.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import es.quadador.pixplayer.Device;
import es.quadador.pixplayer.R;
import es.quadador.pixplayer.adapters.FragmentStatePager.PlayerPagerAdapter;
import es.quadador.pixplayer.receivers.NotificationBroadcast;
import es.quadador.pixplayer.services.AudioService;
import es.quadador.pixplayer.ui.activities.MainActivity;
import es.quadador.pixplayer.ui.custom.views.EqualizerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.util.DataSource;

/**
 * Listen now, the player panel, the audio service and its notification and headset controls,
 * driven from the launcher on the three songs of stubs/media.tsv (City Rain, Harbour Lights,
 * Morning Drive in list order).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioPlayerTest {
    /**
     * Holds the data sources in list order; an index here is also the row position, which is how
     * assertPlaying and playing map between the player and the list.
     */
    private static final String[] PATHS = {"/sdcard/Music/city_rain.mp3",
            "/sdcard/Music/harbour_lights.mp3", "/sdcard/Music/morning_drive.mp3"};
    private MainActivity screen;

    @Test
    public void listenNowListsEverySongAndATapPlaysIt() {
        listenNow("album", "audio");
        String shown = shown();
        assertTrue(shown, shown.contains("City Rain\nAna Sol\nNight Lines\n4:05\n"
                + "Harbour Lights\nThe Walkers\nBlue Road\n3:07\n"
                + "Morning Drive\nThe Walkers\nBlue Road\n3:33\n"));
        // Blue Road's art has a white disc in the middle; Night Lines has none and gets the default.
        assertEquals(Color.WHITE, centre(row(1).findViewById(R.id.song_image)));
        // The centre is compared with the default art's own centre pixel, so the check holds
        // whatever that image looks like.
        Bitmap fallback = BitmapFactory.decodeResource(screen.getResources(), R.drawable.default_album_art);
        assertEquals(fallback.getPixel(48, 48), centre(row(0).findViewById(R.id.song_image)));

        // Tapping the second row, Harbour Lights, starts it; the 500 ms idle lets the service
        // start and the row turn bold.
        row(1).performClick();
        Device.idleFor(500);
        assertPlaying(1);
        EqualizerView playing = row(1).findViewById(R.id.equalizer_view);
        EqualizerView idle = row(0).findViewById(R.id.equalizer_view);
        // Robolectric plays an endless animation through once; the bars stay up, the idle row's low.
        assertNotEquals(0.2f, playing.musicBar3.getScaleY(), 0.01f);
        assertEquals(0.2f, idle.musicBar3.getScaleY(), 0.01f);
    }

    @Test
    public void emptyLibraryShowsNoMusic() {
        listenNow("video");
        assertEquals("Listen now\nNo music found\n", shown());
    }

    @Test
    public void panelPlaysPausesStopsAndMovesBetweenSongs() {
        listenNow("album", "audio");
        row(0).performClick();
        expandPanel();
        // Pausing from the expanded panel must swap the play and pause buttons both there and on
        // the current pager page.
        tap(R.id.pause_full);
        assertFalse(AudioService.mp.isPlaying());
        assertShown(R.id.play_full, R.id.pause_full);
        assertShown(page(0).findViewById(R.id.play), page(0).findViewById(R.id.pause));
        tap(R.id.play_full);
        assertPlaying(0);
        assertShown(R.id.pause_full, R.id.play_full);
        assertShown(page(0).findViewById(R.id.pause), page(0).findViewById(R.id.play));

        // Previous from the first song wraps to the last, index 2, whose 3:33 length then shows;
        // next from 2 wraps back to 0.
        tap(R.id.prev_full);
        assertPlaying(2);
        assertTrue(shown().contains("\n3:33\n"));
        tap(R.id.next_full);
        assertPlaying(0);
        tap(R.id.next_full);
        assertPlaying(1);
        // The page of the playing song shows its cover fully opaque, both as view alpha and as
        // image alpha.
        ImageView cover = page(1).findViewById(R.id.background_image);
        assertEquals(1f, cover.getAlpha(), 0f);
        assertEquals(255, cover.getImageAlpha());

        ViewPager pager = screen.findViewById(R.id.player_viewPager);
        // A drag of 300 px to the left moves the pager one page on, which must switch playback
        // from song 1 to song 2.
        pager.beginFakeDrag();
        pager.fakeDragBy(-300);
        pager.endFakeDrag();
        frames();
        Device.idleFor(500);
        assertPlaying(2);

        // Stopping ends the service, shows play again and resets the elapsed time to 0:00 beside
        // the song's 3:33.
        tap(R.id.stop_full);
        assertNull(Device.service(AudioService.class));
        assertShown(R.id.play_full, R.id.pause_full);
        assertTrue(shown().contains("0:00\n3:33\n"));
    }

    @Test
    public void seekBarShowsProgressAndVolumeMutes() {
        listenNow("album", "audio");
        row(1).performClick();
        expandPanel();
        Device.idleFor(1000);
        assertTrue(shown().contains("\n0:01\n3:07\n"));

        // Half of 3:07, which is 187000 ms, is 93500 ms; the player position, the elapsed text
        // 1:33 and the bar's progress must all agree within the given tolerances.
        seek(R.id.seekBar, 0.5f);
        Device.idleFor(300);
        assertEquals(93500, AudioService.mp.getCurrentPosition(), 1000);
        assertTrue(shown().contains("1:33\n3:07\n"));
        assertEquals(AudioService.mp.getCurrentPosition(), ((SeekBar) screen.findViewById(R.id.seekBar)).getProgress(), 100);

        AudioManager audio = (AudioManager) screen.getSystemService(Activity.AUDIO_SERVICE);
        // The volume bar drives the music stream: its progress must equal the stream volume, which
        // a touch half-way along makes non-zero.
        seek(R.id.volume, 0.5f);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertEquals(volume, ((SeekBar) screen.findViewById(R.id.volume)).getProgress());
        assertTrue(volume > 0);
        // Muting sets the stream to 0 and unmuting restores the exact earlier volume, each time
        // swapping which volume icon shows.
        tap(R.id.volume_full);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertShown(R.id.volume_off_full, R.id.volume_full);
        tap(R.id.volume_off_full);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertShown(R.id.volume_full, R.id.volume_off_full);
    }

    @Test
    public void aSongThatEndsRepeatsShufflesOrMovesOn() {
        listenNow("album", "audio");
        row(2).performClick();
        expandPanel();
        // Morning Drive is last, so when it ends without repeat, playback moves round to City Rain
        // at index 0.
        endSong();
        assertPlaying(0);

        tap(R.id.repeat_full);
        assertShown(R.id.repeat_on_full, R.id.repeat_full);
        // With repeat on, the ended song starts again from under one second instead of moving on.
        endSong();
        assertPlaying(0);
        assertTrue(AudioService.mp.getCurrentPosition() < 1000);

        tap(R.id.repeat_on_full);
        tap(R.id.shuffle_full);
        assertShown(R.id.shuffle_on_full, R.id.shuffle_full);
        // Next would go round 0, 1, 2; a shuffle leaves that order at some point.
        boolean leftOrder = false;
        // Bounded at 20 endings; (from + 1) % 3 is the next index with wrap-around, so 2 gives 0,
        // and the loop ends at the first ending that picks anything else.
        for (int i = 0; i < 20 && !leftOrder; i++) {
            int from = playing();
            endSong();
            leftOrder = playing() != (from + 1) % 3;
        }
        assertTrue(leftOrder);
        // Whatever song the shuffle chose must still be playing, with only its row bold.
        assertPlaying(playing());
    }

    @Test
    public void notificationAndHeadsetKeysControlThePlayer() throws Exception {
        listenNow("album", "audio");
        row(0).performClick();
        Device.idleFor(500);
        // The first posted notification names the playing song; its action titles, joined by
        // spaces, show Pause while playing and Play once paused.
        assertEquals("City Rain", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Previous Pause Next", actions());
        action("Pause");
        assertFalse(AudioService.mp.isPlaying());
        assertEquals("Previous Play Next", actions());
        action("Play");
        assertPlaying(0);
        action("Next");
        assertPlaying(1);
        assertEquals("Harbour Lights", notification().extras.getString(Notification.EXTRA_TITLE));
        action("Previous");
        assertPlaying(0);

        // Headset keys reach the player through the media button receiver: previous from 0 wraps
        // to 2, and play-pause and the hook key both toggle playback.
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertPlaying(2);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(AudioService.mp.isPlaying());
        key(KeyEvent.KEYCODE_HEADSETHOOK);
        assertPlaying(2);
        // The becoming-noisy broadcast, sent when audio output is about to leave headphones, must
        // pause playback.
        screen.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Device.idleFor(500);
        assertFalse(AudioService.mp.isPlaying());
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertPlaying(2);
        // Stop ends the service, removes every notification, shows the play button and leaves no
        // row bold.
        key(KeyEvent.KEYCODE_MEDIA_STOP);
        assertNull(Device.service(AudioService.class));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertShown(R.id.play_full, R.id.pause_full);
        for (int i = 0; i < PATHS.length; i++) {
            assertFalse(title(i).getTypeface() != null && title(i).getTypeface().isBold());
        }
    }

    @Test
    public void aDismissedNotificationStopsOnlyAnIdleService() throws Exception {
        listenNow("album", "audio");
        row(0).performClick();
        Device.idleFor(500);
        // Dismissing the notification while a song plays keeps the service and the song going;
        // only after a pause does a dismissal stop the service.
        notification().deleteIntent.send();
        Device.idleFor(500);
        assertPlaying(0);
        action("Pause");
        notification().deleteIntent.send();
        Device.idleFor(500);
        assertNull(Device.service(AudioService.class));
        assertShown(R.id.play_full, R.id.pause_full);
    }

    /**
     * Boots with only these media kinds, so a test can choose a full library or an empty one;
     * storage is always allowed here.
     */
    private void listenNow(String... kinds) {
        Device.boot(kinds);
        screen = Device.openMain();
        Device.choose(screen, R.id.nav_listen_now, true);
    }

    private String shown() {
        return Device.screenText(screen.getWindow().getDecorView());
    }

    /**
     * Works only for rows the RecyclerView has laid out; findViewHolderForAdapterPosition gives
     * null for any other row.
     */
    private View row(int position) {
        RecyclerView list = screen.findViewById(R.id.song_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private TextView title(int position) {
        return row(position).findViewById(R.id.textViewSongName);
    }

    /**
     * Gets the view of the pager fragment at this position through the adapter's registry of
     * created fragments.
     */
    private View page(int position) {
        ViewPager pager = screen.findViewById(R.id.player_viewPager);
        return ((PlayerPagerAdapter) pager.getAdapter()).getRegisteredFragment(position).getView();
    }

    /**
     * Settles and then idles 500 ms, so the click's effects are done before the caller asserts.
     */
    private void tap(int id) {
        screen.findViewById(id).performClick();
        Device.settle();
        Device.idleFor(500);
    }

    private void assertShown(int shown, int hidden) {
        assertShown(screen.findViewById(shown), screen.findViewById(hidden));
    }

    /**
     * Paired controls are toggled by visibility, so one view must be VISIBLE and its partner GONE,
     * not merely INVISIBLE.
     */
    private void assertShown(View shown, View hidden) {
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(View.GONE, hidden.getVisibility());
    }

    /** The service plays the song at this list position, and its row is the bold one. */
    private void assertPlaying(int position) {
        assertNotNull(Device.service(AudioService.class));
        assertTrue(AudioService.mp.isPlaying());
        assertEquals(DataSource.toDataSource(PATHS[position]), shadowOf(AudioService.mp).getDataSource());
        // A null typeface counts as not bold, so a row with no typeface set passes as idle.
        for (int i = 0; i < PATHS.length; i++) {
            assertEquals(i == position, title(i).getTypeface() != null && title(i).getTypeface().isBold());
        }
    }

    /**
     * Maps the player's data source back to a list index, or gives -1 when it matches none of
     * PATHS.
     */
    private int playing() {
        for (int i = 0; i < PATHS.length; i++) {
            if (DataSource.toDataSource(PATHS[i]).equals(shadowOf(AudioService.mp).getDataSource())) {
                return i;
            }
        }
        return -1;
    }

    private int centre(ImageView view) {
        // Waits for the art to be set, for at most 500 rounds, each advancing the looper 10 ms and
        // real time 20 ms.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Device.idleFor(10);
            SystemClock.sleep(20);
        }
        Drawable art = view.getDrawable();
        // Drawn into a 96 by 96 bitmap, the pixel at 48, 48 is the middle of the art whatever its
        // own size.
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        art.setBounds(0, 0, 96, 96);
        art.draw(new Canvas(bitmap));
        return bitmap.getPixel(48, 48);
    }

    /** Draws frames while the panel slides up, as the screen would. */
    private void expandPanel() {
        ((SlidingUpPanelLayout) screen.findViewById(R.id.sliding_layout)).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        frames();
    }

    private void frames() {
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // 40 frames at 16 ms each give about 640 ms of measuring, layout and drawing at a fixed
        // 480 by 800, so a panel slide or pager settle can run through its frames.
        for (int i = 0; i < 40; i++) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
            decor.draw(new Canvas(bitmap));
            Device.idleFor(16);
        }
    }

    /** A touch on a seek bar at this fraction of its length. */
    private void seek(int id, float fraction) {
        SeekBar bar = screen.findViewById(id);
        // x is measured inside the padded track: with 0.5 it is the left padding plus half the
        // track width, the point the bar maps to half its maximum.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /** Seeks close to the end and lets the song play out. */
    private void endSong() {
        // At 0.99 of the longest song, City Rain at 245 s, about 2.5 s remain, so 3000 ms lets any
        // of the three songs end.
        seek(R.id.seekBar, 0.99f);
        Device.idleFor(3000);
    }

    private NotificationManager notifications() {
        return (NotificationManager) screen.getSystemService(Activity.NOTIFICATION_SERVICE);
    }

    private Notification notification() {
        return shadowOf(notifications()).getAllNotifications().get(0);
    }

    private String actions() {
        StringBuilder titles = new StringBuilder();
        for (Notification.Action action : notification().actions) {
            titles.append(titles.length() > 0 ? " " : "").append(action.title);
        }
        return titles.toString();
    }

    /**
     * Sends every action whose title matches, so a title with no match sends nothing, then waits
     * 500 ms for the player to react.
     */
    private void action(String title) throws Exception {
        for (Notification.Action action : notification().actions) {
            if (title.contentEquals(action.title)) {
                action.actionIntent.send();
            }
        }
        Device.idleFor(500);
    }

    /** A headset key, as the system hands it to the registered media button receiver. */
    private void key(int code) {
        // Sends only the key-down event, addressed directly to NotificationBroadcast.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(screen, NotificationBroadcast.class);
        screen.sendBroadcast(intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        Device.idleFor(500);
    }
}
