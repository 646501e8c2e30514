/*
 * Runs the app from its launcher activity and prints what each screen shows, for looking at
 * screens by hand; it asserts nothing. A first launch may land on a screen other than
 * MainActivity. In that case its start button is pressed and the next activity followed before the
 * drawer is read.
 */
package es.quadador.pixplayer;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import es.quadador.pixplayer.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the app from its launcher activity on the media items of stubs/media.tsv,
 * prints what each screen shows and saves the last one as target/screen.png.
 * -Dsection=1..4 (Listen now, My music, Movies, Images), -Dstorage=allow|deny.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        Device.boot();
        Activity screen = Device.launch();
        print(screen);
        if (!(screen instanceof MainActivity)) {
            screen.findViewById(R.id.btn_start).performClick();
            screen = Device.follow();
            print(screen);
        }
        Menu menu = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        StringBuilder drawer = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            drawer.append(menu.getItem(i).getTitle()).append('\n');
        }
        System.out.println("== drawer ==\n" + drawer);

        // The section property is 1-based. A value outside 1 to the menu size makes getItem throw,
        // and a non-number makes parseInt throw.
        int section = Integer.parseInt(System.getProperty("section", "1"));
        menu.performIdentifierAction(menu.getItem(section - 1).getItemId(), 0);
        // Any storage value but deny, including none at all, answers the prompt with allow.
        Device.answerStorage(screen, !"deny".equals(System.getProperty("storage")));
        Device.idleFor(1000);
        print(screen);
        // This is a relative path, so it lands under the working directory of the test run.
        File png = new File("target/screen.png");
        Device.screenshot(screen, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==\n"
                + Device.screenText(screen.getWindow().getDecorView()));
    }
}
