/*
 * Each constructor chains down to the three-argument one. That constructor installs
 * ExpandableItemIndicatorImplNoAnim and passes the view itself to onInit, so the implementation
 * can fill this frame.
 */
package es.quadador.pixplayer.ui.custom.views.AdvancedRecyclerView.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The expand / collapse arrow of a playlist row. The drawing is left to an Impl.
 */
public class ExpandableItemIndicator extends FrameLayout {
    static abstract class Impl {
        public abstract void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator thiz);

        public abstract void setExpandedState(boolean isExpanded, boolean animate);
    }

    private Impl mImpl;

    public ExpandableItemIndicator(Context context) {
        this(context, null);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mImpl = new ExpandableItemIndicatorImplNoAnim();
        mImpl.onInit(context, attrs, defStyleAttr, this);
    }

    /**
     * Forwards both flags unchanged. mImpl is set in every constructor, so it is never null here.
     */
    public void setExpandedState(boolean isExpanded, boolean animate) {
        mImpl.setExpandedState(isExpanded, animate);
    }
}
