/*
 * One player page for a single song, with id as the index into
 * AudioPlayerConstants.CURRENT_SONG_LIST. onCreateView fills title, artist, optional album and
 * playlist text, and album art from that entry, and shows either the play or the pause button
 * according to the song's isPlaying. The buttons send their action to AudioPlayerControls with
 * MainActivity's static context. The static album field is overwritten by every page that creates
 * its view.
 */
package es.quadador.pixplayer.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.quadador.pixplayer.R;
import es.quadador.pixplayer.ui.activities.MainActivity;
import es.quadador.pixplayer.utils.AudioPlayer.AudioPlayerConstants;
import es.quadador.pixplayer.utils.AudioPlayer.AudioPlayerControls;

public class AudioPlayerFragment extends Fragment {
    private static final String ARG_ID = "id";
    /**
     * Static, so it is shared by every instance and points at the background image of the most
     * recent page whose view was created.
     */
    public static ImageView album;
    private int id;

    /**
     * The index is kept in the arguments Bundle so it is still there when the framework recreates
     * the fragment.
     */
    public static AudioPlayerFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        AudioPlayerFragment fragment = new AudioPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public AudioPlayerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the page falls back to index 1.
        id = getArguments() != null ? getArguments().getInt(ARG_ID) : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_audioplayer, container, false);

        ImageView btnPlay = (ImageView) rootView.findViewById(R.id.play);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Play uses MainActivity.currentSongPageId, not this fragment's own id, to choose
                // the song.
                AudioPlayerControls.playControl(MainActivity.MainActivityContext, MainActivity.currentSongPageId);
            }
        });

        ImageView btnPause = (ImageView) rootView.findViewById(R.id.pause);
        btnPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AudioPlayerControls.pauseControl(MainActivity.MainActivityContext);
            }
        });

        TextView song_name = (TextView) rootView.findViewById(R.id.title);
        TextView song_artist = (TextView) rootView.findViewById(R.id.artist);
        TextView song_playlist = (TextView) rootView.findViewById(R.id.playlist);
        ImageView album_thumbnail = (ImageView) rootView.findViewById(R.id.album_thumbnail);
        album = (ImageView) rootView.findViewById(R.id.background_image);

        song_name.setText(AudioPlayerConstants.CURRENT_SONG_LIST.get(id).getSongTitle());
        song_artist.setText(AudioPlayerConstants.CURRENT_SONG_LIST.get(id).getSongArtist());

        // The playlist line is filled only for playlists. For example, album "A" in playlist "B"
        // gives "A - B - ".
        if (AudioPlayerConstants.IS_PLAYLIST) {
            String text = AudioPlayerConstants.CURRENT_SONG_LIST.get(id).getSongAlbum().getAlbumTitle() + " - " +
                    AudioPlayerConstants.CURRENT_PLAYLIST_NAME + " - ";
            song_playlist.setText(text);
        }

        // Any exception while requesting art is printed and swallowed, so the page is still
        // returned without its images.
        try {
            String path = AudioPlayerConstants.CURRENT_SONG_LIST.get(id).getSongAlbum().getAlbumArtPath();
            // With no stored art path, both the thumbnail and the background get the default art.
            // Otherwise both request the album's own art.
            if (path == null) {
                AudioPlayerConstants.CURRENT_SONG_LIST.get(id).getSongAlbum().requestDefaultArt(album_thumbnail);
                AudioPlayerConstants.CURRENT_SONG_LIST.get(id).getSongAlbum().requestDefaultArt(album);
            } else {
                AudioPlayerConstants.CURRENT_SONG_LIST.get(id).getSongAlbum().requestArt(album_thumbnail);
                AudioPlayerConstants.CURRENT_SONG_LIST.get(id).getSongAlbum().requestArt(album);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Exactly one of the two buttons is visible, and GONE also removes the hidden one from the
        // layout.
        if (AudioPlayerConstants.CURRENT_SONG_LIST.get(id).isPlaying()) {
            btnPause.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.GONE);
        } else {
            btnPause.setVisibility(View.GONE);
            btnPlay.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
