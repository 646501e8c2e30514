/*
 * List page for all songs: a RecyclerView with a CustomLayoutManager and a SongAdapter over the
 * shared AudioPlayerConstants.SONGS_LIST. refreshAdapter lets a caller redraw the list after that
 * list changes and scroll to a given row.
 */
package es.quadador.pixplayer.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.quadador.pixplayer.R;
import es.quadador.pixplayer.adapters.RecyclerViews.SongAdapter;
import es.quadador.pixplayer.ui.activities.MainActivity;
import es.quadador.pixplayer.ui.custom.views.CustomLayoutManager;
import es.quadador.pixplayer.utils.AudioPlayer.AudioPlayerConstants;

public class SongListFragment extends Fragment {
    private static final String ARG_ID = "id";
    private int id;
    private RecyclerView songRecyclerView;
    private RecyclerView.Adapter songRecyclerViewAdapter;
    private CustomLayoutManager songRecyclerViewlManager;

    public static SongListFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);

        SongListFragment fragment = new SongListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SongListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getArguments() != null ? getArguments().getInt(ARG_ID) : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_all_songs, container, false);
        songRecyclerView = (RecyclerView) rootView.findViewById(R.id.song_list);
        // Declares that adapter content changes never change the RecyclerView's own size, so those
        // changes skip a full relayout of its parent.
        songRecyclerView.setHasFixedSize(true);
        songRecyclerViewlManager = new CustomLayoutManager(MainActivity.MainActivityContext);
        initializeAdapter();
        songRecyclerView.setLayoutManager(songRecyclerViewlManager);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initializeAdapter() {
        // The adapter wraps the shared static list, so changes made to it elsewhere show up after
        // notifyDataSetChanged.
        songRecyclerViewAdapter = new SongAdapter(MainActivity.MainActivityContext, AudioPlayerConstants.SONGS_LIST);
        songRecyclerView.setAdapter(songRecyclerViewAdapter);
    }

    /**
     * Needs onCreateView to have run first, otherwise both fields are still null. The scroll is
     * posted, so it runs after the synchronous notifyDataSetChanged below has marked the data
     * changed.
     */
    public void refreshAdapter(final int position) {
        songRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                songRecyclerView.smoothScrollToPosition(position);
            }
        });
        songRecyclerViewAdapter.notifyDataSetChanged();
    }
}
