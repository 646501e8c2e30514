/*
 * List page for all videos: a vertical RecyclerView with a VideoAdapter over the shared
 * VideoPlayerConstants.VIDEO_LIST. The view and adapter are held in static fields, so every
 * instance shares them and the last onCreateView decides what they hold.
 */
package es.quadador.pixplayer.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.quadador.pixplayer.R;
import es.quadador.pixplayer.adapters.RecyclerViews.VideoAdapter;
import es.quadador.pixplayer.ui.activities.MainActivity;
import es.quadador.pixplayer.utils.VideoPlayer.VideoPlayerConstants;

public class VideoListFragment extends Fragment {
    private static final String ARG_ID = "id";
    /**
     * Static: each new view creation replaces the value for all instances, including older pages.
     */
    private static RecyclerView videoRecyclerView;
    private static RecyclerView.Adapter videoRecyclerViewAdapter;
    private int id;
    private RecyclerView.LayoutManager videoRecyclerViewlManager;

    public static VideoListFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);

        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public VideoListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_all_vids, container, false);
        videoRecyclerView = (RecyclerView) rootView.findViewById(R.id.vids_list);
        videoRecyclerView.setHasFixedSize(true);
        // LinearLayoutManager lays rows out vertically by default.
        videoRecyclerViewlManager = new LinearLayoutManager(MainActivity.MainActivityContext);
        videoRecyclerView.setLayoutManager(videoRecyclerViewlManager);
        initializeAdapter();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initializeAdapter() {
        // Wraps the shared static video list, so the adapter shows that list's current contents.
        videoRecyclerViewAdapter = new VideoAdapter(MainActivity.MainActivityContext, VideoPlayerConstants.VIDEO_LIST);
        videoRecyclerView.setAdapter(videoRecyclerViewAdapter);
    }
}
