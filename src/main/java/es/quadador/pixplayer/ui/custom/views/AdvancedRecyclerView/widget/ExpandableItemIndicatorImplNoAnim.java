/*
 * Expand/collapse indicator that inflates its layout into the host indicator view and shows one of
 * two arrow drawables according to the expanded state, with no transition.
 */
package es.quadador.pixplayer.ui.custom.views.AdvancedRecyclerView.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import es.quadador.pixplayer.R;

class ExpandableItemIndicatorImplNoAnim extends ExpandableItemIndicator.Impl {

    private ImageView mImageView;

    @Override
    public void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator thiz) {
        // Because attachToRoot is true, the layout is added to thiz and v is thiz itself, so the
        // lookup below searches inside the host view.
        View v = LayoutInflater.from(context).inflate(R.layout.widget_expandable_item_indicator, thiz, true);
        mImageView = (ImageView) v.findViewById(R.id.image_view);
    }

    @Override
    public void setExpandedState(boolean isExpanded, boolean animate) {
        // The animate flag is ignored, so the drawable is swapped at once in every case.
        int resourceId = isExpanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more;
        mImageView.setImageResource(resourceId);
    }
}
