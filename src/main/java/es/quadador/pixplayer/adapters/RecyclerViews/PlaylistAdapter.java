/*
 * Shows each saved playlist's name in the text view whose id the caller passes, reusing recycled
 * rows and inflating the playlist row layout only when none is given.
 */
package es.quadador.pixplayer.adapters.RecyclerViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.quadador.pixplayer.R;
import es.quadador.pixplayer.models.Playlist;

import java.util.List;

/**
 * The saved playlists of the add-to-playlist dialog, each row's name in the given text view.
 */
public class PlaylistAdapter extends ArrayAdapter<Playlist> {
    private int textViewId;

    public PlaylistAdapter(Context context, int textViewId, List<Playlist> playlists) {
        // The id also goes to ArrayAdapter, whose own binding for drop-down rows fills that text
        // view with toString; getView below overrides normal rows to show getName.
        super(context, R.layout.playlist_item, textViewId, playlists);
        this.textViewId = textViewId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.playlist_item, parent, false);
        }
        ((TextView) convertView.findViewById(textViewId)).setText(getItem(position).getName());
        return convertView;
    }
}
