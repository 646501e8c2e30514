/*
 * Three equal-width bars in a horizontal LinearLayout, animated by their vertical scale.
 * animateBars starts endless bounces at different speeds, so the bars move out of step, and
 * stopBars replaces them with a single drop to LOW. Both go through play, which cancels the
 * running set first, so the two never fight over the bars.
 */
package es.quadador.pixplayer.ui.custom.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Three bars that bounce while a song plays and sink down when it stops.
 */
public class EqualizerView extends LinearLayout {
    /**
     * Resting scale of each bar: a fifth of the view's height.
     */
    private static final float LOW = 0.2f;
    public View musicBar1, musicBar2, musicBar3;
    private AnimatorSet mSet;
    private boolean mPlaying;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        musicBar1 = addBar(context);
        musicBar2 = addBar(context);
        musicBar3 = addBar(context);
    }

    private View addBar(Context context) {
        View bar = new View(context);
        // Width 0 with weight 1 gives each of the three bars a third of the width.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        // One dp in pixels, truncated: at density 1.5 the gap is 1 px on each side.
        int gap = (int) getResources().getDisplayMetrics().density;
        params.setMargins(gap, 0, gap, 0);
        bar.setScaleY(LOW);
        addView(bar, params);
        return bar;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bars grow from the bottom edge.
        musicBar1.setPivotY(h);
        musicBar2.setPivotY(h);
        musicBar3.setPivotY(h);
    }

    /**
     * Starts the bounce; does nothing while it already runs.
     */
    public void animateBars() {
        if (mPlaying)
            return;
        mPlaying = true;
        // Each pass lasts step times the number of heights: 300 × 4 = 1200 ms for the first bar,
        // 1680 ms and 1440 ms for the others.
        play(bounce(musicBar1, 300, 0.5f, 1f, 0.3f, 0.8f),
                bounce(musicBar2, 420, 1f, 0.4f, 0.9f, 0.2f),
                bounce(musicBar3, 360, 0.3f, 0.9f, 0.5f, 1f));
    }

    /**
     * Stops the bounce and lowers the bars over the given milliseconds.
     */
    public void stopBars(long duration) {
        mPlaying = false;
        play(lower(musicBar1, duration), lower(musicBar2, duration), lower(musicBar3, duration));
    }

    private Animator bounce(View bar, long step, float... heights) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(bar, View.SCALE_Y, heights);
        animator.setDuration(step * heights.length);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        return animator;
    }

    private Animator lower(View bar, long duration) {
        // With one value the animator starts from the current scale, so a bar sinks from wherever
        // the cancelled bounce left it.
        return ObjectAnimator.ofFloat(bar, View.SCALE_Y, LOW).setDuration(duration);
    }

    private void play(Animator... animators) {
        if (mSet != null)
            mSet.cancel();
        mSet = new AnimatorSet();
        mSet.playTogether(animators);
        mSet.start();
    }
}
