/*
 * Connects an AbstractExpandableDataProvider to the library's expandable, drag and swipe managers:
 * counts, ids and row texts are read from the provider on every call. Each move or removal is
 * applied to the provider first, and only then are the manager or listener told. The EventListener
 * receives removals with the ids it needs, song moves with their target positions, and every row
 * tap. Groups can neither be dragged nor be drop targets, while songs can be dropped anywhere.
 * Both row kinds share a holder that keeps the expand flags and names the container view that
 * slides during a swipe.
 */
package es.quadador.pixplayer.adapters.RecyclerViews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableSwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;

import es.quadador.pixplayer.R;
import es.quadador.pixplayer.ui.custom.views.AdvancedRecyclerView.data.AbstractExpandableDataProvider;
import es.quadador.pixplayer.ui.custom.views.AdvancedRecyclerView.widget.ExpandableItemIndicator;

/**
 * Playlists as groups and their songs as children. The arrow expands a group, a tap elsewhere is
 * passed on; groups and songs swipe away to either side; songs are dragged after a long press.
 */
public class PlaylistExpandableAdapter
        extends AbstractExpandableItemAdapter<PlaylistExpandableAdapter.GroupViewHolder, PlaylistExpandableAdapter.ChildViewHolder>
        implements ExpandableDraggableItemAdapter<PlaylistExpandableAdapter.GroupViewHolder, PlaylistExpandableAdapter.ChildViewHolder>,
        ExpandableSwipeableItemAdapter<PlaylistExpandableAdapter.GroupViewHolder, PlaylistExpandableAdapter.ChildViewHolder> {

    /**
     * Each callback fires after the provider already reflects the change, so the positions it
     * receives describe where the item was or now is, not a state that can still be looked up.
     */
    public interface EventListener {
        void onGroupItemRemoved(int groupPosition, long playlistId);

        void onChildItemRemoved(int groupPosition, int childPosition, long playlistId, long songId);

        /**
         * Carries no source child position and no song id; fromGroupPosition equal to
         * toGroupPosition means the song was reordered within one playlist.
         */
        void onChildItemMoved(int fromGroupPosition, int toGroupPosition, int toChildPosition);

        /**
         * Receives the whole row view of either a group or a song; the listener must inspect the
         * view itself to tell which kind was tapped.
         */
        void onItemViewClicked(View v);
    }

    private RecyclerViewExpandableItemManager mExpandableItemManager;
    private AbstractExpandableDataProvider mProvider;
    private EventListener mEventListener;
    /**
     * A single listener shared by all bound rows; it looks nothing up by position, so it cannot go
     * stale when a holder is rebound to another row.
     */
    private View.OnClickListener mItemViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEventListener.onItemViewClicked(v);
        }
    };

    /**
     * Both holder kinds get their swipe and drag state from the library base class; this class
     * adds the expand flags that the expandable manager reads and writes, and the container view
     * that the swipe manager translates.
     */
    public static abstract class BaseViewHolder extends AbstractDraggableSwipeableItemViewHolder implements ExpandableItemViewHolder {
        public View mContainer;
        /**
         * Set by the expandable manager; onBindGroupViewHolder reads its expanded bit to set the
         * arrow.
         */
        private int mExpandStateFlags;

        public BaseViewHolder(View v) {
            super(v);
            mContainer = v.findViewById(R.id.row_container);
        }

        @Override
        public int getExpandStateFlags() {
            return mExpandStateFlags;
        }

        @Override
        public void setExpandStateFlags(int flag) {
            mExpandStateFlags = flag;
        }

        /**
         * Only row_container slides during a swipe, and onCheckCanExpandOrCollapseGroup adds its
         * translation when locating the arrow, so both row layouts are expected to hold a view
         * with that id.
         */
        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }
    }

    public static class GroupViewHolder extends BaseViewHolder {
        public TextView mName;
        public ExpandableItemIndicator mIndicator;

        public GroupViewHolder(View v) {
            super(v);
            mName = (TextView) v.findViewById(R.id.group_name);
            mIndicator = (ExpandableItemIndicator) v.findViewById(R.id.group_indicator);
        }
    }

    public static class ChildViewHolder extends BaseViewHolder {
        public TextView mTitle, mArtist;

        public ChildViewHolder(View v) {
            super(v);
            mTitle = (TextView) v.findViewById(R.id.child_title);
            mArtist = (TextView) v.findViewById(R.id.child_artist);
        }
    }

    public PlaylistExpandableAdapter(RecyclerViewExpandableItemManager expandableItemManager, AbstractExpandableDataProvider provider, EventListener eventListener) {
        mExpandableItemManager = expandableItemManager;
        mProvider = provider;
        mEventListener = eventListener;
        // The managers need stable ids: playlist ids for groups, item row ids for songs.
        setHasStableIds(true);
    }

    /**
     * Counts and ids come straight from the provider, so the provider must be changed before any
     * notify call reaches the manager, which is the order the swipe actions follow.
     */
    @Override
    public int getGroupCount() {
        return mProvider.getGroupCount();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return mProvider.getChildCount(groupPosition);
    }

    /**
     * These are the stable ids enabled in the constructor; they must stay unique for the managers
     * to follow rows while they expand, move or are removed.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return mProvider.getGroupItem(groupPosition).getGroupId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mProvider.getChildItem(groupPosition, childPosition).getChildId();
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_group_item, parent, false));
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_child_item, parent, false));
    }

    /**
     * The click listener is set again on every bind because holders are recycled between groups
     * and songs of different positions.
     */
    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int groupPosition, int viewType) {
        holder.itemView.setOnClickListener(mItemViewOnClickListener);
        holder.mName.setText(mProvider.getGroupItem(groupPosition).getText());
        // Passing false sets the arrow without animating, so a rebound or newly scrolled row shows
        // its state at once.
        holder.mIndicator.setExpandedState((holder.getExpandStateFlags() & RecyclerViewExpandableItemManager.STATE_FLAG_IS_EXPANDED) != 0, false);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int groupPosition, int childPosition, int viewType) {
        AbstractExpandableDataProvider.ChildData item = mProvider.getChildItem(groupPosition, childPosition);
        holder.itemView.setOnClickListener(mItemViewOnClickListener);
        // Custom text slots 1 and 2 are shown as title and artist; these indexes must match the
        // slots the provider fills.
        holder.mTitle.setText(item.getCustomText(1));
        holder.mArtist.setText(item.getCustomText(2));
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(GroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // x, y are relative to the row; only a tap on the arrow expands or collapses.
        View indicator = holder.mIndicator;
        // The arrow's offset inside the container is shifted by the container's own position and
        // by any current swipe translation, which is rounded by adding 0.5 before the int cast.
        // For example, a container at left 0, moved by 120.6 px, with the arrow at left 16 gives
        // left = 0 + 121 + 16 = 137.
        int left = holder.mContainer.getLeft() + (int) (holder.mContainer.getTranslationX() + 0.5f) + indicator.getLeft();
        int top = holder.mContainer.getTop() + (int) (holder.mContainer.getTranslationY() + 0.5f) + indicator.getTop();
        // Left and top edges count as inside, right and bottom edges do not; with left 137 and a
        // 48 px wide arrow, x from 137 to 184 toggles the group.
        return x >= left && x < left + indicator.getWidth() && y >= top && y < top + indicator.getHeight();
    }

    //*************** DRAG: songs only, into any playlist ***************
    @Override
    public boolean onCheckGroupCanStartDrag(GroupViewHolder holder, int groupPosition, int x, int y) {
        // Returning false here and in onCheckGroupCanDrop means no drag of a group is ever started
        // or accepted.
        return false;
    }

    @Override
    public boolean onCheckChildCanStartDrag(ChildViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        // Returns true for any touch point, so the whole song row acts as a drag handle.
        return true;
    }

    @Override
    public ItemDraggableRange onGetGroupItemDraggableRange(GroupViewHolder holder, int groupPosition) {
        // A null range puts no limit on travel, so together with onCheckChildCanDrop a song can
        // move into any playlist.
        return null;
    }

    @Override
    public ItemDraggableRange onGetChildItemDraggableRange(ChildViewHolder holder, int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public void onMoveGroupItem(int fromGroupPosition, int toGroupPosition) {
        // Only the provider changes here; the listener hears nothing of group moves.
        mProvider.moveGroupItem(fromGroupPosition, toGroupPosition);
    }

    @Override
    public void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        // Called once, when the song is dropped.
        mProvider.moveChildItem(fromGroupPosition, fromChildPosition, toGroupPosition, toChildPosition);
        // The provider has already moved the song, so the listener can read it from the provider
        // at toGroupPosition and toChildPosition.
        mEventListener.onChildItemMoved(fromGroupPosition, toGroupPosition, toChildPosition);
    }

    @Override
    public boolean onCheckGroupCanDrop(int draggingGroupPosition, int dropGroupPosition) {
        return false;
    }

    @Override
    public boolean onCheckChildCanDrop(int draggingGroupPosition, int draggingChildPosition, int dropGroupPosition, int dropChildPosition) {
        // Any song may land at any child position of any group, including its own group.
        return true;
    }

    @Override
    public void onGroupDragStarted(int groupPosition) {
    }

    @Override
    public void onChildDragStarted(int groupPosition, int childPosition) {
    }

    @Override
    public void onGroupDragFinished(int fromGroupPosition, int toGroupPosition, boolean result) {
    }

    @Override
    public void onChildDragFinished(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean result) {
    }

    //*************** SWIPE: either side removes ***************
    @Override
    public int onGetGroupItemSwipeReactionType(GroupViewHolder holder, int groupPosition, int x, int y) {
        // Both horizontal directions are allowed for groups and songs alike, and the swipe
        // handlers below treat left and right the same way.
        return RecyclerViewSwipeManager.REACTION_CAN_SWIPE_BOTH_H;
    }

    @Override
    public int onGetChildItemSwipeReactionType(ChildViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        return RecyclerViewSwipeManager.REACTION_CAN_SWIPE_BOTH_H;
    }

    @Override
    public void onSwipeGroupItemStarted(GroupViewHolder holder, int groupPosition) {
    }

    @Override
    public void onSwipeChildItemStarted(ChildViewHolder holder, int groupPosition, int childPosition) {
    }

    @Override
    public void onSetGroupItemSwipeBackground(GroupViewHolder holder, int groupPosition, int type) {
    }

    @Override
    public void onSetChildItemSwipeBackground(ChildViewHolder holder, int groupPosition, int childPosition, int type) {
    }

    @Override
    public SwipeResultAction onSwipeGroupItem(GroupViewHolder holder, final int groupPosition, int result) {
        // Any other result, such as a cancelled swipe, gets the default action: the row slides
        // back and no data changes.
        if (result != RecyclerViewSwipeManager.RESULT_SWIPED_LEFT && result != RecyclerViewSwipeManager.RESULT_SWIPED_RIGHT) {
            return new SwipeResultActionDefault();
        }
        // The removal runs later, when the library performs the action, so groupPosition is
        // captured as final and must still name the same group at that point.
        return new SwipeResultActionRemoveItem() {
            @Override
            protected void onPerformAction() {
                // The id is read before the group leaves the provider.
                long playlistId = mProvider.getGroupItem(groupPosition).getPlaylistId();
                mProvider.removeGroupItem(groupPosition);
                // The manager is told only after the provider has shrunk, because it reads the new
                // counts back from this adapter.
                mExpandableItemManager.notifyGroupItemRemoved(groupPosition);
                // groupPosition now names the slot the group left, so the playlist id read above
                // is the listener's only way to identify the removed playlist.
                mEventListener.onGroupItemRemoved(groupPosition, playlistId);
            }
        };
    }

    @Override
    public SwipeResultAction onSwipeChildItem(ChildViewHolder holder, final int groupPosition, final int childPosition, int result) {
        if (result != RecyclerViewSwipeManager.RESULT_SWIPED_LEFT && result != RecyclerViewSwipeManager.RESULT_SWIPED_RIGHT) {
            return new SwipeResultActionDefault();
        }
        return new SwipeResultActionRemoveItem() {
            @Override
            protected void onPerformAction() {
                // Both ids are taken first, because after removeChildItem the same positions point
                // at the following song, if there is one.
                long playlistId = mProvider.getGroupItem(groupPosition).getPlaylistId();
                long songId = mProvider.getChildItem(groupPosition, childPosition).getChildSongId();
                mProvider.removeChildItem(groupPosition, childPosition);
                mExpandableItemManager.notifyChildItemRemoved(groupPosition, childPosition);
                // The listener gets the positions where the song used to be, along with both ids.
                mEventListener.onChildItemRemoved(groupPosition, childPosition, playlistId, songId);
            }
        };
    }
}
