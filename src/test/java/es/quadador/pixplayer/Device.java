package es.quadador.pixplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.internal.FacebookInitProvider;

import es.quadador.pixplayer.helpers.DatabaseHelper;
import es.quadador.pixplayer.models.AudioLibrary;
import es.quadador.pixplayer.models.ImageLibrary;
import es.quadador.pixplayer.models.VideoLibrary;
import es.quadador.pixplayer.services.AudioService;
import es.quadador.pixplayer.stubs.MediaProviderStub;
import es.quadador.pixplayer.ui.activities.MainActivity;
import es.quadador.pixplayer.ui.activities.WelcomeScreen;
import es.quadador.pixplayer.utils.AudioPlayer.AudioPlayerConstants;
import es.quadador.pixplayer.utils.AudioPlayer.AudioPlayerControls;
import es.quadador.pixplayer.utils.VideoPlayer.VideoPlayerConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The device's part, for the start and the tests: what the system does around the app under
 * Robolectric. It starts the manifest's providers, mounts storage, feeds the media stand-in from
 * stubs/media.tsv, answers the storage permission as the user would, creates and lists the
 * services that the app starts (and destroys those it stops), and builds each activity that the
 * app opens. DeviceContextImpl lists a service as running from its startService call.
 */
public final class Device {
    public static final File STUBS = new File("stubs");
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Set<String> running = new LinkedHashSet<>();
    private static MediaProviderStub media;
    /** The last permission request that the user answered. */
    private static ShadowActivity.PermissionsRequest answered;

    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Process start: providers, mounted storage, and the media rows of the given kinds (all when none). */
    public static void boot(String... kinds) {
        newProcess();
        services.clear();
        running.clear();
        Robolectric.setupContentProvider(FacebookInitProvider.class, "es.quadador.pixplayer.FacebookInitProvider");
        media = Robolectric.setupContentProvider(MediaProviderStub.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<String> wanted = Arrays.asList(kinds);
        try {
            for (String line : Files.readAllLines(new File(STUBS, "media.tsv").toPath(), StandardCharsets.UTF_8)) {
                String[] cells = line.split("\t");
                if (line.startsWith("#") || cells.length < 2 || !(wanted.isEmpty() || wanted.contains(cells[0]))) {
                    continue;
                }
                insert(cells[0], Arrays.copyOfRange(cells, 1, cells.length));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new process starts with the app's classes freshly loaded; Robolectric keeps one class
     * loader for many tests, so the app's static state is set back to its initial values here.
     */
    private static void newProcess() {
        AudioPlayerConstants.SONGS_LIST = new ArrayList<>();
        AudioPlayerConstants.CURRENT_SONG_LIST = new ArrayList<>();
        AudioPlayerConstants.IS_PLAYLIST = false;
        AudioPlayerConstants.CURRENT_PLAYLIST_NAME = "";
        AudioPlayerConstants.SONG_NUMBER = 0;
        AudioPlayerConstants.SONG_PAUSED = true;
        AudioPlayerConstants.SONG_CHANGED = false;
        AudioPlayerConstants.PLAY_PAUSE_HANDLER = null;
        AudioPlayerConstants.PROGRESSBAR_HANDLER = null;
        AudioPlayerConstants.SONG_CHANGE_HANDLER = null;
        AudioPlayerControls.isShuffle = false;
        AudioPlayerControls.isRepeat = false;
        VideoPlayerConstants.VIDEO_LIST = new ArrayList<>();
        MainActivity.MainActivityContext = null;
        MainActivity.currentSongPageId = 0;
        MainActivity.UserAccessToken = null;
        MainActivity.idFB = null;
        AudioService.mp = null;
        set(AudioLibrary.instance, "mSongs", new ArrayList<>());
        set(AudioLibrary.instance, "mAlbums", new ArrayList<>());
        set(AudioLibrary.instance, "mBuilt", false);
        set(VideoLibrary.instance, "mVids", new ArrayList<>());
        set(VideoLibrary.instance, "mBuilt", false);
        set(ImageLibrary.instance, "mImages", new ArrayList<>());
        set(ImageLibrary.instance, "mBuilt", false);
        try {
            Field helper = DatabaseHelper.class.getDeclaredField("sInstance");
            helper.setAccessible(true);
            helper.set(null, null);
            // No Glide yet: a load left unfinished by an earlier test would hold back the same picture.
            Method glideTearDown = Glide.class.getDeclaredMethod("tearDown");
            glideTearDown.setAccessible(true);
            glideTearDown.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object target, String field, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds one media row, e.g. insert("audio", "_id=9", "title=X", ...). */
    public static void insert(String kind, String... columns) {
        ContentValues values = new ContentValues();
        for (String column : columns) {
            String[] kv = column.split("=", 2);
            String value = kv[1];
            if (value.isEmpty()) {
                values.putNull(kv[0]);
                continue;
            }
            if (value.startsWith("media/")) {
                value = new File(STUBS, value).getAbsolutePath();
            }
            values.put(kv[0], value);
        }
        if (values.containsKey("duration") && values.containsKey("_data")) {
            // The system's decoder: each file plays for its duration, by path or by file Uri.
            String path = values.getAsString("_data");
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(values.getAsInteger("duration"), 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(path)), info);
        }
        media.insert(uriOf(kind), values);
    }

    private static Uri uriOf(String kind) {
        switch (kind) {
            case "album": return MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
            case "audio": return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            case "video": return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            case "image": return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            default: throw new IllegalArgumentException(kind);
        }
    }

    /** Taps the launcher icon: SplashScreen, then every activity it leads to. Returns the top one. */
    public static Activity launch() {
        Robolectric.buildActivity(es.quadador.pixplayer.ui.activities.SplashScreen.class).setup();
        return follow();
    }

    /** From the launcher to MainActivity, past the welcome screen of a first run. */
    public static MainActivity openMain() {
        Activity screen = launch();
        if (screen instanceof WelcomeScreen) {
            screen.findViewById(R.id.btn_start).performClick();
            screen = follow();
        }
        return (MainActivity) screen;
    }

    /** The user chooses a section in MainActivity's drawer and answers the storage request. */
    public static void choose(MainActivity main, int item, boolean allowStorage) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        answerStorage(main, allowStorage);
        idleFor(500);
    }

    /** Builds the activities that the app started, in order, and returns the last one (null if none). */
    @SuppressWarnings("unchecked")
    public static Activity follow() {
        settle();
        Activity last = null;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            // An intent with no component of this app (the permission dialog) is the system's.
            if (intent.getComponent() == null) {
                continue;
            }
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                last = Robolectric.buildActivity(cls, intent).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            settle();
        }
        return last;
    }

    /** The user's answer to the storage permission dialog, if the activity has just asked for it. */
    public static void answerStorage(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            if (allow) {
                shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        }
        settle();
    }

    /** Lets time pass on the main thread, handling the services on the way. */
    public static void idleFor(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - t)));
            settle();
        }
    }

    /** Runs what is due on the main thread, then creates, starts and destroys services as the system would. */
    public static void settle() {
        boolean changed = true;
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
                stop(intent.getComponent().getClassName());
                changed = true;
            }
            while ((intent = shadowOf(app()).getNextStartedService()) != null) {
                // An intent with no component of this app has no service on this device to go to.
                if (intent.getComponent() != null) {
                    start(intent);
                }
                changed = true;
            }
            for (String name : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                    running.remove(name);
                    listServices();
                    stop(name);
                    changed = true;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void start(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, 1);
    }

    private static void stop(String name) {
        ServiceController<? extends Service> controller = services.remove(name);
        if (controller != null) {
            controller.destroy();
        }
    }

    /** ActivityManager lists a service as running from its startService call to its stopService call. */
    static void list(Intent intent, boolean isRunning) {
        if (intent.getComponent() == null) {
            return;
        }
        if (isRunning) {
            running.add(intent.getComponent().getClassName());
        } else {
            running.remove(intent.getComponent().getClassName());
        }
        listServices();
    }

    private static void listServices() {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (String name : running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), name);
            infos.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(ActivityManager.class)).setServices(infos);
    }

    /** The running service of this class, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        return controller == null ? null : (T) controller.get();
    }

    /** The texts that the screen shows under this view, one a line. */
    public static String screenText(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Lays the window out at 480x800 and saves it as a PNG (needs @GraphicsMode(NATIVE)). */
    public static void screenshot(Activity activity, File file) throws java.io.IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
