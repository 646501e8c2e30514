/*
 * Robolectric tests of the app's Facebook login, its profile header in the drawer, and sharing of
 * songs, videos and photos through the Facebook SDK, with no network traffic. setUp replaces the
 * SDK's executor and turns on its debug logging, and graphRequests reads back what the SDK logged,
 * so a test can check which Graph request the app made. openSharing stores a token and registers
 * the Facebook app's share activity and version provider before opening a drawer section. options
 * and share then tap through a row's popup menu down to the intent the SDK hands to that app.
 * tearDown undoes the SDK state that outlives a test.
 */
package es.quadador.pixplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.internal.NativeProtocol;

import es.quadador.pixplayer.stubs.MediaProviderStub;
import es.quadador.pixplayer.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * Used as the package of the share activity and of the version provider in openSharing, and
     * again in tearDown to remove that provider.
     */
    private static final String KATANA = "com.facebook.katana"; // the Facebook app
    /**
     * The SDK's own executor, kept here so tearDown can put it back; the SDK holds it statically,
     * so the filtering executor would otherwise carry over into later tests.
     */
    private Executor mSdkExecutor;

    @Before
    public void setUp() {
        // The SDK's look-up of the Facebook app runs; its requests to Facebook's servers are logged, not sent.
        mSdkExecutor = FacebookSdk.getExecutor();
        // A task runs at once, on the calling thread, only if its class is nested in
        // NativeProtocol; every other task handed to the SDK's executor is dropped without
        // running.
        FacebookSdk.setExecutor(task -> {
            if (task.getClass().getEnclosingClass() == NativeProtocol.class) {
                task.run();
            }
        });
        // With debug on, the SDK logs each async task it executes, which is the text graphRequests
        // collects.
        FacebookSdk.setIsDebugEnabled(true);
        Device.boot();
    }

    @After
    public void tearDown() {
        // The SDK's token, its broadcast and what it found of the Facebook app outlive a Robolectric test.
        AccessToken.setCurrentAccessToken(null);
        // Settling lets the app handle the token change from the line above while this test's app
        // is still running.
        Device.settle();
        // Removes the version provider that openSharing registered, which is a no-op for tests
        // that never called it.
        shadowOf(Device.app().getPackageManager()).removeProvider(new ComponentName(KATANA, MediaProviderStub.class.getName()));
        // This must come after the removal and before the executor is restored: the filtering
        // executor runs this NativeProtocol task synchronously, so the SDK re-reads the versions
        // now, finds none, and the next test starts without a Facebook app.
        NativeProtocol.updateAllAvailableProtocolVersionsAsync();
        FacebookSdk.setIsDebugEnabled(false);
        // Restored last, so every step above still runs under the filtering executor.
        FacebookSdk.setExecutor(mSdkExecutor);
    }

    /**
     * Sets an SDK token "TOKEN-1" for user id "4242", granting only public_profile, as if a login
     * had just completed.
     */
    private static void logInToSdk() {
        AccessToken.setCurrentAccessToken(new AccessToken("TOKEN-1", FacebookSdk.getApplicationId(), "4242",
                Collections.singletonList("public_profile"), null, null, null, null, null));
    }

    /**
     * Joins every message logged under GraphRequestAsyncTask's tag; an empty result means the SDK
     * executed no Graph request during the test.
     */
    private static String graphRequests() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GraphRequestAsyncTask.class.getCanonicalName())) {
            sb.append(item.msg);
        }
        return sb.toString();
    }

    /**
     * Polls each header image up to 250 times, sleeping 20 ms and advancing the main looper 20 ms
     * each round (about 5 s at most), until it has a drawable. It then checks the placeholder name
     * and email, joined with " / " so that one assertion shows both texts.
     */
    private static void assertDefaultHeader(MainActivity main) throws InterruptedException {
        for (int id : new int[]{R.id.profile_photo, R.id.profile_cover}) {
            ImageView picture = (ImageView) main.findViewById(id);
            for (int i = 0; i < 250 && picture.getDrawable() == null; i++) { // Glide decodes on its own thread
                Thread.sleep(20);
                Device.idleFor(20);
            }
            assertNotNull(picture.getDrawable());
        }
        assertEquals("PiXPlayer user / Log in to show your profile", ((TextView) main.findViewById(R.id.profile_name)).getText()
                + " / " + ((TextView) main.findViewById(R.id.profile_email)).getText());
    }

    @Test
    public void loginButtonAsksForThePublicProfileInTheSdkLoginActivity() throws Exception {
        MainActivity main = SettingsTest.open(0);
        main.findViewById(R.id.btn_fblogin).performClick();

        // The login button must start FacebookActivity for a result; the login request travels
        // inside a bundle extra.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        Object request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The request's permissions field is read by reflection, with setAccessible lifting the
        // access check, to prove that only public_profile is asked for.
        Field permissions = request.getClass().getDeclaredField("permissions");
        permissions.setAccessible(true);
        assertEquals("[public_profile]", permissions.get(request).toString());
    }

    @Test
    public void withoutTokenTheHeaderShowsTheDefaultProfile() throws Exception {
        assertDefaultHeader(SettingsTest.open(0));
        // No token, so the app must not have executed any Graph request.
        assertEquals("", graphRequests());
    }

    @Test
    public void sdkTokenIsStoredAndTheHeaderAsksTheGraphForTheProfile() {
        // The token is set before the app opens, so the app picks it up at start.
        logInToSdk();
        MainActivity main = SettingsTest.open(0);

        // The app copies the SDK token into default preferences under "fbaccesstoken".
        assertEquals("TOKEN-1", PreferenceManager.getDefaultSharedPreferences(main).getString("fbaccesstoken", null));
        // Exactly one GET on "me" asking for id, name, email and cover, carrying the current
        // token. The filtering executor drops it, so no answer arrives and profile_name stays
        // empty.
        assertEquals("execute async task: {RequestAsyncTask:  connection: null, requests: [{Request:  accessToken: "
                + AccessToken.getCurrentAccessToken() + ", graphPath: me, graphObject: null, httpMethod: GET, "
                + "parameters: Bundle[{fields=id,name,email,cover}]}]}", graphRequests());
        assertEquals("", ((TextView) main.findViewById(R.id.profile_name)).getText().toString());
    }

    @Test
    public void tokenClearedWhileRunningRestoresTheDefaultHeader() throws Exception {
        logInToSdk();
        MainActivity main = SettingsTest.open(0);

        AccessToken.setCurrentAccessToken(null);
        // Settling delivers the token change before the checks, which then see the stored token
        // removed and the header back to its defaults.
        Device.settle();
        assertNull(PreferenceManager.getDefaultSharedPreferences(main).getString("fbaccesstoken", null));
        assertDefaultHeader(main);
    }

    /** With a stored token and the Facebook app installed, opens this drawer section. */
    private static MainActivity openSharing(int item) {
        logInToSdk();
        // The SDK checks the app's signature but on an emulator running a debug build (of the SDK's application).
        ShadowBuild.setBrand("generic");
        FacebookSdk.getApplicationContext().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Registers KATANA's PlatformActivity with an intent filter for the platform action in the
        // default category, so an intent from the SDK's share dialog resolves to it.
        ShadowPackageManager pm = shadowOf(Device.app().getPackageManager());
        ComponentName share = new ComponentName(KATANA, KATANA + ".PlatformActivity");
        pm.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter("com.facebook.platform.PLATFORM_ACTIVITY");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(share, filter);
        // The provider sits under the Facebook app's package and PlatformProvider authority and is
        // served by MediaProviderStub.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = KATANA + ".provider.PlatformProvider";
        provider.packageName = KATANA;
        provider.name = MediaProviderStub.class.getName(); // keeps the rows fed to it: its protocol versions
        pm.addOrUpdateProvider(provider);
        // Created with this ProviderInfo, so queries through the content resolver to that
        // authority reach this instance and its rows.
        MediaProviderStub versions = Robolectric.buildContentProvider(MediaProviderStub.class).create(provider).get();
        // Four protocol versions are inserted, one row each, into the provider's versions path,
        // which the SDK reads to pick a protocol for sharing.
        for (int version : new int[]{20170417, 20141028, 20140204, 20130618}) {
            ContentValues row = new ContentValues();
            row.put("version", version);
            versions.insert(Uri.parse("content://" + provider.authority + "/versions"), row);
        }
        return SettingsTest.open(item);
    }

    /** Taps this button of the list's row that shows the title first; returns the menu that opens, or null. */
    private static ListView options(View list, String title, int button) {
        // The window count before the tap tells whether a tap added a window, that is, a popup
        // menu.
        int windows = WindowManagerGlobal.getInstance().getWindowViews().size();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            // Matching on the title plus a newline means the row's first line must equal the title
            // exactly, so "Clip" would not match a row titled "Clip 2".
            if (Device.screenText(row).startsWith(title + "\n")) {
                row.findViewById(button).performClick();
            }
        }
        Device.settle();
        List<View> shown = WindowManagerGlobal.getInstance().getWindowViews();
        // If no window was added, menu is null and the method returns null.
        View menu = shown.size() > windows ? shown.get(shown.size() - 1) : null;
        // Descends through first children from the popup's root until it reaches the ListView of
        // items.
        while (menu instanceof ViewGroup && !(menu instanceof ListView)) {
            menu = ((ViewGroup) menu).getChildAt(0);
        }
        return (ListView) menu;
    }

    /** Taps the menu's last item, Share; returns what the SDK's share dialog handed to the Facebook app. */
    private static Bundle share(ListView menu, Activity from) {
        // The item's position and id are both passed as that last index.
        int last = menu.getChildCount() - 1;
        menu.performItemClick(menu.getChildAt(last), last, last);
        // The SDK's share dialog starts the Facebook app for a result from the given activity; the
        // assertion proves the intent targets that package.
        Intent share = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(KATANA, share.getPackage());
        // Unpacks the arguments bundle the SDK put into the share intent, which holds LINK,
        // DESCRIPTION or PHOTOS depending on what is shared.
        return NativeProtocol.getMethodArgumentsFromIntent(share);
    }

    @Test
    public void withAStoredTokenASongsMenuSharesItsLink() {
        MainActivity main = openSharing(R.id.nav_listen_now);
        ListView menu = options(main.findViewById(R.id.song_list), "City Rain", R.id.overflowButton);
        // With a token, a song's menu gains Share after "Add to playlist".
        assertEquals("Add to playlist\nShare\n", Device.screenText(menu));

        // A song is shared as a link, not as its audio.
        assertEquals("http://www.media-player.example", share(menu, main).getString("LINK"));
    }

    @Test
    public void withAStoredTokenAVideosOptionsShareTheVideo() throws Exception {
        // A small file is written so that the video row's _data path exists on external storage.
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Device.insert("video", "_id=209", "title=Clip", "duration=5000", "_data=" + clip.getAbsolutePath());
        // A thumbnail bitmap is set so the movies list can draw the video row.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 72, Bitmap.Config.ARGB_8888));
        MainActivity main = openSharing(R.id.nav_my_movies);
        ListView menu = options(main.findViewById(R.id.vids_list), "Clip", R.id.overflowButton);
        assertEquals("Share\n", Device.screenText(menu));

        // The shared video carries its title as DESCRIPTION.
        assertEquals("Clip", share(menu, main).getString("DESCRIPTION"));
    }

    @Test
    public void withAStoredTokenAnImagesOptionsShareThePhoto() throws Exception {
        MainActivity main = openSharing(R.id.nav_my_images);
        View sunset = ((ViewGroup) main.findViewById(R.id.grid_view)).getChildAt(1);
        // A down and an up at (1, 1) on the grid's second cell act as a tap that opens the viewer,
        // followed in the next line.
        sunset.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sunset.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Activity viewer = Device.follow();
        // Gives the viewer's pager 100 ms to lay out its pages before its option buttons are
        // looked up.
        Device.idleFor(100);
        ListView menu = options(viewer.findViewById(R.id.pager), "sunset.png", R.id.btnOptions);
        assertEquals("Info\nShare\n", Device.screenText(menu));

        List<String> photos = share(menu, viewer).getStringArrayList("PHOTOS");
        // Exactly one photo is shared, as a content URI.
        assertEquals(1, photos.size());
        // What the Facebook app reads there: the image file.
        try (InputStream in = Device.app().getContentResolver().openInputStream(Uri.parse(photos.get(0)))) {
            assertArrayEquals(Files.readAllBytes(new File(Device.STUBS, "media/sunset.png").toPath()), in.readAllBytes());
        }
    }

    @Test
    public void withoutAStoredTokenTheSongAndVideoMenusOfferNoShare() {
        MainActivity main = SettingsTest.open(R.id.nav_listen_now);
        // Without a token, a song's menu offers only "Add to playlist".
        assertEquals("Add to playlist\n", Device.screenText(options(main.findViewById(R.id.song_list), "City Rain", R.id.overflowButton)));

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_movies, 0);
        // Lets the drawer switch to the movies section and fill the video list.
        Device.idleFor(500);
        // Without a token, a video's overflow button opens no menu at all, so options returns
        // null.
        assertNull(options(main.findViewById(R.id.vids_list), "Birthday", R.id.overflowButton));
    }
}
