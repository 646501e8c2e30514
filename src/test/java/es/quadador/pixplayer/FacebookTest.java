package es.quadador.pixplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.widget.LoginButton;

import es.quadador.pixplayer.ui.activities.MainActivity;
import es.quadador.pixplayer.ui.activities.WelcomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /** The SDK's requests to Facebook's servers are kept here and never run. */
    private final List<Runnable> mSdkTasks = new ArrayList<>();
    private Executor mSdkExecutor;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // A new process has no Glide yet; a load left unfinished by an earlier test would hold
        // back the same picture here.
        Method glideTearDown = Glide.class.getDeclaredMethod("tearDown");
        glideTearDown.setAccessible(true);
        glideTearDown.invoke(null);
        mSdkExecutor = FacebookSdk.getExecutor();
        FacebookSdk.setExecutor(task -> {
            // The SDK's look-up of the Facebook app on the device runs; requests to the servers are kept.
            if (task.getClass().getEnclosingClass() == NativeProtocol.class) {
                task.run();
            } else {
                mSdkTasks.add(task);
            }
        });
        Device.boot();
    }

    @After
    public void tearDown() {
        // The SDK's token and its broadcast outlive the test in Robolectric: both go here.
        AccessToken.setCurrentAccessToken(null);
        Device.settle();
        // The SDK keeps what it found of the Facebook app: it looks again once the app is gone.
        shadowOf(Device.app().getPackageManager()).removeProvider(new ComponentName("com.facebook.katana", FacebookApp.class.getName()));
        NativeProtocol.updateAllAvailableProtocolVersionsAsync();
        FacebookSdk.setExecutor(mSdkExecutor);
    }

    private static MainActivity openMain() {
        Activity screen = Device.launch();
        if (screen instanceof WelcomeScreen) {
            screen.findViewById(R.id.btn_start).performClick();
            screen = Device.follow();
        }
        return (MainActivity) screen;
    }

    private static AccessToken logInToSdk() {
        AccessToken token = new AccessToken("TOKEN-1", FacebookSdk.getApplicationId(), "4242",
                Collections.singletonList("public_profile"), null, null, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        return token;
    }

    /** The Graph requests that reached the SDK's executor (each runs in a GraphRequestAsyncTask). */
    @SuppressWarnings("unchecked")
    private List<GraphRequest> graphRequests() throws ReflectiveOperationException {
        List<GraphRequest> requests = new ArrayList<>();
        for (Runnable task : mSdkTasks) {
            if (task.getClass().getEnclosingClass() != AsyncTask.class) {
                continue;
            }
            Field outer = task.getClass().getDeclaredField("this$0");
            outer.setAccessible(true);
            Object asyncTask = outer.get(task);
            if (asyncTask instanceof GraphRequestAsyncTask) {
                Method batch = GraphRequestAsyncTask.class.getDeclaredMethod("getRequests");
                batch.setAccessible(true);
                requests.addAll((List<GraphRequest>) batch.invoke(asyncTask));
            }
        }
        return requests;
    }

    private static void waitForPicture(ImageView view) throws InterruptedException {
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            Device.idleFor(20);
        }
    }

    private static void assertDefaultHeader(MainActivity main) throws InterruptedException {
        ImageView photo = (ImageView) main.findViewById(R.id.profile_photo);
        ImageView cover = (ImageView) main.findViewById(R.id.profile_cover);
        waitForPicture(photo);
        waitForPicture(cover);
        assertNotNull(photo.getDrawable());
        assertNotNull(cover.getDrawable());
        assertEquals("PiXPlayer user", ((TextView) main.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("Log in to show your profile", ((TextView) main.findViewById(R.id.profile_email)).getText().toString());
    }

    @Test
    public void loginButtonAsksForThePublicProfileThroughTheSdkLoginActivity() throws Exception {
        MainActivity main = openMain();

        LoginButton login = (LoginButton) main.findViewById(R.id.btn_fblogin);
        login.performClick();

        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
        Object request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Field permissions = request.getClass().getDeclaredField("permissions");
        permissions.setAccessible(true);
        assertEquals("[public_profile]", permissions.get(request).toString());
    }

    @Test
    public void withoutTokenTheHeaderShowsTheDefaultProfile() throws Exception {
        MainActivity main = openMain();

        assertDefaultHeader(main);
        assertTrue(graphRequests().isEmpty());
    }

    @Test
    public void sdkTokenIsStoredAndTheHeaderAsksTheGraphForTheProfile() throws Exception {
        AccessToken token = logInToSdk();
        MainActivity main = openMain();

        assertEquals("TOKEN-1", PreferenceManager.getDefaultSharedPreferences(main).getString("fbaccesstoken", null));
        List<GraphRequest> requests = graphRequests();
        assertEquals(1, requests.size());
        assertEquals("me", requests.get(0).getGraphPath());
        assertEquals("id,name,email,cover", requests.get(0).getParameters().getString("fields"));
        assertEquals(token, requests.get(0).getAccessToken());
        assertEquals("", ((TextView) main.findViewById(R.id.profile_name)).getText().toString());
    }

    @Test
    public void loggingOutWhileRunningRestoresTheDefaultHeader() throws Exception {
        logInToSdk();
        MainActivity main = openMain();

        main.findViewById(R.id.btn_fblogin).performClick();
        Device.settle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();

        assertNull(AccessToken.getCurrentAccessToken());

        assertNull(PreferenceManager.getDefaultSharedPreferences(main).getString("fbaccesstoken", null));
        assertDefaultHeader(main);
    }

    /** The Facebook app installed on an emulator running this debug build: its share activity and its versions. */
    public static class FacebookApp extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor versions = new MatrixCursor(new String[]{"version"});
            for (int version : new int[]{20170417, 20160327, 20141218, 20141107, 20141028, 20141001, 20140701,
                    20140324, 20140204, 20131107, 20130618, 20130502, 20121101}) {
                versions.addRow(new Object[]{version});
            }
            return versions;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        static void install() {
            // The SDK checks the Facebook app's signature except on an emulator ("generic") with a debug build.
            ShadowBuild.setBrand("generic");
            // (The SDK keeps the application it was first started with: Robolectric's first test's.)
            FacebookSdk.getApplicationContext().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            ShadowPackageManager pm = shadowOf(Device.app().getPackageManager());
            ComponentName share = new ComponentName("com.facebook.katana", "com.facebook.katana.PlatformActivity");
            pm.addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter("com.facebook.platform.PLATFORM_ACTIVITY");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(share, filter);
            ProviderInfo provider = new ProviderInfo();
            provider.authority = "com.facebook.katana.provider.PlatformProvider";
            provider.packageName = share.getPackageName();
            provider.name = FacebookApp.class.getName();
            pm.addOrUpdateProvider(provider);
            Robolectric.buildContentProvider(FacebookApp.class).create(provider);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list of the menu that the last window shows. */
    private static ListView shownMenu() {
        Device.settle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return find(windows.get(windows.size() - 1), ListView.class);
    }

    private static MainActivity openSection(int itemId) {
        MainActivity main = openMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        Device.answerStorage(main, true);
        // The permission dialog was the system's, answered above.
        shadowOf(Device.app()).clearNextStartedActivities();
        return main;
    }

    @Test
    public void withAStoredTokenASongsMenuSharesItsLinkThroughTheShareDialog() {
        logInToSdk();
        FacebookApp.install();
        MainActivity main = openSection(R.id.nav_listen_now);

        RecyclerView songs = (RecyclerView) main.findViewById(R.id.song_list);
        songs.getChildAt(0).findViewById(R.id.overflowButton).performClick();
        ListView menu = shownMenu();
        assertEquals("Add to playlist\nShare\n", Device.screenText(menu));
        menu.performItemClick(menu.getChildAt(1), 1, 1);

        Intent share = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.katana", share.getPackage());
        Bundle content = NativeProtocol.getMethodArgumentsFromIntent(share);
        assertEquals("http://www.media-player.example", content.getString("LINK"));
    }
}
