/*
 * Runs the app's one screen, where a navigation drawer picks one of four sections (songs,
 * playlists, videos, images) and a slide-up player panel for the shared song list sits over that
 * section's list. Picking a section stores its number in positionMenu and checks the storage
 * permission. loadApp then builds the libraries, changeLayout inflates the container and sets the
 * ERROR code, initViews shows that code's message or swaps in the section's fragment and finds the
 * player views, and initAudioPlayer, setListeners and changeUI fill and wire the pager. Playback
 * state lives in static fields of AudioPlayerConstants and AudioPlayerControls, which this class
 * reads and writes along with AudioService. The drawer header shows either the Facebook profile or
 * defaults, and playlist removals reach the database only when their snackbar times out or is
 * swiped away.
 */
package es.quadador.pixplayer.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import es.quadador.pixplayer.R;
import es.quadador.pixplayer.adapters.FragmentStatePager.PlayerPagerAdapter;
import es.quadador.pixplayer.datasources.PlaylistDataSource;
import es.quadador.pixplayer.models.AudioLibrary;
import es.quadador.pixplayer.models.ImageLibrary;
import es.quadador.pixplayer.models.Playlist;
import es.quadador.pixplayer.models.Song;
import es.quadador.pixplayer.models.VideoLibrary;
import es.quadador.pixplayer.services.AudioService;
import es.quadador.pixplayer.ui.custom.views.AdvancedRecyclerView.data.AbstractExpandableDataProvider;
import es.quadador.pixplayer.ui.custom.views.CustomViewPager;
import es.quadador.pixplayer.ui.fragments.AudioPlaylistFragment;
import es.quadador.pixplayer.ui.fragments.ExpandableDataProviderFragment;
import es.quadador.pixplayer.ui.fragments.ImageGalleryFragment;
import es.quadador.pixplayer.ui.fragments.SongListFragment;
import es.quadador.pixplayer.ui.fragments.VideoListFragment;
import es.quadador.pixplayer.utils.Animations;
import es.quadador.pixplayer.utils.AudioPlayer.AudioPlayerConstants;
import es.quadador.pixplayer.utils.AudioPlayer.AudioPlayerControls;
import es.quadador.pixplayer.utils.LoadProfileImages;
import es.quadador.pixplayer.utils.UtilFunctions;
import es.quadador.pixplayer.utils.VideoPlayer.VideoPlayerConstants;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    //*******************SESSION***********************
    private SharedPreferences mPrefs;
    /**
     * Preference key for the saved login token. CreateUserLayout only checks whether it is
     * non-null, so the stored value acts as a flag for showing the profile.
     */
    final String fbAccess_TokenPref = "fbaccesstoken";
    //****************PERMISSIONS**********************
    private final int EXTERNAL_STORAGE_PERMISSION = 2909;
    /**
     * Tag of the playlist list fragment, added in initViews for section 2. onStart,
     * onChildItemRemoved and the undo handler all look it up by this tag, so it must stay the same
     * everywhere.
     */
    private static final String FRAGMENT_LIST_VIEW = "list view";
    /**
     * Tag of the ExpandableDataProviderFragment, which is added with no container view.
     * getDataProvider finds it by this tag, and initViews removes the one left from an earlier
     * visit.
     */
    private static final String FRAGMENT_TAG_DATA_PROVIDER = "data provider";
    private SeekBar mAudioProgress, mAudioVolume;
    private TextView textDuration, textBufferDuration;
    private AudioManager mAudioManager;
    /**
     * Music stream volume saved when the mute button is pressed. The unmute button puts it back,
     * and a saved 0 is replaced by 5 so unmuting is always audible.
     */
    private int oldVolume;
    //*********************FACEBOOK**********************
    public static CallbackManager callbackManager;
    /**
     * Token of the signed-in user, set on login success or in CreateUserLayout, and set to null by
     * the token tracker on logout. getFBdata builds its Graph request from it.
     */
    public static AccessToken UserAccessToken;
    public static LoginButton FBbutton;

    /**
     * Drawer header views. onCreate looks them up again each time, and CreateUserLayout and the
     * Graph callback write into them.
     */
    public static TextView profile_name, profile_email;
    public static ImageView profile_photo, profile_cover;
    public static  String idFB;
    /**
     * Pager adapter holding one page fragment per song of the current list. Each initAudioPlayer
     * call replaces it, so anything holding the old one sees stale pages.
     */
    private PlayerPagerAdapter mPlayer_Adapter;
    /**
     * True while the player panel is collapsed. The panel listener updates it, loadApp resets it
     * to true, and DepthPageTransformer reads it to choose the cover alpha and the title's
     * selected state.
     */
    private boolean isCollapsed = true;
    /**
     * Index of the pager page shown last. onPageSelected compares it with the new position to
     * choose previous or next. updateUI and onChildItemRemoved set it before moving the pager so
     * that those moves fire no control.
     */
    public static int currentSongPageId;
    SlidingUpPanelLayout mSlidingLayout;
    private CustomViewPager mPlayer_ViewPager;
    private ImageView btnPlay_full, btnPause_full, btnPrev_full, btnNext_full,
            btnStop_full, btnVolume_full, btnVolume_Off_full, btnRepeat_full,
            btnRepeat_On_full, btnShuffle_full, btnShuffle_On_full;
    private LinearLayout playback_controls;
    /**
     * Empty-state code read by initViews: 0 none, 1 no permission, 2 no music, 3 no video, 4 no
     * images, 5 no playlist. changeLayout, onStart and the permission result set it.
     */
    private int ERROR = 0;
    private SongListFragment song_frag;
    private AudioPlaylistFragment playlist_frag;
    /**
     * Section chosen in the drawer, from 1 to 4. Settings leaves the old value in place, so the
     * permission result reloads the section that was already open.
     */
    private int positionMenu;
    /**
     * Layout inflated into R.id.container by changeLayout. It is removed on the next call before a
     * new one is added, so the container holds at most one of them.
     */
    View currentView;
    /**
     * Static reference to this activity. Glide and PlaylistDataSource use it as their context
     * inside callbacks.
     */
    public static Activity MainActivityContext;



    /**
     * Fills the drawer header. When a token is saved it takes the SDK's current token and user id
     * and starts getFBdata. Otherwise it loads the default photo and cover through Glide and sets
     * the default name and email. onCreate, login success and logout all call it, and it needs
     * mPrefs, MainActivityContext and the header views set first.
     */
    public void CreateUserLayout() {
        String fbToken = mPrefs.getString(fbAccess_TokenPref, null);
        if (fbToken != null) {
            // The saved string is only a flag here. The token and id used from now on come from
            // the SDK's current token.
            UserAccessToken = AccessToken.getCurrentAccessToken();
            idFB = UserAccessToken.getUserId();

            getFBdata();
        } else {
            // Signed out, or no token was ever saved: both images are loaded from drawables with a
            // fade-in, and the texts come from string resources.
            Glide.with(MainActivityContext)
                    .load(R.drawable.default_profile_pic)
                    .animate(android.R.anim.fade_in)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .fitCenter()
                    .into(profile_photo);
            Glide.with(MainActivityContext)
                    .load(R.drawable.default_profile_cover)
                    .animate(android.R.anim.fade_in)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .fitCenter()
                    .into(profile_cover);
            profile_name.setText(R.string.default_user_name);
            profile_email.setText(R.string.default_user_email);
        }
    }


    /**
     * Sends a Graph "me" request for id, name, email and cover, built from UserAccessToken, then
     * returns at once while the request runs. The callback writes whatever fields came back into
     * the header and starts the image downloads. It reads idFB, so both statics must be set before
     * the call.
     */
    private void getFBdata() {
        final GraphRequest request = GraphRequest.newMeRequest(
                UserAccessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {

                        // When the response carries an error, nothing is changed, and the header
                        // keeps the texts and images it already had.
                        if (response.getError() == null) {
                            String fbName = null, fbEmail = null;
                            String fbCoverURL = null;
                            JSONObject data = null;
                            try {

                                // Each field is optional. A missing name or email leaves that
                                // header text as it was.
                                if(response.getJSONObject().has("name")) {
                                    fbName = (response.getJSONObject().get("name").toString());
                                    profile_name.setText(fbName);
                                }
                                if(response.getJSONObject().has("email")) {
                                     fbEmail = (response.getJSONObject().get("email").toString());
                                     profile_email.setText(fbEmail);
                                }
                                if(response.getJSONObject().has("cover")) {
                                    // The cover is a nested object, and its "source" string is the
                                    // image URL used below. A cover without "source" throws
                                    // JSONException at getString.
                                    data = (JSONObject) response.getJSONObject().get("cover");
                                    if (data != null)
                                        fbCoverURL = data.getString("source");
                                }

                                // The profile photo URL is built from idFB, not from the response,
                                // so it is fetched even when the name and email are absent.
                                String imageURL = "https://graph.facebook.com/" + idFB + "/picture?type=large";
                                // LoadProfileImages gets the target view and is then run with the
                                // URL. The cover uses the same helper only when a cover URL was
                                // found.
                                new LoadProfileImages(profile_photo).execute(imageURL);
                                //descargar profile cover
                                if (fbCoverURL != null)
                                    new LoadProfileImages(profile_cover).execute(fbCoverURL);
                            } catch (JSONException e) {

                                // A JSON error ends the update at this point. Fields already
                                // written stay, and the image downloads that had not started yet
                                // are skipped.
                                e.printStackTrace();
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // The fields parameter limits the response to these four keys, which the callback then
        // checks one by one.
        parameters.putString("fields", "id,name,email,cover");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Sets the action bar background to the given ARGB colour. The colour layer is drawn first and
     * a transparent layer over it, so the bar shows only the colour. For example, the default
     * 0xFF3F51B5 from onStart gives an opaque indigo bar.
     */
    public void changeUIColor(int newColor) {
        Drawable colorDrawable = new ColorDrawable(newColor);
        Drawable bottomDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        LayerDrawable ld = new LayerDrawable(new Drawable[]{colorDrawable, bottomDrawable});

        // getSupportActionBar is non-null here only because onCreate installs the toolbar as the
        // action bar before onStart calls this.
        getSupportActionBar().setBackgroundDrawable(ld);
    }


    /**
     * Builds the toolbar, drawer, header views, error placeholder and Facebook login wiring, then
     * fills the header. No section content is loaded here. It appears only after a drawer item is
     * picked, or through onStart when a playlist fragment exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        DrawerLayout mDrawer = (DrawerLayout) findViewById(R.id.drawerLayout);
        // The toggle links the drawer to the toolbar's navigation icon, and syncState makes that
        // icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        // The header views live inside the NavigationView's first header view, so they are looked
        // up there and not in the activity layout.
        View mHeaderView = mNavigationView.getHeaderView(0);
        profile_name = (TextView) mHeaderView.findViewById(R.id.profile_name);
        profile_email = (TextView) mHeaderView.findViewById(R.id.profile_email);
        profile_photo = (ImageView) mHeaderView.findViewById(R.id.profile_photo);
        profile_cover = (ImageView) mHeaderView.findViewById(R.id.profile_cover);


        // This must come before CreateUserLayout at the end of onCreate, which passes it to Glide.
        MainActivityContext = this;


        TextView ErrorShow = (TextView) findViewById(R.id.errorfound);

        // Before any section is picked, the error text view shows only this icon.
        ErrorShow.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_splash_grey, 0, 0);


        //*******FACEBOOK*******
        //registrar toda la info
        callbackManager = CallbackManager.Factory.create();

        // The login button delivers its result through callbackManager, and that works only
        // because onActivityResult forwards to it.
        FBbutton = (LoginButton) findViewById(R.id.btn_fblogin);
        // Only public_profile is requested at login.
        FBbutton.setReadPermissions(Collections.singletonList("public_profile"));

        // ------- Facebook --------- //
        FBbutton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token and id are stored before CreateUserLayout runs, so its saved-token
                // branch and getFBdata find them set.
                UserAccessToken = loginResult.getAccessToken();
                idFB = loginResult.getAccessToken().getUserId();

                //Save access token in Shared Pref
                SharedPreferences.Editor editor = mPrefs.edit();
                // The saved token string is what makes CreateUserLayout take the profile branch on
                // later launches.
                editor.putString(fbAccess_TokenPref, UserAccessToken.getToken());
                editor.apply();

                CreateUserLayout();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
            }
        });

        //cuando se cierra la sesion de FB
        new AccessTokenTracker() {
            // The tracker is not kept in a field. It reacts only when the current token becomes
            // null, which is logout.
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {

                if (currentAccessToken == null)
                {
                    UserAccessToken = null;
                    //Remove access token in Shared Pref
                    SharedPreferences.Editor editor = mPrefs.edit();
                    // Putting null for a key removes it in SharedPreferences, so
                    // CreateUserLayout's getString returns null and shows the defaults.
                    editor.putString(fbAccess_TokenPref, null);
                    editor.apply();
                    CreateUserLayout();

                }
            }
        };

        CreateUserLayout();

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    //---------- FACEBOOK --------------//
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login results come back to the activity and must be passed on, or the login button's
        // callback never runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Each time the screen becomes visible, this applies the saved colour and rebinds the visible
     * lists. When the playlist section is showing, it also checks that playlists still exist.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //CAMBIO DE COLOR
        int userColor = mPrefs.getInt("ui_colorkey", 0xFF3F51B5);
        // The saved colour defaults to 0xFF3F51B5 when none is stored.
        changeUIColor(userColor);
        // The rows read the colour when they are bound, so the lists on screen are bound again.
        for (int listId : new int[]{R.id.song_list, R.id.vids_list}) {
            // Only the lists in the current section exist. The other id returns null and is
            // skipped.
            RecyclerView list = (RecyclerView) findViewById(listId);
            if (list != null)
                list.getAdapter().notifyDataSetChanged();
        }

        //is the playlist gallery?
        if (playlist_frag != null) {
            // The database is opened only for this query and closed right after.
            PlaylistDataSource ds = new PlaylistDataSource(getApplicationContext());
            ds.open();
            ArrayList<Playlist> pl = ds.getAllPlaylists();
            ds.close();
            // When no playlists remain, for example after they were deleted elsewhere, the list
            // fragment is detached and initViews runs with ERROR 5. With songs loaded, its section
            // 2 branch shows the no_playlist text. With no songs, the error view shows the same
            // string.
            if (pl.size() == 0) {
                ERROR = 5;
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_LIST_VIEW);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.detach(fragment);
                ft.commit();

                initViews(2);
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * The audio service is stopped and the progress task removed from the shared handler before
     * super, so no progress update arrives after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        Intent i = new Intent(MainActivity.this, AudioService.class);
        stopService(i);
        AudioPlayerConstants.PROGRESSBAR_HANDLER.removeCallbacks(AudioService.mUpdateTimeTask);
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * When the audio service is already running, updateUI moves the pager to SONG_NUMBER. A new
     * progress handler then replaces the static one on every resume, so updates are drawn into
     * this activity's current views. Any exception in these steps is ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            //Es el servicio de audio in running
            boolean check = UtilFunctions.isServiceRunning(AudioService.class.getName(), getApplicationContext());
            if (check) {
                updateUI();
            }
            // A no-argument Handler is bound to the looper of the thread that creates it, which is
            // the main thread here, so handleMessage may touch views.
            AudioPlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // msg.obj must be an int array of at least two items. Item 0 drives the seek
                    // bar and the left label, and item 1 drives the right label. Both are passed
                    // to UtilFunctions.getDuration for display.
                    int[] i = (int[]) msg.obj;

                    MainActivity.this.textBufferDuration.setText(UtilFunctions.getDuration(i[0]));
                    MainActivity.this.textDuration.setText(UtilFunctions.getDuration(i[1]));
                    MainActivity.this.mAudioProgress.setProgress(i[0]);
                }
            };
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();

        // Each section item stores its number in positionMenu, from 1 to 4, which loadApp and the
        // permission result later use.
        switch (id)
        {
            case R.id.nav_listen_now:
                positionMenu = 1;
                break;
            case R.id.nav_my_music:
                positionMenu = 2;
                break;
            case R.id.nav_my_movies:
                positionMenu = 3;
                break;
            case R.id.nav_my_images:
                positionMenu = 4;
                break;
            case R.id.nav_settings: {
                    // Pause time is in ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                // Settings opens 250 ms after the tap, while the drawer close
                                // below runs at once. No section is reloaded for this item.
                                Intent mainIntent = new Intent(MainActivity.this, Settings.class);
                                MainActivity.this.startActivity(mainIntent);
                        }
                    }, 250);
                }
                break;
            default:
                break;
        }

        // For section items the title is set to the item's label, then content loads right away or
        // after the permission dialog.
        if (id != R.id.nav_settings) {
            setTitle(menuItem.getTitle());
            // Before API 23 the read permission is granted at install, so loadApp runs directly.
            if (Build.VERSION.SDK_INT >= 23)
            {
                int hasReadStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    // The content then loads later, in onRequestPermissionsResult, or ERROR 1 is
                    // shown if the permission is denied.
                    requestStoragePermissions();
                } else {
                    loadApp();
                }
            } else {
                loadApp();
            }
        }


        // The drawer is closed for every item, and returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Requests the storage read permission.
     */
    private void requestStoragePermissions() {
        // Asks for READ_EXTERNAL_STORAGE under EXTERNAL_STORAGE_PERMISSION whether or not a
        // rationale would be shown. Nothing happens below API 23, and the answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(
                        new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                        EXTERNAL_STORAGE_PERMISSION);
            } else {
                requestPermissions(
                        new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                        EXTERNAL_STORAGE_PERMISSION);

            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the storage request code is handled. Any other code falls through without action.
        switch (requestCode) {
            case EXTERNAL_STORAGE_PERMISSION: {
                 // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadApp();
                } else {
                    // On denial, ERROR 1 makes initViews show the no_permission text and icon when
                    // the song list is empty. If songs are already loaded, initViews shows the
                    // last chosen section's fragment instead.
                    ERROR = 1;
                    initViews(positionMenu);
                }
                return;
            }
        }
    }

    /**
     * Loads the chosen section, and the order matters. changeLayout must run before initViews
     * because it sets ERROR and inflates the layout whose player views initViews looks up.
     * initAudioPlayer needs those views. setListeners needs the adapter that initAudioPlayer
     * creates. changeUI comes last so it works on the new pager.
     */
    private void loadApp() {
        //Cargar librerias multimedia
        AudioLibrary.get(MainActivity.this);
        // The library is built only once. Later visits reuse it, so files added since then are not
        // picked up here.
        if (!AudioLibrary.get().isBuilt())
            AudioLibrary.get().build();
        AudioPlayerConstants.SONGS_LIST = AudioLibrary.getSongs();

        // The full library becomes the current list only while that list is empty, so a playlist
        // chosen earlier stays the current list across section changes.
        if (AudioPlayerConstants.CURRENT_SONG_LIST.size() == 0)
            AudioPlayerConstants.CURRENT_SONG_LIST = AudioPlayerConstants.SONGS_LIST;


        // Videos are built only for section 3, before changeLayout reads VIDEO_LIST to choose the
        // layout.
        if (positionMenu == 3)
        {
            VideoLibrary.get(MainActivity.this);
            if (!VideoLibrary.get().isBuilt())
                VideoLibrary.get().build();
            VideoPlayerConstants.VIDEO_LIST = VideoLibrary.getVideos();
        }

        //resetear si hay cambios de menu
        isCollapsed = true;

        // Images for section 4 are built inside changeLayout rather than here.
        changeLayout(positionMenu);

        initViews(positionMenu);

        initAudioPlayer();
        setListeners();
        changeUI();

    }


    /**
     * Either shows the message for ERROR or swaps in the section's fragment. The message path is
     * taken only when the song list is empty and either ERROR is set or the section is 1 or 2. For
     * example, section 3 with no songs but some videos has ERROR 0 and 3 >= 3, so it takes the
     * fragment path. With ERROR 0 on the message path, no branch matches and the screen is left
     * unchanged.
     */
    private void initViews(int opcion_menu)
    {
        //Mostrar msj de error si no hay nada en la biliteca
        if (AudioPlayerConstants.CURRENT_SONG_LIST.size() == 0 && (ERROR != 0 || opcion_menu < 3))
        {
            // On this path the player layout was never inflated, so only the shared error view is
            // used and the player fields keep their old values.
            TextView ErrorShow = (TextView) findViewById(R.id.errorfound);
            if (ERROR == 1) {
                ErrorShow.setText(R.string.no_permission);
                ErrorShow.setVisibility(View.VISIBLE);

                ErrorShow.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_report, 0, 0);
            } else if (ERROR == 2) {
                ErrorShow.setText(R.string.no_music);
                ErrorShow.setVisibility(View.VISIBLE);

                ErrorShow.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_info, 0, 0);
            } else if (ERROR == 3) {
                ErrorShow.setText(R.string.no_video);
                ErrorShow.setVisibility(View.VISIBLE);

                ErrorShow.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_info, 0, 0);
            } else if (ERROR == 4) {
                ErrorShow.setText(R.string.no_images);
                ErrorShow.setVisibility(View.VISIBLE);

                ErrorShow.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_info, 0, 0);
            } else if (ERROR == 5) {
                ErrorShow.setText(R.string.no_playlist);
                ErrorShow.setVisibility(View.VISIBLE);

                ErrorShow.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_info, 0, 0);
            }
        } else
        {
            // The back stack is emptied first, so the replace below starts with no stacked
            // entries.
            clearBackStack();

            FragmentTransaction fragmentTransaction =  getSupportFragmentManager().beginTransaction();
            // playlist_frag is non-null only while the playlist section is on screen, which is
            // what onStart checks. Only the section 2 branch sets it again.
            playlist_frag = null;

            TextView NoPlaylist = (TextView) findViewById(R.id.no_playlist);
            TextView NoMusic = (TextView) findViewById(R.id.errorfound);
            // Both message views are hidden first, and a branch below shows one again only for its
            // own error.
            NoPlaylist.setVisibility(View.GONE);
            NoMusic.setVisibility(View.GONE);

            if(opcion_menu == 1)
            {
                // The song list fragment is kept in song_frag so updateUI and the stop button can
                // refresh its rows.
                song_frag = SongListFragment.newInstance(0);

                fragmentTransaction.replace(R.id.main_container, song_frag);
                fragmentTransaction.commit();
            }
            else if(opcion_menu == 2)
            {
                // ERROR 5 here comes from changeLayout finding no saved playlists, and the text is
                // shown over the player layout.
                if (ERROR == 5)
                {
                    NoPlaylist.setText(R.string.no_playlist);
                    NoPlaylist.setVisibility(View.VISIBLE);

                    NoPlaylist.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_info, 0, 0);
                } else {
                    playlist_frag = new AudioPlaylistFragment();
                    // Three separate commits are queued. The provider fragment goes ahead of the
                    // list fragment, and commits run in the order they were queued. The list takes
                    // the place of the fragments in main_container, and the last one removes the
                    // provider of an earlier visit.
                    Fragment oldProvider = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_DATA_PROVIDER);
                    getSupportFragmentManager().beginTransaction().add(new ExpandableDataProviderFragment(), FRAGMENT_TAG_DATA_PROVIDER).commit();
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_container, playlist_frag, FRAGMENT_LIST_VIEW).commit();

                    if (oldProvider != null)
                        fragmentTransaction.remove(oldProvider);
                    fragmentTransaction.commit();
                }
            }
            else if(opcion_menu == 3)
            {
                // With no videos, changeLayout still inflated the player layout when songs exist.
                // The no_video message then goes in the shared error view.
                if (ERROR == 3)
                {
                    NoMusic.setText(R.string.no_video);
                    NoMusic.setVisibility(View.VISIBLE);

                    NoMusic.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_info, 0, 0);
                } else {
                    playlist_frag = null;

                    VideoListFragment video_frag = VideoListFragment.newInstance(0);

                    fragmentTransaction.replace(R.id.main_container, video_frag);
                    fragmentTransaction.commit();
                }
            }
            else if (opcion_menu == 4)
            {
                // With no images, the no_images message is shown the same way, in the shared error
                // view.
                if (ERROR == 4)
                {
                    NoMusic.setText(R.string.no_images);
                    NoMusic.setVisibility(View.VISIBLE);

                    NoMusic.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_info, 0, 0);
                } else {
                    playlist_frag = null;

                    ImageGalleryFragment image_frag = ImageGalleryFragment.newInstance(0);

                    fragmentTransaction.replace(R.id.main_container, image_frag);
                    fragmentTransaction.commit();
                }
            }

            // These views come from the player layout, which changeLayout inflates whenever the
            // song list is non-empty. Movies and Images with no songs have none, and get null.
            mPlayer_ViewPager = (CustomViewPager) findViewById(R.id.player_viewPager);
            mSlidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
            playback_controls = (LinearLayout) findViewById(R.id.playback_controls);

            btnPlay_full = (ImageView) findViewById(R.id.play_full);
            btnPause_full = (ImageView) findViewById(R.id.pause_full);
            btnPrev_full = (ImageView) findViewById(R.id.prev_full);
            btnNext_full = (ImageView) findViewById(R.id.next_full);
            btnStop_full = (ImageView) findViewById(R.id.stop_full);
            btnVolume_full = (ImageView) findViewById(R.id.volume_full);
            btnVolume_Off_full = (ImageView) findViewById(R.id.volume_off_full);
            btnRepeat_full = (ImageView) findViewById(R.id.repeat_full);
            btnRepeat_On_full = (ImageView) findViewById(R.id.repeat_on_full);
            btnShuffle_full = (ImageView) findViewById(R.id.shuffle_full);
            btnShuffle_On_full = (ImageView) findViewById(R.id.shuffle_on_full);

            // The seek bar's maximum is set later from the current song's duration, in
            // initAudioPlayer and updateUI.
            mAudioProgress = (SeekBar) findViewById(R.id.seekBar);
            mAudioVolume = (SeekBar) findViewById(R.id.volume);
            textBufferDuration = (TextView) findViewById(R.id.startText);
            textDuration = (TextView) findViewById(R.id.endText);
        }
    }


    /**
     * Pops entries one at a time, synchronously, until none remain. An empty back stack skips the
     * loop.
     */
    private void clearBackStack() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        while (fragmentManager.getBackStackEntryCount() != 0) {
            fragmentManager.popBackStackImmediate();
        }
    }


    /**
     * Wires the pager, panel, buttons and both seek bars, but only when the current list has
     * songs. In that case changeLayout inflated the player layout, so initViews found non-null
     * views, and initAudioPlayer has built mPlayer_Adapter.
     */
    private void setListeners() {
        int size = AudioPlayerConstants.CURRENT_SONG_LIST != null ? AudioPlayerConstants.CURRENT_SONG_LIST.size() : AudioPlayerConstants.SONGS_LIST.size();

            if (size > 0) {
                // Listeners from an earlier call are removed first, so each page change triggers a
                // single control.
                mPlayer_ViewPager.clearOnPageChangeListeners();
                mPlayer_ViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // For example, with currentSongPageId 3, page 2 sends previous and page 4
                        // sends next. Landing on page 3 again, as happens after updateUI sets the
                        // id first, sends nothing.
                        if (currentSongPageId > position) { // Slided to left.
                            AudioPlayerControls.previousControl(getApplicationContext());
                        } else if (currentSongPageId < position) {
                            AudioPlayerControls.nextControl(getApplicationContext());
                        }
                        currentSongPageId = position;
                        boolean serviceRunning = UtilFunctions.isServiceRunning(AudioService.class.getName(), getApplicationContext());
                        // With the service stopped, the right label shows the selected song's full
                        // duration, because no progress messages arrive.
                        if (!serviceRunning) {
                            Song data = AudioPlayerConstants.CURRENT_SONG_LIST.get(position);
                            textDuration.setText(UtilFunctions.getDuration((int) data.getSongDuration()));
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });


                mSlidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                    @Override
                    public void onPanelSlide(View panel, float slideOffset) {

                        // Slide offset drives a fade of the current page's cover and of the
                        // playback controls, and a change in action bar elevation. The page
                        // fragment comes from the adapter by currentSongPageId.
                        View currentView = mPlayer_Adapter.getRegisteredFragment(currentSongPageId).getView();
                        ImageView album_cover = null;
                        if (currentView != null) {
                            album_cover = (ImageView) currentView.findViewById(R.id.background_image);
                        }
                        Animations.FadeInFadeOutUp2Down(album_cover, slideOffset);
                        // The controls are made visible before being faded by the offset, and
                        // onPanelCollapsed hides them again.
                        playback_controls.setVisibility(View.VISIBLE);
                        Animations.FadeInFadeOutUp2Down(playback_controls, slideOffset);
                        Animations.ChangeActionBarElevation(getSupportActionBar(), slideOffset);
                    }

                    @Override
                    public void onPanelCollapsed(View panel) {
                        // On collapse the title is deselected, the controls are hidden, and
                        // isCollapsed is set for the page transformer.
                        View currentView = mPlayer_Adapter.getRegisteredFragment(currentSongPageId).getView();
                        TextView song_title = null;
                        if (currentView != null)
                            song_title = (TextView) currentView.findViewById(R.id.title);
                        if (song_title != null)
                            song_title.setSelected(false);
                        playback_controls.setVisibility(View.GONE);
                        isCollapsed = true;

                    }

                    @Override
                    public void onPanelExpanded(View panel) {
                        // On expand the title is selected and isCollapsed is cleared, so the
                        // transformer keeps the cover fully opaque.
                        View currentView = mPlayer_Adapter.getRegisteredFragment(currentSongPageId).getView();
                        TextView song_title = null;
                        if (currentView != null)
                            song_title = (TextView) currentView.findViewById(R.id.title);
                        if (song_title != null)
                            song_title.setSelected(true);
                        isCollapsed = false;
                    }

                    @Override
                    public void onPanelAnchored(View panel) {

                    }

                    @Override
                    public void onPanelHidden(View panel) {

                    }
                });

            btnPrev_full.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayerControls.previousControl(MainActivity.this.getApplicationContext());
                }
            });


            btnPause_full.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayerControls.pauseControl(MainActivity.this.getApplicationContext());
                }
            });

            btnPlay_full.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Play takes the page currently shown as the song index.
                    AudioPlayerControls.playControl(MainActivity.this.getApplicationContext(), currentSongPageId);
                }
            });


            btnStop_full.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stop acts only while the service runs. It then resets the progress bar and
                    // the elapsed label to zero, refreshes the pager and the song list row, and
                    // swaps the play and pause buttons through changeButton.
                    boolean serviceRunning = UtilFunctions.isServiceRunning(AudioService.class.getName(), getApplicationContext());
                    if (serviceRunning) {
                        AudioPlayerControls.stopControl(MainActivity.this.getApplicationContext(), currentSongPageId);

                        mAudioProgress.setProgress(0);
                        textBufferDuration.setText(UtilFunctions.getDuration(0));

                        //change info in adapter
                        mPlayer_Adapter.notifyDataSetChanged();
                        // song_frag is null unless the songs section was opened, so the row
                        // refresh is skipped in that case.
                        if (song_frag != null)
                        song_frag.refreshAdapter(currentSongPageId);

                        MainActivity.this.changeButton();
                    }
                }
            });


            btnNext_full.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AudioPlayerControls.nextControl(MainActivity.this.getApplicationContext());
                }
            });


            btnVolume_full.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnVolume_full.setVisibility(View.GONE);
                    btnVolume_Off_full.setVisibility(View.VISIBLE);
                    // The stream volume is saved before the bar is set to 0. The bar's change
                    // listener then sets the stream to 0 as well.
                    MainActivity.this.oldVolume = MainActivity.this.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mAudioVolume.setProgress(0);
                }
            });

            btnVolume_Off_full.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnVolume_full.setVisibility(View.VISIBLE);
                    btnVolume_Off_full.setVisibility(View.GONE);
                    // A saved volume of 0, for example after muting from the bar itself, restores
                    // level 5 instead.
                    if (MainActivity.this.oldVolume != 0)
                        mAudioVolume.setProgress(MainActivity.this.oldVolume);
                    else
                        mAudioVolume.setProgress(5);
                }
            });

            btnRepeat_full.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeat and shuffle are static flags on AudioPlayerControls. Each pair of
                    // buttons only shows the current state.
                    AudioPlayerControls.isRepeat = true;
                    btnRepeat_full.setVisibility(View.GONE);
                    btnRepeat_On_full.setVisibility(View.VISIBLE);
                }
            });

            btnRepeat_On_full.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayerControls.isRepeat = false;
                    btnRepeat_full.setVisibility(View.VISIBLE);
                    btnRepeat_On_full.setVisibility(View.GONE);
                }
            });

            btnShuffle_full.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AudioPlayerControls.isShuffle = true;
                    btnShuffle_full.setVisibility(View.GONE);
                    btnShuffle_On_full.setVisibility(View.VISIBLE);

                }
            });

            btnShuffle_On_full.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayerControls.isShuffle = false;
                    btnShuffle_full.setVisibility(View.VISIBLE);
                    btnShuffle_On_full.setVisibility(View.GONE);
                }
            });

            mAudioProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // After a drag, the progress task is removed once more, the player seeks to
                    // the bar's value, and updateProgressBar restarts the updates. The bar's
                    // maximum is the song duration, so the value is in the same units.
                    AudioPlayerConstants.PROGRESSBAR_HANDLER.removeCallbacks(AudioService.mUpdateTimeTask);
                    if (AudioService.mp != null) {
                        AudioService.mp.seekTo(seekBar.getProgress());
                        AudioService.updateProgressBar();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // remove message Handler from updating progress bar
                    AudioPlayerConstants.PROGRESSBAR_HANDLER.removeCallbacks(AudioService.mUpdateTimeTask);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
            });


            mAudioVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The bar's range is 0 to the stream's maximum, so its value is set directly
                    // as the music volume. ADJUST_SAME with FLAG_SHOW_UI then shows the system
                    // volume panel without changing the level. This also runs when the code sets
                    // the progress, as the mute buttons and volume keys do.
                    MainActivity.this.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    MainActivity.this.mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                    // The mute and unmute icons follow whether the level is zero.
                    if (progress == 0) {
                        btnVolume_full.setVisibility(View.GONE);
                        btnVolume_Off_full.setVisibility(View.VISIBLE);
                    } else {
                        btnVolume_full.setVisibility(View.VISIBLE);
                        btnVolume_Off_full.setVisibility(View.GONE);
                    }
                }
            });
        }
    }


    /**
     * Back closes an open drawer first, then collapses an expanded or anchored panel, and
     * otherwise moves the task to the background without finishing the activity. The volume keys
     * change the music stream and keep the bar in step. These three keys return true, and all
     * other keys return false.
     */
    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent evt) {
        boolean bRet = false;

        switch (iKeyCode) {
            case KeyEvent.KEYCODE_BACK:
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawerLayout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    //CLOSE DRAWER
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    if (mSlidingLayout != null && (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mSlidingLayout
                            .getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    } else {
                        //MINIMIZAR LA APP
                        moveTaskToBack(true);  //background
                    }
                }
                bRet = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if(mAudioManager != null) {
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    // Setting the bar's progress runs its change listener, which sets the same
                    // level again and shows the system panel.
                    mAudioVolume.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
                // The volume keys are consumed even before any player exists, when mAudioManager
                // is still null.
                bRet = true;
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                if (mAudioManager != null)
                {
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    mAudioVolume.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
                bRet = true;
                break;
            default:
                break;
        }


        return bRet;
    }


    /**
     * Replaces the container's layout and sets ERROR for the chosen section. The player layout is
     * inflated whenever the song list has songs, so the panel appears in every section. Otherwise,
     * sections 3 and 4 get the bare videoplayer_main layout when they have content. ERROR becomes
     * 0, or else 2 for no songs, 5 for no playlists, 3 for no videos and 4 for no images.
     */
    private void changeLayout(int opcion_menu)
    {
        ViewGroup viewHolder = (ViewGroup)findViewById(R.id.container);
        int newViewId;
        // When no layout was inflated last time, currentView still holds the view removed earlier.
        if (currentView != null)
        viewHolder.removeView(currentView);

        if (opcion_menu == 1) //AUDIO Library
        {
            if (AudioPlayerConstants.CURRENT_SONG_LIST.size() > 0) {
                ERROR = 0;
                newViewId = R.layout.audioplayer_main;
                currentView = getLayoutInflater().inflate(newViewId, null);
                viewHolder.addView(currentView);
            }
            else {
                // For section 1 with no songs, nothing is inflated, which leaves the container
                // empty.
                ERROR = 2;
            }
        }
        else if (opcion_menu == 2) //AUDIO Playlist
        {
            if (AudioPlayerConstants.CURRENT_SONG_LIST.size() > 0)
            {
                newViewId = R.layout.audioplayer_main;
                currentView = getLayoutInflater().inflate(newViewId, null);
                viewHolder.addView(currentView);
            }

            // For section 2, ERROR depends only on saved playlists, not on the song list.
            PlaylistDataSource ds = new PlaylistDataSource(getApplicationContext());
            ds.open();
            ArrayList<Playlist> pl = ds.getAllPlaylists();
            ds.close();
            if (pl.size() > 0)
                ERROR = 0;
            else
                ERROR = 5;
        }
        else if (opcion_menu == 3)
        {
            if (AudioPlayerConstants.CURRENT_SONG_LIST.size() > 0) {
                newViewId = R.layout.audioplayer_main;
                currentView = getLayoutInflater().inflate(newViewId, null);
                viewHolder.addView(currentView);

                // With songs, the player layout is used, and ERROR still records whether any
                // videos exist.
                if (VideoPlayerConstants.VIDEO_LIST.size() > 0)
                    ERROR = 0;
                else
                    ERROR = 3;

            } else if (VideoPlayerConstants.VIDEO_LIST.size() > 0) {
                ERROR = 0;
                newViewId = R.layout.videoplayer_main;
                currentView = getLayoutInflater().inflate(newViewId, null);
                viewHolder.addView(currentView);
            }
            else {
                ERROR = 3;
            }
        }
        else if (opcion_menu == 4)
        {
            // The image library is built here, before its size decides the ERROR code.
            ImageLibrary.get(MainActivity.this);
            if (!ImageLibrary.get().isBuilt())
                ImageLibrary.get().build();

            if (AudioPlayerConstants.CURRENT_SONG_LIST.size() > 0)
            {
                newViewId = R.layout.audioplayer_main;
                currentView = getLayoutInflater().inflate(newViewId, null);
                viewHolder.addView(currentView);


            // Image counts decide between 0 and 4.
            if (ImageLibrary.getImages().size() > 0)
                ERROR = 0;
            else
                ERROR = 4;

        } else if (ImageLibrary.getImages().size() > 0)
            {
                ERROR = 0;
                // The grid fragment goes into the same bare container that Movies uses.
                newViewId = R.layout.videoplayer_main;
                currentView = getLayoutInflater().inflate(newViewId, null);
                viewHolder.addView(currentView);
            }
            else
                ERROR = 4;
        }
    }


    /**
     * Creates a new adapter with pages 0 to size-1, for example pages 0 through 9 for ten songs.
     * It then attaches the adapter to the pager, shows SONG_NUMBER, and sets both seek bars.
     * SONG_NUMBER must be a valid index into CURRENT_SONG_LIST, and mPlayer_ViewPager must come
     * from the inflated player layout.
     */
    public void initAudioPlayer() {
    	/*
         * Instantiate Pager Adapter to handle fragments inside Pager View
         */
         mPlayer_Adapter = new PlayerPagerAdapter(getSupportFragmentManager());
         int size = AudioPlayerConstants.CURRENT_SONG_LIST != null ? AudioPlayerConstants.CURRENT_SONG_LIST.size() : AudioPlayerConstants.SONGS_LIST.size();
        if (size > 0) {

            for (int i = 0; i <= size -1; i++) {
                mPlayer_Adapter.addFragment(i);// Adding Fragment View for each track
            }

            mPlayer_ViewPager.setOffscreenPageLimit(1); //loads one page to left and one page to right
            mPlayer_ViewPager.setAdapter(mPlayer_Adapter);
            mPlayer_ViewPager.setPageTransformer(true, new DepthPageTransformer());
            // setCurrentItem can trigger onPageSelected, which compares the page with
            // currentSongPageId to decide whether a control is sent.
            mPlayer_ViewPager.setCurrentItem(AudioPlayerConstants.SONG_NUMBER, true);

            Song data = AudioPlayerConstants.CURRENT_SONG_LIST.get(AudioPlayerConstants.SONG_NUMBER);
            mAudioProgress.setProgress(0);
            // Progress is reset to 0, and the maximum becomes the song's duration so seek values
            // map onto playback position.
            mAudioProgress.setMax((int) data.getSongDuration());
            textDuration.setText(UtilFunctions.getDuration((int) data.getSongDuration()));

            /*
             * Initialize AudioManager that used to control volume key
             */
            mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // The volume bar's range is the stream's own range, so its progress equals the volume
            // level.
            mAudioVolume.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            mAudioVolume.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }


    /**
     * Syncs the pager and list highlight with SONG_NUMBER, then shows play or pause to match
     * SONG_PAUSED.
     */
    public void changeUI() {

        updateUI();

        changeButton();
    }


    /**
     * Moves the pager to SONG_NUMBER and refreshes its pages, then marks the playing row in the
     * songs fragment. Any exception is ignored. For example, a null song_frag outside the songs
     * section stops the method after the pager steps.
     */
    public void updateUI() {
        try {
            Song data = AudioPlayerConstants.CURRENT_SONG_LIST.get(AudioPlayerConstants.SONG_NUMBER);

            mAudioProgress.setMax((int) data.getSongDuration());
            // The page id is updated before the pager moves, so onPageSelected finds them equal
            // and sends no previous or next control.
            currentSongPageId = AudioPlayerConstants.SONG_NUMBER; //references ID's
            mPlayer_ViewPager.setCurrentItem(AudioPlayerConstants.SONG_NUMBER, true);
            mPlayer_Adapter.notifyDataSetChanged();

        // The songs fragment lists the whole library. When a playlist is playing, the row is found
        // by matching song ID. For example, if playlist song 0 has the same ID as library song 7,
        // row 7 is refreshed.
        if (AudioPlayerConstants.IS_PLAYLIST) {
            long currentID = AudioPlayerConstants.CURRENT_SONG_LIST.get(currentSongPageId).getSongID(); //references ID's
            for (int x = 0; x < AudioPlayerConstants.SONGS_LIST.size(); x++) {
                if (AudioPlayerConstants.SONGS_LIST.get(x).getSongID() == currentID) {
                    //change info in adapter
                    song_frag.refreshAdapter(x);
                    break;
                }
            }
        } else
            song_frag.refreshAdapter(currentSongPageId);
        } catch (Exception e) {

        }
    }





    public void changeButton() {

        // The buttons change only when a player with at least one page exists. The views belong to
        // the player layout.
        if (mPlayer_Adapter != null) {
            if (mPlayer_Adapter.getCount() > 0) {

                if (AudioPlayerConstants.SONG_PAUSED) {
                    btnPause_full.setVisibility(View.GONE);
                    btnPlay_full.setVisibility(View.VISIBLE);
                } else {
                    btnPause_full.setVisibility(View.VISIBLE);
                    btnPlay_full.setVisibility(View.GONE);
                }
            }
        }
    }

    //*************AUDIO PLAYLIST*******************
    public AbstractExpandableDataProvider getDataProvider() {
        // Finds the provider fragment by its tag and returns its data. It works only after the
        // section 2 transaction that adds the provider has run.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_DATA_PROVIDER);
        return ((ExpandableDataProviderFragment) fragment).getDataProvider();
    }


    //PLAYLIST
    public void onGroupItemRemoved(int groupPosition, final long playlistId) {

        // Shows an undo snackbar for a removed playlist. The database row is deleted only when the
        // snackbar is swiped away or times out. Undo and other dismissals leave the database as it
        // was.
        Snackbar snackbar = Snackbar.make(
                findViewById(R.id.container),
                R.string.snack_bar_text_group_item_removed,
                Snackbar.LENGTH_LONG);

        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);

                switch (event) {
                    case DISMISS_EVENT_SWIPE:
                    case DISMISS_EVENT_TIMEOUT:
                        //get last index
                        final int numGrupos = getDataProvider().getGroupCount();
                        // The group count is read after the provider has dropped the group. While
                        // groups remain, the playlist is deleted by id. Otherwise
                        // deleteLastPlaylist runs and the no_playlist text is shown.
                        PlaylistDataSource ds = new PlaylistDataSource(MainActivityContext);
                        ds.open();
                        if (numGrupos > 0)
                            ds.deletePlaylist(playlistId); //eliminar la playlist
                        else
                        {
                            ds.deleteLastPlaylist();
                            TextView text2 = (TextView)findViewById(R.id.no_playlist);
                            text2.setVisibility(View.VISIBLE);
                            text2.setText(R.string.no_playlist);
                            text2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_info, 0, 0);
                        }
                        ds.close();

                        break;
                }
            }
        });

        // Undo restores the item in the provider and the list through onItemUndoActionClicked.
        snackbar.setAction(R.string.snack_bar_action_undo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemUndoActionClicked();
            }
        });

        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.snackbar_action_color_done));
        snackbar.show();

    }


    /**
     * Shows an undo snackbar for a song removed from a playlist. On swipe or timeout it deletes
     * the song from the database and, when the playing playlist is affected, keeps the player in
     * step. When the group has no songs left, the whole group is removed.
     */
    public void onChildItemRemoved(final int groupPosition, final int childPosition, final long playlistId, final long playlistSongId) {
        Snackbar snackbar = Snackbar.make(
                findViewById(R.id.container),
                R.string.snack_bar_text_child_item_removed,
                Snackbar.LENGTH_LONG);


        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);

                switch (event) {
                    case DISMISS_EVENT_SWIPE:
                    case DISMISS_EVENT_TIMEOUT:
                        //get last index
                        final int numSongs = getDataProvider().getChildCount(groupPosition);
                        // The child count was read after the provider dropped the song, so a count
                        // of 0 means it was the group's last one.
                        PlaylistDataSource ds = new PlaylistDataSource(MainActivityContext);
                        ds.open();
                        if (numSongs > 0) {
                            ds.deletePlaylistSong(playlistId, playlistSongId);
                            // When this playlist is the one playing, the removed row is dropped
                            // from the current list too, and SONG_NUMBER moves with the songs after
                            // it. If the list becomes empty, it falls back to the full library, and
                            // the pager is rebuilt so its pages match.
                            if (AudioPlayerConstants.IS_PLAYLIST && AudioPlayerConstants.CURRENT_PLAYLIST_ID == playlistId)
                            {
                                // This relies on the child position in the group matching the
                                // song's index in CURRENT_SONG_LIST.
                                AudioPlayerConstants.CURRENT_SONG_LIST.remove(childPosition);
                                if (AudioPlayerConstants.CURRENT_SONG_LIST.size() == 0)
                                    AudioPlayerConstants.CURRENT_SONG_LIST = AudioPlayerConstants.SONGS_LIST;
                                else if (childPosition < AudioPlayerConstants.SONG_NUMBER || AudioPlayerConstants.SONG_NUMBER == AudioPlayerConstants.CURRENT_SONG_LIST.size())
                                {
                                    // The page id moves too, so the rebuilt pager fires no control.
                                    AudioPlayerConstants.SONG_NUMBER--;
                                    currentSongPageId = AudioPlayerConstants.SONG_NUMBER;
                                }
                                // The pager is rebuilt from the shortened list, then the page and
                                // buttons are synced.
                                MainActivity.this.initAudioPlayer();
                                MainActivity.this.changeUI();
                            }
                        }
                        else
                        {
                            // With no songs left in the group, the whole group is removed from the
                            // provider and the list fragment is detached and attached again, which
                            // rebuilds the list from the provider.
                            ds.deleteLastSong(playlistId);

                            // The emptied group is removed from the provider, and the count that
                            // follows decides whether the empty-playlist text appears.
                            MainActivity.this.getDataProvider().removeGroupItem(groupPosition);

                            int numPlaylists = getDataProvider().getGroupCount();
                            if (numPlaylists == 0) {
                                TextView text2 = (TextView) findViewById(R.id.no_playlist);
                                text2.setVisibility(View.VISIBLE);
                                text2.setText(R.string.no_playlist);
                                text2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_info, 0, 0);
                            }

                            //REBUILD THE LIST
                            Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_LIST_VIEW);

                            // Detach and attach in one transaction rebuild the list fragment's
                            // view from the provider.
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.detach(fragment);
                            ft.attach(fragment);
                            ft.commit();
                        }

                        ds.close();

                        break;
                }
            }
        });

        snackbar.setAction(R.string.snack_bar_action_undo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemUndoActionClicked();
            }
        });


        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.snackbar_action_color_done));
        snackbar.show();
    }


    /**
     * Makes the clicked playlist the current song list, records its name and id, and marks
     * playback as coming from a playlist. It stops any running service, then rebuilds the pager at
     * song 0, starts playing it and syncs the UI.
     */
    public void onGroupItemClicked(int groupPosition) {

        AbstractExpandableDataProvider.GroupData data = getDataProvider().getGroupItem(groupPosition);

        // This runs while CURRENT_SONG_LIST still holds the previous list, before it is replaced
        // below.
        AudioPlayerControls.setSongsToNotPlayingState();
        AudioPlayerConstants.CURRENT_SONG_LIST = AudioLibrary.getPlaylist(data.getPlaylistId());
        AudioPlayerConstants.IS_PLAYLIST = true;
        AudioPlayerConstants.CURRENT_PLAYLIST_NAME = data.getText();
        AudioPlayerConstants.CURRENT_PLAYLIST_ID = data.getPlaylistId();
        boolean serviceRunning = UtilFunctions.isServiceRunning(AudioService.class.getName(), getApplicationContext());
        if (serviceRunning)
        {
            Intent i = new Intent(getApplicationContext(), AudioService.class);
            getApplicationContext().stopService(i);
        }
        // SONG_NUMBER is reset before initAudioPlayer, which shows that index and reads its
        // duration.
        AudioPlayerConstants.SONG_NUMBER = 0;

        initAudioPlayer();
        AudioPlayerControls.playControl(getApplicationContext(), 0);
        changeUI();
    }



    public void onChildItemClicked(int groupPosition, int childPosition) {

        getSupportFragmentManager().findFragmentByTag(FRAGMENT_LIST_VIEW);

        getDataProvider().getChildItem(groupPosition, childPosition);
    }



    private void onItemUndoActionClicked() {

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_LIST_VIEW);

        // undoLastRemoval returns a packed position, or -1 when there is nothing to restore, in
        // which case nothing is done.
        long result = getDataProvider().undoLastRemoval();

        if (result != -1) {
            int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(result);
            int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(result);

            // A child part of -1 means a whole group was restored, so the list fragment is told to
            // reinsert a group rather than a child.
            if (childPosition == -1) {
                ((AudioPlaylistFragment) fragment).notifyGroupItemRestored(groupPosition);
            } else {
                ((AudioPlaylistFragment) fragment).notifyChildItemRestored(groupPosition, childPosition);
            }
        }
    }

    //********************DEEPPAGE***********************************
    public class DepthPageTransformer implements ViewPager.PageTransformer {
        /**
         * Smallest scale a page shrinks to while sliding off to the right. 0.75 means three
         * quarters of full size.
         */
        private static final float MIN_SCALE = 0.75f;

        /**
         * Gives pages a depth effect. The page on the left slides normally, and the page on the
         * right stays in place, fades out and shrinks toward MIN_SCALE. On every call it also sets
         * the current page's cover alpha and title selection from isCollapsed, whatever position
         * the transformed page has.
         */
        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            // The cover and title belong to the page at currentSongPageId, not to the view being
            // transformed.
            View currentView = mPlayer_Adapter.getItem(currentSongPageId).getView();
            ImageView album_cover = null;
            TextView song_title = null;
            if (currentView != null) {
                album_cover = (ImageView) currentView.findViewById(R.id.background_image);
                song_title = (TextView) currentView.findViewById(R.id.title);
            }

            // Pages more than one width away are made invisible.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
                if (isCollapsed) {
                    if (album_cover != null)
                        album_cover.setAlpha(0f);
                    if (song_title != null)
                        song_title.setSelected(false);
                } else {
                    if (album_cover != null)
                        album_cover.setAlpha(1f);
                    if (song_title != null)
                        song_title.setSelected(true);
                }

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when
                // moving to the left page
                view.setAlpha(1);
                // Translation and scale are reset because a page that was on the right keeps its
                // earlier transform values.
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

                if (isCollapsed) {
                    if (album_cover != null)
                        album_cover.setAlpha(0f);
                    //el title
                    if (song_title != null)
                        song_title.setSelected(false);
                } else {
                    if (album_cover != null)
                        album_cover.setAlpha(1f);
                    if (song_title != null)
                        song_title.setSelected(true);
                }

            } else if (position <= 1) { // (0,1]

                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // For example, at position 0.5 the page has alpha 0.5, translation -0.5 times its
                // width, and scale 0.75 + 0.25 × 0.5 = 0.875. At position 1 it has alpha 0 and
                // scale 0.75.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                if (isCollapsed) {
                    if (album_cover != null)
                        album_cover.setAlpha(0f);
                    if (song_title != null)
                        song_title.setSelected(false);
                } else {
                    if (album_cover != null)
                        album_cover.setAlpha(1f);
                    if (song_title != null)
                        song_title.setSelected(true);
                }

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
                if (isCollapsed) {
                    if (album_cover != null)
                        album_cover.setAlpha(0f);
                    if (song_title != null)
                        song_title.setSelected(false);
                } else {
                    if (album_cover != null)
                        album_cover.setAlpha(1f);
                    if (song_title != null)
                        song_title.setSelected(true);
                }

            }
        }
    }

}
