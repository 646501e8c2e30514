/*
 * Binds a list of Song objects into RecyclerView rows and turns taps on those rows into playback,
 * playlist or share actions. onBindViewHolder fills each row with title, artist, album, duration
 * and art. It shows the row as playing (bold title, animated equalizer bars) from the shared
 * AudioPlayerConstants.SONGS_LIST and takes its accent colour from the "ui_colorkey" preference.
 * Each SongViewHolder handles two kinds of tap: the overflow button opens a popup for adding to a
 * playlist and, when a Facebook token is stored, sharing; any other tap on the row points the
 * global player state at the full song list if needed and plays that position. Playback state
 * lives in static fields of AudioPlayerConstants and MainActivity, so this adapter reads and
 * writes state shared with the player and the activity.
 */
package es.quadador.pixplayer.adapters.RecyclerViews;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import es.quadador.pixplayer.R;
import es.quadador.pixplayer.datasources.PlaylistDataSource;
import es.quadador.pixplayer.models.ContextMenuItem;
import es.quadador.pixplayer.models.Playlist;
import es.quadador.pixplayer.models.Song;
import es.quadador.pixplayer.services.AudioService;
import es.quadador.pixplayer.ui.activities.MainActivity;
import es.quadador.pixplayer.ui.custom.views.EqualizerView;
import es.quadador.pixplayer.utils.AudioPlayer.AudioPlayerConstants;
import es.quadador.pixplayer.utils.AudioPlayer.AudioPlayerControls;
import es.quadador.pixplayer.utils.UtilFunctions;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {

    private Context mContext;
    private List<Song> mList;
    private LayoutInflater mLayoutInflater;
    /**
     * Display density, used to turn dp sizes into pixels, as for the popup width in
     * SongViewHolder.onClick.
     */
    private float scale;
    /**
     * Assigned on every bind rather than in the constructor, so it is null until the first row is
     * bound.
     */
    private SharedPreferences mPrefs;

    public SongAdapter(Context c, List<Song> l) {
        mContext = c;
        mList = l;
        mLayoutInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        scale = mContext.getResources().getDisplayMetrics().density;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = mLayoutInflater.inflate(R.layout.song_item, viewGroup, false);
        SongViewHolder mvh = new SongViewHolder(v);
        return mvh;
    }

    @Override
    public void onBindViewHolder(SongViewHolder viewHolder, int i) {

        viewHolder.SongName.setText(mList.get(i).getSongTitle());
        viewHolder.SongArtist.setText(mList.get(i).getSongArtist());
        viewHolder.SongAlbum.setText(mList.get(i).getSongAlbum().getAlbumTitle());
        viewHolder.SongDuration.setText(mList.get(i).getSongDurString());
        // A null art path means the album has no artwork, so the album supplies its default image;
        // otherwise requestArt loads the artwork into the row's ImageView.
        String albumArt = mList.get(i).getSongAlbum().getAlbumArtPath();
        if (albumArt != null) {
            mList.get(i).getSongAlbum().requestArt(viewHolder.SongImage);
        } else {
            mList.get(i).getSongAlbum().requestDefaultArt(viewHolder.SongImage);
        }

        // The playing flag is read from the static SONGS_LIST at index i, not from mList, so the
        // highlight reflects the entry at the same position of that shared list.
        if (AudioPlayerConstants.SONGS_LIST.get(i).isPlaying()) {
            viewHolder.SongName.setTypeface(null, Typeface.BOLD);
            viewHolder.eq.animateBars();
        } else {
            // Rows are recycled, so the non-playing case must reset the typeface and stop the
            // bars; without it a reused row would keep the bold title and animation of the song it
            // showed before.
            viewHolder.SongName.setTypeface(null, Typeface.NORMAL);
            viewHolder.eq.stopBars(0L);
        }


        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // All three equalizer bars and the colour blob take the same accent colour, falling back
        // to the given constant when the preference has never been set.
        viewHolder.eq.musicBar1.setBackgroundColor(mPrefs.getInt("ui_colorkey", 0xFF3F51B5));
        viewHolder.eq.musicBar2.setBackgroundColor(mPrefs.getInt("ui_colorkey", 0xFF3F51B5));
        viewHolder.eq.musicBar3.setBackgroundColor(mPrefs.getInt("ui_colorkey", 0xFF3F51B5));
        viewHolder.SongBlob.setBackgroundColor(mPrefs.getInt("ui_colorkey", 0xFF3F51B5));

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    //***************************** Inner class **********************************

    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * View references looked up once per holder so binding does not search the row layout
         * again.
         */
        public EqualizerView eq;
        public ImageView SongImage, SongBlob;
        public TextView SongName, SongArtist, SongAlbum, SongDuration;
        public ImageView SongOptions;

        /**
         * Both the whole row and the overflow button route to onClick, which tells them apart by
         * comparing the clicked view with SongOptions.
         */
        public SongViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.eq = (EqualizerView) itemView.findViewById(R.id.equalizer_view);
            this.SongImage = (ImageView) itemView.findViewById(R.id.song_image);
            this.SongName = (TextView) itemView.findViewById(R.id.textViewSongName);
            this.SongArtist = (TextView) itemView.findViewById(R.id.textViewArtist);
            this.SongAlbum = (TextView) itemView.findViewById(R.id.textViewAlbum);
            this.SongDuration = (TextView) itemView.findViewById(R.id.textViewDuration);
            this.SongOptions = (ImageView) itemView.findViewById(R.id.overflowButton);
            this.SongBlob = (ImageView) itemView.findViewById(R.id.colorBlob);

            // The button is only wired when the layout provides it; without it every tap reaches
            // the playback branch of onClick.
            if (SongOptions != null) {
                SongOptions.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == SongOptions) {
                // The order items are added in fixes the switch positions below: 0 is add to
                // playlist, 1 is share.
                final List<ContextMenuItem> items = new ArrayList<ContextMenuItem>();
                items.add(new ContextMenuItem(R.drawable.ic_playlist_add, mContext.getString(R.string.add2playlist)));

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

                // Sharing is offered only when a Facebook access token is stored, so position 1
                // exists only in that case.
                String access_token = prefs.getString("fbaccesstoken", null);
                if (access_token != null) {
                    items.add(new ContextMenuItem(R.drawable.ic_sharefacebook, mContext.getString(R.string.share)));
                }

                final ContextMenuAdapter adapter = new ContextMenuAdapter(mContext, items);
                // The song is captured when the popup opens, so every later dialog callback acts
                // on this song even if rows move afterwards.
                final Song _song = mList.get(getLayoutPosition());

                final ListPopupWindow listPopupWindow = new ListPopupWindow(mContext);
                listPopupWindow.setAdapter(adapter);
                listPopupWindow.setAnchorView(this.SongOptions);
                // Converts 240 dp to pixels with rounding; at density 2.75 this is 240 * 2.75 +
                // 0.5 = 660.5, truncated to 660.
                listPopupWindow.setWidth((int) (240 * scale + 0.5f));
                listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                // The popup is closed before the playlist dialog opens, so only
                                // the dialog stays on screen.
                                listPopupWindow.dismiss();
                                LayoutInflater layoutInflater = LayoutInflater.from(view.getContext());
                                View promptView = layoutInflater.inflate(R.layout.dialog_add_playlist, null);
                                final String positive = mContext.getString(R.string.new_playlist).toUpperCase();
                                final String negative = mContext.getString(R.string.cancel).toUpperCase();
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());

                                // The data source is opened only for the read and closed straight
                                // after; each later write opens its own instance.
                                PlaylistDataSource ds = new PlaylistDataSource(mContext);
                                ds.open();
                                final ArrayList<Playlist> pl = ds.getAllPlaylists();
                                ds.close();

                                // With no playlists the subtitle is hidden, but the dialog still
                                // opens so the user can create one with the positive button.
                                if (pl.size() == 0) {
                                    promptView.findViewById(R.id.subtitle).setVisibility(View.GONE);
                                }
                                final PlaylistAdapter playlistAdapter;
                                playlistAdapter = new PlaylistAdapter(view.getContext(), R.id.pl_name, pl);

                                alertDialogBuilder.setCustomTitle(promptView)
                                        .setCancelable(true)
                                        .setAdapter(playlistAdapter, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // which indexes the adapter's playlist list, so the
                                                // chosen row maps directly to the playlist whose id
                                                // receives the song.
                                                Playlist pl = playlistAdapter.getItem(which);
                                                long id = pl.getId();
                                                PlaylistDataSource ds = new PlaylistDataSource(mContext);
                                                ds.open();
                                                ds.createPlaylistSong(_song, id);
                                                ds.close();
                                                dialog.dismiss();
                                                Toast.makeText(mContext, mContext.getString(R.string.addSong) + " " + pl.getName(), Toast.LENGTH_SHORT).show();
                                            }
                                        })
                                        .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The create-playlist form is inflated fresh on each
                                                // press of the new-playlist button.
                                                View promptView = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_create_playlist, null);

                                                final EditText name = (EditText) promptView.findViewById(R.id.playlist_name);
                                                final EditText desc = (EditText) promptView.findViewById(R.id.playlist_desc);

                                                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

                                                String create_text = mContext.getString(R.string.create_playlist).toUpperCase();
                                                String cancel_text = mContext.getString(R.string.cancel).toUpperCase();
                                                builder.setView(promptView)
                                                        .setTitle(R.string.new_playlist)
                                                        .setCancelable(true)
                                                        .setPositiveButton(create_text, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                // The name is trimmed before the check, so a name of
                                                                // only spaces counts as empty and creates nothing;
                                                                // the keyboard is still hidden in that case.
                                                                if (!name.getText().toString().trim().isEmpty()) {
                                                                    PlaylistDataSource ds = new PlaylistDataSource(mContext);
                                                                    ds.open();
                                                                    Playlist pl = new Playlist();
                                                                    pl.setName(name.getText().toString().trim());
                                                                    pl.setDescription(desc.getText().toString().trim());
                                                                    // The new playlist must be inserted first because
                                                                    // createPlaylist returns the id that the song link
                                                                    // needs.
                                                                    long id = ds.createPlaylist(pl);
                                                                    ds.createPlaylistSong(_song, id);
                                                                    ds.close();
                                                                    // The toast uses the name text as typed, without the
                                                                    // trim applied when saving.
                                                                    Toast.makeText(mContext, mContext.getString(R.string.addSong) + " " + name.getText().toString(), Toast.LENGTH_SHORT).show();
                                                                }
                                                                // Both fields' windows are cleared because the
                                                                // keyboard was forced open when this dialog was
                                                                // shown.
                                                                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                                imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
                                                                imm.hideSoftInputFromWindow(desc.getWindowToken(), 0);
                                                            }
                                                        })
                                                        .setNegativeButton(cancel_text,
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                                        imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
                                                                        imm.hideSoftInputFromWindow(desc.getWindowToken(), 0);
                                                                        dialog.cancel();
                                                                    }
                                                                });
                                                AlertDialog alert = builder.create();
                                                alert.show();

                                                // Focuses the name field and forces the keyboard up;
                                                // since SHOW_FORCED keeps it up, both buttons hide
                                                // it explicitly.
                                                name.requestFocus();
                                                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                                            }
                                        })
                                        .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        })
                                ;
                                AlertDialog alert = alertDialogBuilder.create();
                                alert.show();
                                break;
                            case 1:
                                // The share dialog is built on MainActivity's static context, and
                                // its result arrives through MainActivity.callbackManager.
                                ShareDialog shareDialog = new ShareDialog(MainActivity.MainActivityContext);
                                shareDialog.registerCallback(
                                        MainActivity.callbackManager,
                                        new FacebookCallback<Sharer.Result>() {
                                            @Override
                                            public void onSuccess(Sharer.Result result) {
                                                Toast.makeText(MainActivity.MainActivityContext, "Success", Toast.LENGTH_LONG).show();
                                                listPopupWindow.dismiss();
                                            }

                                            @Override
                                            public void onCancel() {
                                                listPopupWindow.dismiss();
                                            }

                                            @Override
                                            public void onError(FacebookException error) {

                                            }
                                        });

                                // If the share dialog cannot show link content, nothing is shown
                                // and the tap has no effect.
                                if (ShareDialog.canShow(ShareLinkContent.class)) {
                                    String title = _song.getSongTitle();
                                    // The description reads "Album - Artist", built from the
                                    // captured song.
                                    String desc = _song.getSongAlbum().getAlbumTitle() + " - " + _song.getSongArtist();
                                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                            .setContentTitle(title)
                                            .setContentDescription(desc)
                                            .setContentUrl(Uri.parse("http://www.media-player.example"))
                                            .build();
                                    shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
                                }
                                break;
                        }
                    }
                });
                listPopupWindow.setModal(true);
                // Setting the background alpha to 0 makes the popup's own background transparent,
                // so only the item views are drawn.
                listPopupWindow.getBackground().setAlpha(0);
                listPopupWindow.show();
            } else {
                // This is a reference comparison: it is true whenever the player currently holds
                // any list object other than SONGS_LIST, such as a playlist.
                if (AudioPlayerConstants.CURRENT_SONG_LIST != AudioPlayerConstants.SONGS_LIST) {
                    AudioPlayerConstants.CURRENT_SONG_LIST = AudioPlayerConstants.SONGS_LIST;
                    AudioPlayerConstants.IS_PLAYLIST = false;
                    AudioPlayerConstants.CURRENT_PLAYLIST_NAME = "";
                    // if audio service was already playing from a different source restart the service with the new selected list
                    if (UtilFunctions.isServiceRunning(AudioService.class.getName(), mContext)) {
                        Intent i = new Intent(mContext, AudioService.class); // Build the intent for the service
                        mContext.stopService(i);
                    }
                    // The position indexes SONGS_LIST; the cast below requires mContext to be a
                    // MainActivity.
                    AudioPlayerConstants.SONG_NUMBER = getLayoutPosition();
                    MainActivity.currentSongPageId = getLayoutPosition();
                    ((MainActivity) mContext).initAudioPlayer();
                }

                // Plays the tapped position; notifyDataSetChanged then rebinds every row so the
                // bold title and equalizer move to the new song.
                AudioPlayerControls.playControl(mContext, getLayoutPosition());
                notifyDataSetChanged();
            }
        }
    }


}
