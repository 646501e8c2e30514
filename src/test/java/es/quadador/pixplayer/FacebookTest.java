package es.quadador.pixplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import com.facebook.login.widget.LoginButton;

import es.quadador.pixplayer.ui.activities.MainActivity;
import es.quadador.pixplayer.ui.activities.WelcomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /** The SDK's background work (requests to Facebook's servers) is kept here and never run. */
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
        FacebookSdk.setExecutor(mSdkTasks::add);
        Device.boot();
    }

    @After
    public void tearDown() {
        // The SDK's token and its broadcast outlive the test in Robolectric: both go here.
        AccessToken.setCurrentAccessToken(null);
        Device.settle();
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
    public void tokenClearedWhileRunningRestoresTheDefaultHeader() throws Exception {
        logInToSdk();
        MainActivity main = openMain();

        AccessToken.setCurrentAccessToken(null);
        Device.settle();

        assertNull(PreferenceManager.getDefaultSharedPreferences(main).getString("fbaccesstoken", null));
        assertDefaultHeader(main);
    }
}
