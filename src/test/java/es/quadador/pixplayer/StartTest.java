/*
 * Checks the first steps into the app: the welcome screen on the first launch only, the drawer's
 * five titles in order, and the error text when storage is refused. It also checks which media
 * become songs when storage is allowed, and how durations are formatted. Each test starts from
 * Device.boot.
 */
package es.quadador.pixplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import es.quadador.pixplayer.models.AudioLibrary;
import es.quadador.pixplayer.models.Song;
import es.quadador.pixplayer.ui.activities.MainActivity;
import es.quadador.pixplayer.ui.activities.WelcomeScreen;
import es.quadador.pixplayer.utils.UtilFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Device.boot();
    }

    @Test
    public void welcomeOnFirstRunOnly_thenMainWithItsFiveSections() {
        Activity first = Device.launch();
        assertTrue(first instanceof WelcomeScreen);
        first.findViewById(R.id.btn_start).performClick();
        Activity main = Device.follow();
        assertTrue(main instanceof MainActivity);

        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        assertEquals("[Listen now, My music, Movies, Images, Settings]", titles.toString());

        // A second launch skips the welcome screen, so having started once is remembered.
        assertTrue(Device.launch() instanceof MainActivity);
    }

    @Test
    public void refusedStorageShowsNoPermission() {
        MainActivity main = Device.openMain();
        // False answers the storage prompt with a refusal.
        Device.choose(main, R.id.nav_listen_now, false);

        TextView error = (TextView) main.findViewById(R.id.errorfound);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(main.getString(R.string.no_permission), error.getText().toString());
    }

    @Test
    public void allowedStorageBuildsTheLibraryOfMusicLongerThanFiveSeconds() {
        MainActivity main = Device.openMain();
        Device.choose(main, R.id.nav_listen_now, true);

        List<String> songs = new ArrayList<>();
        for (Song s : AudioLibrary.getSongs()) {
            // Each song is read as title, album and duration string, so the expected list also
            // checks the album lookup and the duration formatting.
            songs.add(s.getSongTitle() + " / " + s.getSongAlbum().getAlbumTitle() + " / " + s.getSongDurString());
        }
        // Short Beep (3 s) and the voice memo (not music) are left out.
        assertEquals("[City Rain / Night Lines / 4:05, Harbour Lights / Blue Road / 3:07, "
                + "Morning Drive / Blue Road / 3:33]", songs.toString());
        assertEquals(View.GONE, main.findViewById(R.id.errorfound).getVisibility());
    }

    @Test
    public void durationsReadAsMinutesAndPaddedSeconds() {
        // Milliseconds become whole seconds rounded down. 999 gives 0 s. 65000 gives 65 s, shown
        // as 1 minute and 05 with the seconds padded to two digits. 3700000 gives 3700 s, shown as
        // 61 minutes 40, with the minutes never carried into hours.
        assertEquals("0:00", UtilFunctions.getDuration(999));
        assertEquals("1:05", UtilFunctions.getDuration(65000));
        assertEquals("61:40", UtilFunctions.getDuration(3700000));
    }
}
