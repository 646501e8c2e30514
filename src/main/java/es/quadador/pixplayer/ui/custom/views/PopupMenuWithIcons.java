package es.quadador.pixplayer.ui.custom.views;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.View;

/**
 * A PopupMenu that shows its items' icons. Clicks still reach the OnMenuItemClickListener, since
 * the menu keeps the callback PopupMenu gave it.
 */
public class PopupMenuWithIcons extends PopupMenu {
    private Context mContext;
    private View mAnchor;

    public PopupMenuWithIcons(Context context, View anchor) {
        super(context, anchor);
        mContext = context;
        mAnchor = anchor;
    }

    @Override
    public void show() {
        MenuPopupHelper popup = new MenuPopupHelper(mContext, (MenuBuilder) getMenu(), mAnchor);
        popup.setForceShowIcon(true);
        popup.show();
    }
}
