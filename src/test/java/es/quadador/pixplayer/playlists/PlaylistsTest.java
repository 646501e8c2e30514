/*
 * Robolectric tests that drive the playlist screens through real touch events and dialogs, then
 * check both what the list shows and what the playlist store holds. Each test seeds playlists with
 * saved() and opens a navigation section with open(), which sets the shared main activity. The
 * touch helpers (tap, swipe, drag) send MotionEvents straight to the playlist RecyclerView and
 * then advance the clock so that animations, snackbars and database writes can finish. Results are
 * read back in two forms: shown() flattens the visible rows into a '|'-joined string, and stored()
 * lists the saved titles through AudioLibrary.
 */
package es.quadador.pixplayer.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import es.quadador.pixplayer.Device;
import es.quadador.pixplayer.R;
import es.quadador.pixplayer.adapters.RecyclerViews.PlaylistExpandableAdapter;
import es.quadador.pixplayer.datasources.PlaylistDataSource;
import es.quadador.pixplayer.models.AudioLibrary;
import es.quadador.pixplayer.models.Playlist;
import es.quadador.pixplayer.models.PlaylistSong;
import es.quadador.pixplayer.models.Song;
import es.quadador.pixplayer.services.AudioService;
import es.quadador.pixplayer.ui.activities.MainActivity;
import es.quadador.pixplayer.ui.fragments.AudioPlaylistFragment;
import es.quadador.pixplayer.ui.fragments.ExpandableDataProviderFragment;
import es.quadador.pixplayer.ui.fragments.SongListFragment;
import es.quadador.pixplayer.ui.custom.views.AdvancedRecyclerView.data.AbstractExpandableDataProvider;
import es.quadador.pixplayer.ui.custom.views.AdvancedRecyclerView.data.PlaylistDataProvider;
import es.quadador.pixplayer.utils.AudioPlayer.AudioPlayerConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Add to playlist and My music, driven from the launcher with touches on the list; songs of
 * stubs/media.tsv: 101 Morning Drive, 102 Harbour Lights, 103 City Rain.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    /**
     * Set by open(). list(), row() and the touch helpers all read it, so a test must call open()
     * before using any of them.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Device.boot();
        // Frames wait for the clock, as on a device: a drag's per-frame scroll can't spin.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Replaces main with a newly opened activity, so every helper called afterwards looks inside
     * that activity.
     */
    private void open(int section) {
        main = Device.openMain();
        Device.choose(main, section, true);
    }

    /** A playlist saved by an earlier run. */
    private static long saved(String name, long... songIds) {
        PlaylistDataSource ds = new PlaylistDataSource(Device.app());
        ds.open();
        Playlist pl = new Playlist();
        pl.setName(name);
        // The returned row id is the key for the songs added below, and saved() returns it so
        // tests can check the playlist later with stored(). If no song ids are passed, the
        // playlist stays empty, as with saved("Empty").
        long id = ds.createPlaylist(pl);
        for (long songId : songIds) {
            Song s = new Song();
            s.setSongID(songId);
            s.setSongKey("k");
            s.setPath("/p");
            ds.createPlaylistSong(s, id);
        }
        ds.close();
        return id;
    }

    /**
     * Gives titles in the order AudioLibrary returns them, formatted by List.toString: for example
     * "[Morning Drive, City Rain]", or "[]" when the playlist has no songs.
     */
    private static String stored(long playlistId) {
        List<String> titles = new ArrayList<>();
        for (Song s : AudioLibrary.getPlaylist(playlistId)) {
            titles.add(s.getSongTitle());
        }
        return titles.toString();
    }

    private RecyclerView list() {
        return (RecyclerView) main.findViewById(R.id.playlist_list);
    }

    /**
     * Each line of a row ends in '|'. Two collapsed playlists read "Trip|Night|", and an expanded
     * song adds two lines, its title and its artist.
     */
    private String shown() {
        return Device.screenText(list()).replace('\n', '|');
    }

    /**
     * Only children that are currently attached are searched, and the first match wins. Matching
     * on text plus a newline keeps "Trip" from matching a row that starts "Trip2". On a miss, the
     * error message includes everything shown.
     */
    private View row(String text) {
        for (int i = 0; i < list().getChildCount(); i++) {
            if (Device.screenText(list().getChildAt(i)).startsWith(text + "\n")) {
                return list().getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + shown());
    }

    /**
     * Down time and event time are both set to now. The coordinates are relative to the
     * RecyclerView, because the event is dispatched to it directly.
     */
    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger's tap on the middle of the view. */
    private void tap(View v) {
        // Turns window positions into list-relative ones. For example, a view at window y 300 with
        // the list at y 100 and a height of 60 gives y = 300 - 100 + 30 = 230.
        int[] at = new int[2], rv = new int[2];
        v.getLocationInWindow(at);
        list().getLocationInWindow(rv);
        float x = at[0] - rv[0] + v.getWidth() / 2f, y = at[1] - rv[1] + v.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // Lets the click and the work it starts run before the caller checks anything.
        Device.idleFor(500);
    }

    private void expand(String playlist) {
        // Taps the group indicator instead of the row, because a tap on the row itself starts
        // playing the playlist.
        tap(row(playlist).findViewById(R.id.group_indicator));
    }

    /** A quick flick of the row to the right. */
    private void swipe(String text) {
        // The finger moves from x 100 to x 450 in ten 35-pixel steps with no idling between them,
        // which makes a fast fling. The following second of idling lets the row animate out; the
        // snackbar stays up until a test idles past it.
        float y = row(text).getTop() + row(text).getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, 100, y);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, 100 + i * 35, y);
        }
        touch(MotionEvent.ACTION_UP, 450, y);
        Device.idleFor(1000);
    }

    /** Long press on the row, then move it by dy and let go. */
    private void drag(String text, int dy) {
        // Holding for 800 ms after the down event makes this a long press. Each move covers a
        // tenth of dy (14 px when dy is 140) and is followed by 20 ms of main-looper time, so the
        // paused frames still get to run.
        float y = row(text).getTop() + row(text).getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, 100, y);
        Device.idleFor(800);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, 100, y + dy * i / 10f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        touch(MotionEvent.ACTION_UP, 100, y + dy);
        Device.idleFor(1000);
    }

    /**
     * Searches depth-first and checks v itself first. Returns null when nothing matches.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Uses the position as both the position and the id, and takes the child view at that index,
     * so the position must belong to an attached child.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        Device.idleFor(100);
    }

    /** A song's overflow menu, "Add to playlist": the dialog of saved playlists. */
    private AlertDialog addToPlaylist(String song) {
        // Clicks the overflow button of every row that starts with the song title. If no row
        // matches, no menu opens, and the menu lookup below fails.
        RecyclerView songs = (RecyclerView) main.findViewById(R.id.song_list);
        for (int i = 0; i < songs.getChildCount(); i++) {
            if (Device.screenText(songs.getChildAt(i)).startsWith(song + "\n")) {
                songs.getChildAt(i).findViewById(R.id.overflowButton).performClick();
            }
        }
        Device.idleFor(100);
        // Treats the popup menu as the most recently added window. The assertion checks that its
        // first item is "Add to playlist" before clicking it.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        assertEquals(main.getString(R.string.add2playlist), Device.screenText(menu.getChildAt(0)).trim());
        click(menu, 0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The chooser's positive button opens a second dialog for the new playlist's name. The name is
     * typed in there and confirmed, with a short idle after each step.
     */
    private void newPlaylist(String song, String name) {
        addToPlaylist(song).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idleFor(100);
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.playlist_name)).setText(name);
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idleFor(100);
    }

    @Test
    public void overflowMenuAddsTheSongToANewOrASavedPlaylist_anEmptyNameMakesNone() {
        open(R.id.nav_listen_now);
        newPlaylist("Morning Drive", "Trip");
        assertEquals("Song added to Trip", ShadowToast.getTextOfLatestToast());

        AlertDialog dialog = addToPlaylist("City Rain");
        assertEquals("Trip", Device.screenText(dialog.getListView()).trim());
        click(dialog.getListView(), 0);
        assertEquals("Song added to Trip", ShadowToast.getTextOfLatestToast());

        newPlaylist("Harbour Lights", "  ");
        PlaylistDataSource ds = new PlaylistDataSource(main);
        ds.open();
        List<Playlist> all = ds.getAllPlaylists();
        ds.close();
        assertEquals(1, all.size());
        assertEquals("[Morning Drive, City Rain]", stored(all.get(0).getId()));
    }

    @Test
    public void myMusicListsThePlaylistsWithTheirSongsInOrder() {
        saved("Trip", 101, 103);
        saved("Night", 102);
        open(R.id.nav_my_music);
        assertEquals("Trip|Night|", shown());

        expand("Trip");
        assertEquals("Trip|Morning Drive|The Walkers|City Rain|Ana Sol|Night|", shown());
        assertNull(Device.service(AudioService.class));
    }

    @Test
    public void aTapOnAPlaylistPlaysItsFirstSongAndThePanelShowsItsName() {
        saved("Trip", 101, 103);
        open(R.id.nav_my_music);
        tap(row("Trip"));

        assertNotNull(Device.service(AudioService.class));
        Song playing = AudioPlayerConstants.CURRENT_SONG_LIST.get(AudioPlayerConstants.SONG_NUMBER);
        assertEquals("Morning Drive", playing.getSongTitle());
        assertTrue(playing.isPlaying());
        String panel = Device.screenText(main.findViewById(R.id.player_viewPager));
        assertTrue(panel, panel.startsWith("Morning Drive\nThe Walkers\nBlue Road - Trip - \n"));
    }

    @Test
    public void aSwipedSongIsKeptOnUndoAndDeletedWhenTheSnackbarTimesOut() {
        long trip = saved("Trip", 101, 103);
        open(R.id.nav_my_music);
        expand("Trip");

        swipe("Morning Drive");
        assertEquals("Trip|City Rain|Ana Sol|", shown());
        assertTrue(Device.screenText(main.getWindow().getDecorView()).contains("Song removed\nUndo\n"));
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Device.idleFor(4000);
        assertEquals("Trip|Morning Drive|The Walkers|City Rain|Ana Sol|", shown());
        assertEquals("[Morning Drive, City Rain]", stored(trip));

        swipe("Morning Drive");
        Device.idleFor(4000);
        assertEquals("Trip|City Rain|Ana Sol|", shown());
        assertEquals("[City Rain]", stored(trip));
    }

    @Test
    public void aSwipedPlaylistIsKeptOnUndoAndDeletedWhenTheSnackbarTimesOut() {
        long trip = saved("Trip", 101, 103);
        saved("Night", 102);
        open(R.id.nav_my_music);

        swipe("Trip");
        assertEquals("Night|", shown());
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Device.idleFor(4000);
        assertEquals("Trip|Night|", shown());

        swipe("Trip");
        Device.idleFor(4000);
        assertEquals("Night|", shown());
        assertEquals("[]", stored(trip));
        assertEquals(1, new PlaylistDataProvider(main).getGroupCount());
    }

    @Test
    public void aSongDraggedIntoAnotherPlaylistStaysThereAfterARestart() {
        long trip = saved("Trip", 101, 103);
        long night = saved("Night", 102);
        open(R.id.nav_my_music);
        expand("Trip");
        expand("Night");
        drag("City Rain", 140);
        assertEquals("Trip|Morning Drive|The Walkers|Night|Harbour Lights|The Walkers|City Rain|Ana Sol|", shown());

        Device.boot();
        open(R.id.nav_my_music);
        expand("Trip");
        expand("Night");
        assertEquals("Trip|Morning Drive|The Walkers|Night|Harbour Lights|The Walkers|City Rain|Ana Sol|", shown());
        assertEquals("[Morning Drive]", stored(trip));
        assertEquals("[Harbour Lights, City Rain]", stored(night));
    }

    @Test
    public void withNoPlaylistMyMusicSaysSo() {
        open(R.id.nav_my_music);
        assertTrue(Device.screenText(main.findViewById(R.id.container)).startsWith(main.getString(R.string.no_playlist) + "\n"));
        assertNull(list());
    }

    // ---- the rules the playlists rest on ----

    private static String playing() {
        // The title at SONG_NUMBER in the current queue. It throws if the index falls outside the
        // list.
        return AudioPlayerConstants.CURRENT_SONG_LIST.get(AudioPlayerConstants.SONG_NUMBER).getSongTitle();
    }

    @Test
    public void aSongSwipedAwayLeavesOtherPlaylistsPlayingAndKeepsThePlayingSongCurrent() {
        saved("Trip", 101, 102, 103);
        saved("Night", 102, 101);
        open(R.id.nav_my_music);
        tap(row("Trip"));
        main.findViewById(R.id.next_full).performClick();
        main.findViewById(R.id.next_full).performClick();
        Device.idleFor(500);
        assertEquals("City Rain", playing());

        expand("Night");
        swipe("Harbour Lights");
        Device.idleFor(4000);
        assertEquals(3, AudioPlayerConstants.CURRENT_SONG_LIST.size());
        assertEquals("City Rain", playing());

        // From the playing list: a song before the current one, then the current and last one.
        expand("Trip");
        swipe("Morning Drive");
        Device.idleFor(4000);
        assertEquals("City Rain", playing());
        swipe("City Rain");
        Device.idleFor(4000);
        assertEquals("Harbour Lights", playing());
    }

    @Test
    public void myMusicChosenTwiceHoldsOneListAndOneProvider() {
        saved("Trip", 101);
        open(R.id.nav_listen_now);
        Device.choose(main, R.id.nav_my_music, true);
        Device.choose(main, R.id.nav_my_music, true);
        List<String> kinds = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExpandableDataProviderFragment || f instanceof AudioPlaylistFragment || f instanceof SongListFragment) {
                kinds.add(f.getClass().getSimpleName());
            }
        }
        assertEquals("[ExpandableDataProviderFragment, AudioPlaylistFragment]", kinds.toString());
    }

    @Test
    public void playlistItemsReadTheirOwnRowIdAndTheirPlaylistsId() {
        saved("Empty");
        long trip = saved("Trip", 101, 103);
        PlaylistDataSource ds = new PlaylistDataSource(Device.app());
        ds.open();
        List<PlaylistSong> items = ds.getAllPlaylistSongs(trip);
        ds.close();
        for (int i = 0; i < 2; i++) {
            assertEquals(i + 1, items.get(i).getPli_id());
            assertEquals(trip, items.get(i).getPl_id());
        }
    }

    @Test
    public void eachDropIsStoredInTheOrderShown() {
        long trip = saved("Trip", 101, 102, 103);
        open(R.id.nav_my_music);
        PlaylistExpandableAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(list().getAdapter(), PlaylistExpandableAdapter.class);
        // Down one, to the end, to the top: each drop reads the orders the one before stored.
        adapter.onMoveChildItem(0, 0, 0, 1);
        assertEquals("[Harbour Lights, Morning Drive, City Rain]", stored(trip));
        adapter.onMoveChildItem(0, 0, 0, 2);
        assertEquals("[Morning Drive, City Rain, Harbour Lights]", stored(trip));
        adapter.onMoveChildItem(0, 2, 0, 0);
        assertEquals("[Harbour Lights, Morning Drive, City Rain]", stored(trip));
    }

    @Test
    public void undoGivesAGroupPositionForAPlaylist_aChildPositionForASong_elseMinusOne() {
        saved("Trip", 101, 103);
        saved("Night", 102);
        open(R.id.nav_my_music);
        AbstractExpandableDataProvider provider = main.getDataProvider();

        provider.removeChildItem(1, 0);
        assertEquals(RecyclerViewExpandableItemManager.getPackedPositionForChild(1, 0), provider.undoLastRemoval());
        provider.removeGroupItem(0);
        long packed = provider.undoLastRemoval();
        assertEquals(0, RecyclerViewExpandableItemManager.getPackedPositionGroup(packed));
        assertEquals(-1, RecyclerViewExpandableItemManager.getPackedPositionChild(packed));
        assertEquals(-1, provider.undoLastRemoval());
    }

    @Test
    public void theLastSongSwipedAwayTakesItsPlaylistWithIt() {
        saved("Trip", 101);
        saved("Night", 102);
        open(R.id.nav_my_music);
        expand("Trip");
        swipe("Morning Drive");
        Device.idleFor(4000);
        assertEquals("Night|", shown());

        expand("Night");
        swipe("Harbour Lights");
        Device.idleFor(4000);
        assertEquals(0, new PlaylistDataProvider(main).getGroupCount());
        assertTrue(main.findViewById(R.id.no_playlist).isShown());
    }
}
