/*
 * Builds the playlist list and its touch handling in onCreateView and takes it all down in
 * onDestroyView. The data provider is not owned here: it is fetched from MainActivity on each use,
 * so moves and removals made through the list land in the same object the activity reads. Removals
 * and taps go on to MainActivity. A finished drag is written to the database in onChildItemMoved.
 * notifyGroupItemRestored and notifyChildItemRestored refresh the list and scroll to a row that
 * was put back.
 */
package es.quadador.pixplayer.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import es.quadador.pixplayer.R;
import es.quadador.pixplayer.adapters.RecyclerViews.PlaylistExpandableAdapter;
import es.quadador.pixplayer.datasources.PlaylistDataSource;
import es.quadador.pixplayer.models.PlaylistSong;
import es.quadador.pixplayer.ui.activities.MainActivity;
import es.quadador.pixplayer.ui.custom.views.AdvancedRecyclerView.data.AbstractExpandableDataProvider;
import es.quadador.pixplayer.ui.custom.views.AdvancedRecyclerView.data.PlaylistDataProvider;

/**
 * My music: the playlists of MainActivity's data provider as an expandable list. Swipes and taps
 * are reported to MainActivity; a dropped song is stored here.
 */
public class AudioPlaylistFragment extends Fragment implements PlaylistExpandableAdapter.EventListener {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_playlists, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.playlist_list);

        // No saved state is given, so expanded groups are not restored when the view is recreated.
        mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(null);

        // Keeps the list from scrolling while a swiped row is animating away.
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        // A song is picked up by a long press, so a plain horizontal move is left to the swipe.
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);

        // A swipe takes the touch from the drag manager, which would still pick the row up when its
        // long press ran out; starting the swipe ends that wait.
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();
        mRecyclerViewSwipeManager.setOnItemSwipeEventListener(new RecyclerViewSwipeManager.OnItemSwipeEventListener() {
            @Override
            public void onItemSwipeStarted(int position) {
                mRecyclerViewDragDropManager.cancelDrag();
            }

            @Override
            public void onItemSwipeFinished(int position, int result, int afterSwipeReaction) {
            }
        });

        // Takes this fragment as its EventListener, which is how swipes, taps and drops come back
        // here.
        mAdapter = new PlaylistExpandableAdapter(mRecyclerViewExpandableItemManager, getDataProvider(), this);
        // Wrapped from innermost to outermost: expand, then drag, then swipe. The outermost
        // wrapper is what the view gets and what onDestroyView releases.
        mWrappedAdapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(mAdapter);
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mWrappedAdapter);
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mWrappedAdapter);
        mRecyclerView.setItemAnimator(new SwipeDismissItemAnimator());

        // The attach order sets the priority of touch handling: guard, swipe, drag, expand.
        mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewSwipeManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewExpandableItemManager.attachRecyclerView(mRecyclerView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The managers are released before the adapter is cleared, and the whole wrapper chain
        // last.
        mRecyclerViewDragDropManager.release();
        mRecyclerViewSwipeManager.release();
        mRecyclerViewTouchActionGuardManager.release();
        mRecyclerViewExpandableItemManager.release();
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(null);
        WrapperAdapterUtils.releaseAll(mWrappedAdapter);
        super.onDestroyView();
    }

    private AbstractExpandableDataProvider getDataProvider() {
        // Works only while hosted by MainActivity, whose provider must already exist when
        // onCreateView builds the adapter.
        return ((MainActivity) getActivity()).getDataProvider();
    }

    @Override
    public void onGroupItemRemoved(int groupPosition, long playlistId) {
        ((MainActivity) getActivity()).onGroupItemRemoved(groupPosition, playlistId);
    }

    @Override
    public void onChildItemRemoved(int groupPosition, int childPosition, long playlistId, long songId) {
        ((MainActivity) getActivity()).onChildItemRemoved(groupPosition, childPosition, playlistId, songId);
    }

    @Override
    public void onItemViewClicked(View v) {
        // NO_POSITION while the row is being removed or has not been laid out, so such a tap is
        // dropped.
        int flatPosition = mRecyclerView.getChildAdapterPosition(v);
        if (flatPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // The flat index counts group and child rows together. The manager turns it into a group
        // and child pair, based on which groups are expanded.
        long expandablePosition = mRecyclerViewExpandableItemManager.getExpandablePosition(flatPosition);
        int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(expandablePosition);
        int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(expandablePosition);
        // A group row packs no child, which reads back as -1, the same value as NO_POSITION.
        if (childPosition == RecyclerView.NO_POSITION) {
            ((MainActivity) getActivity()).onGroupItemClicked(groupPosition);
        } else {
            ((MainActivity) getActivity()).onChildItemClicked(groupPosition, childPosition);
        }
    }

    /**
     * The provider already holds the move. The song takes the stored order of the song now after
     * it (updateOrderandPlaylist shifts that one and the rest down), or the order after the one
     * before it when it is last. The same shift is made on the rows held in memory, so the next
     * drop reads current orders.
     */
    @Override
    public void onChildItemMoved(int fromGroupPosition, int toGroupPosition, int toChildPosition) {
        AbstractExpandableDataProvider provider = getDataProvider();
        // Read after the move, so count includes the moved song.
        int count = provider.getChildCount(toGroupPosition);
        PlaylistSong moved = playlistSongAt(toGroupPosition, toChildPosition);
        int order;
        // Example: orders [1, 2, 3, 4], with the song of order 4 dropped at position 1, give [1,
        // 4, 2, 3]. The song after it has order 2, so order = 2.
        if (toChildPosition + 1 < count) {
            order = playlistSongAt(toGroupPosition, toChildPosition + 1).getPl_order();
        } else if (toChildPosition > 0) {
            // Dropped last after a song of order 5: order is 6, and no song in memory needs
            // shifting.
            order = playlistSongAt(toGroupPosition, toChildPosition - 1).getPl_order() + 1;
        } else {
            // The song is alone in its playlist.
            order = 1;
        }

        PlaylistDataSource ds = new PlaylistDataSource(getActivity());
        ds.open();
        // The source playlist comes from fromGroupPosition, so a drop into another playlist moves
        // the stored row there as well.
        ds.updateOrderandPlaylist(provider.getGroupItem(fromGroupPosition).getPlaylistId(),
                provider.getGroupItem(toGroupPosition).getPlaylistId(), order, moved);
        ds.close();

        // Continuing the example: 2 becomes 3 and 3 becomes 4, the moved song is skipped by
        // identity, and it then takes 2, giving [1, 2, 3, 4] in position order.
        for (int i = 0; i < count; i++) {
            PlaylistSong item = playlistSongAt(toGroupPosition, i);
            if (item != moved && item.getPl_order() >= order) {
                item.setPl_order(item.getPl_order() + 1);
            }
        }
        moved.setPl_order(order);
    }

    private PlaylistSong playlistSongAt(int groupPosition, int childPosition) {
        // The cast holds only for PlaylistDataProvider children.
        return ((PlaylistDataProvider.PlaylistChild) getDataProvider().getChildItem(groupPosition, childPosition)).getPlaylistSong();
    }

    public void notifyGroupItemRestored(int groupPosition) {
        mAdapter.notifyDataSetChanged();
        // The flat position depends on which groups are expanded, so it is worked out after the
        // refresh.
        long expandablePosition = RecyclerViewExpandableItemManager.getPackedPositionForGroup(groupPosition);
        mRecyclerView.scrollToPosition(mRecyclerViewExpandableItemManager.getFlatPosition(expandablePosition));
    }

    public void notifyChildItemRestored(int groupPosition, int childPosition) {
        // Same as for a group, but with a packed child position.
        mAdapter.notifyDataSetChanged();
        long expandablePosition = RecyclerViewExpandableItemManager.getPackedPositionForChild(groupPosition, childPosition);
        mRecyclerView.scrollToPosition(mRecyclerViewExpandableItemManager.getFlatPosition(expandablePosition));
    }
}
