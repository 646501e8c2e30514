/*
 * Drives the Settings screen the way a user reaches it, from the MainActivity drawer, and checks
 * its first two rows. The colour picked in the first row's dialog must repaint MainActivity, and
 * the second row's confirmation must delete every saved playlist behind a progress dialog, or keep
 * them when cancelled. Lifecycle steps are called by hand through Instrumentation, so each test
 * replays the pause, stop, restart and resume order of a real switch. The setting helper stores
 * the Settings activity in a field that tests read afterwards. The playlists helper both seeds the
 * database and reads back its count.
 */
package es.quadador.pixplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import es.quadador.pixplayer.adapters.RecyclerViews.SongAdapter;
import es.quadador.pixplayer.datasources.PlaylistDataSource;
import es.quadador.pixplayer.models.Playlist;
import es.quadador.pixplayer.ui.activities.MainActivity;
import es.quadador.pixplayer.ui.activities.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Lets the tests call onPause, onStop, onRestart and the rest directly, in the order a real
     * screen switch would.
     */
    private final Instrumentation mSystem = InstrumentationRegistry.getInstrumentation();
    /**
     * Set by setting(); it is null until a test has opened Settings through it, so onBackPressed
     * and the lifecycle calls on it must come after.
     */
    private Settings mSettings;

    @Before
    public void setUp() {
        Device.boot();
    }

    /** From the launcher to MainActivity, then to this drawer item (0: none), storage allowed. */
    static MainActivity open(int item) {
        MainActivity main = Device.openMain();
        // Android resource ids are never 0, so 0 can mean no choice without clashing with a real
        // menu id.
        if (item != 0) {
            Device.choose(main, item, true);
        }
        return main;
    }

    /** Settings from the drawer, over MainActivity; a tap on the setting of this row opens its dialog. */
    private AlertDialog setting(MainActivity main, int row) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Device.idleFor(300);
        // MainActivity is paused before the new activity is taken and stopped after, the order
        // Android uses when one activity covers another.
        mSystem.callActivityOnPause(main);
        mSettings = (Settings) Device.follow();
        mSystem.callActivityOnStop(main);
        // The row is the position in the settings list: the tests below use 0 for the colour
        // setting and 1 for clearing data.
        shadowOf((ListView) mSettings.findViewById(android.R.id.list)).performItemClick(row);
        Device.idleFor(100);
        // The dialog the click opened is taken as the latest one Robolectric recorded.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Saves playlists of these names, then counts them all. */
    private static int playlists(String... names) {
        PlaylistDataSource ds = new PlaylistDataSource(Device.app());
        ds.open();
        // Called with no names the loop is skipped and only the stored count is read, which is how
        // the tests read it before and after deletion.
        for (String name : names) {
            Playlist pl = new Playlist();
            pl.setName(name);
            pl.setDescription("");
            ds.createPlaylist(pl);
        }
        int count = ds.getAllPlaylists().size();
        ds.close();
        return count;
    }

    @Test
    public void chosenColourPaintsTheActionBarTheRowsAndTheEqualizerBack() {
        MainActivity main = open(R.id.nav_listen_now);
        ListView colours = setting(main, 0).getListView();
        // Index 1 is first checked to be Red, so a reordered list fails here rather than in the
        // colour asserts below.
        assertEquals("Red", colours.getAdapter().getItem(1));
        colours.performItemClick(null, 1, 1);
        Device.idleFor(100);
        mSettings.onBackPressed();
        // MainActivity was stopped when Settings opened, so it is brought back by hand through
        // restart, start and resume, as pressing back would.
        mSystem.callActivityOnRestart(main);
        mSystem.callActivityOnStart(main);
        mSystem.callActivityOnResume(main);
        Device.idleFor(100);

        int red = 0xFFF44336;
        // The toolbar background is a layer list, and only its bottom layer is checked for the
        // colour.
        LayerDrawable bar = (LayerDrawable) main.findViewById(R.id.toolbar).getBackground();
        assertEquals(red, ((ColorDrawable) bar.getDrawable(0)).getColor());
        // The first song row and the first bar of its equalizer must take the same colour as the
        // toolbar.
        SongAdapter.SongViewHolder row = (SongAdapter.SongViewHolder)
                ((RecyclerView) main.findViewById(R.id.song_list)).findViewHolderForAdapterPosition(0);
        assertEquals(red, ((ColorDrawable) row.SongBlob.getBackground()).getColor());
        assertEquals(red, ((ColorDrawable) row.eq.musicBar1.getBackground()).getColor());
    }

    @Test
    public void clearDataAcceptedDeletesEveryPlaylistAfterItsProgressDialog() {
        playlists("Road", "Rain");
        AlertDialog confirm = setting(open(0), 1);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idleFor(100);
        // After 100 ms the progress dialog is up and both playlists still exist, so deletion runs
        // after a delay rather than at the tap.
        assertEquals("Deleting…", Device.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).trim());
        assertEquals(2, playlists());

        // 3000 ms is long enough for the delayed deletion to finish, close the progress dialog and
        // post its toast.
        Device.idleFor(3000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Playlists deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, playlists());
    }

    @Test
    public void clearDataAcceptedThenLeftStillDeletesEveryPlaylist() {
        playlists("Road");
        AlertDialog confirm = setting(open(0), 1);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idleFor(100);
        // Leaves Settings right after accepting: the deletion must still complete after the
        // activity is destroyed and its windows, including the progress dialog, are closed.
        mSettings.onBackPressed();
        mSystem.callActivityOnPause(mSettings);
        mSystem.callActivityOnStop(mSettings);
        mSystem.callActivityOnDestroy(mSettings);
        // The device takes the windows of a destroyed screen with it.
        WindowManagerGlobal.getInstance().closeAll(mSettings.getActivityToken(), Settings.class.getName(), "Activity");
        Device.idleFor(3000);
        assertEquals(0, playlists());
    }

    @Test
    public void clearDataCancelledKeepsThePlaylists() {
        playlists("Road");
        AlertDialog confirm = setting(open(0), 1);
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // 3100 ms is longer than the 3000 ms in which an accepted deletion finishes, so a delayed
        // dialog or deletion would already have shown.
        Device.idleFor(3100);
        assertEquals(confirm, ShadowDialog.getLatestDialog()); // no progress dialog
        assertEquals(1, playlists());
    }
}
