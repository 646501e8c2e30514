package es.quadador.pixplayer.ui.fragments;

import android.support.v4.app.Fragment;

import es.quadador.pixplayer.ui.custom.views.AdvancedRecyclerView.data.AbstractExpandableDataProvider;

public class ExpandableDataProviderFragment extends Fragment {
    public AbstractExpandableDataProvider getDataProvider() {
        return null;
    }
}
