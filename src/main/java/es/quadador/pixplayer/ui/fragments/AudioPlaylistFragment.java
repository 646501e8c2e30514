package es.quadador.pixplayer.ui.fragments;

import android.support.v4.app.Fragment;

public class AudioPlaylistFragment extends Fragment {
    public void notifyGroupItemRestored(int groupPosition) {
    }

    public void notifyChildItemRestored(int groupPosition, int childPosition) {
    }
}
