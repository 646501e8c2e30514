package es.quadador.pixplayer.ui.custom.views;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.View;

public class PopupMenuWithIcons extends PopupMenu {
    public PopupMenuWithIcons(Context context, View anchor) {
        super(context, anchor);
    }
}
