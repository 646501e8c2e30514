/*
 * Robolectric tests of the images section: the thumbnail grid and the full-screen viewer that a
 * tap opens. images boots on chosen media kinds, opens the section through MoviesTest.open and
 * keeps the activity and grid in fields. view taps a grid cell with real touch events at its
 * centre and follows to the viewer that starts. page runs the main looper and draws frames until
 * the ViewPager settles, then returns the page that sits at the scroll offset, and title reads
 * that page's name. Each test calls images or view first, since they set the fields the assertions
 * use.
 */
package es.quadador.pixplayer;

import static es.quadador.pixplayer.MoviesTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import es.quadador.pixplayer.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    /**
     * Pointer index 1 moved into the action's pointer-index bits, OR-ed with POINTER_DOWN or
     * POINTER_UP so the event names the second finger.
     */
    private static final int POINTER_2 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    /**
     * Both fields are set by images and stay null until it runs.
     */
    private MainActivity main;
    private GridView grid;

    private void images(String... kinds) {
        main = MoviesTest.open(R.id.nav_my_images, kinds);
        grid = main.findViewById(R.id.grid_view);
    }

    /** Taps cell i of the grid (newest first: lake, sunset, forest, beach); returns the viewer. */
    private Activity view(int i, String... kinds) {
        images(kinds);
        // The cell's centre in window coordinates is the grid's window position, plus the cell's
        // offset inside the grid, plus half the cell's size.
        View cell = grid.getChildAt(i);
        int[] xy = new int[2];
        grid.getLocationInWindow(xy);
        xy[0] += cell.getLeft() + cell.getWidth() / 2;
        xy[1] += cell.getTop() + cell.getHeight() / 2;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Sent to the decor view, so the events travel down the hierarchy as a real tap and
            // reach the grid's own click handling.
            touch(main.getWindow().getDecorView(), action, xy[0], xy[1]);
        }
        return Device.follow();
    }

    /** The page on screen once the pager has settled (it scrolls as frames are drawn). */
    private static View page(Activity viewer) {
        ViewPager pager = viewer.findViewById(R.id.pager);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms, about 960 ms of looper time, each drawn into the 320x470 canvas.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            viewer.getWindow().getDecorView().draw(canvas);
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The settled page is the child whose left edge equals the pager's scrollX; null comes
            // back if no child lines up.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static String title(Activity viewer) {
        return ((TextView) page(viewer).findViewById(R.id.imageTitle)).getText().toString();
    }

    @Test
    public void imagesShowInThreeColumns() throws InterruptedException {
        images();
        assertEquals(4, grid.getChildCount());
        int loaded = 0;
        // Polls up to 100 times at 20 ms, recounting the loaded cells from zero each round, until
        // all four have a drawable.
        for (int tries = 0; tries < 100 && loaded < 4; tries++) { // Glide decodes on its own thread
            Thread.sleep(20);
            Device.settle();
            loaded = 0;
            for (int i = 0; i < 4; i++) {
                loaded += ((ImageView) grid.getChildAt(i)).getDrawable() != null ? 1 : 0;
            }
        }
        assertEquals(4, loaded);
        for (int i = 0; i < 4; i++) {
            // i % 3 is the cell's column and i / 3 * 3 is the first cell of its row; for example,
            // cell 3 must share cell 0's left edge and start a row of its own.
            assertEquals(grid.getChildAt(i % 3).getLeft(), grid.getChildAt(i).getLeft());
            assertEquals(grid.getChildAt(i / 3 * 3).getTop(), grid.getChildAt(i).getTop());
        }
        // These two checks keep the rows and columns from collapsing onto one another.
        assertTrue(grid.getChildAt(3).getTop() > grid.getChildAt(0).getTop());
        assertTrue(grid.getChildAt(2).getLeft() > grid.getChildAt(1).getLeft());
    }

    @Test
    public void tapOpensTheViewerAtThatImageWithItsName() {
        Activity viewer = view(1);
        // The viewer opens at the tapped index, 1.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("sunset.png", title(viewer));
    }

    @Test
    public void swipeShowsTheNextImage() {
        Activity viewer = view(1);
        View screen = viewer.getWindow().getDecorView();
        // A left drag from x 280 through 230, 180, 130 down to 80 moves the pager one page
        // forward, from sunset to forest.
        touch(screen, MotionEvent.ACTION_DOWN, 280, 300);
        for (int x = 230; x >= 80; x -= 50) {
            touch(screen, MotionEvent.ACTION_MOVE, x, 300);
        }
        touch(screen, MotionEvent.ACTION_UP, 80, 300);
        assertEquals("forest.png", title(viewer));
    }

    @Test
    public void pinchZoomsTheImage() {
        Activity viewer = view(1);
        View screen = viewer.getWindow().getDecorView();
        ImageView image = page(viewer).findViewById(R.id.imgDisplay);
        float[] before = new float[9];
        float[] after = new float[9];
        image.getImageMatrix().getValues(before);

        touch(screen, MotionEvent.ACTION_DOWN, 80, 300);
        touch(screen, MotionEvent.ACTION_POINTER_DOWN | POINTER_2, 80, 300, 240, 300);
        for (int d = 20; d <= 80; d += 30) { // spans 200, 260, 320
            touch(screen, MotionEvent.ACTION_MOVE, 80 - d, 300, 240 + d, 300);
        }
        touch(screen, MotionEvent.ACTION_POINTER_UP | POINTER_2, 0, 300, 320, 300);
        touch(screen, MotionEvent.ACTION_UP, 0, 300);
        image.getImageMatrix().getValues(after);

        // The expected 1.6 equals 320 / 200, the last span over the span after the first move, not
        // over the starting span of 160.
        assertEquals(1.6f, after[Matrix.MSCALE_X] / before[Matrix.MSCALE_X], 0.01f);
        // The pinch must zoom the image without paging the pager.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void optionsInfoShowsTheImageDetails() {
        page(view(1)).findViewById(R.id.btnOptions).performClick();
        Device.settle();
        // The popup menu is the window added last.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View menu = windows.get(windows.size() - 1);
        assertEquals("Info\n", Device.screenText(menu)); // no Facebook token: no share
        // A tap at (20, 20) picks the menu's first item, Info; 300 ms of looper time lets the
        // dialog appear.
        touch(menu, MotionEvent.ACTION_DOWN, 20, 20);
        touch(menu, MotionEvent.ACTION_UP, 20, 20);
        Device.idleFor(300);

        Dialog info = ShadowDialog.getLatestDialog();
        String text = Device.screenText(info.getWindow().getDecorView());
        // The info dialog lists name, date, MIME type, dimensions, orientation, size and the
        // file's path under the media folder.
        assertTrue(text, text.startsWith("Name: sunset.png\nDate: ") && text.contains("2024"));
        assertTrue(text, text.contains("\nType: image/png\nDimensions: 240x320\nOrientation: 90\nSize: 1.9 kB\n"
                + "Path: " + Device.STUBS.getAbsolutePath() + "/media/sunset.png\n"));
        ((AlertDialog) info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a tap on the positive button, settling lets the dialog close.
        Device.settle();
        assertFalse(info.isShowing());
    }

    @Test
    public void closeReturnsToTheGrid() {
        Activity viewer = view(0);
        page(viewer).findViewById(R.id.btn_BackToGallery).performClick();
        // The back button finishes the viewer and leaves the grid still showing underneath.
        assertTrue(viewer.isFinishing());
        assertTrue(grid.isShown());
    }

    @Test
    public void withNoSongsTheGridShowsAndATapOpensTheViewer() {
        Activity viewer = view(1, "image");
        // With only images booted, the grid still uses three columns.
        assertEquals(3, grid.getNumColumns());
        assertEquals("sunset.png", title(viewer));
    }

    @Test
    public void noImageShowsNoImages() {
        images("album", "audio");
        // With no image kind booted, the section shows the no_images text.
        assertTrue(MoviesTest.screen(main).contains(main.getString(R.string.no_images)));
    }
}
