package es.quadador.pixplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import es.quadador.pixplayer.adapters.RecyclerViews.SongAdapter;
import es.quadador.pixplayer.datasources.PlaylistDataSource;
import es.quadador.pixplayer.models.Playlist;
import es.quadador.pixplayer.ui.activities.MainActivity;
import es.quadador.pixplayer.ui.activities.Settings;
import es.quadador.pixplayer.ui.activities.WelcomeScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Instrumentation mSystem = InstrumentationRegistry.getInstrumentation();

    @Before
    public void setUp() {
        Device.boot();
    }

    /** Settings from the drawer; MainActivity goes to the back. */
    private Settings openSettings(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Device.idleFor(300);
        mSystem.callActivityOnPause(main);
        Settings settings = (Settings) Device.follow();
        mSystem.callActivityOnStop(main);
        return settings;
    }

    private static MainActivity openMain() {
        Activity screen = Device.launch();
        if (screen instanceof WelcomeScreen) {
            screen.findViewById(R.id.btn_start).performClick();
            screen = Device.follow();
        }
        return (MainActivity) screen;
    }

    /** Taps the row of the settings list at this position, and returns the dialog it opens once drawn. */
    private static AlertDialog tapSetting(Settings settings, int position) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(position);
        Device.idleFor(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void chosenColourPaintsTheActionBarTheRowsAndTheEqualizerBack() {
        MainActivity main = openMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_listen_now, 0);
        Device.answerStorage(main, true);
        // The permission dialog was the system's, answered above.
        shadowOf(Device.app()).clearNextStartedActivities();
        Settings settings = openSettings(main);

        ListView colours = tapSetting(settings, 0).getListView();
        assertEquals("Red", colours.getAdapter().getItem(1));
        colours.performItemClick(null, 1, 1);
        Device.idleFor(100);
        settings.onBackPressed();
        mSystem.callActivityOnRestart(main);
        mSystem.callActivityOnStart(main);
        mSystem.callActivityOnResume(main);
        Device.idleFor(100);

        int red = 0xFFF44336;
        LayerDrawable bar = (LayerDrawable) ((Toolbar) main.findViewById(R.id.toolbar)).getBackground();
        assertEquals(red, ((ColorDrawable) bar.getDrawable(0)).getColor());
        RecyclerView songs = (RecyclerView) main.findViewById(R.id.song_list);
        SongAdapter.SongViewHolder row = (SongAdapter.SongViewHolder) songs.findViewHolderForAdapterPosition(0);
        assertEquals(red, ((ColorDrawable) row.SongBlob.getBackground()).getColor());
        assertEquals(red, ((ColorDrawable) row.eq.musicBar1.getBackground()).getColor());
    }

    private static int playlistCount() {
        PlaylistDataSource ds = new PlaylistDataSource(Device.app());
        ds.open();
        int count = ds.getAllPlaylists().size();
        ds.close();
        return count;
    }

    private static void savePlaylists(String... names) {
        PlaylistDataSource ds = new PlaylistDataSource(Device.app());
        ds.open();
        for (String name : names) {
            Playlist pl = new Playlist();
            pl.setName(name);
            pl.setDescription("");
            ds.createPlaylist(pl);
        }
        ds.close();
    }

    @Test
    public void clearDataAcceptedDeletesEveryPlaylistAfterItsProgressDialog() {
        savePlaylists("Road", "Rain");
        Settings settings = openSettings(openMain());

        AlertDialog confirm = tapSetting(settings, 1);
        assertTrue(Device.screenText(confirm.getWindow().getDecorView()).contains("Delete every playlist?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idleFor(100);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(2, playlistCount());

        Device.idleFor(3000);
        assertFalse(progress.isShowing());
        assertEquals("Playlists deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, playlistCount());
    }

    @Test
    public void clearDataCancelledKeepsThePlaylists() {
        savePlaylists("Road");
        Settings settings = openSettings(openMain());

        AlertDialog confirm = tapSetting(settings, 1);
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idleFor(3100);
        assertFalse(confirm.isShowing());
        assertEquals(confirm, ShadowDialog.getLatestDialog());
        assertEquals(1, playlistCount());
    }
}
