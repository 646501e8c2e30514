/*
 * Abstract contract for the data behind an expandable list, in which each group holds an ordered
 * run of children. Items are addressed by group position, and children by group position plus
 * child position within that group. Subclasses supply the GroupData and ChildData element types,
 * and implement item moves, removals and undoing the most recent removal.
 */
package es.quadador.pixplayer.ui.custom.views.AdvancedRecyclerView.data;

public abstract class AbstractExpandableDataProvider {
    public static abstract class BaseData {
    }

    public static abstract class GroupData extends BaseData {
        abstract public long getGroupId();

        abstract public boolean isSectionHeader();

        abstract public String getText();

        abstract public long getPlaylistId();
    }

    public static abstract class ChildData extends BaseData {
        abstract public long getChildId();

        abstract public String getCustomText(int line);

        abstract public long getChildSongId();

        abstract public String getImage();
    }

    abstract public int getGroupCount();

    abstract public int getChildCount(int groupPosition);

    abstract public GroupData getGroupItem(int groupPosition);

    abstract public ChildData getChildItem(int groupPosition, int childPosition);

    abstract public void moveGroupItem(int fromGroupPosition, int toGroupPosition);

    /**
     * A child move takes both source and target group positions, so a child can land in a
     * different group from the one it left.
     */
    abstract public void moveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition);

    abstract public void removeGroupItem(int groupPosition);

    abstract public void removeChildItem(int groupPosition, int childPosition);

    abstract public long undoLastRemoval();
}
