/*
 * Loads every saved playlist and its songs once, in the constructor, and then serves them to the
 * expandable list from memory. Each stored row is matched with its AudioLibrary song. After that,
 * group and child moves and removals change only mData and never storage. One removal at a time is
 * remembered, so undoLastRemoval can put it back and return the packed position it went to.
 */
package es.quadador.pixplayer.ui.custom.views.AdvancedRecyclerView.data;

import android.content.Context;
import android.support.v4.util.Pair;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import es.quadador.pixplayer.datasources.PlaylistDataSource;
import es.quadador.pixplayer.models.AudioLibrary;
import es.quadador.pixplayer.models.Playlist;
import es.quadador.pixplayer.models.PlaylistSong;
import es.quadador.pixplayer.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved playlists as groups and their songs, in stored order, as children. Items whose song is
 * no longer in AudioLibrary are left out, as AudioLibrary.getPlaylist does.
 */
public class PlaylistDataProvider extends AbstractExpandableDataProvider {
    /**
     * Display order: each pair is a group and its mutable child list. Positions given by the list
     * manager index straight into it, so they must match what the adapter shows.
     */
    private List<Pair<PlaylistGroup, List<PlaylistChild>>> mData = new ArrayList<>();

    // Only the last removal can be undone: a group, or a child with the id of its group.
    private Pair<PlaylistGroup, List<PlaylistChild>> mLastRemovedGroup;
    private int mLastRemovedGroupPosition = -1;
    private PlaylistChild mLastRemovedChild;
    /**
     * A group id rather than a position, so the child still finds its playlist after groups have
     * moved.
     */
    private long mLastRemovedChildParentGroupId = -1;
    private int mLastRemovedChildPosition = -1;

    public PlaylistDataProvider(Context context) {
        PlaylistDataSource ds = new PlaylistDataSource(context);
        // Opened before the queries and closed after the loop, so the data source is held only
        // while the constructor runs.
        ds.open();
        for (Playlist pl : ds.getAllPlaylists()) {
            List<PlaylistChild> children = new ArrayList<>();
            for (PlaylistSong item : ds.getAllPlaylistSongs(pl.getId())) {
                // A row whose song is no longer found gives null and is skipped, so a playlist may
                // show fewer songs than it has stored rows.
                Song song = AudioLibrary.findSongById(item.getPli_songId());
                if (song != null) {
                    children.add(new PlaylistChild(item, song));
                }
            }
            // A playlist is added even when no songs are left, so empty playlists still appear as
            // groups.
            mData.add(new Pair<>(new PlaylistGroup(pl), children));
        }
        ds.close();
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return mData.get(groupPosition).second.size();
    }

    @Override
    public GroupData getGroupItem(int groupPosition) {
        return mData.get(groupPosition).first;
    }

    @Override
    public ChildData getChildItem(int groupPosition, int childPosition) {
        return mData.get(groupPosition).second.get(childPosition);
    }

    @Override
    public void moveGroupItem(int fromGroupPosition, int toGroupPosition) {
        // Remove, then insert: moving A from 0 to 2 in [A, B, C] gives [B, C, A], so the target is
        // a position in the list after the removal.
        mData.add(toGroupPosition, mData.remove(fromGroupPosition));
    }

    @Override
    public void moveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        // Within one group the removal shifts the later children first: moving a from 0 to 2 in
        // [a, b, c] gives [b, c] and then [b, c, a].
        PlaylistChild item = mData.get(fromGroupPosition).second.remove(fromChildPosition);
        mData.get(toGroupPosition).second.add(toChildPosition, item);
    }

    @Override
    public void removeGroupItem(int groupPosition) {
        // Clearing the child keeps only the newest removal undoable; removeChildItem clears the
        // group the same way.
        mLastRemovedGroup = mData.remove(groupPosition);
        mLastRemovedGroupPosition = groupPosition;
        mLastRemovedChild = null;
    }

    @Override
    public void removeChildItem(int groupPosition, int childPosition) {
        mLastRemovedChild = mData.get(groupPosition).second.remove(childPosition);
        // Read after the removal, which leaves the group itself at groupPosition.
        mLastRemovedChildParentGroupId = mData.get(groupPosition).first.getGroupId();
        mLastRemovedChildPosition = childPosition;
        mLastRemovedGroup = null;
    }

    @Override
    public long undoLastRemoval() {
        if (mLastRemovedGroup != null) {
            // The group goes back where it was, or last when the list has since become shorter.
            int groupPosition = Math.min(mLastRemovedGroupPosition, mData.size());
            mData.add(groupPosition, mLastRemovedGroup);
            mLastRemovedGroup = null;
            return RecyclerViewExpandableItemManager.getPackedPositionForGroup(groupPosition);
        } else if (mLastRemovedChild != null) {
            // The child's group is found by id, since its position may have changed.
            for (int groupPosition = 0; groupPosition < mData.size(); groupPosition++) {
                if (mData.get(groupPosition).first.getGroupId() == mLastRemovedChildParentGroupId) {
                    List<PlaylistChild> children = mData.get(groupPosition).second;
                    // Clamped like a group: a child removed at 5 from a playlist that now has 3
                    // goes to 3, the end.
                    int childPosition = Math.min(mLastRemovedChildPosition, children.size());
                    children.add(childPosition, mLastRemovedChild);
                    mLastRemovedChild = null;
                    return RecyclerViewExpandableItemManager.getPackedPositionForChild(groupPosition, childPosition);
                }
            }
        }
        // Nothing to undo, for example on a second call after an undo, since each branch clears
        // its field.
        return -1;
    }

    /**
     * Group id and playlist id are both the playlist's id, so the group id stays the same across
     * moves.
     */
    public static class PlaylistGroup extends GroupData {
        private Playlist mPlaylist;

        PlaylistGroup(Playlist playlist) {
            mPlaylist = playlist;
        }

        @Override
        public long getGroupId() {
            return mPlaylist.getId();
        }

        @Override
        public boolean isSectionHeader() {
            return false;
        }

        @Override
        public String getText() {
            return mPlaylist.getName();
        }

        @Override
        public long getPlaylistId() {
            return mPlaylist.getId();
        }
    }

    /**
     * The child id is the stored row's id, not the song's, so the same song twice in one playlist
     * still gives two distinct ids.
     */
    public static class PlaylistChild extends ChildData {
        private PlaylistSong mItem;
        private Song mSong;

        PlaylistChild(PlaylistSong item, Song song) {
            mItem = item;
            mSong = song;
        }

        /**
         * The stored row: its id is the child id, its order is kept in step by the drop handler.
         */
        public PlaylistSong getPlaylistSong() {
            return mItem;
        }

        @Override
        public long getChildId() {
            return mItem.getPli_id();
        }

        /**
         * Line 1 of a row is the song's title, any other line its artist.
         */
        @Override
        public String getCustomText(int line) {
            return line == 1 ? mSong.getSongTitle() : mSong.getSongArtist();
        }

        @Override
        public long getChildSongId() {
            return mSong.getSongID();
        }

        @Override
        public String getImage() {
            return mSong.getSongAlbum().getAlbumArtPath();
        }
    }
}
