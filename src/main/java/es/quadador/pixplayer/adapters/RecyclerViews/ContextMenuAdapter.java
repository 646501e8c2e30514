/*
 * Fills each row of an overflow menu list with its item's icon resource and text, inflating the
 * row layout only when the list offers no recycled row to reuse.
 */
package es.quadador.pixplayer.adapters.RecyclerViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.quadador.pixplayer.R;
import es.quadador.pixplayer.models.ContextMenuItem;

import java.util.List;

/**
 * Rows of a row's overflow menu (ListPopupWindow): each item's icon and text.
 */
public class ContextMenuAdapter extends ArrayAdapter<ContextMenuItem> {

    public ContextMenuAdapter(Context context, List<ContextMenuItem> items) {
        super(context, R.layout.context_menu_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its views, so only the icon and text are replaced; inflating with
        // parent and false takes the parent's layout params without attaching the row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.context_menu_item, parent, false);
        }
        ContextMenuItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.menu_icon)).setImageResource(item.getImageId());
        ((TextView) convertView.findViewById(R.id.menu_text)).setText(item.getText());
        return convertView;
    }
}
