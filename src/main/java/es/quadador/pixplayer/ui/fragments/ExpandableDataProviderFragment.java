package es.quadador.pixplayer.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import es.quadador.pixplayer.ui.custom.views.AdvancedRecyclerView.data.AbstractExpandableDataProvider;
import es.quadador.pixplayer.ui.custom.views.AdvancedRecyclerView.data.PlaylistDataProvider;

/**
 * Headless fragment holding the playlists shown by AudioPlaylistFragment.
 */
public class ExpandableDataProviderFragment extends Fragment {
    private AbstractExpandableDataProvider mDataProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built when the fragment is added, which MainActivity queues ahead of the list fragment.
        mDataProvider = new PlaylistDataProvider(getActivity());
    }

    public AbstractExpandableDataProvider getDataProvider() {
        return mDataProvider;
    }
}
